/*
 * Analytics plugin contract covering several areas. It takes developer settings and default
 * properties and a user id. It logs plain, parameterized and timed events and errors. It manages
 * sessions started with an app key and controls the session timeout, uncaught-exception capture
 * and debug mode. It also reports plugin and SDK identification and the event id list.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

public interface InterfaceAnalytics {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    void setDefaultProperties(Hashtable<String, String> properties);

    void login(String uniqId);

    void logEvent(String eventID);

    void logEvent(String eventID, Hashtable<String, String> eventParameters);

    void logEvent(String eventID, Hashtable<String, String> eventParameters, int duration);

    void logError(String errorId, String message);

    void logTimedEventBegin(String eventName);

    void logTimedEventEnd(String eventName);

    void setSessionContinueMillis(int millis);

    void setCaptureUncaughtException(boolean isEnabled);

    void startSession(String appKey);

    void stopSession();

    void setDebugMode(boolean isDebug);

    boolean isSupportFunction(String funcName);

    String getPluginName();

    String getPluginVersion();

    String getSDKVersion();

    AnalyticsEventId getEventIdList();
}
