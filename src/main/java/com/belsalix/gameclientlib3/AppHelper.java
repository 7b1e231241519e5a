/*
 * Static entry points that the Lua game layer calls through the Cocos2d-x bridge. Most methods
 * take the current Cocos2dxActivity context, cast it to AppBaseActivity and delegate to it. Work
 * that touches views is posted to the UI thread, and Lua functions are invoked on the GL thread,
 * where the rest of the Lua code runs. Channel and spm lookups read a one-line file under META-INF
 * in the installed APK, fall back to a manifest meta-data key and then to a default, and cache the
 * result in static fields. Other helpers cover device data, MAC formatting, ad plugin calls, and
 * registering Lua function ids that are called back later.
 */
package com.belsalix.gameclientlib3;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.belsalix.xsdk.ActionCallback;
import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.InterfaceAds;
import com.belsalix.xsdk.PluginWrapper;
import com.ta.utdid2.device.UTDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AppHelper {
    private static final String TAG = "AppHelper";

    // java用于调用lua传回的回调函数
    protected static int iNativeCallbackFunId = -1;

    /**
     * Caches for the lookups below; null means not yet resolved, and because the guards test only
     * for null, a resolved empty string is cached as well.
     */
    protected static String sAppUmengChannel = null;
    protected static String sAppChannel = null;
    protected static String sAppSpm = null;

    //根据指定Key得到应用中的值
    public static String getMetaValue(String metaKey) {
        // Reads the manifest meta-data bundle of this package; non-string values such as integers
        // become text through toString, and a missing key or a failed lookup leaves the empty
        // string.
        Context context = Cocos2dxActivity.getContext();
        String metaValue = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Only keys that are present are read, so an absent key returns "" rather than the
            // text of a null value.
            if (appInfo.metaData.containsKey(metaKey)) {
                metaValue = appInfo.metaData.get(metaKey).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaValue;
    }

    //获取utdid
    public static String getUtdid() {
        Context context = Cocos2dxActivity.getContext();
        return UTDevice.getUtdid(context);
    }

    public static String getMetaInfo(String key) {
        // A null or empty key returns "" without opening the APK.
        if (key == null || key.equals("")) {
            return "";
        }
        String value = "";
        Context context = Cocos2dxActivity.getContext();
        String sourceDir = context.getApplicationInfo().sourceDir;
        ZipFile zf = null;
        // Matched ignoring case, so a file named META-INF/appchannel also answers the key
        // AppChannel.
        String entryName = "META-INF/" + key;
        try {
            zf = new ZipFile(sourceDir);
            Enumeration<?> entries = zf.entries();

            while (entries.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) entries.nextElement();

                if (ze.getName().equalsIgnoreCase(entryName)) {
                    // getSize is 0 for an empty entry and -1 when the size is unknown; both are
                    // skipped and the scan goes on to later entries.
                    if (ze.getSize() > 0) {
                        BufferedReader bf = new BufferedReader(new InputStreamReader(zf.getInputStream(ze)));
                        // Only the first line of the file is kept; any further lines are ignored.
                        value = bf.readLine();
                        bf.close();
                        break;
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The zip is closed on every path, including when no entry matched or reading threw.
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return value;
    }

    /**
     * 获取umeng渠道号
     *
     * @return
     */
    public static String getUmengChannel() {
        //如果渠道号已经获取到则直接取保存的值，避免重复读取包
        if (null != sAppUmengChannel) {
            // The result is never empty, because "release" is the last fallback, so every call
            // after the first returns here without scanning the APK.
            return sAppUmengChannel;
        }

        //直接在包里获取渠道
        sAppUmengChannel = getMetaInfo("AppUmengChannel");
        //如果没有获取到 ，则从applicaion中获取渠道号
        if (sAppUmengChannel == null || sAppUmengChannel.equals("")) {
            sAppUmengChannel = getMetaValue("APP_UMENG_CHANNEL");
        }

        //再取不到，则给一个默认渠道号
        if (sAppUmengChannel == null || sAppUmengChannel.equals("")) {
            // For example, with no META-INF file and no manifest key both earlier steps give "",
            // and the channel becomes "release".
            sAppUmengChannel = "release";
        }
        Log.i(TAG, "AppUmengChannel: " + sAppUmengChannel);
        return sAppUmengChannel;
    }

    /**
     * 获取业务渠道号
     *
     * @return
     */
    public static String getAppChannel() {
        //如果渠道号已经获取到则直接取保存的值，避免重复读取包
        if (null != sAppChannel) {
            // Same three-step order as getUmengChannel: META-INF file AppChannel, then manifest
            // key APP_CHANNEL, then "release".
            return sAppChannel;
        }

        //直接在包里获取渠道
        sAppChannel = getMetaInfo("AppChannel");
        //如果没有获取到 ，则从applicaion中获取渠道号
        if (sAppChannel == null || sAppChannel.equals("")) {
            sAppChannel = getMetaValue("APP_CHANNEL");
        }

        //再取不到，则给一个默认渠道号
        if (sAppChannel == null || sAppChannel.equals("")) {
            sAppChannel = "release";
        }
        Log.i(TAG, "AppChannel: " + sAppChannel);
        return sAppChannel;
    }

    //返回当前电池电量的百分比
    public static int getBatteryLevel() {
        // The cast requires the current Cocos2dx context to be an AppBaseActivity; any other
        // context throws ClassCastException here and in the methods below that use the same cast.
        return ((AppBaseActivity) Cocos2dxActivity.getContext()).getBattayLevel();
    }

    // 获取Urlschem信息
    public static String getSchemeInfo() {
        return ((AppBaseActivity) Cocos2dxActivity.getContext()).getUrlSchemeInfo();
    }

    //检测是否安装了某APP
    public static boolean isInstallApp(String packageName) {
        Context context = Cocos2dxActivity.getContext();

        return ((AppBaseActivity) context).isAppInstall(context, packageName);
    }

    /**
     * 复制字符串到剪贴簿
     *
     * @param data
     * @return
     */
    public static boolean copyToClipboard(String data) {
        Context context = Cocos2dxActivity.getContext();

        return ((AppBaseActivity) context).copyToClipboard(context, data);
    }

    /**
     * 从剪贴簿中获取字符串
     *
     * @return
     */
    public static String getStringFromClipboard() {
        Context context = Cocos2dxActivity.getContext();

        return ((AppBaseActivity) context).getStringFromClipboard(context);
    }

    //获取设备名称
    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * 通过网络接口获取设备的mac地址，isWifi为true时只取wlan0并用小写格式
     *
     * @return
     */
    private static String getNewMac(boolean isWifi) {
        // Returns the address of the first interface in enumeration order that has a hardware
        // address; with isWifi set, only wlan0 qualifies.
        try {
            // Any exception from enumerating interfaces is caught below, and the method then
            // returns null.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (isWifi) {
                    if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    continue;
                }
                StringBuilder macBuilder = new StringBuilder();
                // Each byte becomes two hex digits and a colon; the formatter treats a negative
                // byte as unsigned, so bytes 0A and FF give "0a:ff:" for wifi or "0A:FF:"
                // otherwise.
                for (byte b : macBytes) {
                    if (isWifi) {
                        macBuilder.append(String.format("%02x:", b));
                    } else {
                        macBuilder.append(String.format("%02X:", b));
                    }
                }

                // Drops the trailing colon; an empty address array leaves nothing to delete, and
                // "" is returned.
                if (macBuilder.length() > 0) {
                    macBuilder.deleteCharAt(macBuilder.length() - 1);
                }
                return macBuilder.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    //获取mac地址
    public static String getMacAddress() {
        Context context = Cocos2dxActivity.getContext();
        String macStr = getNewMac(true);
        if (macStr == null || "".equals(macStr)) {
            // Used when no wlan0 interface with an address is found, or when its address is empty.
            macStr = "02:00:00:00:00:00";
        }
        return macStr;
    }

    /**
     * 获取MAC地址（不限网卡，大写格式）
     *
     * @return
     */
    public static String getMacAddress2() {
        // Unlike getMacAddress, any interface counts, the output is upper case, and null is
        // returned when no interface has an address.
        return getNewMac(false);

    }

    public static boolean checkPermission(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        // Checks the grant for this package only; true only for PERMISSION_GRANTED.
        return pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * 获取业务spm号
     *
     * @return
     */
    public static String getAppSpm() {

        //如果spm已经获取到则直接取保存的值，避免重复读取包
        if (null != sAppSpm) {
            return sAppSpm;
        }

        //直接在包里获取spm号
        sAppSpm = getMetaInfo("AppSpm");
        //如果没有获取到 ，则从applicaion中获取spm号
        if (sAppSpm == null || sAppSpm.equals("")) {
            sAppSpm = getMetaValue("APP_SPM");
        }

        //再取不到，则给一个默认spm号
        if (sAppSpm == null || sAppSpm.equals("")) {
            // Unlike the channel lookups the default is the empty string, and it is still cached
            // because the guard at the top tests only for null.
            sAppSpm = "";
        }
        Log.i(TAG, "AppSpm: " + sAppSpm);
        return sAppSpm;

    }

    //获取当前纬度
    public static float getLatitude() {
        // The activity's coordinates are narrowed to float, which keeps about seven significant
        // digits.
        return (float) ((AppBaseActivity) Cocos2dxActivity.getContext()).getLatitude();
    }

    //获取当前经度
    public static float getLongitude() {
        return (float) ((AppBaseActivity) Cocos2dxActivity.getContext()).getLongitude();
    }

    /**
     * 开始下载新版本APK
     *
     * @param apkUrl
     * @return
     */
    public static boolean statrDownloadApk(String apkUrl) {
        Context context = Cocos2dxActivity.getContext();

        ((AppBaseActivity) context).StartDownloadApk(context, apkUrl);
        // Always reports true once the request has been handed to the activity.
        return true;
    }

    //上传自定义头像
    public static String uploadFace() {
        // The upload is started through a static call on AppBaseActivity; the returned string is
        // always empty.
        AppBaseActivity.uploadCustomFace();
        return "";
    }

    /**
     * 读取系统属性
     *
     * @return
     */
    public static boolean readSysProperty() {
        Context context = Cocos2dxActivity.getContext();

        return ((AppBaseActivity) context).readSysProperty(context);
    }

    /**
     * 打开内置web浏览器
     *
     * @param url
     */
    public static boolean openWebView(String url) {
        Context context = Cocos2dxActivity.getContext();

        ((AppBaseActivity) context).openWebView(context, url);
        // Always reports true once the URL has been handed to the activity.
        return true;
    }

    /**
     * 截图
     *
     * @param path
     * @return
     */
    public static boolean captureScreen(String path) {
        Context context = Cocos2dxActivity.getContext();

        return ((AppBaseActivity) context).captureScreen(context, path);
    }

    /**
     * @return void
     * @Title: checkNotificationState
     * @Description: 检查通知设置状态
     */
    public static void checkNotificationState() {
        ((AppBaseActivity) Cocos2dxActivity.getContext()).checkNotificationState();
    }

    public static String getSafeOffset() {
        return ((AppBaseActivity) Cocos2dxActivity.getContext()).getSafeOffset();
    }

    //停止游戏
    public static void forceClose(int id) {
        // Steps: on the UI thread send the app to the background, then after 360 ms release
        // CrashUtil and, on the GL thread, call the Lua function id with an empty string and
        // release it, so Lua is notified once and the id is not used again.
        Context context = Cocos2dxActivity.getContext();
        ((AppBaseActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((AppBaseActivity) Cocos2dxActivity.getContext()).goBackground();
                Timer timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // Cancels the one-shot timer so its background thread ends after
                                // this task.
                                timer.cancel();
                                CrashUtil.getInstance().release();
                                ((AppBaseActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The Lua handler is called before its reference is
                                        // released, because the id cannot be called once it is
                                        // released.
                                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(id, new String());
                                        Cocos2dxLuaJavaBridge.releaseLuaFunction(id);
                                    }
                                });
                            }
                        },
                        360);
            }
        });
    }

    /**
     * 检查通知权限 调起提示框
     */
    public static void tryRequestNotificationPermission() {
        ((AppBaseActivity) Cocos2dxActivity.getContext()).tryRequestNotificationPermission();
    }

    /**
     * 启动应用市场
     */
    public static boolean startMarket(String channel, String pkg) {
        String mkchannel = "";
        // The four known store names are matched ignoring case and mapped to an upper-case
        // channel; any other name leaves mkchannel empty and is passed unchanged to startMarket.
        switch (channel.toLowerCase()) {
            case "huawei":
                mkchannel = "HUAWEI";
                break;
            case "xiaomi":
                mkchannel = "XIAOMI";
                break;
            case "oppo":
                mkchannel = "OPPO";
                break;
            case "vivo":
                mkchannel = "VIVO";
                break;
        }

        Context context = Cocos2dxActivity.getContext();

        // An empty pkg means this app's own package.
        if (pkg.isEmpty()) {
            pkg = ((AppBaseActivity) context).getPackageName();
        }

        if (mkchannel.isEmpty()) {
            MarketUtils.getTools().startMarket(context, pkg, channel);
        } else {
            MarketUtils.getTools().startMarketWithChannel(context, pkg, mkchannel);
        }

        return true;
    }

    /**
     * This method and the three shortcut methods below only delegate to the ToolCenter singleton.
     */
    public static String getShortcutScheme() {
        return ToolCenter.getInstance().getShortcutScheme();
    }

    public static void clearShortcutScheme() {
        ToolCenter.getInstance().clearShortcutScheme();
    }

    public static void addShortcutInfo(String json) {
        ToolCenter.getInstance().addShortcutInfo(json);
    }

    public static void updateShortcutList() {
        ToolCenter.getInstance().updateShortcutList();
    }

    public static String getDeviceInfo() {
        // Key names follow the field they hold; sdk_init is numeric and the other values are
        // strings.
        JSONObject json = new JSONObject();
        try {
            json.put("brand", Build.BRAND);// 手机品牌
            json.put("model", Build.MODEL);// 手机型号
            json.put("osversion", Build.VERSION.RELEASE);// android系统版本号
            json.put("sdk_init", Build.VERSION.SDK_INT);// android SDK版本号
            json.put("device", Build.DEVICE);// 设备参数
            json.put("manufacturer", Build.MANUFACTURER);// 硬件制造商
        } catch (JSONException e) {
            // If a put throws, the keys added before it are still returned.
            e.printStackTrace();
        }

        Log.i("deviceInfo", json.toString());
        return json.toString();
    }

    /**
     * Stores the Lua function id that doNativeCallback uses; only one id is kept, and a new call
     * replaces the previous one.
     */
    public static void setNativeCallback(int iFunId) {
        iNativeCallbackFunId = iFunId;
    }

    public static void doNativeCallback(final String paramJson) {
        Context context = Cocos2dxActivity.getContext();
        ((AppBaseActivity) context).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The id is read when the task runs on the GL thread, so the latest
                // setNativeCallback before that moment wins; 0 or below, including the initial -1,
                // means no callback is set and the message is dropped.
                if (iNativeCallbackFunId > 0) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(iNativeCallbackFunId, paramJson);
                }
            }
        });
    }

    /**
     * 检查手机状态授权
     *
     * @param blAutoRequest 是否回调自动获取权限
     */
    public static boolean checkPhoneStatePermiss(boolean blAutoRequest) {
        return ((AppBaseActivity) Cocos2dxActivity.getContext()).checkPhoneStatePermiss(blAutoRequest);
    }

    public static void initPlugin() {
        // The activity call is posted to the UI thread, so initPlugin returns before
        // initialisation runs.
        Context context = Cocos2dxActivity.getContext();
        ((AppBaseActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((AppBaseActivity) context).initPlugin();
            }
        });
    }

    //获取推送消息
    public static String getPushMsg() {
        return ((AppBaseActivity) Cocos2dxActivity.getContext()).getPushMsg();
    }

    public static void setUserInfo(final int userId) {
        // Posted like initPlugin; userId is final so the Runnable can capture it.
        Context context = Cocos2dxActivity.getContext();
        ((AppBaseActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((AppBaseActivity) context).setUserInfo(userId);
            }
        });

    }

    public static void setUserSceneTag(int sceneTag) {
        // This method, log and logContextInfo pass straight to the CrashUtil singleton.
        CrashUtil.getInstance().setUserSceneTag(sceneTag);
    }

    public static void log(String sTag, String log, int iPage) {
        CrashUtil.getInstance().log(sTag, log, iPage);
    }

    //导出文件夹
    public static void exportFolder(final String srcDir, final String destDir) {
        // Export and import are both posted to the UI thread and return at once; any result is
        // left to the activity.
        Context context = Cocos2dxActivity.getContext();
        ((AppBaseActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((AppBaseActivity) context).exportFolder(srcDir, destDir);
            }
        });
    }

    //导入文件夹
    public static void importFolder(final String srcDir, final String destDir) {
        Context context = Cocos2dxActivity.getContext();
        ((AppBaseActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((AppBaseActivity) context).importFolder(srcDir, destDir);
            }
        });
    }

    /**
     * Registers a listener with PluginWrapper; each plugin result is forwarded on the GL thread to
     * the given Lua function as a JSON string with name, code and msg, where name is "Ads" for ad
     * plugins and "" for all others.
     */
    public static void setPluginCallback(int luaFunction) {
        PluginWrapper.addCallback(new ActionCallback() {
            @Override
            public void onActionResult(Object plugin, int code, String msg) {
                String pluginName = "";
                if (plugin instanceof InterfaceAds) {
                    pluginName = "Ads";
                } else {
                    pluginName = "";
                }

                // Copied to a final local so the inner Runnable can capture it.
                final String finalPluginName = pluginName;
                ((AppBaseActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("name", finalPluginName);
                            json.put("code", code);
                            json.put("msg", msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A failed put still sends the object built so far, at worst "{}".
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunction, json.toString());
                    }
                });
            }
        });
    }

    // 广告插件专用接口
    public static void preloadAds(final int adType, final String paramJson) {
        // Runs on the caller's thread, unlike showAds and hideAds, which post to the UI thread.
        InterfaceAds adsPlugin = AgentManger.getInstance().getAdsPlugin();
        adsPlugin.preloadAds(adType, convertJsonToMap(paramJson));
    }

    public static void showAds(final int adType, final String paramJson) {
        Context context = Cocos2dxActivity.getContext();
        ((AppBaseActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InterfaceAds adsPlugin = AgentManger.getInstance().getAdsPlugin();
                adsPlugin.showAds(adType, convertJsonToMap(paramJson));
            }
        });
    }

    public static void hideAds() {
        Context context = Cocos2dxActivity.getContext();
        ((AppBaseActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InterfaceAds adsPlugin = AgentManger.getInstance().getAdsPlugin();
                // hideAds does nothing when no ads plugin is registered.
                if (null != adsPlugin) {
                    adsPlugin.hideAds();
                }
            }
        });
    }

    /**
     * Same one-level flattening as AnalyticsHelper.parseJson but without its empty-string
     * shortcut, so "" goes to the parser, which throws; the trace is printed and an empty table is
     * returned.
     */
    public static Hashtable<String, String> convertJsonToMap(String paramJson) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(paramJson);
            Iterator<?> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = jsonObject.getString(key);
                params.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }


    public static void logContextInfo(String context, int stepID) {
        // Logs under the fixed tag "lifecontext", with stepID in the position where log takes a
        // page number.
        CrashUtil.getInstance().log("lifecontext", context, stepID);
    }
}
