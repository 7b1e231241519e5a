/*
 * User plugin that bridges login calls to the shared SDKWrapper. Construction hands
 * PluginWrapper's developer info to initSDK on the main thread, and login and setUserInfo post
 * their work there too. Login is tried only once SDKWrapper reports itself inited; setUserInfo
 * acts only while it reports a logged-in user, saving player info through the HMS Games
 * PlayersClient and then calling antiAddiction. Outcomes reach UserWrapper through actionResult
 * with the static mInstance, the most recently constructed adapter.
 */
package com.belsalix.xsdk.huawei;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.AppPlayerInfo;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.belsalix.xsdk.ILoginCallback;
import com.belsalix.xsdk.InterfaceUser;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginWrapper;
import com.belsalix.xsdk.UserWrapper;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class UserAdapter implements InterfaceUser {
    private static final String LOG_TAG = "huawei.UserAdapter";
    private static UserAdapter mInstance;
    private Activity mActivity;

    /**
     * The context must be an Activity or the cast throws; mInstance is assigned first so the
     * posted initSDK call receives this adapter.
     */
    public UserAdapter(Context context) {
        mActivity = (Activity) context;
        mInstance = this;
        configDeveloperInfo(PluginWrapper.getDeveloperInfo());
    }

    public static UserAdapter getmInstance() {
        return mInstance;
    }

    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
        PluginWrapper.runOnMainThread(() -> {
            // A callback success is reported as code 0 and a failure as 1, whatever code the SDK
            // passed; a false return from initSDK is also reported as 1.
            if (!SDKWrapper.getInstance().initSDK(mActivity, devInfo, mInstance, new ILoginCallback() {
                @Override
                public void onSuccessed(int code, String msg) {
                    actionResult(0, msg);
                }

                @Override
                public void onFailed(int code, String msg) {
                    actionResult(1, msg);
                }
            })) {
                actionResult(1, "SDKWrapper.getInstance().initSDK return false");
            }
        });
    }

    public boolean canSwitchAccount() {
        return false;
    }

    public boolean isLoggedIn() {
        return SDKWrapper.getInstance().isLoggedIn();
    }

    public void login() {
        PluginWrapper.runOnMainThread(() -> {
            // When SDKWrapper is not yet inited no login is attempted; code 6 is reported instead.
            if (SDKWrapper.getInstance().isInited())
                SDKWrapper.getInstance().userLogin(mActivity, new ILoginCallback() {
                    @Override
                    public void onSuccessed(int code, String msg) {
                        // Success is always reported as code 2, while a failure passes the SDK's
                        // own code through unchanged.
                        actionResult(2, msg);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        actionResult(code, msg);
                    }
                });
            else {
                actionResult(6, "");
                logD("invoked SDKWrapper.getInstance().initSDK()");
            }
        });
    }

    public void setUserInfo(final Hashtable<String, String> userinfo) {
        PluginWrapper.runOnMainThread(() -> {
            // With nobody logged in the call does nothing, so userinfo is never read.
            if (SDKWrapper.getInstance().isLoggedIn()) {
                PlayersClient client = Games.getPlayersClient(mActivity);
                AppPlayerInfo info = new AppPlayerInfo();
                // Area, rank, role and sociaty are fixed values; only playerId comes from
                // userinfo, so userinfo must be non-null, and a missing userId key passes null
                // both here and to setUserId.
                info.area = "1";
                info.rank = "level 1";
                info.role = "player";
                info.sociaty = "k7";
                info.playerId = userinfo.get("userId");
                SDKWrapper.getInstance().setUserId(userinfo.get("userId"));
                // savePlayerInfo completes asynchronously; success is only logged, and a failure
                // is logged with its status code only when it is an ApiException, so neither
                // outcome reaches UserWrapper.
                client.savePlayerInfo(info)
                        .addOnSuccessListener(
                                v -> logD("save player info successfully ")
                        )
                        .addOnFailureListener(
                                e -> {
                                    if (e instanceof ApiException) {
                                        logE("rtnCode:"+((ApiException) e).getStatusCode(), e);
                                    }
                                }
                        );

                // init anti-addiction
                SDKWrapper.getInstance().antiAddiction();
            }
        });
    }

    public void logout() {

    }

    public void realNameRegister() {

    }

    /**
     * Reports through the static mInstance, the newest adapter, as the source plugin.
     */
    public void actionResult(int code, String msg) {
        UserWrapper.onActionResult(mInstance, code, "");
    }

    public void realNameRegisterQuery() {
        SDKWrapper.getInstance().realNameRegisterQuery();
    }

    public boolean getRealNameRegisterQueryResult() {
        return SDKWrapper.getInstance().getRealNameRegisterQueryResult();
    }

    public String getUserId() {
        return SDKWrapper.getInstance().getUserId();
    }

    public String getAccessToken() {
        return SDKWrapper.getInstance().getAccessToken();
    }


    public void setDebugMode(boolean debug) {
        logD("setDebugMode(" + debug + ") invoked! it is not used.");
    }


    public String getSDKVersion() {
        return SDKWrapper.getInstance().getSDKVersion();
    }


    public String getPluginVersion() {
        return SDKWrapper.getInstance().getPluginVersion();
    }


    public String getPluginName() {
        return SDKWrapper.getInstance().getPluginName();
    }


    /**
     * A null exception selects the PluginHelper.logE overload without a throwable.
     */
    protected void logE(String msg, Exception e) {
        if (e == null) {
            PluginHelper.logE("huawei." + "UserAdapter", msg);
        } else {
            PluginHelper.logE("huawei." + "UserAdapter", msg, e);
        }
    }

    /**
     * An exception thrown while logging is caught and passed to logE so it does not escape into
     * the caller's callback.
     */
    protected void logD(String msg) {
        try {
            PluginHelper.logD("huawei." + "UserAdapter", msg);
        } catch (Exception e) {
            logE("logD error", e);
        }
    }

    /**
     * Matches by name over Class.getMethods, so inherited Object methods and any overload count as
     * supported.
     */
    @Override
    public boolean isSupportFunction(String funcName) {
        Method[] methods = UserAdapter.class.getMethods();
        for (Method method : methods) {
            if (method.getName().equals(funcName)) {
                return true;
            }
        }
        return false;
    }
}
