package com.belsalix.xsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the XSDK configuration, creates the listed plugins, forwards the activity lifecycle to
 * plugin listeners and hands plugin results to the callbacks.
 */
public class PluginWrapper {
    private static final String LOG_TAG = "PluginWrapper";
    /**
     * The configuration in assets: {"DeveloperInfo": {setting: string value, ...},
     * "Plugins": [{"name": ..., "class": ...}, ...]}; each plugin class has a (Context) constructor.
     */
    public static final String CONFIG_FILE = "xsdk/xsdkConfig.json";
    private static final Hashtable<String, String> sDeveloperInfo = new Hashtable<>();
    /**
     * Copy-on-write lists: a listener or callback added during a dispatch does not break the loop,
     * and it joins from the next dispatch.
     */
    private static final List<PluginListener> sListeners = new CopyOnWriteArrayList<>();
    private static final List<ActionCallback> sCallbacks = new CopyOnWriteArrayList<>();
    /**
     * A single slot, replaced by each setCallback.
     */
    private static ActionCallback sCallback;
    private static JSONArray sPlugins;
    private static Activity sActivity;
    private static GLSurfaceView sGLSurfaceView;

    public static void init(Activity activity) {
        // Must run before onActionResult or onResume, which both use the activity.
        sActivity = activity;
        loadConfig(activity);
        // Each init starts a fresh registry, so earlier plugins are dropped. The configuration
        // itself is not reread.
        AgentManger.mInstance = new AgentManger();
        for (int i = 0; i < sPlugins.length(); i++) {
            JSONObject entry = sPlugins.optJSONObject(i);
            // A missing "class" gives "", which fails to load and is only logged.
            String className = entry.optString("class");
            try {
                // Needs a public (Context) constructor. A constructor that throws is wrapped in
                // InvocationTargetException, logged, and the plugin skipped.
                Object plugin = Class.forName(className).getConstructor(Context.class).newInstance(activity);
                AgentManger.mInstance.addPlugin(entry.optString("name"), plugin);
            } catch (ReflectiveOperationException e) {
                PluginHelper.logE(LOG_TAG, "cannot create plugin " + className, e);
            }
        }
    }

    /**
     * Read once. A setting already in the developer info is kept; the file fills in the others.
     */
    private static void loadConfig(Context context) {
        // An empty list left by a failed read also counts as read, so a bad file is not retried.
        if (sPlugins != null) {
            return;
        }
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded only after all bytes are in, so a multi-byte character split across buffers
            // stays whole.
            JSONObject config = new JSONObject(out.toString("UTF-8"));
            JSONObject info = config.getJSONObject("DeveloperInfo");
            for (Iterator<String> it = info.keys(); it.hasNext(); ) {
                String key = it.next();
                // Settings put in before init win over the file.
                sDeveloperInfo.putIfAbsent(key, info.getString(key));
            }
            // If "Plugins" is missing, the settings merged above stay and no plugin is created.
            sPlugins = config.getJSONArray("Plugins");
        } catch (IOException | JSONException e) {
            PluginHelper.logE(LOG_TAG, "cannot read " + CONFIG_FILE, e);
            sPlugins = new JSONArray();
        }
    }

    /**
     * The live settings table: changes are seen by every later reader.
     */
    public static Hashtable<String, String> getDeveloperInfo() {
        return sDeveloperInfo;
    }

    public static void setGLSurfaceView(GLSurfaceView view) {
        sGLSurfaceView = view;
    }

    public static void runOnMainThread(Runnable r) {
        // Always posted, even from the main thread, so r runs later, never inline. Posts run in
        // the order they were made.
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void addListener(PluginListener listener) {
        sListeners.add(listener);
    }

    /**
     * Replaces the callback set by the previous setCallback; callbacks from addCallback stay.
     */
    public static void setCallback(ActionCallback callback) {
        sCallback = callback;
    }

    public static void addCallback(ActionCallback callback) {
        sCallbacks.add(callback);
    }

    /**
     * Hands a plugin's result to the callback from setCallback and to every one from addCallback.
     * A payment plugin's result is also broadcast to this app (the in-app pages listen for it).
     */
    public static void onActionResult(Object plugin, int code, String msg) {
        if (plugin instanceof InterfaceIAP) {
            // The broadcast goes out first, limited to this app's package, with extras "ret" and
            // "msg".
            sActivity.sendBroadcast(new Intent("com.belsalix.xsdk.iapcallback").setPackage(sActivity.getPackageName())
                    .putExtra("ret", code).putExtra("msg", msg));
        }
        if (sCallback != null) {
            sCallback.onActionResult(plugin, code, msg);
        }
        // These run after the setCallback one, in the order they were added.
        for (ActionCallback callback : sCallbacks) {
            callback.onActionResult(plugin, code, msg);
        }
    }

    public static void onResume() {
        for (PluginListener listener : sListeners) {
            listener.onResume();
        }
        // The push plugin reports a notification that was opened while the game was away.
        InterfacePush push = AgentManger.getInstance().getPushPlugin();
        if (push != null) {
            // Runs after every listener has had onResume.
            push.startActivity(sActivity);
        }
    }

    public static void onPause() {
        for (PluginListener listener : sListeners) {
            listener.onPause();
        }
    }

    public static void onStop() {
        for (PluginListener listener : sListeners) {
            listener.onStop();
        }
    }

    public static void onRestart() {
        for (PluginListener listener : sListeners) {
            listener.onRestart();
        }
    }

    public static void onDestroy() {
        for (PluginListener listener : sListeners) {
            listener.onDestroy();
        }
    }

    public static void onNewIntent(Intent intent) {
        for (PluginListener listener : sListeners) {
            listener.onNewIntent(intent);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PluginListener listener : sListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
