/*
 * Sets up crash reporting through the Bugly CrashReport SDK and keeps one lazily created shared
 * instance. init must run first: it stores the application context, resolves the app ID, and
 * builds a reporting strategy that uses the device ID from KmsHelper. It also registers a callback
 * that adds the Lua stack to each crash report. The later calls tag the user and scene, write log
 * lines at mapped levels, and close Sentry when Sentry is the active crash plugin.
 */
package com.belsalix.gameclientlib3;

import android.content.Context;
import android.os.Build;

import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.InterfaceCrash;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import io.sentry.Sentry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashUtil {
    private static CrashUtil instance = null;
    /**
     * Static, and written only by init; getBuglyId and setUserSceneTag read it, so both depend on
     * init having run.
     */
    private static Context applicationContext = null;

    // 获取实例
    public static CrashUtil getInstance() {
        // Created on the first call and returned unchanged on every later call.
        if (instance == null) {
            instance = new CrashUtil();
        }
        return instance;
    }

    public void init(Context context) {
        applicationContext = context;
        String appId = getBuglyId();

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setDeviceID(KmsHelper.getDeviceId()); // 设置自定义设备号
        strategy.setDeviceModel(Build.MODEL); // 设置自定义的设备信息(一般为机型信息)
        strategy.setAppReportDelay(1000 * 10); // 上报延迟设为10s
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            // 在sdk捕获到crash准备回溯堆栈时进行回调
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                String luaStack = AppBaseActivity.nativeAppCrashed("", "", "");
                map.put("luaStack", luaStack);
                return map;
            }
        });
        CrashReport.initCrashReport(context, appId, false, strategy); // false 开发状态下为true
    }

    public void setUserInfo(String userInfo) {
        CrashReport.setUserId(userInfo);
    }

    // 获取崩溃监控服ID
    private String getBuglyId() {
        String buglyId = AppHelper.getMetaValue("BUGLY_APPID");
        if (!buglyId.isEmpty()) {
            return buglyId;
        }
        buglyId = "20e31b92b4"; // 默认ID
        try {
            InputStream configStream = applicationContext.getAssets().open("config/StaticCfg.ini");
            IniFileTools ini = new IniFileTools(configStream);
            String appId = (String) ini.get("System", "AppId", "");
            if (appId.isEmpty()) {
                return buglyId;
            }
            InputStream is = applicationContext.getAssets().open("config/extra/appConfig.json");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024]; // Adjust if you want
            int bytesRead;
            // The whole asset is read into memory in 1 KB chunks because JSONObject needs the full
            // text.
            while ((bytesRead = is.read(buffer)) != -1) {
                bos.write(buffer, 0, bytesRead);
            }
            is.close();
            String text = bos.toString("UTF-8");
            JSONObject json = new JSONObject(text);
            if (!json.has("Bugly")) {
                return buglyId;
            }
            JSONObject bugly = json.getJSONObject("Bugly");
            String key = "App" + appId;
            if (!bugly.has(key)) {
                return buglyId;
            }
            return bugly.getString(key);
        } catch (IOException | JSONException e) {
            // After an IO or JSON error the method still returns the default ID set above.
            e.printStackTrace();
        }

        return buglyId;
    }

    public void setUserSceneTag(int id) {
        // Only positive ids are forwarded; zero and negative ids are dropped.
        if (id > 0) {
            CrashReport.setUserSceneTag(applicationContext, id);
        }
    }

    /**
     * Levels map in bands: 50 and above is error, 40–49 warn, 30–39 info, 20–29 debug, and
     * anything below 20 is verbose. For example, 45 logs as warn.
     */
    public void log(String tag, String msg, int level) {
        if (level >= 50) {
            BuglyLog.e(tag, msg);
        } else if (level >= 40) {
            BuglyLog.w(tag, msg);
        } else if (level >= 30) {
            BuglyLog.i(tag, msg);
        } else if (level >= 20) {
            BuglyLog.d(tag, msg);
        } else {
            BuglyLog.v(tag, msg);
        }
    }

    public void release() {
        InterfaceCrash crashPlugin = AgentManger.getInstance().getCrashPlugin();
        // With no crash plugin configured there is nothing to release.
        if (crashPlugin == null) {
            return;
        }
        // Only a plugin named exactly "sentry" causes Sentry.close; other plugins are left
        // untouched.
        if ("sentry".equals(crashPlugin.getPluginName())) {
            Sentry.close();
        }
    }
}
