/*
 * Static bridge that fans analytics calls out to the plugins that AgentManger keeps in a map keyed
 * by name. Each event method first turns its JSON string into a flat string table with parseJson,
 * then walks the plugin map. Every method but logEventAdjust skips the entry keyed "adjust", and
 * logEventAdjust sends only to that entry. setDefaultProperties does not touch the plugins and
 * hands the parsed table to DefaultProperties instead.
 */
package com.belsalix.gameclientlib3;

import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.InterfaceAnalytics;
import com.belsalix.xsdk.thinkingdata.DefaultProperties;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsHelper {

    /**
     * Passes the id to each plugin except the one under the "adjust" key; with no plugins
     * registered nothing happens.
     */
    public static void login(String id){
        for (Map.Entry<String, InterfaceAnalytics> entry : AgentManger.getInstance().getAnalyticsPlugins().entrySet()) {
            if (!entry.getKey().equals("adjust")) {
                InterfaceAnalytics analytics = entry.getValue();
                analytics.login(id);
            }
        }
    }

    public static void setDefaultProperties(String param) {
        Hashtable<String, String> params = parseJson(param);
        DefaultProperties.setDefaultProperties(params);
    }

    public static void logEvent(String eventid, String param) {

        // An empty param string yields an empty table, so the event is still sent, just with no
        // properties.
        Hashtable<String, String> params = parseJson(param);

        for (Map.Entry<String, InterfaceAnalytics> entry : AgentManger.getInstance().getAnalyticsPlugins().entrySet()) {
            if (!entry.getKey().equals("adjust")) {
                InterfaceAnalytics analytics = entry.getValue();
                analytics.logEvent(eventid, params);
            }
        }
    }

    /**
     * Same parsing and routing as logEvent.
     */
    public static void logEventWithJsonString(String eventid, String paramString) {
        Hashtable<String, String> params = parseJson(paramString);
        for (Map.Entry<String, InterfaceAnalytics> entry : AgentManger.getInstance().getAnalyticsPlugins().entrySet()) {
            if (!entry.getKey().equals("adjust")) {
                InterfaceAnalytics analytics = entry.getValue();
                analytics.logEvent(eventid, params);
            }
        }
    }

    public static void logEventAdjust(String eventid, String paramString) {
        Hashtable<String, String> params = parseJson(paramString);
        for (Map.Entry<String, InterfaceAnalytics> entry : AgentManger.getInstance().getAnalyticsPlugins().entrySet()) {
            // Inverse filter: only the "adjust" entry receives this event.
            if (entry.getKey().equals("adjust")) {
                InterfaceAnalytics analytics = entry.getValue();
                analytics.logEvent(eventid, params);
            }
        }
    }

    /**
     * Flattens one level of a JSON object into key to string pairs; getString turns numbers and
     * booleans into text, e.g. {"lv":3} gives lv mapped to "3". If parsing throws, the trace is
     * printed and the pairs collected so far are returned, which is an empty table when the string
     * itself is not valid JSON.
     */
    public static Hashtable<String, String> parseJson(String json) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        // Empty input returns at once, without calling the parser.
        if (json.equals("")) {
            return params;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            Iterator<?> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = jsonObject.getString(key);
                params.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
