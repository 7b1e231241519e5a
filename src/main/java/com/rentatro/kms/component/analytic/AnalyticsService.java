/*
 * Fans analytics events out to the plugins registered with AgentManger. initAnalyticService loads
 * an optional list of allowed plugin keys from the "analytics" module config. logEvent turns a map
 * into JSON and hands it to logEventWithJson. That method calls each allowed plugin's
 * logEventWithJsonString by reflection, once with the raw event and once with a wrapped
 * "individual_event" copy. Only the two-argument path reads the list, so initAnalyticService must
 * run before logging for filtering to take effect.
 */
package com.rentatro.kms.component.analytic;

import com.rentatro.kms.core.CoreWrapper;
import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.InterfaceAnalytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsService {

    private static AnalyticsService mAnalyticsService;

    /**
     * Plugin keys allowed to receive two-argument events; when empty, every registered plugin
     * receives them.
     */
    private List<String> supportSDKList = new ArrayList<>();

    public static AnalyticsService getInstance() {
        if (mAnalyticsService == null) {
            mAnalyticsService = new AnalyticsService();
        }
        return mAnalyticsService;
    }

    public void initAnalyticService(){
        // Any failure, such as a missing "analyticsSDK" array or a non-string entry, is swallowed
        // and leaves whatever entries were already added; each call appends, so a second call only
        // duplicates names.
        JSONObject analyticsConfig = CoreWrapper.getModuleParams("analytics");
        try {
            JSONArray analyticsSDKs = analyticsConfig.getJSONArray("analyticsSDK");
            for(int i = 0;i < analyticsSDKs.length();i++){
                this.supportSDKList.add(analyticsSDKs.getString(i));
            }
        }catch (Exception e){

        }

    }
    /**
     * 打点
     *
     * @param eventid
     * @param eventdata
     */
    public void logEvent(String eventid, HashMap<String, Object> eventdata) {
        if (!(eventid != null && !eventid.isEmpty())) { return; }
        if (!(eventdata != null && !eventdata.isEmpty())) { return; }
        JSONObject jsonObject = new JSONObject();
        // A key whose put throws is printed and skipped, so the rest of the map is still sent.
        eventdata.forEach((key, value) -> {
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        logEventWithJson(eventid, jsonObject.toString());
    }

    public void logEventWithJson(String eventid, String eventdata) {
        Hashtable<String, InterfaceAnalytics> analyticsPlugins = AgentManger.getInstance().getAnalyticsPlugins();
        if (analyticsPlugins.size() > 0) {
            // Built once per event and reused for every plugin; an empty result skips the
            // individual_event call.
            String customData = individualData(eventid, eventdata);
            for (Object key : analyticsPlugins.keySet()) {
                // Example: with the list ["a"] and plugins "a" and "b", only "a" is called; with
                // an empty list, both are.
                if(this.supportSDKList.size() > 0 && !this.supportSDKList.contains(key)){
                    continue;
                }
                InterfaceAnalytics analyticsPlugin = analyticsPlugins.get(key);
                if (analyticsPlugin.isSupportFunction("logEventWithJsonString")) {
                    try {
                        // getDeclaredMethod searches only the plugin's own class, so an inherited
                        // method is not found; the NoSuchMethodException is printed and that
                        // plugin is skipped.
                        Method method = analyticsPlugin.getClass().getDeclaredMethod("logEventWithJsonString", String.class, String.class);
                        method.invoke(analyticsPlugin, eventid, eventdata);
                        if (!customData.isEmpty()) {
                            method.invoke(analyticsPlugin, "individual_event", customData);
                        }
                    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Unlike the two-argument overload, this ignores supportSDKList, sends no individual_event
     * copy and looks up a three-string logEventWithJsonString.
     */
    public void logEventWithJson(String eventid, String eventdata, String platformName) {
        Hashtable<String, InterfaceAnalytics> analyticsPlugins = AgentManger.getInstance().getAnalyticsPlugins();
        if (analyticsPlugins.size() > 0) {
            for (Object key : analyticsPlugins.keySet()) {

                InterfaceAnalytics analyticsPlugin = analyticsPlugins.get(key);
                if (analyticsPlugin.isSupportFunction("logEventWithJsonString")) {
                    try {
                        Method method = analyticsPlugin.getClass().getDeclaredMethod("logEventWithJsonString", String.class, String.class, String.class);
                        method.invoke(analyticsPlugin, eventid, eventdata, platformName);
                    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Wraps the event as {"eventId": id, "eventParams": data}; for example, "login" with {"a":1}
     * gives {"eventId":"login","eventParams":{"a":1}}. Returns "" when eventdata does not parse as
     * a JSON object.
     */
    private String individualData(String eventid, String eventdata) {

        String result = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(eventdata);
            JSONObject individualData = new JSONObject();
            individualData.put("eventId", eventid);
            individualData.put("eventParams", jsonObject);

            result = individualData.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

}
