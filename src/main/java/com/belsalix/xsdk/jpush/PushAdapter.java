/*
 * Adapts SDKWrapper, which drives the JPush library, to the InterfacePush plugin contract.
 * Construction reads the developer info from PluginWrapper and starts SDK initialisation on the
 * main thread. Every outcome is reported through PushWrapper.onActionResult with a numeric code.
 * The static mInstance points at the most recently constructed adapter and is handed to SDKWrapper
 * as its callback target. Notification-open state is shared with MyReceiver through its static
 * isPushOpen flag and message, which this class reports and then clears.
 */
package com.belsalix.xsdk.jpush;

import android.app.Activity;
import android.content.Context;

import com.belsalix.xsdk.ILoginCallback;
import com.belsalix.xsdk.InterfacePush;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginWrapper;
import com.belsalix.xsdk.PushWrapper;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class PushAdapter implements InterfacePush {

    private static final String SDK_VERSION = "4.7.2";
    private static final String PLUGIN_VERSION = "4.7.0";
    private static final String PLUGIN_NAME = "jpush";
    private static final String LOG_TAG = "jpush.PushAdapter";
    /**
     * Set by the constructor and used as the listener passed to PushWrapper and to
     * SDKWrapper.initSDK.
     */
    private static PushAdapter mInstance = null;
    private Activity mActivity;

    public PushAdapter(Context context) {
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        mActivity = (Activity) context;
        // Assigned before configDeveloperInfo runs, so the init callbacks and actionResult refer
        // to this instance.
        mInstance = this;
        configDeveloperInfo(PluginWrapper.getDeveloperInfo());
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> curDevInfo) {
        logD("configDeveloperInfo invoked " + curDevInfo.toString());
        // A notification opened before the adapter existed is reported as code 4, and the flag is
        // cleared so startActivity does not report it a second time.
        if(MyReceiver.isPushOpen){
            logD("receive = true");
            actionResult(4, MyReceiver.strPushOpenMsg);
            MyReceiver.isPushOpen = false;
        }
        else{
            logD("receive = false");
        }
        // Initialisation is posted to the main thread; success reports code 0, and either a
        // failure callback or a false return from initSDK reports code 1.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(SDKWrapper.getInstance().initSDK(mActivity, curDevInfo, mInstance, new ILoginCallback() {
                    @Override
                    public void onSuccessed(int code, String msg) {
                        logD("msg" + msg);
                        actionResult(0, msg);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        actionResult(1, msg);
                    }
                }) == false)
                    actionResult(1,
                            "SDKWrapper.getInstance().initSDK return false");
            }
        });
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    @Override
    public String getPluginName() {
        return  PLUGIN_NAME;
    }
    @Override
    public String getToken() {
        return SDKWrapper.getInstance().getStrToken();
    }
    @Override
    public void deleteToken() {
    }
    public String getPlatform() {
        return null;
    }
    /**
     * All results pass through here; the codes used in this class are 0 for init success, 1 for
     * init failure, 2 for a received push message and 4 for an opened notification.
     */
    public void actionResult(int code, String msg){
        logD("actionResult code=" + code + " msg=" + msg);
        PushWrapper.onActionResult(mInstance, code, msg);
    }
    @Override
    public void setDebugMode(boolean mode) {
    }
    /**
     * Starts empty, so getPushMsg returns an empty string until a message arrives.
     */
    String strPushMsg = "";
    @Override
    public void setPushMsg(String msg) {
        strPushMsg = msg;
        logD("setPushMsg" + strPushMsg);
        actionResult(2, strPushMsg);
    }
    public void setLocalPush(Hashtable localPush){
        SDKWrapper.getInstance().setLocalPush(localPush);
    }
    public void deleteLocalPush(Hashtable deleteLocalPush){
        SDKWrapper.getInstance().cancelLocalPush(deleteLocalPush);
    }
    @Override
    public String getPushMsg() {
        logD("getPushMsg" + strPushMsg);
        return strPushMsg;
    }

    /**
     * Matches by name only against every public method of PushAdapter, including inherited ones
     * such as toString, so any overload with that name counts.
     */
    @Override
    public boolean isSupportFunction(String strFunctionName) {
        Method[] methods = PushAdapter.class.getMethods();
        for (Method method : methods)
        {
            if (method.getName().equals(strFunctionName))
            {
                return true;
            }
        }
        return false;
    }
    @Override
    public void startActivity(Activity activity) {
        logD("startActivity");
        // Unlike configDeveloperInfo, this path also reports the open to JPush via
        // handleOpenClick, which reads the given activity's intent.
        if(MyReceiver.isPushOpen){
            actionResult(4,MyReceiver.strPushOpenMsg);
            SDKWrapper.getInstance().handleOpenClick(activity);
            MyReceiver.isPushOpen = false;
        }
    }
    protected void logE(String msg, Exception e) {
        if (e == null)
            PluginHelper.logE(LOG_TAG, msg);
        else
            PluginHelper.logE(LOG_TAG, msg, e);
    }
    /**
     * A failure inside PluginHelper.logD is logged as an error instead of propagating.
     */
    protected void logD(String msg) {
        try {

            PluginHelper.logD(LOG_TAG, msg);
        } catch (Exception e) {
            logE("logD error", e);
        }
    }
}
