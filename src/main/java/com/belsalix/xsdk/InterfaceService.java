/*
 * Service plugin contract: start the service with no settings or with a table of string
 * parameters.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

public interface InterfaceService {
    void start();

    void start(Hashtable<String, String> params);
}
