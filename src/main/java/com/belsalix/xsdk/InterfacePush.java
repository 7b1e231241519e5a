package com.belsalix.xsdk;

import android.app.Activity;

import java.util.Hashtable;

/**
 * Only the first push plugin is kept. PluginWrapper.onResume calls its startActivity after all
 * lifecycle listeners.
 */
public interface InterfacePush {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    String getSDKVersion();

    String getPluginVersion();

    String getPluginName();

    String getToken();

    void deleteToken();

    void setDebugMode(boolean debug);

    void setPushMsg(String msg);

    String getPushMsg();

    void setLocalPush(Hashtable localPush);

    void deleteLocalPush(Hashtable localPush);

    /**
     * Called when the game's activity comes to the front, so a notification opened meanwhile is
     * reported.
     */
    void startActivity(Activity activity);

    boolean isSupportFunction(String funcName);
}
