/*
 * Connects native Android callers, a React Native component view and the xsdk plugin layer through
 * one shared instance. Native entry points such as doLogin, doPay, showUserCenterView and
 * checkUpdate store the caller's callback, often show the component view, and send a named event
 * to the JavaScript side through ComponentReactEventModule. The JavaScript side then reports back
 * through methods such as onLoginSuccess, payInKmsFailed and onCheckedUpdate, which pass the
 * result to the stored callback. The Activity, the view, the callbacks and flags such as
 * mRefreshingToken are shared across these calls. initComponentService must run first, because
 * most methods read mActivity or mComponentView.
 */
package com.rentatro.kms.component;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.WindowInsets;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.rentatro.kms.component.analytic.AnalyticsService;
import com.rentatro.kms.component.module.ComponentReactEventModule;
import com.rentatro.kms.component.module.XsdkActionCallback;
import com.rentatro.kms.component.notice.NoticeService;
import com.rentatro.kms.component.remote.config.RemoteConfigService;
import com.rentatro.kms.component.view.ComponentView;
import com.rentatro.kms.component.web.WebViewLandscape;
import com.rentatro.kms.component.web.WebViewPortrait;
import com.rentatro.kms.core.CoreWrapper;
import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.InterfaceAnalytics;
import com.belsalix.xsdk.InterfaceCrash;
import com.belsalix.xsdk.InterfaceIAP;
import com.belsalix.xsdk.InterfaceService;
import com.belsalix.xsdk.InterfaceUser;
import com.belsalix.xsdk.PluginWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ComponentService {
    public static String MODULE_NAME = "Component";
    public static String VERSION_2 = "1.1.0";
    static ComponentService mComponentService;
    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that first loads
     * this class. Every Runnable that the worker threads below post runs on that thread.
     */
    private static final Handler handler = new Handler();
    /**
     * Keyed by event type, so setEvent with a type already present replaces the earlier map.
     * clearEvents empties it, and no method in this class reads from it.
     */
    private final HashMap<String, WritableMap> events = new HashMap<>();
    AuthActionCallback mAuthCallback;
    ComponentView mComponentView;
    AppManagerCallback mAppManagerCallback;
    UserActionCallback mUserCallback;
    /**
     * These three default to empty strings, so their getters never return null unless a setter has
     * been passed null.
     */
    String mDeviceId = "";
    String mSpm = "";
    String mBackgroundColor = "";
    /**
     * Set by refreshOAuthToken and cleared by doLogin and at the end of onLoginSuccess. While it
     * is true, onLoginSuccess skips both the real-name check and the onRealNameChecked callback.
     */
    boolean mRefreshingToken = false;
    boolean mAutoLogin = false;
    private Activity mActivity;
    /**
     * Holds the last "newbie" value seen in a pay spec, so it keeps that value after a later spec
     * without the key.
     */
    private boolean isNewBie = false;
    private boolean isReplaceOrder = false;
    /**
     * True only while doLogin runs the show-view step, and false again before the auto-login event
     * is sent.
     */
    boolean isLogining = false;
    /**
     * Set by onLoginSuccess and onLoginFailed before either checks for a callback, and read
     * through isLogined.
     */
    public boolean isLogin = false;
    IAPActionCallback mIapCallback;
    /**
     * The spec most recently passed to payInKms, which isNewBie reads.
     */
    private HashMap<String, Object> mPayInfo = new HashMap<>();
    private String strRegisterEventId = "";
    /**
     * Replaced by onCheckRealNameSuccess. setUserInfo reads its "id_card_no" entry when the map is
     * not empty.
     */
    private HashMap<String,String> realNameInfo = new HashMap<>();
    private boolean mIsShowUser = false;

    /**
     * The instance is created lazily on the first call and returned on every later call.
     */
    public static ComponentService getInstance() {
        if (mComponentService == null) {
            mComponentService = new ComponentService();
        }
        return mComponentService;
    }

    /**
     * The view is created and initialized before the xsdk callback is registered and before
     * mActivity is stored. The notice, analytics and remote config services are then started, and
     * the notice and remote config services receive the same Activity.
     */
    public void initComponentService(Activity activity) {
        mComponentView = new ComponentView(activity);
        mComponentView.initComponentView(activity);
        initXsdkActionCallback();
        mActivity = activity;
        NoticeService.getInstance().initNoticeService(mActivity);
        AnalyticsService.getInstance().initAnalyticService();
        RemoteConfigService.getInstance().initRemoteConfigService(mActivity);
    }

    public void initXsdkActionCallback() {
        PluginWrapper.addCallback(new XsdkActionCallback());
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void tryCloseView() {
        // The new thread only posts to the shared handler, so the close itself runs on the
        // handler's looper thread rather than on the worker thread.
        Thread thread = new Thread(() -> handler.post(() -> mComponentView.tryCloseView()));
        thread.start();
    }

    /**
     * Does nothing when initComponentService has not yet supplied a view and an Activity.
     */
    public void tryShowComponentView() {
        if (mComponentView != null && mActivity != null) {
            mComponentView.showComponentView(mActivity);
        }
    }

    /**
     * Turns an ARGB int into "#RRGGBBAA" by moving the two alpha digits to the end. For example,
     * 0xFF112233 gives "ff112233", which becomes "#112233ff". The hex text is zero-padded to 8
     * digits, so a low alpha such as 0x00112233 gives "#11223300".
     */
    public void setBackgroundColor(int bgColor) {
        String strColor = String.format("%08x", bgColor);
        mBackgroundColor = "#" + strColor.substring(2, 8) + strColor.substring(0, 2);
    }

    public void setSpm(String spm) {
        mSpm = spm;
    }

    public String getSpm() {
        return mSpm;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public ReactContext getCurrentReactContext() {
        return mComponentView.getCurrentReactContext();
    }

    /**
     * Passes the auto-login flag to JavaScript. The JavaScript side then drives the login, and the
     * result arrives later through onLoginSuccess or onLoginFailed.
     */
    private void autoLogin(boolean isAutoLogin) {
        WritableMap msg = Arguments.createMap();
        msg.putBoolean("AutoLogin", isAutoLogin);
        ComponentReactEventModule.sendEvent(this.getCurrentReactContext(), "AUTH_NATIVE_AUTO_LOGIN", msg);
    }

    /**
     * Reads the APP_CHANNEL meta-data of the app and renames "txysdk" to "YingYongBao". When there
     * is no meta-data bundle or no such key, the method returns "release". A failed package lookup
     * is rethrown as an unchecked exception.
     */
    public String getChannelPlatform() {
        String defaultValue = "release";
        String channelName = defaultValue;
        try {
            ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                // When the bundle exists but lacks the key, channelName becomes null, and the null
                // check at the end returns "release" instead.
                channelName = appInfo.metaData.getString("APP_CHANNEL");
            }
            if (channelName != null && channelName.equals("txysdk")) {
                channelName = "YingYongBao";
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        if (channelName != null) return channelName;
        else return defaultValue;
    }

    public void setEvent(String eventType, WritableMap map) {
        events.put(eventType, map);
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public void clearEvents() {
        events.clear();
    }

    /**
     * Copies the module's JSON parameters into a map that React can read, with every value stored
     * as a string. For example, {"level":3} becomes "level" → "3". A null parameter object gives
     * an empty map, and a key that fails to read is skipped after its stack trace is printed.
     */
    public WritableMap getParams(String module) {
        WritableMap data = Arguments.createMap();
        JSONObject args = CoreWrapper.getModuleParams(module);
        if (args == null) return data;
        for (Iterator<String> keys = args.keys(); keys.hasNext(); ) {
            String key;
            try {
                key = keys.next();
                data.putString(key, args.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public WritableMap getKmsConfig() {
        WritableMap config = Arguments.createMap();
        HashMap<String, String> conf = CoreWrapper.getKmsConfig();
        for (String key : conf.keySet()) {
            // Concatenating with "" stores a null config value as the text "null" rather than
            // failing.
            config.putString(key, "" + conf.get(key));
        }

        return config;
    }

    /**
     * Returns "" only when the key is absent. A key that is present with a null value returns
     * null.
     */
    public String getKmsConfigParams(String key) {
        HashMap<String, String> kmsConfig = CoreWrapper.getKmsConfig();
        if (kmsConfig.containsKey(key)) {
            return kmsConfig.get(key);
        }

        return "";
    }

    /**
     * finish() ends the Activity, and System.exit(0) then ends the whole process, so no code after
     * this call runs.
     */
    public void tryExitApp() {
        mActivity.finish();
        System.exit(0); // 完全关闭APP
    }

    /**
     * The dialog is built on the UI thread. Each of the three buttons is added only when its text
     * is non-empty. All buttons share one listener, which reports the Android button constant:
     * positive is -1, negative is -2 and neutral is -3.
     */
    public void showAlertDialog(HashMap spec, Callback callback) {
        mActivity.runOnUiThread(() -> {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);

            // 标题
            String title = (String) spec.get("title");
            if (title != null && title.isEmpty() == false) {
                alertDialogBuilder.setTitle(title);
            }

            // 消息
            String msg = (String) spec.get("msg");
            if (msg != null && msg.isEmpty() == false) {
                alertDialogBuilder.setMessage(msg);
            }

            // 按钮事件
            DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
                callback.invoke("buttonClicked", which);
            };

            // 正向按钮
            String buttonPositive = (String) spec.get("buttonPositive");
            if (buttonPositive != null && buttonPositive.isEmpty() == false) {
                alertDialogBuilder.setPositiveButton(buttonPositive, onClickListener);
            }
            // 反向按钮
            String buttonNegative = (String) spec.get("buttonNegative");
            if (buttonNegative != null && buttonNegative.isEmpty() == false) {
                alertDialogBuilder.setNegativeButton(buttonNegative, onClickListener);
            }
            // 中性按钮
            String buttonNeutral = (String) spec.get("buttonNeutral");
            if (buttonNeutral != null && buttonNeutral.isEmpty() == false) {
                alertDialogBuilder.setNeutralButton(buttonNeutral, onClickListener);
            }

            AlertDialog alertdialog = alertDialogBuilder.create();
            // With this off, a tap outside the dialog does not dismiss it. The only ways out are a
            // button or the back key.
            alertdialog.setCanceledOnTouchOutside(false);
            // Back finishes the whole Activity as well as the dialog. Returning false leaves the
            // key event unconsumed.
            alertdialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mActivity.finish();
                    dialog.dismiss();
                }
                return false;
            });
            alertdialog.show();
        });
    }

    /**
     * Passes the user id to every registered analytics plugin, and to the crash plugin when one
     * exists.
     */
    private void loginAnalytics(String userId) {
        Hashtable<String, InterfaceAnalytics> pluginList = AgentManger.getInstance().getAnalyticsPlugins();
        for (String pluginName : pluginList.keySet()) {
            InterfaceAnalytics analyticsPlugin = pluginList.get(pluginName);
            analyticsPlugin.login(userId);
        }

        InterfaceCrash crashPlugin = AgentManger.getInstance().getCrashPlugin();
        if(crashPlugin != null) {
            crashPlugin.setUserIdentifier(userId);
        }
    }

    /**
     * Uses reflection because the property call is not made through the analytics interface.
     * getDeclaredMethod finds only methods declared on the plugin's own class, not inherited ones.
     * Lookup or invoke failures are printed and that plugin is skipped.
     */
    private void setUserProperties(String userId, Hashtable<String, Object> propertyMap) {
        Hashtable<String, InterfaceAnalytics> pluginList = AgentManger.getInstance().getAnalyticsPlugins();
        if (pluginList.size() > 0) {
            for (Object o : pluginList.keySet()) {
                InterfaceAnalytics analyticPlugin = pluginList.get(o);
                boolean isSupport = analyticPlugin.isSupportFunction("setUserProperties");
                if (isSupport) {
                    try {
                        Method method = analyticPlugin.getClass().getDeclaredMethod("setUserProperties", String.class, Hashtable.class);
                        method.invoke(analyticPlugin, userId, propertyMap);
                    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns "" when there is no Activity or the package lookup fails.
     */
    public String getAppVersion() {
        if(mActivity == null) return "";
        PackageManager manager = mActivity.getPackageManager();
        String name = "";
        try {
            PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
            name = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Returns "" when there is no user plugin, when the plugin does not report support, or when
     * the reflective call fails. getDeclaredMethod requires getPlatform to be declared on the
     * plugin's own class.
     */
    public String getPlatformType() {
        InterfaceUser plugin = AgentManger.getInstance().getUserPlugin();
        if(plugin != null) {
            if(plugin.isSupportFunction("getPlatform")) {
                try {
                    Method method = plugin.getClass().getDeclaredMethod("getPlatform");
                    return (String)method.invoke(plugin);
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * A success that arrives before any doPay call is dropped.
     */
    public void payInKmsSuccessful() {
        if (mIapCallback == null) {
            return;
        }

        mIapCallback.onPaySuccessed();
    }

    public void payInKmsFailed(HashMap result) {
        // The code requires "Ret" to be a Double, which is how JavaScript numbers arrive here, and
        // truncates it to an int, so 3.0 gives 3. The value is read before the callback check, so
        // a missing or non-Double "Ret" throws even when no callback is set.
        int ret = new Double(((Double) result.get("Ret"))).intValue();
        String message = (String) result.get("Message");
        if (mIapCallback == null) {
            return;
        }

        mIapCallback.onPayFailed(ret, message);
    }

    /**
     * True for every channel name other than "release", including the "YingYongBao" mapping.
     */
    public boolean isChannelPlatform() {
        String channel = getChannelPlatform();
        return !channel.equals("release");
    }

    /**
     * Returns "" on Android 11 (API 30) and later. On older versions it returns the absolute path
     * of the external storage root.
     */
    public String getStorageDirectoryPath() {
        String path = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return path;
        }

        path = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path;
    }

    /**
     * The view is shown when "isNeedPayView" is absent or equals Boolean true. For example, false
     * or the string "true" leaves the view hidden. The Activity and callback are stored before
     * payInKms sends the order to JavaScript.
     */
    public void doPay(Activity activity, IAPActionCallback iapCallback, HashMap<String, Object> spec) {
        if(mComponentView == null) {
            return ;
        }
        if(spec.get("isNeedPayView") == null || spec.get("isNeedPayView").equals(true)) {
            mComponentView.showComponentView(activity);
        }
        mActivity = activity;
        mIapCallback = iapCallback;
        payInKms(spec);
    }

    /**
     * Only exact String, Integer, Boolean and Double values keep their type. Any other type is
     * sent as null, so a Long such as 5L arrives as null. A null value in the map throws at
     * getClass().
     */
    public void payInKms(HashMap<String, Object> payInfo) {
        mPayInfo = payInfo;
        WritableMap msg = Arguments.createMap();

        Set<Map.Entry<String, Object>> set = payInfo.entrySet();
        for (Map.Entry<String, Object> entry : set) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value.getClass().equals(String.class)) {
                msg.putString(key, (String) value);
            } else if (value.getClass().equals(Integer.class)) {
                msg.putInt(key, (Integer) value);
            } else if (value.getClass().equals(Boolean.class)) {
                msg.putBoolean(key, (Boolean)value);
            } else if (value.getClass().equals(Double.class)) {
                msg.putDouble(key, (Double)value);
            } else {
                msg.putNull(key);
            }
        }

        ComponentReactEventModule.sendEvent(this.getCurrentReactContext(), "IAP_NATIVE_PAY_IN_KMS", msg);
    }

    /**
     * Clears any pending token refresh so that the next onLoginSuccess is treated as a normal
     * login. The view is shown only on the "release" channel, and the auto-login event is sent on
     * every channel.
     */
    public void doLogin(Activity activity, AuthActionCallback authActionCallback, boolean isAutoLogin) {
        if(mComponentView == null) {
            return ;
        }
        mActivity = activity;
        mAuthCallback = authActionCallback;
        mRefreshingToken = false;
        mAutoLogin = isAutoLogin;
        isLogining = true;
        if(isChannelPlatform() == false) {
            tryShowComponentView();
        }
        isLogining = false;
        autoLogin(isAutoLogin);
    }

    /**
     * Setting the flag before the event ensures the onLoginSuccess that answers this refresh skips
     * the real-name step and only returns new credentials.
     */
    public void refreshOAuthToken(String userId) {
        mRefreshingToken = true;

        WritableMap msg = Arguments.createMap();
        msg.putString("UserId", userId);
        ComponentReactEventModule.sendEvent(this.getCurrentReactContext(), "AUTH_NATIVE_REFRESH_TOKEN", msg);
    }

    /**
     * isLogin is set even when no callback is stored. The early return in that case also leaves
     * mRefreshingToken unchanged.
     */
    public void onLoginSuccess(HashMap params) {
        isLogin = true;
        if (mAuthCallback == null) {
            return;
        }

        mAuthCallback.onLoginSuccessed(params);

        // The register event id is reloaded from the developer info on each successful login,
        // before the register event is logged.
        setRegisterEventId();
        if (params.containsKey("is_register")) {
            // "is_register" must be a String. Boolean.valueOf gives true only for "true", ignoring
            // case, so "yes" or "1" counts as not registered.
            String isRegister = (String) params.get("is_register");
            // Hashtable rejects nulls, so a null key or value in params throws here. Every
            // remaining value is converted to text with toString.
            Hashtable<Object, Object> paramTable = new Hashtable<>(params);
            Hashtable<String, String> userInfo = new Hashtable<>();
            for (Object o : paramTable.keySet()) {
                userInfo.put(o.toString(), paramTable.get(o).toString());
            }
            doRegisterEvent(Boolean.valueOf(isRegister), userInfo);
        }

        String channel = getChannelPlatform();
        // On the "release" channel, a normal login asks JavaScript to run the real-name check, and
        // the answer returns through onCheckRealNameSuccess. Other channels close the view at
        // once. Unless this is a token refresh, they also report real-name success with
        // is_had_auth set to true.
        if (channel.equals("release") && mRefreshingToken == false) {
            WritableMap msg = Arguments.createMap();
            ComponentReactEventModule.sendEvent(this.getCurrentReactContext(), "AUTH_NATIVE_SAFETY_CHECK_REAL_NAME", msg);
        } else {
            tryCloseView();
            if (mRefreshingToken == false) {
                HashMap result = new HashMap<>();
                result.put("is_had_auth", true);
                mAuthCallback.onRealNameChecked(true, result);
            }
        }

        if(params.containsKey("user_id")) {
            // "user_id" must be a String for this cast to succeed.
            String userId = (String)params.get("user_id");
            loginAnalytics(userId);
        }

        // Reset last, so that the channel branch above still sees whether this login answered a
        // refresh.
        mRefreshingToken = false;
    }

    /**
     * The view is closed even when no auth callback is stored.
     */
    public void onLoginFailed(int ret, String message) {
        isLogin = false;
        if (mAuthCallback != null) {
            mAuthCallback.onLoginFailed(ret, message);
        }
        if(mComponentView != null) {
            tryCloseView();
        }
    }

    /**
     * The "newbie" value in the last pay spec must be a Boolean. When the key is absent, the
     * previously cached value is returned, which is false at the start.
     */
    public boolean isNewBie() {
        if (mPayInfo.containsKey("newbie")) {
            isNewBie = (boolean) mPayInfo.get("newbie");
        }
        return isNewBie;
    }

    public void tryCloseLoginView() {
        tryCloseView();
    }

    /**
     * Keeps the previous id when the developer info has no "AdjustRegistEventId" entry.
     */
    private void setRegisterEventId() {
        Hashtable<String,String> info = PluginWrapper.getDeveloperInfo();
        if(info.containsKey("AdjustRegistEventId")) {
            strRegisterEventId = info.get("AdjustRegistEventId");
        }
    }

    public String getRegisterEventId() {
        return strRegisterEventId;
    }

    /**
     * Logs only for a registration with a non-empty event id. Both key spellings are checked, so a
     * plugin registered under either name receives the event, and each key present sends it once.
     */
    private void doRegisterEvent(boolean isRegister, Hashtable<String, String> userInfo) {
        String registerEventId = getRegisterEventId();
        if (isRegister == true && registerEventId.equals("") == false) {
            Hashtable<String, InterfaceAnalytics> pluginList = AgentManger.getInstance().getAnalyticsPlugins();
            if(pluginList.containsKey("Adjust")) {
                pluginList.get("Adjust").logEvent(getRegisterEventId(), userInfo);
            }
            if(pluginList.containsKey("adjust")) {
                pluginList.get("adjust").logEvent(getRegisterEventId(), userInfo);
            }
        }
    }

    public void getUserInfo() {
        WritableMap msg = Arguments.createMap();
        ComponentReactEventModule.sendEvent(this.getCurrentReactContext(), "AUTH_NATIVE_GET_USER_INFO", msg);
    }

    /**
     * Closes the view, stores the details for later setUserInfo calls, then reports the result.
     * mAuthCallback must already be set by doLogin.
     */
    public void onCheckRealNameSuccess(boolean status, HashMap<String, String> userInfo) {
        tryCloseView();
        realNameInfo = userInfo;
        mAuthCallback.onRealNameChecked(status, userInfo);
    }

    public HashMap<String, String> getRealNameInfo() {
        return realNameInfo;
    }

    public void tryOpenRealNameView() {
        // The event and the view show both run on the handler thread, with the event sent before
        // the view is shown.
        Thread thread = new Thread(() -> handler.post(() -> {
            WritableMap msg = Arguments.createMap();
            ComponentReactEventModule.sendEvent(this.getCurrentReactContext(), "AUTH_NATIVE_OPEN_REAL_NAME_VIEW", msg);
            mComponentView.showComponentView(mActivity);
        }));
        thread.start();
    }

    /**
     * Divides pixels by the display density. For example, 84 px at density 2.625 gives 32 dp.
     */
    public double pxToDip(Context context, double pxVal) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (pxVal / scale);
    }

    public float getSP(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.scaledDensity;
    }

    /**
     * Starts every side at 0. The cutout's safe insets, in pixels, replace the zeros only on
     * Android 9 (API 28) and later, and only when the view has root insets and a cutout exists.
     */
    public String getSafeOffset(Activity activity) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("left",0);
            obj.put("bottom",0);
            obj.put("right",0);
            obj.put("top",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (null != windowInsets && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if(displayCutout != null) {
                try {
                    obj.put("left", displayCutout.getSafeInsetLeft());
                    obj.put("bottom", displayCutout.getSafeInsetBottom());
                    obj.put("right", displayCutout.getSafeInsetRight());
                    obj.put("top", displayCutout.getSafeInsetTop());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj.toString();
    }

    /**
     * Converts each side of getSafeOffset from px to dp with pxToDip. When the offset text cannot
     * be parsed, it returns literal zero offsets.
     */
    public String getSafeOffsetAsDP(Activity activity) {
        String OffsetStr = getSafeOffset(activity);
        JSONObject OffsetObj = null;
        try {
            OffsetObj = new JSONObject(OffsetStr);
            OffsetObj.put("left",pxToDip(activity,OffsetObj.getDouble("left")));
            OffsetObj.put("bottom",pxToDip(activity,OffsetObj.getDouble("bottom")));
            OffsetObj.put("right",pxToDip(activity,OffsetObj.getDouble("right")));
            OffsetObj.put("top",pxToDip(activity,OffsetObj.getDouble("top")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return OffsetObj != null ? OffsetObj.toString() : "{'left':0,'bottom':0,'right':0,'top':0}";
    }

    /**
     * Adds the scaled density as a string to the dp offsets. For example, a scaledDensity of 3.0
     * adds "sp":"3.0".
     */
    public String getAdaptiveInfo() {
        String jsonStr = getSafeOffsetAsDP(mActivity);
        float sp = getSP(mActivity);
        JSONObject jsonobj = null;
        try {
            jsonobj = new JSONObject(jsonStr);
            jsonobj.put("sp",String.valueOf(sp));
        } catch (Exception e) {
            Toast.makeText(mActivity, "User:setAdaptiveInfo Failed", Toast.LENGTH_SHORT).show();
        }
        return jsonobj.toString();
    }

    public boolean getIsShowUser(){
        return mIsShowUser;
    }

    /**
     * The callback is stored at once, while the rest runs later on the handler thread. There the
     * user info event is sent before the open event, so JavaScript has the user data when the
     * center opens.
     */
    public void showUserCenterView(String userInfo, UserActionCallback userCallback) {
        mUserCallback = userCallback;
        Thread thread = new Thread(() -> handler.post(() -> {
            mIsShowUser = true;
            mComponentView.showComponentView(mActivity);
            setUserInfo(userInfo);
            WritableMap msg = Arguments.createMap();
            ComponentReactEventModule.sendEvent(this.getCurrentReactContext(), "USER_NATIVE_OPEN_USER_CENTER_VIEW", msg);
        }));
        thread.start();
    }

    /**
     * Clears the user-center flag on the handler thread in the same step that closes the view.
     */
    public void tryCloseUserView() {
        Thread thread = new Thread(() -> handler.post(() -> {
            mIsShowUser = false;
            mComponentView.tryCloseView();
        }));
        thread.start();
    }

    /**
     * Every JSON value is sent as a string. The stored ID card number is added as "identity" when
     * real-name info exists. If the text is not valid JSON, or any other exception occurs, nothing
     * is sent.
     */
    public void setUserInfo(String userInfo) {
        WritableMap msg = Arguments.createMap();
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            Iterator<String> keys = jsonObject.keys();
            String keyname;
            while (keys.hasNext()) {
                keyname = keys.next();
                msg.putString(keyname,jsonObject.getString(keyname));
            }

            // This local map hides the field of the same name, but getRealNameInfo returns that
            // same field.
            HashMap<String, String> realNameInfo = getRealNameInfo();
            if(realNameInfo.isEmpty() != true) {
                msg.putString("identity", realNameInfo.get("id_card_no"));
            }

            ComponentReactEventModule.sendEvent(this.getCurrentReactContext(), "USER_NATIVE_INIT_USER_INFO", msg);
            return;
        } catch (Exception e) {

        }
    }

    /**
     * Logs out only the user plugins that report being logged in, and leaves the others untouched.
     */
    public void Logout() {
        Hashtable<String, InterfaceUser> pluginList = AgentManger.getInstance().getUserPlugins();
        for (Iterator it = pluginList.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            InterfaceUser plugin = (InterfaceUser) entry.getValue();
            if (plugin.isLoggedIn()) {
                plugin.logout();
            }
        }
    }

    /**
     * Logs the plugins out before telling the caller, so the callback runs after the plugin logout
     * calls have been made.
     */
    public void LogoutCallback() {
        Logout();
        if (mUserCallback != null) {
            mUserCallback.LogoutCallback();
        }
    }

    public void DeletionCallback(String json) {
        if (mUserCallback != null) {
            mUserCallback.DeletionCallback(json);
        }
    }

    /**
     * Returns an empty map when there is no IAP plugin, when its name is "alipay" or "wechat" in
     * any case, or when it does not support the lookup. Otherwise the plugin's own result is
     * returned.
     */
    public HashMap<String, String> getOrderInfoByOrderId(String orderNo) {
        InterfaceIAP iapPlugin = AgentManger.getInstance().getIAPPlugin();
        String pluginName = iapPlugin != null ? iapPlugin.getPluginName().toLowerCase() : "";
        if (pluginName.equals("alipay") || pluginName.equals("wechat")) {
            return new HashMap<>();
        }
        if (iapPlugin == null || !iapPlugin.isSupportFunction("getOrderInfoByOrderNo")) {
            return new HashMap<>();
        }
        return iapPlugin.getOrderInfoByOrderNo(orderNo);
    }

    /**
     * Stores the callback, then calls a public no-argument replaceOrder on the plugin through
     * reflection. A missing plugin, a missing method or an exception inside the plugin all end in
     * replaceOrderFailed with code 6 and an empty message.
     */
    public void replaceOrder(String orderNo, String proID, IAPActionCallback iapCallback) {
        mIapCallback = iapCallback;

        InterfaceIAP iapPlugin = AgentManger.getInstance().getIAPPlugin();
        try {
            Class c = iapPlugin.getClass();
            Method m = c.getMethod("replaceOrder");
            m.invoke(iapPlugin);
        } catch (Exception e) {
            replaceOrderFailed(6, "");
        }
    }

    /**
     * Works like the overload above but keeps whichever IAP callback is already stored.
     */
    public void replaceOrder() {
        InterfaceIAP iapPlugin = AgentManger.getInstance().getIAPPlugin();
        try {
            Class c = iapPlugin.getClass();
            Method m = c.getMethod("replaceOrder");
            m.invoke(iapPlugin);
        } catch (Exception e) {
            replaceOrderFailed(6, "");
        }
    }

    /**
     * JavaScript is told first, then the stored IAP callback, when there is one.
     */
    public void replaceOrderSuccess() {
        WritableMap msg = Arguments.createMap();
        ComponentReactEventModule.sendEvent(this.getCurrentReactContext(), "USER_NATIVE_REPLACE_ORDER_SUCCESS", msg);
        if (mIapCallback != null) {
            mIapCallback.onReplaceOrderSuccessed();
        }
    }

    /**
     * The event sent to JavaScript carries no data. Only the callback receives the code and
     * message.
     */
    public void replaceOrderFailed(int ret, String errMsg) {
        WritableMap msg = Arguments.createMap();
        ComponentReactEventModule.sendEvent(this.getCurrentReactContext(), "USER_NATIVE_REPLACE_ORDER_FAILED", msg);
        if (mIapCallback != null) {
            mIapCallback.onReplaceOrderFailed(ret, errMsg);
        }
    }

    /**
     * Every JSON value is passed to the service plugin as a string. Invalid JSON shows a toast and
     * stops. When no service plugin is registered, nothing happens.
     */
    public void openService(String params) {
        Hashtable<String, String> paramHashtable = new Hashtable<>();
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(params);

            Iterator<String> keys = jsonObject.keys();
            String keyname;
            while (keys.hasNext()) {
                keyname = keys.next();
                paramHashtable.put(keyname,jsonObject.getString(keyname));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // jsonObject stays null only when the constructor threw. A failure after parsing leaves it
        // set, and the entries read before the failure are kept.
        if(jsonObject == null) {
            Toast.makeText(mActivity, "打开客服失败！请确认参数是否正确", Toast.LENGTH_SHORT).show();
            return;
        }

        InterfaceService servicePlugin = AgentManger.getInstance().getServicePlugin();
        if(servicePlugin != null) {
            servicePlugin.start(paramHashtable);
        }
    }

    public boolean isLogined() {
        return isLogin;
    }

    /**
     * Parses the parameters the same way as openService. When no service plugin exists, it falls
     * back to a web support page shown inside the component view.
     */
    public void tryOpenService(String params) {
        Hashtable<String, String> paramHashtable = new Hashtable<>();
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(params);

            Iterator<String> keys = jsonObject.keys();
            String keyname;
            while (keys.hasNext()) {
                keyname = keys.next();
                paramHashtable.put(keyname, jsonObject.getString(keyname));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(jsonObject == null) {
            Toast.makeText(mActivity, "打开客服失败！请确认参数是否正确", Toast.LENGTH_SHORT).show();
            return;
        }

        InterfaceService servicePlugin = AgentManger.getInstance().getServicePlugin();
        if(servicePlugin != null) {
            servicePlugin.start(paramHashtable);
        }
        else {
            // The web fallback needs "channel". The appId comes from the parameters first and from
            // the "AppId" config entry second, and a toast stops the call when both are missing.
            if (paramHashtable.containsKey("channel") == false) {
                Toast.makeText(mActivity, "channel不能为空", Toast.LENGTH_SHORT).show();
                return;
            }

            String appId = "";
            if (paramHashtable.containsKey("appId")) {
                appId = paramHashtable.get("appId");
            }

            HashMap<String, String> kmsConfig = CoreWrapper.getKmsConfig();
            if(appId.isEmpty() && kmsConfig.containsKey("AppId")) {
                appId = kmsConfig.get("AppId");
            }

            if(appId.isEmpty()) {
                Toast.makeText(mActivity, "appId不能为空", Toast.LENGTH_SHORT).show();
                return;
            }

            // Each value is URL-encoded with Uri.encode before it is added to the query, and
            // "userName" is sent as "nickname".
            String url = "https://inapp-mobile.example/support/qiyu.html?" + "&channel=" + Uri.encode(paramHashtable.get("channel"))
                    + "&userId=" + Uri.encode(paramHashtable.get("userId"))
                    + "&nickname="+ Uri.encode(paramHashtable.get("userName"))
                    + "&appId="+ Uri.encode(appId);

            WritableMap msg = Arguments.createMap();
            msg.putString("Url", url);
            mComponentView.showComponentView(mActivity);
            ComponentReactEventModule.sendEvent(this.getCurrentReactContext(), "AUTH_NATIVE_WEB_SCENE", msg);
        }
    }


    /**
     * Returns without action when "url" is missing. The message is built on the calling thread,
     * while the show and the event run on the UI thread.
     */
    public void openWebView(HashMap args) {
        if(args.containsKey("url") == false) {
            return;
        }
        String url = (String) args.get("url");
        WritableMap msg = Arguments.createMap();
        msg.putString("Url", url);

        mActivity.runOnUiThread(() -> {
            mComponentView.showComponentView(mActivity);
            ComponentReactEventModule.sendEvent(this.getCurrentReactContext(), "AUTH_NATIVE_WEB_SCENE", msg);
        });
    }

    public void openWebView(String url) {
        WritableMap msg = Arguments.createMap();
        msg.putString("Url", url);

        mActivity.runOnUiThread(() -> {
            mComponentView.showComponentView(mActivity);
            ComponentReactEventModule.sendEvent(this.getCurrentReactContext(), "AUTH_NATIVE_WEB_SCENE", msg);
        });
    }

    /**
     * Only the portrait constant opens the portrait page and only the value 0 opens the landscape
     * page. Any other value starts no Activity.
     */
    public void openNativeWebView(String url, int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            Intent intent = new Intent(mActivity, WebViewPortrait.class);
            intent.putExtra("url", url);
            mActivity.startActivity(intent);
        }
        else if (orientation == 0) {
            Intent intent = new Intent(mActivity, WebViewLandscape.class);
            intent.putExtra("url", url);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Hands the link to whichever app handles ACTION_VIEW for it. If no app can handle it,
     * startActivity throws ActivityNotFoundException.
     */
    public void openWebLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mActivity.startActivity(intent);
    }

    /**
     * Returns "1" when the preference has never been stored.
     */
    public String getPersonalRecommendationType() {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("KMS_SHARED_PROPERTIES", Context.MODE_PRIVATE);
        return sharedPreferences.getString("personal_ads_type", "1");
    }

    /**
     * Every value is converted with toString, so a null value throws. The message is built before
     * posting, and the view show and the event run on the handler thread.
     */
    public void showNoticeView(HashMap<String, Object> params) {
        if (mComponentView == null) {
            return;
        }
        WritableMap msg = Arguments.createMap();
        for (Map.Entry<String,Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            msg.putString(key, value.toString());
        }

        Thread thread = new Thread(() -> handler.post(() -> {
            mComponentView.showComponentView(mActivity);
            ComponentReactEventModule.sendEvent(this.getCurrentReactContext(), "NOTICE_NATIVE_TIP_SHOW", msg);
        }));
        thread.start();
    }

    /**
     * A null callback keeps the previously stored one, so the reply through onCheckedUpdate still
     * reaches it.
     */
    public void checkUpdate(AppManagerCallback callback) {
        if (callback != null) {
            mAppManagerCallback = callback;
        }

        WritableMap msg = Arguments.createMap();
        ComponentReactEventModule.sendEvent(this.getCurrentReactContext(), "APP_MANAGER_NATIVE_CHECK_UPDATE", msg);
    }

    public  void onCheckedUpdate(HashMap<String, String> args) {
        if (mAppManagerCallback != null) {
            mAppManagerCallback.onCheckUpdate(args);
        }
    }

    public void noticeInfoCallback(HashMap<String, Object> args) {
        if (mAppManagerCallback != null) {
            mAppManagerCallback.onNoticeInfoCallBack(args);
        }
    }

    /**
     * Stores the callback only when none is held yet, so a callback stored earlier, for example by
     * checkUpdate, receives download progress instead.
     */
    public void downloadWithInstall(String url, String path, AppManagerCallback callback) {
        if (mAppManagerCallback == null) {
            mAppManagerCallback = callback;
        }

        Downloader.getInstance().downloadWithInstall(mActivity, url, path, mAppManagerCallback);
    }

    public void stopWatchDownload() {
        Downloader.getInstance().stopWatchDownload();
    }

    public void stopWatchNetSpeed() {
        NetSpeed.getInstance().stopWatchNetSpeed();
    }

    /**
     * Keeps an existing callback in the same way as downloadWithInstall.
     */
    public void startWatchNetSpeed(AppManagerCallback callback) {
        if (mAppManagerCallback == null) {
            mAppManagerCallback = callback;
        }

        NetSpeed.getInstance().startWatchNetSpeed(mActivity, mAppManagerCallback);
    }

    /**
     * Replaces the stored callback only when a non-null one is given. The manifest check itself
     * runs in NoticeService.
     */
    public void doCheckVersionManifest(AppManagerCallback callback) {
        if (callback != null) {
            mAppManagerCallback = callback;
        }
        NoticeService.getInstance().checkVersionManifest();
    }

    /**
     * Requires a stored app-manager callback. A maintenance notice takes priority over a normal
     * notice, and only the first valid entry of the chosen list is shown.
     */
    public void doShowNoticeView() {
        if (mAppManagerCallback == null) {
            return;
        }

        if (!NoticeService.getInstance().getVaildMaintainList().isEmpty()) {
            showNoticeView(NoticeService.getInstance().getVaildMaintainList().get(0));

        } else if (!NoticeService.getInstance().getVaildNoticeList().isEmpty()) {
            showNoticeView(NoticeService.getInstance().getVaildNoticeList().get(0));
        }
    }

    /**
     * The fetch and getter methods below pass straight through to the remote config service.
     */
    public void fetch() {
        RemoteConfigService.getInstance().fetch();
    }

    public void fetch(long cacheExpirationSeconds) {
        RemoteConfigService.getInstance().fetch(cacheExpirationSeconds);
    }

    public String getString(String key) {
        return RemoteConfigService.getInstance().getString(key);
    }

    public int getInt(String key) {
        return RemoteConfigService.getInstance().getInt(key);
    }

    public Boolean getBoolean(String key) {
        return RemoteConfigService.getInstance().getBoolean(key);
    }

    public Double getDouble(String key) {
        return RemoteConfigService.getInstance().getDouble(key);
    }

    public JSONObject getJSONObject(String key) {
        return RemoteConfigService.getInstance().getJSONObject(key);
    }

    public Long getLong(String key) {
        return RemoteConfigService.getInstance().getLong(key);
    }

    public void noticeConfirm() {
        if (mAppManagerCallback != null) {
            mAppManagerCallback.onNoticeConfirmCallback();
        }
    }

    /**
     * Returns the Activity's requested screen orientation value as it was set on that Activity.
     */
    public int getOrientation() {
        return mActivity.getRequestedOrientation();
    }
}
