// Stand-in for the Adjust attribution plugin (the Adjust SDK, an outside service, not served, not
// rebuilt): listed in the XSDK plugin configuration as "adjust"; every event it gets is appended to
// EVENTS as "event id {parameters}" for a run to read and clear. It supports no optional function;
// the other members of the plugin interface do nothing.
package com.belsalix.xsdk.adjust;

import android.content.Context;

import com.belsalix.xsdk.AnalyticsEventId;
import com.belsalix.xsdk.InterfaceAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

public class AnalyticsAdapter implements InterfaceAnalytics {
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public AnalyticsAdapter(Context context) {
    }

    @Override
    public void logEvent(String eventID, Hashtable<String, String> eventParameters) {
        EVENTS.add(eventID + " " + new TreeMap<>(eventParameters));
    }

    @Override
    public void logEvent(String eventID) {
    }

    @Override
    public void logEvent(String eventID, Hashtable<String, String> eventParameters, int duration) {
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
    }

    @Override
    public void setDefaultProperties(Hashtable<String, String> properties) {
    }

    @Override
    public void login(String uniqId) {
    }

    @Override
    public void logError(String errorId, String message) {
    }

    @Override
    public void logTimedEventBegin(String eventName) {
    }

    @Override
    public void logTimedEventEnd(String eventName) {
    }

    @Override
    public void setSessionContinueMillis(int millis) {
    }

    @Override
    public void setCaptureUncaughtException(boolean isEnabled) {
    }

    @Override
    public void startSession(String appKey) {
    }

    @Override
    public void stopSession() {
    }

    @Override
    public void setDebugMode(boolean isDebug) {
    }

    @Override
    public boolean isSupportFunction(String funcName) {
        return false;
    }

    @Override
    public String getPluginName() {
        return "Adjust";
    }

    @Override
    public String getPluginVersion() {
        return "";
    }

    @Override
    public String getSDKVersion() {
        return "";
    }

    @Override
    public AnalyticsEventId getEventIdList() {
        return null;
    }
}
