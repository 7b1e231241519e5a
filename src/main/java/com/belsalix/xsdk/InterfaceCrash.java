/*
 * Crash-reporting plugin contract: setup and debug mode, a user identifier and custom key-value
 * pairs, manual exception reports, and identification. Its support check is named
 * isFunctionSupported rather than isSupportFunction.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

public interface InterfaceCrash {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    void setDebugMode(boolean isDebug);

    void setUserIdentifier(String identifier);

    void setCustomKey(Hashtable<String, String> kvs);

    void reportException(Exception exception);

    String getPluginName();

    String getPluginVersion();

    String getSDKVersion();

    boolean isFunctionSupported(String functionName);
}
