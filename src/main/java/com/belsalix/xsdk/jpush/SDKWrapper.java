/*
 * Wraps the JPush API for PushAdapter. initSDK stores the activity and adapter, sets debug
 * logging, disables auto wakeup, starts JPush and caches the registration ID as the token. Later
 * calls depend on that state: local notification scheduling and cancelling use the stored
 * activity's application context, and receivePushMessage forwards to the stored adapter, so
 * initSDK must run first. handleOpenClick reads the JSON payload of an opened notification from
 * the launching intent and reports the open back to JPush. One lazily created instance is shared
 * through getInstance.
 */
package com.belsalix.xsdk.jpush;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.belsalix.xsdk.ILoginCallback;
import com.belsalix.xsdk.PluginHelper;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKWrapper{

    private static final String KEY_MSGID = "msg_id";
    private static final String KEY_WHICH_PUSH_SDK = "rom_type";
    private static final String KEY_TITLE = "n_title";
    private static final String KEY_CONTENT = "n_content";
    private static final String KEY_EXTRAS = "n_extras";

    private static SDKWrapper mInstance;
    private static final String LOG_TAG = "jpush.SDKWrapper";
    PushAdapter mPush;

    /**
     * Creates the instance on the first call, without synchronisation.
     */
    public static SDKWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new SDKWrapper();
        }
        return mInstance;
    }
    boolean mInited = false;
    boolean debugMode = false;
    private Activity mActivity = null;
    private String strToken;
    public boolean initSDK(Activity activity, Hashtable<String, String> curDevInfo, PushAdapter push, ILoginCallback loginListener) {
        mActivity = activity;
        mPush = push;
        // Boolean.parseBoolean gives true only for a case-insensitive "true"; if the key is
        // absent, the previous debugMode value is kept.
        if (curDevInfo.get("DebugMode") != null)
        {
            debugMode = Boolean.parseBoolean(curDevInfo.get("DebugMode"));
        }
        JPushInterface.setDebugMode(debugMode);
        JCollectionAuth.enableAutoWakeup(mActivity.getApplicationContext(), false);
        JPushInterface.init(mActivity.getApplicationContext());
        // getToken returns the value read here, and nothing in this class refreshes it afterwards.
        this.getInstance().setToken(JPushInterface.getRegistrationID(mActivity));
        mInited = true;
        return true;
    }
    public void setToken(String token) {
        strToken = token;
    }
    public String getStrToken(){
        return strToken;
    }
    /**
     * Requires initSDK to have set mPush; the adapter reports the content as code 2.
     */
    public void receivePushMessage(String content) {
        mPush.setPushMsg(content);
    }
    public void handleOpenClick(Activity activity) {

        logD("用户点击打开了通知");
        String msgContent = null;
        // The payload comes from the intent's data URI first, then from the JMessageExtra extra
        // when the URI is absent or empty.
        if (activity.getIntent().getData() != null) {
            msgContent = activity.getIntent().getData().toString();
        }

        if(TextUtils.isEmpty(msgContent)) {
            if(activity.getIntent().getExtras() != null) {
                msgContent = activity.getIntent().getExtras().getString("JMessageExtra");
            }
        }

        // Returns when neither source supplied a payload.
        if(msgContent == null)
            return;
        Log.w(LOG_TAG, "msg content is " + msgContent);

        if(TextUtils.isEmpty(msgContent)) {
            return;
        }
        try {
            JSONObject messageObj = new JSONObject(msgContent);

            String msgID = messageObj.optString(KEY_MSGID);
            // optInt gives 0 for a missing or non-numeric rom_type, and the value is narrowed to a
            // byte for the report call.
            byte whichPushSDK = (byte) messageObj.optInt(KEY_WHICH_PUSH_SDK);
            String title = messageObj.optString(KEY_TITLE);
            String content = messageObj.optString(KEY_CONTENT);
            String extras = messageObj.optString(KEY_EXTRAS);

            String str =
                    KEY_MSGID + " : " + msgID + "\n" +
                            KEY_WHICH_PUSH_SDK + "(Push sdk name) : " + getPushSDKName(whichPushSDK) + "\n" +
                            KEY_TITLE + " : " + title + "\n" +
                            KEY_CONTENT + " : " + content + "\n" +
                            KEY_EXTRAS + " : " + extras + "\n";

            // Tells JPush that the notification with this msg_id was opened; a payload that is not
            // valid JSON only logs a warning and reports nothing.
            JPushInterface.reportNotificationOpened(activity, msgID, whichPushSDK);
        } catch (JSONException e) {
            Log.w(LOG_TAG, "parse notification error");
        }
    }

    /**
     * Every key must be present, because a missing one makes hash.get return null and toString
     * throws NullPointerException. Numbers are parsed as decimals, so a time_hour of "9" gives 9,
     * while "9am" throws NumberFormatException.
     */
    public void setLocalPush(Hashtable hash) {
        Long alarmId = Long.valueOf(hash.get("alarmId").toString());
        int time_year = Integer.parseInt(hash.get("time_year").toString());
        int time_month = Integer.parseInt(hash.get("time_month").toString());
        int time_date = Integer.parseInt(hash.get("time_date").toString());
        int time_hour = Integer.parseInt(hash.get("time_hour").toString());
        int time_minute = Integer.parseInt(hash.get("time_minute").toString());
        int time_second = Integer.parseInt(hash.get("time_second").toString());
        String title = hash.get("title").toString();
        String text = hash.get("text").toString();

        JPushLocalNotification ln = new JPushLocalNotification();
        ln.setBuilderId(0);
        // The alarmId becomes the notification ID, and cancelLocalPush removes the notification by
        // that same ID.
        ln.setNotificationId(alarmId);
        ln.setBroadcastTime(time_year, time_month, time_date, time_hour, time_minute, time_second);
        ln.setTitle(title);
        ln.setContent(text);

        JPushInterface.addLocalNotification(mActivity.getApplicationContext(), ln);
    }

    public void cancelLocalPush(Hashtable hash) {
        // A missing or empty-string alarmId clears all local notifications. Otherwise only the
        // notification with that ID is removed, and a non-numeric ID throws NumberFormatException.
        if (hash.get("alarmId") == null || hash.get("alarmId").equals(""))
            JPushInterface.clearLocalNotifications(mActivity.getApplicationContext());
        else {
            Long alarmId = Long.parseLong(hash.get("alarmId").toString());
            JPushInterface.removeLocalNotification(mActivity.getApplicationContext(), alarmId);
        }
    }
    protected void logE(String msg, Exception e) {
        if (e == null)
            PluginHelper.logE(LOG_TAG, msg);
        else
            PluginHelper.logE(LOG_TAG, msg, e);
    }
    protected void logD(String msg) {
        try {

            PluginHelper.logD(LOG_TAG, msg);
        } catch (Exception e) {
            logE("logD error", e);
        }
    }
    /**
     * Codes 0 to 6 and 8 have their own labels; any other code, such as 7, keeps the default
     * "jpush".
     */
    private String getPushSDKName(byte whichPushSDK) {
        String name = "jpush";
        switch (whichPushSDK){
            case 0:
                name = "jpush";
                break;
            case 1:
                name = "xiaomi";
                break;
            case 2:
                name = "huawei";
                break;
            case 3:
                name = "meizu";
                break;
            case 4:
                name = "oppo";
                break;
            case 5:
                name = "vivo";
                break;
            case 6:
                name = "asus";
                break;
            case 8:
                name = "fcm";
                break;
        }
        return name;
    }
}
