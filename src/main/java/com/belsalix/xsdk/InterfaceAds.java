/*
 * Ad plugin contract: preload or show an ad of a numeric type with string settings, hide ads, and
 * ask whether a named function is supported.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

public interface InterfaceAds {
    void preloadAds(int adType, Hashtable<String, String> adInfo);

    void showAds(int adType, Hashtable<String, String> adInfo);

    void hideAds();

    boolean isSupportFunction(String funcName);
}
