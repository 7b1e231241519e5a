/*
 * Holds remote configuration entries keyed by parameter name and answers typed lookups, where the
 * value of the first condition whose expression matches the current properties replaces the
 * entry's default. setRemoteData reshapes a downloaded array into that keyed form and persists it
 * Base64-encoded; initRemoteConfigService restores it, reads app metadata and the bundled asset
 * config, and arms a repeating hourly timer built around update. A/B lookups run in steps:
 * getABString, then conditionABCheck, which may emit an event to React; the reply comes back
 * through onGetVariantInfoSuccess or onGetVariantInfoFailed. mCurrentKey and mABTestCallBack link
 * those steps, and initRemoteConfigService must run before any method that touches mPreferences.
 */
package com.rentatro.kms.component.remote.config;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.rentatro.kms.component.AppContentHelper;
import com.rentatro.kms.component.ComponentService;
import com.rentatro.kms.component.Task;
import com.rentatro.kms.component.module.ComponentReactEventModule;
import com.rentatro.kms.core.CoreWrapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 集成 RemoteConfig 实现 getString / getJSONObject / getBoolean / getLong / getInt / getDouble
// 集成 Timer 定时更新
// 集成 AppContentHelper 拉取远端配置内容
// fetch 方法包含 RemoteConfigResult 结构

public class RemoteConfigService {
    private String mAppId = "";
    /**
     * Raw "appManager" module parameters cached by getParams; init reads "appContentUrl" from it.
     */
    private JSONObject mParamMap = new JSONObject();
    private boolean mIsPulled = false;
    private Activity mActivity;
    /**
     * JSON object text mapping each parameter name to its entry (default_value, condition_values,
     * experiment_values); empty until data is set or restored.
     */
    private String mRemoteData = "";
    /**
     * JSON array text of experiments, each with experiment_id and a target_condition string.
     */
    private String mABTestData = "";
    /**
     * The "kmsConfig" object from the bundled asset; stays null when the asset is absent or
     * unreadable, which stops init early.
     */
    private JSONObject mKmsConfig;
    private SharedPreferences mPreferences;
    /**
     * Property name to value pairs handed to every condition parser before it is evaluated.
     */
    private HashMap mProperties = new HashMap();
    private boolean mAutoUpdate = true;
    private String mAppContentUrl = "";
    private TimerHelper mTimerHelper = new TimerHelper();
    /**
     * Epoch milliseconds of the last update; 0 means none was ever recorded.
     */
    private long mLastTimestamp = 0;
    private AppContentHelper mAppContentHelper = new AppContentHelper();
    private String mAppVersionName = "";
    private String mAppChannel = "release";
    private String mAppSpm = "";
    private RemoteConfigResult mRemoteConfigResult = new RemoteConfigResult();

    private ABTestCallBack mABTestCallBack;
    /**
     * Per A/B key scratch map holding "defaultValue", "experimentValues" and "experimentId"
     * between the request and the variant reply.
     */
    private HashMap<String, HashMap> mCurrentABInfo = new HashMap<>();
    /**
     * Key of the A/B request in flight; each getABString call replaces it, so only one request can
     * be pending.
     */
    private String mCurrentKey = "";

    static RemoteConfigService mRemoteConfigService = null;

    public static String VERSION = "0.1.0";


    /**
     * Lazily creates the single shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static RemoteConfigService getInstance() {
        if (mRemoteConfigService == null) {
            mRemoteConfigService = new RemoteConfigService();
        }
        return mRemoteConfigService;
    }

    /**
     * True only after setStatus(true).
     */
    public boolean canRead() {
        return this.mIsPulled == true;
    }

    public void setStatus(boolean value) {
        this.mIsPulled = value;
    }

    /**
     * Existing keys win: with {os: android}, passing {os: ios, x: 1} adds x but leaves os as
     * android. Call clearProperties first to replace a value.
     */
    public void setProperties(HashMap map) {
        for (Object key : map.keySet()) {
            if (!mProperties.containsKey(key)) {
                mProperties.put(key, map.get(key));
            }
        }
    }

    /**
     * Overwrites the app keys with lowercased, trimmed values, skipping any that are empty; "os"
     * is always set.
     */
    private void setDefaultProperties() {
        if (!mAppVersionName.isEmpty()) {
            mProperties.put("appVersion", mAppVersionName.toLowerCase().trim());
        }
        if (!mAppChannel.isEmpty()) {
            mProperties.put("appChannel", mAppChannel.toLowerCase().trim());
        }
        if (!mAppId.isEmpty()) {
            mProperties.put("appId", mAppId.toLowerCase().trim());
        }
        if (!mAppSpm.isEmpty()) {
            mProperties.put("appSpm", mAppSpm.toLowerCase().trim());
        }
        mProperties.put("os", "android");
    }

    public void setABTestData(String data) {
        mABTestData = data;
        // Base64 DEFAULT output can include line breaks; init decodes the stored copy back into
        // mABTestData.
        String encodeString = Base64.encodeToString(mABTestData.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("abTestData", encodeString);
        editor.apply();
    }

    /**
     * Turns [{"parameter_name":"a","default_value":"1"}] into {"a":{"default_value":"1"}}. Items
     * without parameter_name are dropped, and a repeated name keeps the later item. On a parse
     * error, both the previous data and its stored copy stay unchanged.
     */
    public void setRemoteData(String data) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray data_array = new JSONArray(data);
            for (int i = 0; i < data_array.length(); i++) {
                JSONObject tempObj = data_array.getJSONObject(i);
                if (tempObj.has("parameter_name")) {
                    String key = tempObj.getString("parameter_name");
                    tempObj.remove("parameter_name");
                    jsonObject.put(key, tempObj);
                }
            }
            mRemoteData = jsonObject.toString();
            String encodeString = Base64.encodeToString(mRemoteData.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("remoteData", encodeString);
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the asset kms/kmsPkgs.json and joins its lines without separators. Any failure returns
     * "{}" and leaves mKmsConfig as it was.
     */
    private String getKmsConfig() {
        String pkgsConfig = "{}";
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(mActivity.getAssets()
                    .open("kms/kmsPkgs.json")));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
            JSONObject allObj = new JSONObject(sb.toString());
            mKmsConfig = allObj.getJSONObject("kmsConfig");
            pkgsConfig = allObj.toString();
        } catch (Exception e) {
        }
        return pkgsConfig;
    }

    /**
     * Also caches the raw params in mParamMap, which init reads "appContentUrl" from. Returns an
     * empty map when the core has no "appManager" params.
     */
    private WritableMap getParams() {
        WritableMap returnMap = Arguments.createMap();
        JSONObject jsonObject = CoreWrapper.getModuleParams("appManager");
        if (jsonObject == null) {
            return returnMap;
        }
        mParamMap = jsonObject;
        for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
            try {
                String key = it.next();
                String value = jsonObject.getString(key);
                returnMap.putString(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return returnMap;
    }

    /**
     * The time is stamped and persisted before the manifest check, so fetch's one-hour throttle
     * counts from the start of this call. The timer settings look this method up by the name
     * "update", so renaming it breaks that lookup.
     */
    private void update() {
        mLastTimestamp = System.currentTimeMillis();
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong("lastTimestamp", mLastTimestamp);
        editor.apply();
        mAppContentHelper.checkVersionManifest();
    }

    /**
     * Updates only when at least 3,600,000 ms have passed. Example: last update at 1,000,000 and
     * now at 2,000,000 gives 1,000,000, so nothing is fetched. Either way the same shared result
     * object is returned.
     */
    public Task<RemoteConfigResult> fetch() {
        long nowTimeStamp = System.currentTimeMillis();

        if (nowTimeStamp - mLastTimestamp >= 60 * 60 * 1000) {
            update();
        }
        return mRemoteConfigResult;
    }

    /**
     * A timeout of zero or less forces an update now, ignoring the hourly throttle. A positive
     * value is only handed to the timer helper.
     */
    public Task<RemoteConfigResult> fetch(long timeOutSeconds) {
        if (timeOutSeconds <= 0) {
            update();
        } else {
            mTimerHelper.setTempFetchTimeoutInSeconds(timeOutSeconds);
        }
        return mRemoteConfigResult;
    }

    /**
     * Walks the experiments in order, testing every condition_expr in each target_condition
     * against the properties. The first match whose experiment_id also appears in
     * experiment_values emits the variant event, and the answer then arrives through
     * onGetVariantInfoSuccess. Empty experiment_values give the default at once, a missing array
     * fails with code 5, and JSON errors fail with code 2.
     */
    private void conditionABCheck(JSONObject jsonObject) {
        try {
            if (jsonObject.has("experiment_values") && jsonObject.getJSONArray("experiment_values").length() > 0) {
                boolean find = false;
                if (!mABTestData.isEmpty()) {
                    JSONArray abData = new JSONArray(mABTestData);
                    for (int i = 0; i < abData.length(); i++) {
                        JSONObject abObj = abData.getJSONObject(i);
                        if (abObj.has("target_condition")) {
                            String condition = abObj.getString("target_condition");
                            // An empty condition string is read as an empty array, so that
                            // experiment matches nothing.
                            if (condition.isEmpty()) {
                                condition = "[]";
                            }
                            JSONArray conditionArray = new JSONArray(condition);
                            for (int j = 0; j < conditionArray.length(); j++) {
                                if (conditionArray.getJSONObject(j).has("condition_expr")) {
                                    String expr = conditionArray.getJSONObject(j).getString("condition_expr");
                                    RemoteConfigParser rc = new RemoteConfigParser(expr);
                                    for (Object name : mProperties.keySet()) {
                                        rc.setProperty(name.toString(), mProperties.get(name));
                                    }
                                    if (rc.checkCondition() == true) {
                                        int experiment_id = abObj.getInt("experiment_id");
                                        JSONArray experimentArray = jsonObject.getJSONArray("experiment_values");
                                        // Stored before the id search so that
                                        // onGetVariantInfoSuccess can find the rows by key.
                                        mCurrentABInfo.get(mCurrentKey).put("experimentValues", experimentArray);
                                        for (int m = 0; m < experimentArray.length(); m++) {
                                            if (experimentArray.getJSONObject(m).has("experiment_id") &&
                                                    experiment_id == experimentArray.getJSONObject(m).getInt("experiment_id")) {
                                                find = true;
                                                WritableMap request = Arguments.createMap();
                                                request.putInt("experimentId", experiment_id);
                                                mCurrentABInfo.get(mCurrentKey).put("experimentId", experiment_id);
                                                ComponentReactEventModule.sendEvent(ComponentService.getInstance()
                                                        .getCurrentReactContext(), "APPMANAGER_GET_ABTEST_VARIANT_INFO", request);
                                                break;
                                            }
                                        }
                                    }
                                    // These two breaks leave the condition loop and then the
                                    // experiment loop once a variant request has been sent.
                                    if (find) {
                                        break;
                                    }
                                }
                            }
                        }
                        if (find) {
                            break;
                        }
                    }
                }
            } else if (jsonObject.has("experiment_values") && jsonObject.getJSONArray("experiment_values").length() == 0) {
                // Relies on getABString having stored defaultValue before calling this method.
                String value = mCurrentABInfo.get(mCurrentKey).get("defaultValue").toString();
                if (mABTestCallBack != null) {
                    mABTestCallBack.onSuccess(value);
                }
            } else {
                if (mABTestCallBack != null) {
                    mABTestCallBack.onFailed(5, "experiment_values is not existed");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mABTestCallBack != null) {
                mABTestCallBack.onFailed(2, e.getMessage());
            }

        }
    }

    /**
     * Returns the "value" of the first condition_values entry whose condition_expr matches, so
     * list order decides ties. Entries that are not objects or have no expression are skipped.
     * Returns null when nothing matches or the JSON is malformed, and callers then keep
     * default_value.
     */
    private Object conditionCheck(JSONObject jsonObject) {
        Object value = null;
        try {
            if (jsonObject.has("condition_values")) {
                JSONArray conditionValues = jsonObject.getJSONArray("condition_values");
                for (int i = 0; i < conditionValues.length(); i++) {
                    if (conditionValues.get(i) instanceof JSONObject) {
                        if (((JSONObject) conditionValues.get(i)).has("condition_expr")) {
                            String exp = ((JSONObject) conditionValues.get(i)).getString("condition_expr");
                            // A new parser is built for each entry and given every property before
                            // it is checked.
                            RemoteConfigParser rc = new RemoteConfigParser(exp);
                            for (Object name : mProperties.keySet()) {
                                rc.setProperty(name.toString(), mProperties.get(name));
                            }
                            if (rc.checkCondition() == true) {
                                return ((JSONObject) conditionValues.get(i)).get("value");
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    // 拉取 AB 实验变体信息成功后的回调，按实验与变体选出取值
    public void onGetVariantInfoSuccess(HashMap data) {
        try {
            String value = "";
            JSONArray experiment_values = (JSONArray) mCurrentABInfo.get(mCurrentKey).get("experimentValues");
            int experiment_id = (int) mCurrentABInfo.get(mCurrentKey).get("experimentId");
            // Parsed through double so that a numeric string such as "3.0" becomes 3.
            int variant_id = (int) Double.parseDouble(data.get("variant_id").toString());
            for (int m = 0; m < experiment_values.length(); m++) {
                JSONObject experimentRow = experiment_values.getJSONObject(m);
                // A row must match both the variant id and the recorded experiment id. If no row
                // matches, the value stays empty and the default is used instead.
                if (experimentRow.getInt("variant_id") == variant_id && experimentRow.getInt("experiment_id") == experiment_id) {
                    value = experimentRow.getString("value");
                    break;
                }
            }
            if (value.isEmpty()) {
                value = mCurrentABInfo.get(mCurrentKey).get("defaultValue").toString();
            }
            if (mABTestCallBack != null) {
                mABTestCallBack.onSuccess(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mABTestCallBack != null) {
                mABTestCallBack.onFailed(2, e.getMessage());
            }
        }
    }

    public void onGetVariantInfoFailed(int code, String message) {
        if (mABTestCallBack != null) {
            mABTestCallBack.onFailed(code, message);
        }
    }

    /**
     * Overwrites the shared callback and key, so calling again before a reply sends that reply to
     * the newer caller. Failure codes: 1 when no data exists, 3 when logged out, 4 when the key is
     * missing, and 2 for JSON errors.
     */
    public void getABString(String key, ABTestCallBack cb) {
        mABTestCallBack = cb;
        mCurrentKey = key;
        if (!mCurrentABInfo.containsKey(mCurrentKey)) {
            mCurrentABInfo.put(mCurrentKey, new HashMap());
        }
        // Fails only if the data was never pulled and nothing was restored from preferences;
        // cached data alone is enough.
        if (mIsPulled == false && mRemoteData.isEmpty()) {
            mABTestCallBack.onFailed(1, "data not fetched");
            return;
        }
        boolean logined = ComponentService.getInstance().isLogined();
        if (!logined) {
            mABTestCallBack.onFailed(3, "user not logined");
            return;
        }
        try {
            JSONObject data = new JSONObject(mRemoteData);
            if (data.has(mCurrentKey)) {
                // The default is recorded first because both the empty-experiment path and the
                // variant fallback read it.
                mCurrentABInfo.get(mCurrentKey).put("defaultValue", data.getJSONObject(mCurrentKey).getString("default_value"));
                conditionABCheck(data.getJSONObject(mCurrentKey));
            } else {
                mABTestCallBack.onFailed(4, "key not found,please check config");
            }
        } catch (JSONException e) {
            mABTestCallBack.onFailed(2, e.getMessage());
        }
    }

    /**
     * Returns "" when the key is missing or the stored data cannot be parsed.
     */
    public String getString(String key) {
        // 获取远端配置项的字符串
        String result = "";
        try {
            JSONObject data = new JSONObject(mRemoteData);
            if (data.has(key)) {
                result = data.getJSONObject(key).getString("default_value");
                Object conditionValue = conditionCheck(data.getJSONObject(key));
                if (conditionValue != null) {
                    result = String.valueOf(conditionValue);
                }
            }
        } catch (JSONException e) {

        }
        return result;
    }

    /**
     * Any parse failure, including an empty string from getString, yields an empty object.
     */
    public JSONObject getJSONObject(String key) {
        // 获取JSONObject
        JSONObject result = new JSONObject();
        try {
            result = new JSONObject(getString(key));
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * A missing key gives false. A matched condition value is true only if its text equals "true"
     * ignoring case.
     */
    public Boolean getBoolean(String key) {
        // 获取 Bool
        boolean result = false;
        try {
            JSONObject data = new JSONObject(mRemoteData);
            if (data.has(key)) {
                result = data.getJSONObject(key).getBoolean("default_value");
                Object conditionValue = conditionCheck(data.getJSONObject(key));
                if (conditionValue != null) {
                    result = Boolean.parseBoolean(conditionValue.toString());
                }
            }
        } catch (JSONException e) {

        }
        return result;
    }

    /**
     * An int saved in preferences under the same key, other than -1, takes priority over remote
     * data. Because -1 is the sentinel, a saved -1 falls through. A missing key returns -1.
     */
    public int getInt(String key) {
        int lastNumber = mPreferences.getInt(key, -1);
        if (lastNumber != -1) {
            return lastNumber;
        }
        int result = -1;
        try {
            JSONObject data = new JSONObject(mRemoteData);
            if (data.has(key)) {
                result = data.getJSONObject(key).getInt("default_value");
                Object conditionValue = conditionCheck(data.getJSONObject(key));
                if (conditionValue != null) {
                    result = Integer.parseInt(conditionValue.toString());
                }
            }
        } catch (JSONException e) {

        }
        return result;
    }

    /**
     * Same lookup order as getInt, but reads a long preference and long values.
     */
    public long getLong(String key) {
        long lastNumber = mPreferences.getLong(key, -1);
        if (lastNumber != -1) {
            return lastNumber;
        }
        long result = -1;
        try {
            JSONObject data = new JSONObject(mRemoteData);
            if (data.has(key)) {
                result = data.getJSONObject(key).getLong("default_value");
                Object conditionValue = conditionCheck(data.getJSONObject(key));
                if (conditionValue != null) {
                    result = Long.parseLong(conditionValue.toString());
                }
            }
        } catch (JSONException e) {

        }
        return result;
    }

    /**
     * Removes properties set by callers, so only the defaults remain afterwards.
     */
    public void clearProperties() {
        mProperties.clear();
        setDefaultProperties();
    }

    /**
     * Unlike getInt and getLong, this checks no preference first; a missing key gives -1.
     */
    public double getDouble(String key) {
        double result = -1;
        try {
            JSONObject data = new JSONObject(mRemoteData);
            if (data.has(key)) {
                result = data.getJSONObject(key).getDouble("default_value");
                Object conditionValue = conditionCheck(data.getJSONObject(key));
                if (conditionValue != null) {
                    result = Double.parseDouble(conditionValue.toString());
                }
            }
        } catch (JSONException e) {

        }
        return result;
    }

    public void initRemoteConfigService(Activity activity) {
        mActivity = activity;
        try {
            mAppVersionName = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
            ApplicationInfo applicationInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                // Missing metadata keys fall back to "release" and "". If there is no metadata at
                // all, both fields keep their initial values.
                mAppSpm = applicationInfo.metaData.getString("APP_SPM");
                mAppChannel = applicationInfo.metaData.getString("APP_CHANNEL");
                if (mAppChannel == null) {
                    mAppChannel = "release";
                }
                if (mAppSpm == null) {
                    mAppSpm = "";
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // This one file holds lastTimestamp, remoteData and abTestData, and getInt and getLong
        // read from it too.
        mPreferences = mActivity.getSharedPreferences("RemoteConfigPre", Activity.MODE_PRIVATE);

        mLastTimestamp = mPreferences.getLong("lastTimestamp", 0);
        String res = mPreferences.getString("remoteData", "");
        if (!res.isEmpty()) {
            // Cached data is restored before any early return below, so typed getters still work
            // when no update can be scheduled.
            mRemoteData = new String(Base64.decode(res, Base64.DEFAULT));
        }
        String abData = mPreferences.getString("abTestData", "");
        if (!abData.isEmpty()) {
            mABTestData = new String(Base64.decode(abData, Base64.DEFAULT));
        }

        getParams();
        getKmsConfig();
        // Each early return below also skips setDefaultProperties and the timer, leaving
        // conditions evaluated against caller-set properties only.
        if (mKmsConfig == null) {
            return;
        }
        try {
            if (mParamMap.has("appContentUrl")) {
                mAppContentUrl = mParamMap.getString("appContentUrl");
            }
        } catch (JSONException e) {

        }
        if (mAppContentUrl == null || mAppContentUrl.isEmpty()) {
            return;
        }
        mAppContentHelper.setAppContentUrl(mAppContentUrl);
        try {
            mAppId = mKmsConfig.getString("AppId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mAppId == null || mAppId.equals("")) {
            return;
        }
        setDefaultProperties();
        mAppContentHelper.setAppId(mAppId);
        mAppContentHelper.initData(mActivity, mRemoteConfigResult);
        mRemoteConfigResult.initData(mAppContentHelper);

        // Pairs this instance with its private update method inside the timer settings; a failed
        // lookup is only logged.
        HashMap<Object, Object> executeMap = new HashMap<>();
        executeMap.put("object", this);
        try {
            executeMap.put("method", getClass().getDeclaredMethod("update"));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        RemoteConfigSettings.Builder builder = new RemoteConfigSettings.Builder()
                .setFetchTimeoutInSeconds(60 * 60)
                .setExecuteFunction(executeMap)
                .setTimerRunType(TimerRunType.repeated);
        // Passes the milliseconds elapsed since the last update, for example 1,200,000 when it ran
        // 20 minutes ago. A timestamp of 0 triggers an immediate update instead. A timestamp later
        // than now takes neither branch.
        if (mLastTimestamp != 0 && mLastTimestamp < System.currentTimeMillis()) {
            builder.setFetchTimeoutDiff(System.currentTimeMillis() - mLastTimestamp);
        } else if (mLastTimestamp == 0) {
            update();
        }

        // Stores the time of the last update, which update() above sets when it ran.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong("lastTimestamp", mLastTimestamp);
        editor.apply();

        // The settings are handed over last, after the timestamp has been persisted.
        mTimerHelper.setConfigSettings(builder.build());
    }
}
