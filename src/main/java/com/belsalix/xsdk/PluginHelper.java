/*
 * Logging and connectivity helpers for plugins; whether debug logs are written depends on the
 * developer info table that PluginWrapper fills.
 */
package com.belsalix.xsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class PluginHelper {
    /**
     * The "DebugMode" developer setting; anything but "true" (ignoring case) is off.
     */
    public static boolean getDebugMode() {
        return Boolean.parseBoolean(PluginWrapper.getDeveloperInfo().get("DebugMode"));
    }

    /**
     * The setting is read on every call, so changing DebugMode in the live developer info takes
     * effect at once; info and error logs are written regardless of it.
     */
    public static void logD(String tag, String msg) {
        if (getDebugMode()) {
            Log.d(tag, msg);
        }
    }

    public static void logI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logE(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }

    /**
     * true only when there is an active network and it is connected; no active network gives
     * false.
     */
    public static boolean networkReachable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
