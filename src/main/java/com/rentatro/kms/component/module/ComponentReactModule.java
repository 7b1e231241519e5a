/*
 * Exposes native services to React Native JavaScript as the module "ComponentReactModule". Methods
 * marked isBlockingSynchronousMethod return their value straight to JS, and the other methods run
 * asynchronously and return nothing. Most calls hand off to the ComponentService or
 * RemoteConfigService singletons, or to plugins fetched from the AgentManger registry (analytics,
 * user, IAP, ads, verification, risk control and service). Analytics calls go to every registered
 * analytics plugin; optional plugin methods are first checked with isSupportFunction and then
 * called by reflection. The class keeps only the application context, and all other state sits in
 * those singletons.
 */
package com.rentatro.kms.component.module;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.rentatro.kms.component.ComponentService;
import com.rentatro.kms.component.remote.config.RemoteConfigService;
import com.belsalix.module.util.deviceinfo;
import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.InterfaceAds;
import com.belsalix.xsdk.InterfaceAnalytics;
import com.belsalix.xsdk.InterfaceIAP;
import com.belsalix.xsdk.InterfaceRiskControl;
import com.belsalix.xsdk.InterfaceService;
import com.belsalix.xsdk.InterfaceUser;
import com.belsalix.xsdk.InterfaceVerification;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：组件业务封装模块
 */
public class ComponentReactModule extends ReactContextBaseJavaModule {
    /**
     * Application context kept from the constructor so the deviceinfo helpers can be called
     * without going through the React context each time.
     */
    private Context context;

    /**
     * Built by the React package with the app-wide React context, which also serves as the plain
     * Context stored below.
     */
    public ComponentReactModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    /**
     * 模块名称，必须要求是唯一的，否则将会出现模块重复覆盖导致js与原生数据不一致的问题
     */
    @Override
    public String getName() {
        // JS finds this module under exactly this string, so renaming it breaks every JS caller.
        return "ComponentReactModule";
    }

    /**
     * 同步获取本地的存储目录,iOS的写沙盒的documents目录
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getFilesDir() {
        // Absolute path of the app's private internal files directory, returned synchronously to
        // JS.
        return getReactApplicationContext().getFilesDir().getAbsolutePath();
    }

    /**
     * 同步获取设备id
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getDeviceId() {
        return ComponentService.getInstance().getDeviceId();
    }


    /**
     * 获取可跨应用重新安装的device id
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getDeviceIDv3() {
        // The v3 and v2 lookups both go to the deviceinfo singleton with the stored context, and
        // each returns whatever that helper computes.
        return deviceinfo.getInstance().getDeviceIDv3(context);
    }

    /**
     * 获取可跨应用重新安装的device id
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getDeviceIDv2() {
        return deviceinfo.getInstance().getDeviceIDv2(context);
    }

    /**
     * 获取原始device id
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getOriginalDeviceID() {
        // Comes from the same deviceinfo helper, but through its original-ID method rather than a
        // versioned one.
        return deviceinfo.getInstance().getOriginalDeviceID(context);
    }

    /**
     * 同步获取spm
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getSpm() {
        // Reads the value held by ComponentService; setSpm below writes to the same place, so a JS
        // set followed by a synchronous get returns the new value.
        return ComponentService.getInstance().getSpm();
    }

    @ReactMethod
    public void setSpm(String spm) {
        ComponentService.getInstance().setSpm(spm);
    }

    /**
     * 获取指定参数列表的数据
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getModuleParams(String moduleName) {
        // The module name chooses which parameter set ComponentService returns, already built as a
        // WritableMap for JS.
        return ComponentService.getInstance().getParams(moduleName);
    }

    /**
     * 设置玩家在各分析插件的属性
     */
    @ReactMethod
    public void setUserProperties(String distinctId, String jsonString) {
        // Sends user properties to each analytics plugin that claims support. The JSON string is
        // parsed again for each plugin, so a malformed string only fails inside each plugin's try
        // block and is printed, without reaching JS.
        Hashtable<String, InterfaceAnalytics> analyticsPlugins = AgentManger.getInstance().getAnalyticsPlugins();
        if (analyticsPlugins.size() > 0) {
            for (String name : analyticsPlugins.keySet()) {
                InterfaceAnalytics analyticsPlugin = analyticsPlugins.get(name);
                // Only plugins whose isSupportFunction returns true for this name are called,
                // which keeps the reflective lookup below from running on plugins without the
                // method.
                if (analyticsPlugin.isSupportFunction("setUserProperties")) {
                    try {
                        // The JSON object is flattened one level into a Hashtable. Nested objects
                        // and arrays stay as org.json values, and a JSON null stays as
                        // JSONObject.NULL, which Hashtable accepts because it is not a Java null.
                        JSONObject jsonObject = new JSONObject(jsonString);
                        Iterator<?> it = jsonObject.keys();
                        Hashtable<String, Object> jsonHashtable = new Hashtable<>();
                        while (it.hasNext()) {
                            String key = it.next().toString();
                            Object value = jsonObject.get(key);
                            jsonHashtable.put(key, value);
                        }
                        // getDeclaredMethod searches only the plugin's concrete class, so a
                        // setUserProperties(String, Hashtable) inherited from a superclass is not
                        // found and ends in the catch block.
                        Method method = analyticsPlugin.getClass().getDeclaredMethod("setUserProperties", String.class, Hashtable.class);
                        method.invoke(analyticsPlugin, distinctId, jsonHashtable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /*
     * 获取获取配置文件中读取的参数
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getKmsConfig() {
        // Parameters ComponentService read from its configuration file, handed to JS as a map.
        return ComponentService.getInstance().getKmsConfig();
    }

    /**
     * 打开用户中心
     */
    @ReactMethod
    public void doOpenUserService() {
        // Starts the user-center service plugin when one is registered; with none, the call does
        // nothing.
        InterfaceService servicePlugin = AgentManger.getInstance().getServicePlugin();
        if (servicePlugin != null) {
            servicePlugin.start();
        }
    }

    /**
     * 同步判断渠道平台状态
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isChannelPlatform() {
        return ComponentService.getInstance().isChannelPlatform();
    }

    /**
     * 同步获取插件名
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getPluginName() {
        InterfaceUser user = AgentManger.getInstance().getUserPlugin();
        // Gives an empty string when no user plugin is registered, so JS can compare against ""
        // instead of handling null.
        return user != null ? user.getPluginName() : "";
    }

    /**
     * 同步获取渠道名
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getChannelPlatform() {
        return ComponentService.getInstance().getChannelPlatform();
    }

    /**
     * 获取数数的distinct id
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getDistinctId() {
        // Starts empty and changes only on the success path, so any failure gives JS an empty
        // string.
        String distinctId = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // The plugin is looked up by one fixed name, so other analytics plugins are not asked
            // for a distinct id.
            InterfaceAnalytics analyticsPlugin = AgentManger.getInstance().getAnalyticsPlugin("thinkingdata");
            if (analyticsPlugin != null) {
                if (analyticsPlugin.isSupportFunction("getDistinctId")) {
                    Method method = analyticsPlugin.getClass().getDeclaredMethod("getDistinctId");
                    // String.valueOf turns a null result from the plugin into the text "null",
                    // which is returned and reported as a success.
                    distinctId = String.valueOf(method.invoke(analyticsPlugin));
                    jsonObject.put("kms_is_success", true);
                    jsonObject.put("ta_distinct_id", distinctId);
                } else {
                    jsonObject.put("kms_is_success", false);
                    jsonObject.put("kms_error_reason", "未找到getDistinctId方法");
                }
            } else {
                jsonObject.put("kms_is_success", false);
                jsonObject.put("kms_error_reason", "暂未获取到数数分析对象");
            }
        } catch (Exception e) {
            // Any reflection or plugin failure is recorded as a failure with the exception text.
            // The nested catch exists because JSONObject.put declares JSONException, and it
            // ignores that exception.
            try {
                jsonObject.put("kms_is_success", false);
                jsonObject.put("kms_error_reason", e.toString());
            } catch (JSONException err) {
            }
        }
        // 独有操作：上报请求数数id情况
        analyticsLogEventWithJson("kms_auth_get_ta_distinct_id", jsonObject.toString());
        // By this point the outcome has been logged as an event to all analytics plugins, whatever
        // the result, so every JS call to this getter also sends one analytics event.
        return distinctId;
    }

    /**
     * 获取当前玩家的投放信息
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getAttributeName() {
        // Same reflective pattern as getDistinctId, but failures are swallowed without being
        // reported, including any Throwable, and the result stays "".
        String name = "";
        try {
            InterfaceAnalytics analyticsPlugin = AgentManger.getInstance().getAnalyticsPlugin("thinkingdata");
            if (analyticsPlugin != null && analyticsPlugin.isSupportFunction("getAttributeName")) {
                Method method = analyticsPlugin.getClass().getDeclaredMethod("getAttributeName");
                name = String.valueOf(method.invoke(analyticsPlugin));
            }
        } catch (Throwable e) {
        }
        return name;
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getAttributeChannel() {
        // Channel counterpart of getAttributeName; gives "" when the plugin is missing, does not
        // support the call, or throws.
        String channel = "";
        try {
            InterfaceAnalytics analyticsPlugin = AgentManger.getInstance().getAnalyticsPlugin("thinkingdata");
            if (analyticsPlugin != null && analyticsPlugin.isSupportFunction("getAttributeChannel")) {
                Method method = analyticsPlugin.getClass().getDeclaredMethod("getAttributeChannel");
                channel = String.valueOf(method.invoke(analyticsPlugin));
            }
        } catch (Throwable e) {
        }
        return channel;
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getAttributeDeviceId() {
        // Device-id counterpart of the two attribute getters above, with the same empty-string
        // fallback.
        String deviceId = "";
        try {
            InterfaceAnalytics analyticsPlugin = AgentManger.getInstance().getAnalyticsPlugin("thinkingdata");
            if (analyticsPlugin != null && analyticsPlugin.isSupportFunction("getAttributeDeviceId")) {
                Method method = analyticsPlugin.getClass().getDeclaredMethod("getAttributeDeviceId");
                deviceId = String.valueOf(method.invoke(analyticsPlugin));
            }
        } catch (Throwable e) {
        }
        return deviceId;
    }

    /**
     * 获取当前游戏内有哪些支持的平台登陆插件
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableArray getUserPlugins() {
        // Lists the registry keys of all user plugins; the order follows Hashtable key iteration
        // and is not sorted.
        WritableArray writableArray = Arguments.createArray();
        Hashtable<String, InterfaceUser> userPlugins = AgentManger.getInstance().getUserPlugins();
        for (String name : userPlugins.keySet()) {
            writableArray.pushString(name);
        }
        return writableArray;
    }

    /**
     * 同步获取防沉迷信息
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getRiskControlResult() {
        InterfaceRiskControl riskControl = AgentManger.getInstance().getRiskControlPlugin();
        // Passes an empty string as the argument and falls back to "" when no risk-control plugin
        // is registered.
        return riskControl != null ? riskControl.getRiskControlResult("") : "";
    }

    /**
     * 同步判断防沉迷方式
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isSupportVerify() {
        InterfaceVerification interfaceVerification = AgentManger.getInstance().getVerificationPlugin();
        if (interfaceVerification != null) {
            // With no verification plugin registered, both this and isPreLogin report false, so JS
            // treats the feature as off.
            return interfaceVerification.isSupportVerify();
        } else {
            return false;
        }
    }

    /**
     * 同步判断防沉迷是否提前上报状态
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isPreLogin() {
        InterfaceVerification interfaceVerification = AgentManger.getInstance().getVerificationPlugin();
        if (interfaceVerification != null) {
            return interfaceVerification.isPreLogin();
        } else {
            return false;
        }
    }

    /**
     * 展示验证窗口
     */
    @ReactMethod
    public void verify() {
        InterfaceVerification interfaceVerification = AgentManger.getInstance().getVerificationPlugin();
        if (interfaceVerification != null) {
            interfaceVerification.verify();
        }
    }

    /**
     * 获取验证请求的token
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getVerificationToken() {
        InterfaceVerification interfaceVerification = AgentManger.getInstance().getVerificationPlugin();
        // Empty string when there is no verification plugin, matching the other string getters in
        // this module.
        return interfaceVerification != null ? interfaceVerification.getVerificationToken() : "";
    }

    /**
     * 同步phone device info
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getDeviceInfo() {
        // Copies each device-info entry into a JS map as a string. The "" + concatenation turns a
        // null value into the text "null" instead of failing.
        HashMap<String, String> deviceInfo = deviceinfo.getDeviceInfo(context);
        WritableMap writableMap = Arguments.createMap();
        for (String key : deviceInfo.keySet()) {
            writableMap.putString(key, "" + deviceInfo.get(key));
        }
        return writableMap;
    }

    /**
     * 同步获取存储目录路径
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getStorageDirectoryPath() {
        return ComponentService.getInstance().getStorageDirectoryPath();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getBackgroundColor() {
        return ComponentService.getInstance().getBackgroundColor();
    }

    /**
     * 设置远程保存的设备id
     */
    @ReactMethod
    public void setDeviceId(String deviceId) {
        ComponentService.getInstance().setDeviceId(deviceId);
    }

    /**
     * 尝试退出游戏,仅弹窗
     */
    @ReactMethod
    public void tryExitApp() {
        // Forwards to ComponentService, which decides how the exit prompt is shown.
        ComponentService.getInstance().tryExitApp();
    }

    /**
     * 弹出Popup
     */
    @ReactMethod
    public void showAlertDialog(ReadableMap readableMap, final Callback callback) {
        HashMap<String, Object> hashMap = readableMap.toHashMap();
        // The JS callback is passed through with the converted map so ComponentService can answer
        // JS once the dialog is resolved.
        ComponentService.getInstance().showAlertDialog(hashMap, callback);
    }

    /**
     * 分析打点,发往所有分析插件
     */
    @ReactMethod
    public void analyticsLogEvent(String eventName) {
        // Unlike the other analytics calls, this one has no isSupportFunction check, because
        // logEvent is called directly on every registered plugin.
        Hashtable<String, InterfaceAnalytics> analyticsPlugins = AgentManger.getInstance().getAnalyticsPlugins();
        if (analyticsPlugins.size() > 0) {
            for (String name : analyticsPlugins.keySet()) {
                InterfaceAnalytics analyticsPlugin = analyticsPlugins.get(name);
                analyticsPlugin.logEvent(eventName);
            }
        }
    }

    /**
     * 注册分析打点,额外参数
     */
    @ReactMethod
    public void analyticsLogEventWithJson(String eventName, String jsonString) {
        // Also used by getDistinctId to report its outcome. Each supporting plugin gets the event
        // name and the raw JSON string unchanged.
        Hashtable<String, InterfaceAnalytics> analyticsPlugins = AgentManger.getInstance().getAnalyticsPlugins();
        if (analyticsPlugins.size() > 0) {
            Method method;
            for (String name : analyticsPlugins.keySet()) {
                InterfaceAnalytics analyticsPlugin = analyticsPlugins.get(name);
                if (analyticsPlugin.isSupportFunction("logEventWithJsonString")) {
                    try {
                        // Looks up the two-String overload; a plugin that declares it on a
                        // superclass raises NoSuchMethodException, which is printed and skipped.
                        method = analyticsPlugin.getClass().getDeclaredMethod("logEventWithJsonString", String.class, String.class);
                        method.invoke(analyticsPlugin, eventName, jsonString);
                    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @ReactMethod
    public void analyticsWithJson(String eventName, String jsonString, String distinctId) {
        // Asks about the same support flag as analyticsLogEventWithJson but needs a three-String
        // overload that also takes the distinct id. A plugin with only the two-argument version
        // fails the lookup here, and the failure is printed.
        Hashtable<String, InterfaceAnalytics> analyticsPlugins = AgentManger.getInstance().getAnalyticsPlugins();
        if (analyticsPlugins.size() > 0) {
            Method method;
            for (String name : analyticsPlugins.keySet()) {
                InterfaceAnalytics analyticsPlugin = analyticsPlugins.get(name);
                if (analyticsPlugin.isSupportFunction("logEventWithJsonString")) {
                    try {
                        method = analyticsPlugin.getClass().getDeclaredMethod("logEventWithJsonString", String.class, String.class, String.class);
                        method.invoke(analyticsPlugin, eventName, jsonString, distinctId);
                    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 自定义注册事件
     */
    @ReactMethod
    public void analyticsWithRegisterLogEvent(ReadableMap readableMap) {
        // The whole JS map goes as one HashMap to each plugin's registerLogEvent, which must be
        // declared with a HashMap parameter on the plugin's own class.
        HashMap<String, Object> hashMap = readableMap.toHashMap();
        Hashtable<String, InterfaceAnalytics> analyticsPlugins = AgentManger.getInstance().getAnalyticsPlugins();
        if (analyticsPlugins.size() > 0) {
            Method method;
            for (String name : analyticsPlugins.keySet()) {
                InterfaceAnalytics analyticsPlugin = analyticsPlugins.get(name);
                if (analyticsPlugin.isSupportFunction("registerLogEvent")) {
                    try {
                        method = analyticsPlugin.getClass().getDeclaredMethod("registerLogEvent", HashMap.class);
                        method.invoke(analyticsPlugin, hashMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 设置当前用户的数数默认属性
     */
    @ReactMethod
    public void setAnalyticsDefaultProperties(ReadableMap readableMap) {
        // The map is copied into a Hashtable because the plugin method is looked up with a
        // Hashtable parameter. Hashtable rejects null values, so a null value from JS is left out.
        Hashtable<String, Object> properties = new Hashtable<>();
        readableMap.toHashMap().forEach((key, value) -> { if (value != null) properties.put(key, value); });
        Hashtable<String, InterfaceAnalytics> analyticsPlugins = AgentManger.getInstance().getAnalyticsPlugins();
        if (analyticsPlugins.size() > 0) {
            Method method;
            for (String name : analyticsPlugins.keySet()) {
                InterfaceAnalytics analyticsPlugin = analyticsPlugins.get(name);
                if (analyticsPlugin.isSupportFunction("setDefaultProperties")) {
                    try {
                        // Each supporting plugin gets the same Hashtable instance, so any change
                        // one plugin makes to it is seen by the plugins called after it.
                        method = analyticsPlugin.getClass().getDeclaredMethod("setDefaultProperties", Hashtable.class);
                        method.invoke(analyticsPlugin, properties);
                    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 设置当前用户的数数全局属性
     */
    @ReactMethod
    public void setAnalyticsSharedProperties(ReadableMap readableMap) {
        // Built the same way as the default properties above: null values from JS are dropped
        // because Hashtable refuses them. The map then goes to setSuperProperties instead.
        Hashtable<String, Object> properties = new Hashtable<>();
        readableMap.toHashMap().forEach((key, value) -> { if (value != null) properties.put(key, value); });
        Hashtable<String, InterfaceAnalytics> analyticsPlugins = AgentManger.getInstance().getAnalyticsPlugins();
        if (analyticsPlugins.size() > 0) {
            Method method;
            for (String name : analyticsPlugins.keySet()) {
                InterfaceAnalytics analyticsPlugin = analyticsPlugins.get(name);
                if (analyticsPlugin.isSupportFunction("setSuperProperties")) {
                    try {
                        method = analyticsPlugin.getClass().getDeclaredMethod("setSuperProperties", Hashtable.class);
                        method.invoke(analyticsPlugin, properties);
                    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 同步获取APP版本号
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getAppVersion() {
        return ComponentService.getInstance().getAppVersion();
    }

    /**
     * 同步获取APP平台信息
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getPlatformType() {
        return ComponentService.getInstance().getPlatformType();
    }

    /**
     * 同步获取模块版本号,方便大版本检测
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getModuleVersion() {
        // A fixed constant from ComponentService, so JS can branch on the module's major version
        // without a native call into services.
        return ComponentService.VERSION_2;
    }

    /**
     * 同步获取Module_Name,方便用于业务层的判断
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getModuleName() {
        // Also a fixed constant, and not the same value as getName's bridge name.
        return ComponentService.MODULE_NAME;
    }

    //---------------------模块方法分界线↑---------------------------------------------------------
    //---------------------回调方法分界线↓---------------------------------------------------------

    @ReactMethod
    public void onGetVariantInfoSuccess(ReadableMap readableMap) {
        // Handlers from here down are called by JS to hand results back to native code. This one
        // passes the variant data on to RemoteConfigService as a plain HashMap.
        RemoteConfigService.getInstance().onGetVariantInfoSuccess(readableMap.toHashMap());
    }

    @ReactMethod
    public void onGetVariantInfoFailed(int errorCode, String message) {
        // Error code and message from JS are forwarded unchanged.
        RemoteConfigService.getInstance().onGetVariantInfoFailed(errorCode, message);
    }

    //回调KMS登录成功逻辑
    @ReactMethod
    public void onLoginSuccess(ReadableMap readableMap) {
        // JS reports the login result here, and ComponentService carries on the native login flow
        // with the converted map.
        ComponentService.getInstance().onLoginSuccess(readableMap.toHashMap());
    }

    //回调KMS登录失败逻辑
    @ReactMethod
    public void onLoginFailed(int errorCode, String message) {
        ComponentService.getInstance().onLoginFailed(errorCode, message);
    }

    /**
     * 尝试关闭窗口
     */
    @ReactMethod
    public void tryCloseView() {
        ComponentService.getInstance().tryCloseView();
    }

    /**
     * 获取整个项目的且正在启动中的屏幕方向
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public int getOrientation() {
        return ComponentService.getInstance().getOrientation();
    }

    /*
     * 注册数数充值成功事件
     */
    @ReactMethod
    public void analyticsWithPurchaseLogEvent(ReadableMap readableMap) {
        // Normalises count and amount to int before the purchase event. For example "12.9" becomes
        // Double 12.9 and then 12, and a JS number 6.0 arrives as Double and becomes 6.
        HashMap<String, Object> hashMap = readableMap.toHashMap();
        for (Object key : hashMap.keySet()) {
            // Replacing the value of a key that already exists is not a structural change, so
            // calling put inside this keySet loop does not break the iteration.
            if (key.equals("count") || key.equals("amount")) {
                Object value = hashMap.get(key);
                if (value instanceof String) {
                    // A string value must parse as a number, otherwise NumberFormatException is
                    // thrown out of this method before any plugin is called.
                    hashMap.put((String) key, Double.valueOf((String) value).intValue());
                } else if (value instanceof Integer) {
                    hashMap.put((String) key, (int) value);
                } else if (value != null) {
                    // Any other non-null value is cast to Double here, because the React bridge
                    // hands JS numbers over as Double. A null value is passed on as null.
                    hashMap.put((String) key, ((Double) hashMap.get(key)).intValue());
                }
            }
        }
        // The normalised map is then given to each plugin that supports purchaseLogEvent, with its
        // failures printed per plugin.
        Hashtable<String, InterfaceAnalytics> analyticsPlugins = AgentManger.getInstance().getAnalyticsPlugins();
        if (analyticsPlugins.size() > 0) {
            Method method;
            for (String name : analyticsPlugins.keySet()) {
                InterfaceAnalytics analyticsPlugin = analyticsPlugins.get(name);
                if (analyticsPlugin.isSupportFunction("purchaseLogEvent")) {
                    try {
                        method = analyticsPlugin.getClass().getDeclaredMethod("purchaseLogEvent", HashMap.class);
                        method.invoke(analyticsPlugin, hashMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /*
     * kms 通知KMSSDK发起支付
     */
    @ReactMethod
    public void payInSDK(String payPlugin, ReadableMap readableMap) {
        HashMap<String, Object> productInfo = readableMap.toHashMap();
        // The payment plugin is chosen by the name JS passes; an unknown name ends the call
        // silently with no callback.
        InterfaceIAP interfaceIAP = AgentManger.getInstance().getIAPPlugin(payPlugin);
        if (interfaceIAP == null)
            return;
        //拒绝链接支付
        if (productInfo.containsKey("payUrl")) {
            // A non-empty payUrl stops the payment here; an empty payUrl lets the product go on to
            // the SDK payment below.
            String payUrl = (String) productInfo.get("payUrl");
            if (!payUrl.isEmpty()) {
                return;
            }
        }
        // Every value becomes a string because the payment plugin takes a Hashtable<String,
        // String>.
        Hashtable<String, String> itemInfo = new Hashtable<>();
        Iterator iterator = productInfo.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // A null field from JS has no place in the Hashtable and is left out.
            if (entry.getValue() == null)
                continue;
            String value;
            //是一个map类型，则需要序列化
            if (entry.getValue() instanceof Map) {
                // Nested maps become JSON text, for example {"a":1} becomes the string
                // "{\"a\":1}", so the plugin receives structure rather than the output of
                // HashMap.toString.
                JSONObject jsonObject = new JSONObject((Map) entry.getValue());
                value = jsonObject.toString();
            } else {
                // Any other value uses toString, so a JS number 6 arrives as the Double text
                // "6.0".
                value = entry.getValue().toString();
            }
            itemInfo.put((String) entry.getKey(), value);
        }
        // Added after the copy loop, so it overwrites any "newbie" key sent from JS with
        // ComponentService's own flag.
        itemInfo.put("newbie", String.valueOf(ComponentService.getInstance().isNewBie()));
        interfaceIAP.payForProduct(itemInfo);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableArray getPaymentInfo() {
        // Names of all registered IAP plugins. These are the names payInSDK accepts as its
        // payPlugin argument.
        Hashtable<String, InterfaceIAP> iapPlugins = AgentManger.getInstance().getIAPPlugins();
        WritableArray writableArray = Arguments.createArray();
        for (String pluginName : iapPlugins.keySet()) {
            writableArray.pushString(pluginName);
        }
        return writableArray;
    }

    /**
     * 当前是否安装了微信
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isInstalledWX() {
        // Always answers true to JS without checking the device.
        return true;
    }

    @ReactMethod
    public void openWebLink(String webLink) {
        ComponentService.getInstance().openWebLink(webLink);
    }

    @ReactMethod
    public void onCheckRealNameSuccess(boolean isRealNamed, ReadableMap readableMap) {
        HashMap readableMapHashMap = readableMap.toHashMap();
        ComponentService.getInstance().onCheckRealNameSuccess(isRealNamed, readableMapHashMap);
    }

    /**
     * 尝试打开实名认证窗口
     */
    @ReactMethod
    public void tryOpenRealNameView() {
        ComponentService.getInstance().tryOpenRealNameView();
    }

    /**
     * 进行第三方登录
     */
    @ReactMethod
    public void doThirdplatformLogin() {
        InterfaceUser userPlugin = AgentManger.getInstance().getUserPlugin();
        if (userPlugin != null) {
            userPlugin.login();
            // After the login starts, two plugins, matched by lower-cased name, also close the
            // current view.
            if (userPlugin.getPluginName().toLowerCase().equals("bdgamesingle")
                    || userPlugin.getPluginName().toLowerCase().equals("txysdk")) {
                tryCloseView();
            }
        }
    }

    @ReactMethod
    public void doThirdplatformLoginWithName(String pluginName) {
        Hashtable<String, InterfaceUser> userPlugins = AgentManger.getInstance().getUserPlugins();
        // Logs in only through the named plugin. A missing name or an empty registry does nothing
        // and sends nothing back to JS.
        if (userPlugins != null && userPlugins.size() > 0 && userPlugins.get(pluginName) != null) {
            userPlugins.get(pluginName).login();
        }
    }

    /**
     * KMSSDK内置支付接口回调成功逻辑
     */
    @ReactMethod
    public void onKMSPaySuccess() {
        ComponentService.getInstance().payInKmsSuccessful();
    }

    /**
     * KMSSDK内置支付接口回调失败逻辑
     */
    @ReactMethod
    public void onKMSPayFailed(ReadableMap readableMap) {
        HashMap<String, Object> readableMapHashMap = readableMap.toHashMap();
        ComponentService.getInstance().payInKmsFailed(readableMapHashMap);
    }

    @ReactMethod
    public void onCheckedUpdate(ReadableMap readableMap) {
        HashMap readableMapHashMap = readableMap.toHashMap();
        ComponentService.getInstance().onCheckedUpdate(readableMapHashMap);
    }

    /**
     * 通知原生SDK通知已确认
     */
    @ReactMethod
    public void noticeConfirm() {
        ComponentService.getInstance().noticeConfirm();
    }

    /**
     * 获取原生的适配信息
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getAdapterInfo() {
        return ComponentService.getInstance().getAdaptiveInfo();
    }

    /**
     * 通知自动登录失败，要求归还手动登录
     */
    @ReactMethod
    public void LogoutCallback() {
        ComponentService.getInstance().LogoutCallback();
    }

    @ReactMethod
    public void DeletionCallback(String json) {
        ComponentService.getInstance().DeletionCallback(json);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getOrderstatus(String orderId) {
        // An empty order map yields "-1"; otherwise the "status" entry is returned, which may be
        // null when the map has no such key.
        HashMap<String, String> orderinfo = ComponentService.getInstance().getOrderInfoByOrderId(orderId);
        if (orderinfo.size() > 0) {
            return orderinfo.get("status");
        }
        return "-1";
    }

    @ReactMethod
    public void replaceOrder(String orderno) {
        ComponentService.getInstance().replaceOrder();
    }

    /**
     * 尝试关闭用户中心
     */
    @ReactMethod
    public void tryCloseUserView() {
        ComponentService.getInstance().tryCloseUserView();
    }

    /**
     * 同步判断是否集成有用户中心
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean hasService() {
        return AgentManger.getInstance().getServicePlugin() != null;
    }

    @ReactMethod
    public void openService(ReadableMap readableMap) {
        // Uses the ReadableMap's string form as JSON and reads the object under "NativeMap",
        // adding clickView=KMSUserView before passing it on.
        String content = readableMap.toString();
        String serviceParam = "{}";
        try {
            JSONObject jsonObject = new JSONObject(content);
            jsonObject.getJSONObject("NativeMap").put("clickView", "KMSUserView");
            serviceParam = jsonObject.getJSONObject("NativeMap").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When parsing fails or "NativeMap" is missing, the JSONException is printed and "{}" is
        // sent instead.
        ComponentService.getInstance().openService(serviceParam);
    }

    @ReactMethod
    public void openWebView(ReadableMap readableMap) {
        HashMap<String, Object> hashMap = readableMap.toHashMap();
        ComponentService.getInstance().openWebView(hashMap);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getPersonalRecommendationType() {
        return ComponentService.getInstance().getPersonalRecommendationType();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public void setPersonalRecommendationType(String personalSetting) {
        // Does nothing unless an ads plugin is registered and supports updateAdConfig.
        InterfaceAds ads = AgentManger.getInstance().getAdsPlugin();
        if (ads != null && ads.isSupportFunction("updateAdConfig")) {
            try {
                Hashtable<String, String> adConfig = new Hashtable<>();
                // The setting is sent as the single key personal_ads_type; a null setting would
                // make Hashtable.put throw, and the catch below prints it.
                adConfig.put("personal_ads_type", personalSetting);
                Method method = ads.getClass().getDeclaredMethod("updateAdConfig", Hashtable.class);
                method.invoke(ads, (Object) adConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
