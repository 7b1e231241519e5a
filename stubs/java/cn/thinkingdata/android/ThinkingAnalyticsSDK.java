// Replacement for the ThinkingData analytics SDK (cn.thinkingdata.android, not served by any
// registry). Each call builds one event and POSTs it, on the instance's own background thread,
// with okhttp as a JSON object to the configured server URL:
//   {"#app_id", "#type" (track, track_update, user_set, user_setOnce, user_add, user_append,
//    user_uniqAppend, user_unset, user_delete), "#event_name" and for track_update "#event_id",
//    "#distinct_id", "#account_id" (when logged in), "#time" (device clock, ms since the epoch),
//    "properties"}.
// Track events carry the super properties, then the dynamic super properties, then their own, and
// "#duration" (seconds) when timeEvent was called for the name. The distinct id is random, made
// once per app id; the account id is set by login and cleared by logout; both are kept in
// SharedPreferences. No NTP: the device clock is used. Auto-tracking sends the install event
// (once per app id) and the start event; the other auto-track types are not tracked here.
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient sClient = new OkHttpClient();
    private static final Map<String, ThinkingAnalyticsSDK> sInstances = new HashMap<>();

    public enum AutoTrackEventType { APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH }

    public interface DynamicSuperPropertiesTracker {
        JSONObject getDynamicSuperProperties();
    }

    private final TDConfig mConfig;
    private final SharedPreferences mPrefs;
    private final ExecutorService mSender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    private final JSONObject mSuperProperties = new JSONObject();
    private final Map<String, Long> mTimedEvents = new HashMap<>();
    private DynamicSuperPropertiesTracker mDynamicTracker;

    private ThinkingAnalyticsSDK(TDConfig config) {
        mConfig = config;
        mPrefs = config.mContext.getSharedPreferences("thinkingdata_" + config.mAppId, Context.MODE_PRIVATE);
        if (!mPrefs.contains("distinct_id")) {
            mPrefs.edit().putString("distinct_id", UUID.randomUUID().toString()).commit();
        }
    }

    /** One instance per app id (a new one when the app context or the server URL changed). */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK instance = sInstances.get(config.mAppId);
        if (instance == null || instance.mConfig.mContext != config.mContext
                || !TextUtils.equals(instance.mConfig.mServerUrl, config.mServerUrl)) {
            instance = new ThinkingAnalyticsSDK(config);
            sInstances.put(config.mAppId, instance);
        }
        return instance;
    }

    /** Time is not calibrated: events carry the device clock. */
    public static void calibrateTimeWithNtp(String ntpServer) {
    }

    public synchronized void enableAutoTrack(List<AutoTrackEventType> eventTypeList) {
        if (eventTypeList.contains(AutoTrackEventType.APP_INSTALL) && !mPrefs.getBoolean("installed", false)) {
            mPrefs.edit().putBoolean("installed", true).commit();
            track("ta_app_install");
        }
        if (eventTypeList.contains(AutoTrackEventType.APP_START)) {
            track("ta_app_start");
        }
    }

    /** Fragment page views are not tracked by this replacement. */
    public void trackFragmentAppViewScreen() {
    }

    public synchronized void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker) {
        mDynamicTracker = tracker;
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        merge(mSuperProperties, properties);
    }

    public String getDistinctId() {
        return mPrefs.getString("distinct_id", null);
    }

    public void login(String accountId) {
        mPrefs.edit().putString("account_id", accountId).commit();
    }

    public void logout() {
        mPrefs.edit().remove("account_id").commit();
    }

    public synchronized void timeEvent(String eventName) {
        mTimedEvents.put(eventName, SystemClock.elapsedRealtime());
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public void track(String eventName, JSONObject properties) {
        send(trackEvent("track", eventName, properties));
    }

    public void track(TDUpdatableEvent event) {
        JSONObject data = trackEvent("track_update", event.mEventName, event.mProperties);
        put(data, "#event_id", event.mEventId);
        send(data);
    }

    public void user_setOnce(JSONObject properties) {
        send(event("user_setOnce", properties));
    }

    public void user_set(JSONObject properties) {
        send(event("user_set", properties));
    }

    public void user_add(JSONObject properties) {
        send(event("user_add", properties));
    }

    public void user_append(JSONObject properties) {
        send(event("user_append", properties));
    }

    public void user_uniqAppend(JSONObject properties) {
        send(event("user_uniqAppend", properties));
    }

    public void user_unset(String... properties) {
        JSONObject jo = new JSONObject();
        for (String key : properties) {
            put(jo, key, 0);
        }
        send(event("user_unset", jo));
    }

    public void user_delete() {
        send(event("user_delete", null));
    }

    private synchronized JSONObject trackEvent(String type, String eventName, JSONObject properties) {
        JSONObject props = new JSONObject();
        merge(props, mSuperProperties);
        if (mDynamicTracker != null) {
            merge(props, mDynamicTracker.getDynamicSuperProperties());
        }
        merge(props, properties);
        Long start = mTimedEvents.remove(eventName);
        if (start != null) {
            put(props, "#duration", (SystemClock.elapsedRealtime() - start) / 1000.0);
        }
        JSONObject data = event(type, props);
        put(data, "#event_name", eventName);
        return data;
    }

    private JSONObject event(String type, JSONObject properties) {
        JSONObject data = new JSONObject();
        put(data, "#app_id", mConfig.mAppId);
        put(data, "#type", type);
        put(data, "#distinct_id", getDistinctId());
        put(data, "#account_id", mPrefs.getString("account_id", null));
        // "#time" is milliseconds since the epoch in this stub; the real SDK sends a formatted
        // date and time string.
        put(data, "#time", System.currentTimeMillis());
        put(data, "properties", properties != null ? properties : new JSONObject());
        return data;
    }

    /**
     * Each event is posted alone, and a failed post is only logged and dropped; the real SDK keeps
     * events locally and uploads them in batches.
     */
    private void send(JSONObject data) {
        final String body = data.toString();
        if (mConfig.mMode == TDConfig.ModeEnum.DEBUG) {
            Log.d(TAG, body);
        }
        mSender.execute(() -> {
            try {
                Request request = new Request.Builder().url(mConfig.mServerUrl)
                        .post(RequestBody.create(body, JSON)).build();
                try (Response response = sClient.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        Log.w(TAG, "event not accepted: HTTP " + response.code());
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "event not sent", e);
            }
        });
    }

    private static void merge(JSONObject to, JSONObject from) {
        if (from == null) {
            return;
        }
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            put(to, key, from.opt(key));
        }
    }

    private static void put(JSONObject jo, String key, Object value) {
        try {
            jo.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, "bad value for " + key, e);
        }
    }
}
