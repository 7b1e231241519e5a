/*
 * User account plugin contract: login and logout, login state, the user's id and access token,
 * plugin and SDK identification, a support check, and user info passed in.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

public interface InterfaceUser {
    void login();

    void logout();

    boolean isLoggedIn();

    String getUserId();

    String getAccessToken();

    String getPluginName();

    String getSDKVersion();

    boolean isSupportFunction(String funcName);

    void setUserInfo(Hashtable<String, String> userInfo);
}
