/*
 * Push plugin that, on construction, starts a background thread which initializes the shared
 * SDKWrapper with PluginWrapper's developer info and then asks HMS for a push token under the app
 * id from the AGConnect config. Init outcomes reach PushWrapper through actionResult as code 0 or
 * 1. The token lives in mToken, which the fetch thread and setToken (called by
 * HuaweiPushMessageService.onNewToken) both write; getToken returns whichever came last. The
 * newest adapter is kept in a static field that the push service reaches through getmInstance.
 */
package com.belsalix.xsdk.huawei;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.belsalix.xsdk.ILoginCallback;
import com.belsalix.xsdk.InterfacePush;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginWrapper;
import com.belsalix.xsdk.PushWrapper;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class PushAdapter implements InterfacePush {
    private static final String LOG_TAG = "huawei.PushWrapper";
    private static PushAdapter mInstance;
    private static boolean mDebug;
    private Activity mActivity = null;
    boolean mInited = false;
    private String mToken;

    /**
     * The context is cast to Activity, so any other Context throws ClassCastException; mInstance
     * is set before configDeveloperInfo so the worker thread passes this adapter to initSDK and
     * actionResult.
     */
    public PushAdapter(Context context) {
        this.mActivity = (Activity) context;
        mInstance = this;
        configDeveloperInfo(PluginWrapper.getDeveloperInfo());
    }

    /**
     * Returns null until some PushAdapter has been constructed, then the most recently constructed
     * one.
     */
    public static PushAdapter getmInstance() {
        if (mInstance == null) {
            return null;
        }
        return mInstance;
    }

    public void configDeveloperInfo(final Hashtable<String, String> curDevInfo) {
        // initSDK and the blocking token request run on a new thread, so the constructor returns
        // before either finishes and getToken can return null at first.
        new Thread() {
            @Override
            public void run() {
                boolean initSDKResult;

                initSDKResult = SDKWrapper.getInstance().initSDK(mActivity, curDevInfo, mInstance, new ILoginCallback() {
                    @Override
                    public void onSuccessed(int code, String msg) {
                        actionResult(0, msg);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        actionResult(1, msg);
                    }
                });


                // A false return is reported as code 1, and the token fetch below is still
                // attempted.
                if (!initSDKResult) {
                    actionResult(1, "SDKWrapper.getInstance().initSDK return false");
                }

                try {
                    String appId = AGConnectServicesConfig.fromContext(mActivity).getString("client/app_id");
                    String token = HmsInstanceId.getInstance(mActivity).getToken(appId, "HCM");
                    logD("get token:" + token);
                    // An empty token, like an ApiException, leaves mToken as it was.
                    if (!TextUtils.isEmpty(token)) {
                        mToken = token;
                    }
                } catch (ApiException e) {
                    logE("get token failed, ", e);
                }
            }
        }.start();


    }

    public String getSDKVersion() {
        return SDKWrapper.getInstance().getSDKVersion();
    }

    public String getPluginVersion() {
        return SDKWrapper.getInstance().getPluginVersion();
    }

    public void setPushMsg(String msg) {

    }

    public String getPushMsg() {
        return null;
    }


    public String getPluginName() {
        return SDKWrapper.getInstance().getPluginName();
    }

    /**
     * Returns null until the background fetch or setToken has stored a token.
     */
    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    @Override
    public void startActivity(Activity activity) {

    }

    public void deleteToken() {
        // Like the token fetch, deletion blocks, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = AGConnectServicesConfig.fromContext(mActivity).getString("client/app_id");
                    HmsInstanceId.getInstance(mActivity).deleteToken(appId, "HCM");
                    logD("deleteToken success.");
                } catch (ApiException e) {
                    logE("deleteToken failed.", e);
                }
            }
        }).start();
    }

    public String getPlatform() {
        return SDKWrapper.getInstance().getPlatform();
    }

    @Override
    public void setLocalPush(Hashtable hashtable) {

    }

    @Override
    public void deleteLocalPush(Hashtable hashtable) {

    }

    protected static void logE(String msg, Exception e) {
        PluginHelper.logE("huawei." + "PushWrapper", msg, e);
    }

    protected static void logD(String msg) {
        PluginHelper.logD("huawei." + "PushWrapper", msg);
    }

    /**
     * Class.getMethods lists public methods including inherited ones such as toString, and
     * matching is by name only, so any overload or Object method counts as supported.
     */
    @Override
    public boolean isSupportFunction(String funcName) {
        Method[] methods = PushAdapter.class.getMethods();
        for (Method method : methods) {
            if (method.getName().equals(funcName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports through the static mInstance, the latest adapter, which need not be this one.
     */
    public void actionResult(int code, String msg) {
        logD("actionResult code=" + code + " msg=" + msg);
        PushWrapper.onActionResult(mInstance, code, msg);
    }

    @Override
    public void setDebugMode(boolean debug) {
        mDebug = debug;
    }

}
