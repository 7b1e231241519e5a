/*
 * Checks that a third-party login started from the React module returns to JavaScript as one
 * XSDK_HANDLE_USER_CALLBACK event carrying the stored open id. The setup marks compliance as
 * passed and stores the open id in preferences before the plugin and compliance start. The login
 * calls run only once the module has been fetched from the component's React context.
 */
package com.rentatro.kms.component.module;

import static com.belsalix.app.shengji.GameRun.awaitLua;
import static com.facebook.react.modules.core.DeviceEventManagerModule.EVENTS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.belsalix.app.shengji.AppActivity;
import com.belsalix.gameclientlib3.*;
import com.facebook.react.bridge.WritableMap;
import com.rentatro.kms.component.ComponentService;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Huawei plugin keeps the activity it was first set up with, so its login runs alone in this class. */
@RunWith(RobolectricTestRunner.class)
public class XsdkActionCallbackTest {

    /**
     * Polls up to 100 rounds, and gives up after about five seconds. Each round runs pending
     * main-looper work, scans EVENTS under its lock and sleeps 50 ms. A matched event stays in
     * EVENTS, so the test clears the list before it waits a second time.
     */
    private static Map<String, Object> awaitUserCallback() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (EVENTS) {
                for (Map.Entry<String, Object> e : EVENTS) {
                    if (e.getKey().equals("XSDK_HANDLE_USER_CALLBACK")) {
                        return ((WritableMap) e.getValue()).toHashMap();
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no XSDK_HANDLE_USER_CALLBACK in " + EVENTS);
    }

    @Test
    public void thirdPartyLoginAnswersJavaScriptThroughTheUserCallback() throws Exception {
        Cocos2dxLuaJavaBridge.LOG.clear();
        EVENTS.clear();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        activity.getSharedPreferences("KMS_SHARED_PROPERTIES", Context.MODE_PRIVATE).edit().putBoolean("ComplianceSuccessed", true).commit();
        activity.getSharedPreferences("hms_account", Context.MODE_PRIVATE).edit().putString("openId", "oid-7").commit();
        AppHelper.initPlugin();
        KmsHelper.initCompliance();
        awaitLua("nativeComplianceResultCallback(true)");
        ComponentReactModule js = ComponentService.getInstance().getCurrentReactContext().getNativeModule(ComponentReactModule.class);

        // A login for a plugin name that is not loaded is expected to emit nothing: the size check
        // below finds only the one event from the plain login.
        js.doThirdplatformLoginWithName("nobody");
        js.doThirdplatformLogin();
        Map<String, Object> result = awaitUserCallback();
        // Numbers come back from toHashMap as doubles, so the code 2 is compared as 2.0.
        assertEquals(2.0, result.get("Ret"));
        assertEquals("HuaWei", result.get("PluginName"));
        assertEquals("5", result.get("SDKVersion"));
        assertEquals("oid-7", result.get("UserId"));
        // The access token is Base64 text, and its decoded form is a JSON object holding the same
        // open id.
        JSONObject token = new JSONObject(new String(Base64.decode((String) result.get("AccessToken"), Base64.DEFAULT)));
        assertEquals("oid-7", token.getString("openId"));
        assertEquals(1, EVENTS.size());

        EVENTS.clear();
        js.doThirdplatformLoginWithName("HuaWei");
        assertEquals("oid-7", awaitUserCallback().get("UserId"));
    }
}
