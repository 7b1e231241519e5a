/*
 * Loads the KMS settings JSON from assets once and serves its sections: kmsConfig as a string map,
 * moduleParams per module name, and modules as the class names that initKMSModules instantiates
 * with the activity. Created modules are kept in a static list that prelaunchFinish notifies with
 * the compliance result. Separately, listeners registered through addListener receive each host
 * lifecycle call the activity forwards through the static on* methods, in registration order. A
 * dynamic bundle path is stored and handed back unchanged.
 */
package com.rentatro.kms.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * KMS core: module list and params from assets/kms/kmsPkgs.json, module creation, and the host
 * activity's lifecycle forwarded to the registered listeners.
 */
public class CoreWrapper {
    private static final String TAG = "CoreWrapper";

    /**
     * null until getPkgs first runs; after that it is never null, even if the file could not be
     * read.
     */
    private static JSONObject mPkgs;
    private static String mDynamicBundlePath = "";
    /**
     * Filled by initKMSModules and iterated by prelaunchFinish.
     */
    private static final List<ModuleBaseInterface> mModules = new ArrayList<>();
    /**
     * Copy-on-write, so a listener can remove itself during a forwarded call without disturbing
     * the loop.
     */
    private static final List<ActivityListener> mListeners = new CopyOnWriteArrayList<>();

    public CoreWrapper() {
    }

    /**
     * Read once, on first use, from the application's assets; the objects are handed out live.
     */
    private static JSONObject getPkgs() {
        if (mPkgs == null) {
            // Set to an empty object before reading, so a missing or malformed file leaves an
            // empty config in which every lookup gives its empty result; the read is not retried.
            mPkgs = new JSONObject();
            try {
                // No Context is passed in, so the application Context is fetched by reflection
                // from ActivityThread.currentApplication.
                Context context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("kms/kmsPkgs.json")));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Line breaks are dropped while joining, which JSON allows between tokens.
                    sb.append(line);
                }
                reader.close();
                mPkgs = new JSONObject(sb.toString());
            } catch (Exception e) {
                Log.e(TAG, "kms/kmsPkgs.json", e);
            }
        }
        return mPkgs;
    }

    /**
     * Returns a fresh map on each call, or an empty map when there is no kmsConfig section;
     * optString turns non-string values into text, so 3 becomes "3".
     */
    public static HashMap<String, String> getKmsConfig() {
        HashMap<String, String> config = new HashMap<>();
        JSONObject kmsConfig = getPkgs().optJSONObject("kmsConfig");
        if (kmsConfig != null) {
            for (Iterator<String> it = kmsConfig.keys(); it.hasNext(); ) {
                String key = it.next();
                config.put(key, kmsConfig.optString(key));
            }
        }
        return config;
    }

    /**
     * null when moduleParams is missing, or when the named entry is missing or is not an object.
     */
    public static JSONObject getModuleParams(String name) {
        JSONObject params = getPkgs().optJSONObject("moduleParams");
        return params == null ? null : params.optJSONObject(name);
    }

    /**
     * Creates the listed module adapters in file order.
     */
    public static void initKMSModules(Activity activity) {
        // Each call appends new instances, so calling this twice creates every module twice and
        // prelaunchFinish then notifies both copies.
        JSONArray modules = getPkgs().optJSONArray("modules");
        if (modules == null) {
            return;
        }
        for (int i = 0; i < modules.length(); i++) {
            String className = modules.optString(i);
            try {
                // Each entry must name a ModuleBaseInterface class with a (Context) constructor;
                // an entry that fails (class missing, wrong type, constructor throws) is logged
                // and skipped while the rest still load.
                mModules.add((ModuleBaseInterface) Class.forName(className)
                        .getConstructor(Context.class).newInstance(activity));
            } catch (Exception e) {
                Log.e(TAG, "module " + className, e);
            }
        }
    }

    /**
     * Called by ComplianceService (by reflection) with the compliance result.
     */
    public void prelaunchFinish(boolean isSuccessed) {
        // Example: prelaunchFinish(true) sends the event "prelaunchFinish" with {"isSuccessed":
        // "true"} to every module created so far; modules created later never receive it.
        HashMap<String, String> params = new HashMap<>();
        params.put("isSuccessed", String.valueOf(isSuccessed));
        for (ModuleBaseInterface module : mModules) {
            module.sendCoreEvent("prelaunchFinish", params);
        }
    }

    public static void setModulesDynamicBundlePath(String path) {
        mDynamicBundlePath = path;
    }

    public static String getModulesDynamicBundlePath() {
        return mDynamicBundlePath;
    }

    public static void addListener(ActivityListener listener) {
        mListeners.add(listener);
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public static void removeListener(ActivityListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Each on* method calls every registered listener in the order they were added; a listener
     * added twice is called twice.
     */
    public static void onResume() {
        for (ActivityListener listener : mListeners) {
            listener.onResume();
        }
    }

    public static void onPause() {
        for (ActivityListener listener : mListeners) {
            listener.onPause();
        }
    }

    public static void onStop() {
        for (ActivityListener listener : mListeners) {
            listener.onStop();
        }
    }

    public static void onRestart() {
        for (ActivityListener listener : mListeners) {
            listener.onRestart();
        }
    }

    public static void onDestroy() {
        for (ActivityListener listener : mListeners) {
            listener.onDestroy();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityListener listener : mListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onNewIntent(Intent intent) {
        for (ActivityListener listener : mListeners) {
            listener.onNewIntent(intent);
        }
    }
}
