/*
 * Sends a named event to each registered analytics plugin that reports support for
 * logEventWithJsonString, passing the event's key-value map as one JSON string. Plugins come from
 * AgentManger's table and are invoked by reflection, one after another.
 */
package com.belsalix.xsdk.huawei.thinkingdata;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.InterfaceAnalytics;
import com.belsalix.xsdk.PluginHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

public class AnalyticsAdapter {
    protected static String LOG_TAG = "thinkingdata.AnalyticsAdapter";
    private static final String PLUGIN_NAME = "thinkingdata";
    private static final String PLUGIN_VERSION = "0.0.2.43";
    private static final String SDK_VERSION = "2.8.3";
    private Handler handler;

    /**
     * new Handler() binds to the constructing thread's Looper, so the constructor must run on a
     * thread that has one.
     */
    public AnalyticsAdapter(Context context) {
        handler = new Handler();
    }

    protected static void logE(String msg, Exception e) {
        PluginHelper.logE(LOG_TAG, msg, e);
    }
    protected static void logD(String msg) {
        PluginHelper.logD(LOG_TAG, msg);
    }
    protected static void logI(String msg) {
        PluginHelper.logI(LOG_TAG, msg);
    }
    protected static void logW(String msg) {
        Log.w(LOG_TAG, msg);
    }


    /**
     * With no registered plugins nothing is sent; the JSON string is built once and shared by all
     * plugins.
     */
    public static void logEvent(String eventId, HashMap<String, String> info){
        JSONObject jsonObject = new JSONObject(info);
        Hashtable<String, InterfaceAnalytics> analyticsPlugins = AgentManger.getInstance().getAnalyticsPlugins();
        if(analyticsPlugins.size() > 0){
            for (Object key : analyticsPlugins.keySet()) {
                InterfaceAnalytics plugin = analyticsPlugins.get(key);
                if (plugin.isSupportFunction("logEventWithJsonString")) {
                    Method logMethod = null;
                    try {
                        // getDeclaredMethod searches only the plugin's own class, so a method
                        // inherited from a superclass is missed even when isSupportFunction said
                        // yes; that and any invocation failure is printed and the loop moves to
                        // the next plugin.
                        logMethod = plugin.getClass().getDeclaredMethod("logEventWithJsonString", String.class, String.class);
                        logMethod.invoke(plugin, eventId, jsonObject.toString());
                    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
