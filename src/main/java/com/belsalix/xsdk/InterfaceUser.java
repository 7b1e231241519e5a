package com.belsalix.xsdk;

public interface InterfaceUser {
    void login();

    void logout();

    boolean isLoggedIn();

    String getUserId();

    String getAccessToken();

    String getPluginName();

    String getSDKVersion();

    boolean isSupportFunction(String funcName);
}
