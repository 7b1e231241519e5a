/*
 * Connects the game's plugin layer to the HMS account, games, IAP and update SDKs through one
 * shared SDKWrapper. initSDK stores the user or IAP adapter, starts the games client and registers
 * a lifecycle listener once. userLogin tries a silent sign-in and falls back to the sign-in
 * screen, whose result returns through the listener's onActivityResult. loginHuaweiGame then packs
 * the player into a Base64 token. Purchase results also arrive in onActivityResult and are posted
 * to a server by payForProduct, while recommitOrder re-posts owned consumables through
 * recommitOrderPay. Outcomes reach the game as numeric codes on the adapters and the login
 * callback.
 */
package com.belsalix.xsdk.huawei;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.belsalix.xsdk.ILoginCallback;
import com.belsalix.xsdk.InterfaceIAP;
import com.belsalix.xsdk.InterfaceUser;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginListener;
import com.belsalix.xsdk.PluginWrapper;
import com.belsalix.xsdk.huawei.thinkingdata.AnalyticsAdapter;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKWrapper {
    // 华为SDK相关的实用工具
    private IAPAdapter mIAPAdapter;
    private UserAdapter mUserAdapter;
    /**
     * Starts empty and is only read and written through getPushToken and setPushToken.
     */
    private String mPushToken = "";
    private boolean mInited;
    private boolean mDebug;
    private boolean mLoggedIn;
    private String mAppId;
    /**
     * Passed to getPlayerExtraInfo in addAntiAddiction; nothing in this class assigns it.
     */
    private String transactionId;
    private static final String LOG_TAG = "huawei.SDKWrapper";
    private static final String PLT_NAME = "HMS_SDK";
    private static final String PLUGIN_NAME = "HuaWei";
    private static final String PLUGIN_VERSION = "2.2.0";
    private static final String SDK_VERSION = "6.1.0";
    /**
     * Shared instance created lazily by getInstance; the listener's purchase branch also resets
     * the retry counter through it.
     */
    private static SDKWrapper mInstance = null;
    /**
     * Retry counters start at 0 and another attempt is made while the counter is at most 5. That
     * allows six re-posts after the first request, so seven requests in all, before a failure is
     * reported.
     */
    private static final int RETRY_COUNT = 5;
    private String mHuaweiAppId;
    private String mHuaweiPayId;
    private String mHuaweiAppKeyprv;
    private String mAccessToken;
    private String mCheckTokenUrl;
    private boolean realNameRegisterQuery = false;
    private String mIAPCallbackURL;
    private String mIAPDebugCallbackUrl;
    private String mHuaweiAppKeypup;
    /**
     * Player id taken from the game player in loginHuaweiGame and returned by getUserId.
     */
    private String mUid;
    /**
     * Set only through setUserId; lifecycle player events are sent only once it is non-empty.
     */
    private String mUserId;
    /**
     * Random id generated once per instance and passed with every GAMEBEGIN and GAMEEND event, so
     * all events from one instance carry the same value.
     */
    private String mUUID;
    /**
     * 15 * 60 * 1000 = 900000 ms, used both as the first delay and as the period of the
     * anti-addiction check.
     */
    private static final int HEARTBEAT_TIME = 15 * 60 * 1000;
    /**
     * Replaced by startTimer each time it runs, because a cancelled java.util.Timer cannot
     * schedule new tasks.
     */
    private Timer timer;
    private String mLoginAuthUrl;
    /**
     * Single counter shared by all payForProduct attempts; it is reset to 0 only when a new
     * successful purchase result arrives.
     */
    private int retryCount;
    /**
     * Keeps setPluginListener from registering a second listener when initSDK runs again.
     */
    private boolean isListenerAdded = false;
    /**
     * Retry counts for recommitOrderPay, keyed by order id, so each re-posted order is counted
     * separately.
     */
    private HashMap<String, Integer> retryCountMaps;
    // 华为SDK相关的实用工具end

    public static SDKWrapper getInstance() {
        // Not synchronized, so the first call decides which instance all later callers share.
        if(mInstance == null) {
            mInstance = new SDKWrapper();
        }
        return mInstance;
    }

    /**
     * Fields start as empty strings rather than null, so the isEmpty() checks on mUserId in the
     * lifecycle listener do not fail before setUserId is called, and payForProduct has an empty
     * URL until initSDK or setIAPCallBackUrl supplies one.
     */
    public SDKWrapper(){
        mUserId = "";
        mUUID = UUID.randomUUID().toString();
        timer = new Timer();
        mIAPCallbackURL = "";
        retryCount = 0;
        mLoginAuthUrl = "";
        retryCountMaps = new HashMap<>();
    }

    /**
     * The adapter is stored first, by the interface it implements, so both a user adapter and an
     * IAP adapter can be registered by calling this twice. Only the first call sets up the SDK;
     * later calls return true right after storing the adapter. The result is true in every case.
     */
    public boolean initSDK(Activity act, Hashtable<String, String> devInfo, Object adapter, ILoginCallback listener) {
        if (adapter instanceof InterfaceUser) {
            mUserAdapter = (UserAdapter) adapter;
        }
        else if (adapter instanceof InterfaceIAP) {
            mIAPAdapter = (IAPAdapter) adapter;
        }

        if (mInited){
            return true;
        }

        // Must be assigned before GameClientInit and setPluginListener, because both pass
        // mActivity to HMS clients.
        mActivity = act;
        mDebug = PluginHelper.getDebugMode();

        // 初始化华为SDK
        GameClientInit();

        setPluginListener();

        // Each key is copied only when present, so a missing key leaves the constructor's default
        // or an earlier value in place.
        if (devInfo.get("AppID") != null) {
            mAppId = devInfo.get("AppID");
        }
        // 华为SDK参数初始化
        if (devInfo.get("HuaweiLoginAuthUrl") != null) {
            mLoginAuthUrl = devInfo.get("HuaweiLoginAuthUrl");
        }
        if (devInfo.get("HuaweiPaycallUrl") != null) {
            mIAPCallbackURL = devInfo.get("HuaweiPaycallUrl");
        }

        // Set here without waiting for the asynchronous init task, so isInited is already true
        // while GameClientInit is still running.
        mInited = true;
        return true;
    }


    private Activity mActivity = null;
    private ILoginCallback mLoginCallback = null;

    /**
     * Starts the HMS games client with the game sign-in parameters and an anti-addiction callback.
     * The result arrives asynchronously on the listeners added below.
     */
    private void GameClientInit() {
        //初始化华为SDK
        AccountAuthParams authParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;
        // When HMS asks the game to quit for anti-addiction, the whole process is ended instead of
        // just the activity being closed.
        AntiAddictionCallback callback = new AntiAddictionCallback() {
            @Override
            public void onExit() {
                //防沉迷要求退出游戏
                System.exit(0);
            }
        };
        JosAppsClient appsClient = JosApps.getJosAppsClient(mActivity);
        Task<Void> task = appsClient.init(new AppParams(authParams, callback));

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mInited = true;
                //在init成功后方可调用showFloatWindow的方法，完成悬浮窗的显示。
                Games.getBuoyClient(mActivity).showFloatWindow();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only status 7401 ends the process; any other failure is dropped and leaves the
                // flags unchanged.
                if (e instanceof ApiException) {
                    //整数7401，防沉迷退出标识码
                    if (((ApiException) e).getStatusCode() == 7401) {
                        System.exit(0);
                    }
                }
            }
        });
    }

    /**
     * Checks that in-app purchases are available. On the not-signed-in status it starts the HMS
     * resolution screen, whose result comes back with request code 6666 to the listener's
     * onActivityResult.
     */
    private void initIAPSDK(){
        Iap.getIapClient(mActivity).isEnvReady().addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();

                    // 60050: 华为帐号未登录
                    if (status.getStatusCode() == 60050) {
                        // The resolution screen can be started only when the status carries one;
                        // otherwise nothing is shown and nothing is reported.
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(mActivity, 6666);
                            } catch (IntentSender.SendIntentException exp) {
                            }
                        }
                    } else {
                        status.getStatusCode();
                    }
                }
            }
        });
    }

    /**
     * Asks the HMS update client whether a newer build exists. The only reaction is to show the
     * update dialog when the callback intent carries upgrade info; the market and store error
     * callbacks do nothing.
     */
    private void checkUpdate(){
        JosApps.getAppUpdateClient(mActivity).checkAppUpdate(mActivity, new CheckUpdateCallBack() {
            @Override
            public void onUpdateInfo(Intent intent) {

                if (intent != null) {
                    int status = intent.getIntExtra("status", 0);
                    int rtnCode = intent.getIntExtra("failcause", 0);
                    String rtnMessage = intent.getStringExtra("failreason");
                    Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                    ApkUpgradeInfo upgradeInfo;
                    // The dialog is shown only when the serialized extra really is an
                    // ApkUpgradeInfo, so a null or other extra shows nothing.
                    if (info instanceof ApkUpgradeInfo) {
                        upgradeInfo = (ApkUpgradeInfo) info;
                        JosApps.getAppUpdateClient(mActivity).showUpdateDialog(mActivity, upgradeInfo, false);
                    }

                }
            }

            @Override
            public void onMarketInstallInfo(Intent intent) {

            }

            @Override
            public void onMarketStoreError(int responseCode) {

            }

            @Override
            public void onUpdateStoreError(int responseCode) {

            }
        });
    }

    /**
     * Registers one PluginListener that forwards activity lifecycle events to HMS and receives the
     * sign-in and purchase activity results started elsewhere in this class.
     */
    private void setPluginListener(){
        logD("setPluginListener");
        if(isListenerAdded){
            return;
        }
        PluginWrapper.addListener(new PluginListener() {
            @Override
            public void onStop() {
                // Player events need both a successful login and a user id from setUserId. Stop,
                // pause and destroy report GAMEEND; resume and restart report GAMEBEGIN.
                if (mLoggedIn && !mUserId.isEmpty() && mUserId != "") {
                    //submit theq logout event for huawei
                    Games.getPlayersClient(mActivity).submitPlayerEvent(mUserId, mUUID, "GAMEEND");
                }
            }

            @Override
            public void onResume() {
                if (mLoggedIn && !mUserId.isEmpty() && mUserId != "") {
                    Games.getPlayersClient(mActivity).submitPlayerEvent(mUserId, mUUID, "GAMEBEGIN");
                }
                // The floating window is shown on every resume and hidden on every pause, whether
                // or not a player is logged in.
                Games.getBuoyClient(mActivity).showFloatWindow();
            }

            @Override
            public void onRestart() {
                if (mLoggedIn && !mUserId.isEmpty() && mUserId != "") {
                    Games.getPlayersClient(mActivity).submitPlayerEvent(mUserId, mUUID, "GAMEBEGIN");
                }
            }

            @Override
            public void onPause() {
                if (mLoggedIn && !mUserId.isEmpty() && mUserId != "") {
                    //submit theq logout event for huawei
                    Games.getPlayersClient(mActivity).submitPlayerEvent(mUserId, mUUID, "GAMEEND");
                }
                Games.getBuoyClient(mActivity).hideFloatWindow();
            }

            @Override
            public void onDestroy() {
                if (mLoggedIn && !mUserId.isEmpty() && mUserId != "") {
                    //submit theq logout event for huawei
                    Games.getPlayersClient(mActivity).submitPlayerEvent(mUserId, mUUID, "GAMEEND");
                }
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                // 8888 is the request code userLogin uses for the sign-in screen after a silent
                // sign-in fails.
                if (requestCode == 8888) {

                    Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
                    if (authAccountTask.isSuccessful()) {
                        AuthAccount authAccount = authAccountTask.getResult();
                        String authCode = authAccount.getAuthorizationCode();

                        mLoggedIn = true;
                        loginAuth(authCode);
                        // Owned purchases are replayed only on this path; a successful silent
                        // sign-in in userLogin goes to loginHuaweiGame without calling
                        // recommitOrder.
                        recommitOrder();
                    } else {
                        //if need sign in, then return the login fail info, FAILED = 5, SUCCESS = 2
                        ApiException apiException = (ApiException) authAccountTask.getException();
                        mLoggedIn = false;
                        // Reports failure code 5 with the HMS status code in the message.
                        mLoginCallback.onFailed(5, "login failed, error code:" + ((ApiException)authAccountTask.getException()).getStatusCode());
                        Log.e("HuaweiSDKDemo", "sign in failed : " + ((ApiException)authAccountTask.getException()).getStatusCode());
                    }
                } else if (requestCode == 6666) {
                    //华为SDK支付
                    if (data != null) {
                        data.getIntExtra("returnCode", 1);
                    }

                    // 6666 is the request code of purchase screens and of the IAP resolution
                    // screen. The parsed return code picks the branch below.
                    PurchaseResultInfo purchaseIntentResult = Iap.getIapClient(mActivity).parsePurchaseResultInfoFromIntent(data);
                    switch (purchaseIntentResult.getReturnCode()) {
                        // Case -1 has no break and falls into 60051, so both a failed payment and
                        // an already-owned product trigger recommitOrder.
                        case -1:
                            // 支付失败
                        case 60051:
                            // 商品已拥有，发起补单
                            recommitOrder();
                            break;
                        case 0:
                            String inAppPurchaseData = purchaseIntentResult.getInAppPurchaseData();
                            String inAppDataSignature = purchaseIntentResult.getInAppDataSignature();

                            // Resetting the shared counter gives each new purchase the full six
                            // retries in payForProduct.
                            mInstance.retryCount = 0;
                            payForProduct(inAppPurchaseData);
                            break;
                        // Any other return code, including a user cancel, is reported to the IAP
                        // adapter as code 2.
                        default:
                            // 其他情况（含用户取消）
                            mIAPAdapter.actionResult(2, "");
                            break;
                    }
                }
            }

            @Override
            public void onNewIntent(Intent intent) {
            }

            // Clears the per-order retry counts before logging in, so orders replayed by the
            // following recommitOrder start counting from 0.
            private void loginAuth(final String authCode) {
                try {
                    retryCountMaps.clear();
                    loginHuaweiGame(authCode);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }
        });
        isListenerAdded = true;
    }

    /**
     * Runs addAntiAddiction every 15 minutes, starting 15 minutes from now.
     */
    private void startTimer(){
        // A Handler created without a Looper argument binds to the calling thread's Looper. The
        // check therefore runs on that thread rather than on the Timer thread, and the caller must
        // be a thread with a Looper, such as the main thread.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                addAntiAddiction();
            }
        };

        // Cancelling the old timer before making a new one keeps only one schedule active, however
        // many times antiAddiction is called.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendMessage(new Message());
            }
        }, HEARTBEAT_TIME,HEARTBEAT_TIME);
    }

    private void stopTimer(){
        timer.cancel();
    }


    /**
     * Fetches the player's real-name and age status and acts on it. Not real-name: the user
     * adapter gets code 13 with "false" and the timer keeps running. Adult, or no info: the timer
     * stops. Real-name minor: the process exits.
     */
    private void addAntiAddiction(){
        final Task<PlayerExtraInfo> getExPlayerInfoTask = Games.getPlayersClient(mActivity).getPlayerExtraInfo(transactionId);
        getExPlayerInfoTask.addOnSuccessListener(extraInfo -> {
            if (extraInfo != null) {
                if (!extraInfo.getIsRealName()) {
                    mUserAdapter.actionResult(13, "false");
                } else if (extraInfo.getIsAdult()) {//成年人
                    stopTimer();
                } else if (!extraInfo.getIsAdult()) {//非成年人
                    System.exit(0);
                }
                logD("IsRealName: " + extraInfo.getIsRealName() + ", IsAdult: " + extraInfo.getIsAdult() + ", PlayerId: " + extraInfo.getPlayerId() + ", PlayerDuration: " + extraInfo.getPlayerDuration());
            } else {
                stopTimer();
            }
        });
        // Failures are only logged, so the timer keeps running and tries again at the next period.
        getExPlayerInfoTask.addOnFailureListener(e -> {
            if (e instanceof ApiException) {
                logD("rtnCode:" + ((ApiException) e).getStatusCode());
            }
        });
    }

    /**
     * Shows a modal notice whose OK button either closes the dialog or, when canCancel is false,
     * ends the process.
     */
    private void showAlertDialog(final boolean canCancel,String alertText) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(mActivity);
        normalDialog.setTitle("游戏温馨提示");
        normalDialog.setMessage(alertText);
        normalDialog.setPositiveButton("确定",
                (dialog, which) -> {
                    // 关闭dialog
                    if (canCancel) {
                        dialog.cancel();
                    } else {
                        System.exit(0);
                    }
                });
        // With setCancelable(false), back and outside taps do not close the dialog; the key
        // listener below returns true for the search key, which consumes it too, so only the
        // button closes it.
        normalDialog.setCancelable(false);
        // consume the search key
        normalDialog.setOnKeyListener((dialog, keyCode, event) -> (keyCode == KeyEvent.KEYCODE_SEARCH));

        normalDialog.show();
    }

    public void setmInitResult(boolean isInit){
        mInited = isInit;
    }

    public boolean isInited() {
        return mInited;
    }

    /**
     * Stores the callback and does all work on the main thread. The sign-in result is reported
     * later: code 2 from loginHuaweiGame on success, code 5 on failure.
     */
    public void userLogin(final Activity act, final ILoginCallback listener) {
        //华为SDK
        mLoginCallback = listener;
        // 未在主线程 不行
        PluginWrapper.runOnMainThread(() -> {
            mLoggedIn = false;
            // Both checks report code 5 and stop. They use mActivity from initSDK, not the act
            // argument.
            if (!isInited()) {
                mLoginCallback.onFailed(5, "inited fialed!");
                return;

            } else if (!PluginHelper.networkReachable(mActivity)) {
                mLoginCallback.onFailed(5, "Network not available!");
                return;
            }

            //检查更新
            checkUpdate();

            //错误码， success 2, failed 5
            getCertificationInfo();
            // The parameters request an authorization code, which loginHuaweiGame later puts into
            // the access token.
            AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                    .setAuthorizationCode()
                    .createParams();
            AccountAuthService authService = AccountAuthManager.getService(mActivity, authParams);
            Task<AuthAccount> task = authService.silentSignIn();
            task.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {

                @Override
                public void onSuccess(AuthAccount authAccount) {
                    String authCode = authAccount.getAuthorizationCode();

                    mLoggedIn = true;
                    loginHuaweiGame(authCode);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Only an ApiException opens the sign-in screen; any other failure ends
                    // without a callback.
                    if (e instanceof ApiException) {
                        // 静默登录失败，拉起登录界面
                        AccountAuthService service = AccountAuthManager.getService(mActivity, authParams);
                        // The result comes back through the plugin listener's onActivityResult
                        // under request code 8888.
                        mActivity.startActivityForResult(service.getSignInIntent(), 8888);
                    }
                }
            });
        });
    }

    /**
     * Calls getCertificationInfo, whose body is empty, so the flag read by
     * getRealNameRegisterQueryResult stays as it was.
     */
    public void realNameRegisterQuery(){
        // temp set , for wait,  should query real name register status
        getCertificationInfo();
    }

    /**
     * Returns the flag, which starts as false.
     */
    public boolean getRealNameRegisterQueryResult(){
        // temp set , for wait,  should query real name register status
        return realNameRegisterQuery;
    }

    public void setIAPCallBackUrl(String url){
        mIAPCallbackURL = url;
    }

    /**
     * Posts a completed purchase to mIAPCallbackURL for server-side delivery and reports the
     * outcome to the IAP adapter. Codes are 0 for success, 1 for failure after retries and 2 for
     * an empty reply. Retries call this method again with the same purchase data.
     */
    private void payForProduct(final String inAppPurchaseData) {
        try {
            // The constructor parses the purchase JSON. If it fails, or anything else throws while
            // building the request, the catch at the end only prints the error and no result is
            // reported.
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
            String purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
            String productId = inAppPurchaseDataBean.getProductId();
            int accountFlag = inAppPurchaseDataBean.getAccountFlag();
            String accessToken = inAppPurchaseDataBean.getDeveloperPayload();
            String orderID = inAppPurchaseDataBean.getOrderID();

            OkHttpClient okHttpClient = new OkHttpClient();
            // The developer payload is sent as tradeNo and the HMS order id as outTradeNo.
            FormBody formBody = new FormBody.Builder()
                    .add("purchaseToken", purchaseToken)
                    .add("productId", productId)
                    .add("accountFlag", Integer.toString(accountFlag))
                    .add("tradeNo", accessToken)
                    .add("outTradeNo", orderID)
                    .add("sdkVersion", "v5")
                    .build();

            // The app id from initSDK or setAppId goes in the x-k7-appid header.
            Request request = new Request.Builder()
                    .url(mIAPCallbackURL)
                    .addHeader("x-k7-appid", mAppId)
                    .post(formBody)
                    .build();

            // enqueue runs the request asynchronously, so these callbacks, and the adapter calls
            // inside them, run on an OkHttp background thread rather than the main thread.
            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //支付请求失败，重试
                    if (retryCount <= RETRY_COUNT) {
                        retryCount += 1;
                        payForProduct(inAppPurchaseData);
                    } else {
                        mIAPAdapter.actionResult(1, " Msg: Requset Fail");
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    IAPAdapter.logD("Pay Result: " + result + "Pay Message : " + response.message());
                    // An empty body is reported as code 2 with no retry.
                    if (!result.isEmpty()) {
                        //success 0 || retry 1 || cancel 2
                        boolean bSuccess = false;
                        // A reply that is not JSON, or has no IsSuccess field, leaves bSuccess
                        // false and is retried like an explicit false.
                        try {
                            final JSONObject jsObj = new JSONObject(result);
                            if (jsObj.has("IsSuccess")) {
                                bSuccess = jsObj.getBoolean("IsSuccess");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (bSuccess) {
                            mIAPAdapter.actionResult(0, " Msg: success");
                        } else {
                            if (retryCount <= RETRY_COUNT) {
                                retryCount += 1;
                                payForProduct(inAppPurchaseData);
                            } else {
                                mIAPAdapter.actionResult(1, " Msg: Requset Fail");
                            }
                        }
                    } else {
                        mIAPAdapter.actionResult(2, "");
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-posts one owned but unconsumed purchase to the same server, using a retry count per
     * order. Codes sent to the IAP adapter are 9 for success, 10 for failure and 11 for an empty
     * reply. Each final outcome is also logged as an analytics event.
     */
    private void recommitOrderPay(String inAppPurchaseData) {
        try {
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
            String purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
            String productId = inAppPurchaseDataBean.getProductId();
            int accountFlag = inAppPurchaseDataBean.getAccountFlag();
            String accessToken = inAppPurchaseDataBean.getDeveloperPayload();
            String orderID = inAppPurchaseDataBean.getOrderID();

            OkHttpClient okHttpClient = new OkHttpClient();
            FormBody formBody = new FormBody.Builder()
                    .add("purchaseToken", purchaseToken)
                    .add("productId", productId)
                    .add("accountFlag", Integer.toString(accountFlag))
                    .add("tradeNo", accessToken)
                    .add("outTradeNo", orderID)
                    .add("sdkVersion", "v5")
                    .build();

            // Tagging the request with the order id lets the callbacks find the order's retry
            // count through call.request().tag().
            Request request = new Request.Builder()
                    .url(mIAPCallbackURL)
                    .tag(orderID)
                    .addHeader("x-k7-appid", mAppId)
                    .post(formBody)
                    .build();

            // putIfAbsent keeps the existing count when a retry calls this method again, so the
            // count keeps growing across attempts instead of resetting.
            retryCountMaps.putIfAbsent(orderID, 0);

            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    String tagId = call.request().tag().toString();

                    //补单支付请求失败，再次发起补单
                    if (!tagId.isEmpty()) {
                        Integer retryCount = retryCountMaps.get(tagId);
                        // Same limit as payForProduct: retries happen while the stored count is at
                        // most 5, so a count of 6 ends with code 10.
                        if (retryCount > RETRY_COUNT) {
                            analyticCompleteReplaceOrder(false, tagId, "Replace Order Fail");
                            mIAPAdapter.actionResult(10, " Msg: Request Fail");
                            return;
                        }
                        retryCountMaps.replace(tagId, retryCount + 1);
                        recommitOrderPay(inAppPurchaseData);
                        return;
                    }

                    // An empty order id is not retried and fails right away with code 10.
                    analyticCompleteReplaceOrder(false, tagId, "Replace Order Fail");
                    mIAPAdapter.actionResult(10, " Msg: Request Fail");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    String tagId = call.request().tag().toString();

                    IAPAdapter.logD("Pay Result: " + result + "Pay Message : " + response.message());
                    if (!result.isEmpty()) {
                        //success 9 || cancel 10
                        boolean bSuccess = false;
                        try {
                            final JSONObject jsObj = new JSONObject(result);
                            if (jsObj.has("IsSuccess")) {
                                bSuccess = jsObj.getBoolean("IsSuccess");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Success is logged as a completed replacement order with an empty reason,
                        // then reported as code 9.
                        if (bSuccess) {
                            analyticCompleteReplaceOrder(true, tagId, "");
                            mIAPAdapter.actionResult(9, " Msg: success");
                        } else {
                            Integer retryCount = retryCountMaps.get(tagId);
                            if (retryCount <= RETRY_COUNT) {
                                //再次尝试补单
                                retryCountMaps.replace(tagId, retryCount + 1);
                                recommitOrderPay(inAppPurchaseData);
                            } else {
                                analyticCompleteReplaceOrder(false, tagId, "Replace Order Fail");
                                mIAPAdapter.actionResult(10, " Msg: Request Fail");
                            }
                        }
                    } else {
                        // An empty body is not retried; it is logged as failed and reported as
                        // code 11.
                        analyticCompleteReplaceOrder(false, tagId, "Replace Order Fail");
                        mIAPAdapter.actionResult(11, "Msg: Request body empty");
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists the consumable purchases HMS still holds as owned and re-posts each one to the server.
     */
    public void recommitOrder()
    {
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        // 消耗型商品
        ownedPurchasesReq.setPriceType(0);

        Task<OwnedPurchasesResult> task = Iap.getIapClient(mActivity).obtainOwnedPurchases(ownedPurchasesReq);

        task.addOnSuccessListener(ownedPurchasesResult -> {
            // 调用成功后代码
            if (ownedPurchasesResult == null || ownedPurchasesResult.getInAppPurchaseDataList() == null) {
                return;
            } else {

                // Each purchase starts its own asynchronous request with its own retry count, so
                // several orders can be in flight at once.
                for (int i = 0; i < ownedPurchasesResult.getInAppPurchaseDataList().size(); i++) {
                    String inAppPurchaseData = ownedPurchasesResult.getInAppPurchaseDataList().get(i);
                    String inAppSignature = ownedPurchasesResult.getInAppSignature().get(i);

                    //华为游戏发起补单
                    analyticInitiateReplaceOrder(inAppPurchaseData);
                    recommitOrderPay(inAppPurchaseData);
                }
            }
        }).addOnFailureListener(e -> {
            //异常处理
            if (e instanceof IapApiException) {
                IapApiException apiException = (IapApiException) e;
                Status status = apiException.getStatus();
                int returnCode = apiException.getStatusCode();
            }
        });
    }


    public String getPublicKey() {
        return mHuaweiAppKeyprv;
    }
    public String getAppID() {
        return mHuaweiAppId;
    }
    public String getPayID() {
        return mHuaweiPayId;
    }

    public void setLoggedIn(boolean loggedIn) {
        mLoggedIn = loggedIn;
    }
    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    /**
     * Fetches the current game player and packs its id, signatures, level and timestamp, together
     * with the authorization code, into a JSON object. It stores that as a Base64 access token and
     * reports success code 2, or code 5 on failure.
     */
    private void loginHuaweiGame(String authCode){
        /*
        获取玩家信息
        */
        PlayersClient client = Games.getPlayersClient(mActivity);
        // When no players client is returned, nothing is reported to the login callback.
        if (client != null) {
            Task<Player> task = client.getGamePlayer(true);
            task.addOnSuccessListener(new OnSuccessListener<Player>() {
                @Override
                public void onSuccess(Player player) {
                    mUid = player.getPlayerId();

                    // A failed put is only printed, so a partly filled object is still encoded and
                    // reported as success.
                    JSONObject root = new JSONObject();
                    try {
                        root.put("playerId", player.getPlayerId()); //用户id
                        root.put("ts", player.getSignTs()); //秒级时间戳
                        root.put("playerLevel", player.getLevel()); //用户等级
                        root.put("playerSSign", player.getPlayerSign()); //签名
                        root.put("authorizationCode", authCode);
                        root.put("openId", player.getOpenId());
                        root.put("openIdSign", player.getOpenIdSign());//openId签名

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    final String accessToken = root.toString();
                    String base64AccessToken = null;
                    if (accessToken != null) {
                        // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so
                        // whoever decodes the token must accept line breaks.
                        base64AccessToken = Base64.encodeToString(accessToken.getBytes(), Base64.DEFAULT);
                    }

                    //如果用户信息变更，则通知客户端?
                    if(base64AccessToken != mAccessToken){
                        // The token is stored for getAccessToken before the callback runs, so the
                        // callback can read it right away.
                        mAccessToken = base64AccessToken;
                        mLoginCallback.onSuccessed(2, "");
                    }

                    Games.getBuoyClient(mActivity).showFloatWindow();
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    logE("client.getGamePlayer", e);
                    if (e instanceof ApiException) {
                        // 7018: 重新初始化游戏服务
                        if (((ApiException) e).getStatusCode() == 7018) {
                            GameClientInit();
                        }
                    }
                    mLoginCallback.onFailed(5, "");
                }
            });
        }
    }

    /**
     * Returns the player id from loginHuaweiGame, not the id given to setUserId; it is null until
     * a player has been fetched.
     */
    public String getUserId() {
        return mUid;
    }

    public String getAccessToken() {
        return mAccessToken;
    }


    public String getPushToken() {
        return mPushToken;
    }

    public void setPushToken(String token) {
        mPushToken = token;
    }

    public String getIAPDebugCallbackUrl(){
        return mIAPDebugCallbackUrl;
    }

    public void setUserId(String userId){
        mUserId = userId;
    }

    // 日志系列
    protected void logE(String info, Exception ex){
        if (ex == null) {
            PluginHelper.logE(LOG_TAG, info);
        } else {
            PluginHelper.logE(LOG_TAG, info, ex);
        }
    }

    /**
     * Any error from PluginHelper.logD is caught and logged as an error, so logging never throws
     * to the caller.
     */
    protected void logD(String info){

        try
        {
            PluginHelper.logD(LOG_TAG, info);
        }
        catch (Exception ex)
        {
            logE("logD error", ex);
        }

    }

    /**
     * Errors are logged with the same "logD error" text as logD.
     */
    protected void logI(String info){

        try
        {
            PluginHelper.logI(LOG_TAG, info);
        }
        catch (Exception ex)
        {
            logE("logD error", ex);
        }

    }
    // 日志系列 end

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getPlatform() {
        return PLT_NAME;
    }

    public String getPluginName() {
        return PLUGIN_NAME;
    }

    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Logs the start of a replacement order with the order id, quantity and original purchase
     * time. If the purchase data does not parse, no event is sent.
     */
    private void analyticInitiateReplaceOrder(final String inAppPurchaseData) {
        //commit order
        HashMap<String, String> tdProperties = new HashMap<>();
        try {
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
            tdProperties.put("payment_order_id", inAppPurchaseDataBean.getOrderID());

            tdProperties.put("kms_payment_type_name", "HuaWei");
            tdProperties.put( "kms_recharge_num" , String.valueOf(inAppPurchaseDataBean.getQuantity()));
            // getOriPurchaseTime is given to DateFormat.format as epoch milliseconds; the time is
            // shown in the device's default time zone, and Locale.CHINA affects only
            // locale-dependent formatting.
            tdProperties.put( "kms_recharge_time" , new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(inAppPurchaseDataBean.getOriPurchaseTime()));
            AnalyticsAdapter.logEvent("kms_initiate_replace_order", tdProperties);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Logs how a replacement order ended; on success the reason is an empty string.
     */
    private void analyticCompleteReplaceOrder(boolean isSuccessful, final String orderId, final String reason) {
        //commit order
        HashMap<String, String> tdProperties = new HashMap<>();
        tdProperties.put("payment_order_id", orderId);

        tdProperties.put("kms_is_success", Boolean.toString(isSuccessful));
        tdProperties.put( "kms_error_reason" , reason);

        AnalyticsAdapter.logEvent("kms_complete_replace_order", tdProperties);
    }

    /*
     * 获取用户是否实名认证
     * **/
    private void getCertificationInfo() {
    }

    /**
     * Starts the repeating real-name and age check. The first check runs 15 minutes after this
     * call.
     */
    public void antiAddiction() {
        startTimer();
    }

}
