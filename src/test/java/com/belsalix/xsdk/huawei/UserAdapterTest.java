package com.belsalix.xsdk.huawei;

import static com.belsalix.app.shengji.GameRun.awaitLua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import com.belsalix.app.shengji.AppActivity;
import com.belsalix.gameclientlib3.AppHelper;
import com.belsalix.xsdk.AgentManger;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Covers Huawei sign-in (the screen, silent sign-in, failed init), the update offer, player events
 * and the anti-addiction check.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAdapterTest {
    /**
     * A successful login as Lua sees it: code 2 with an empty msg.
     */
    private static final String SUCCESS = "callLuaFunctionWithString(5, {\"name\":\"\",\"code\":2,\"msg\":\"\"})";

    @Test
    public void signInThroughTheScreenAndSilentlyThenPlayerEvents() throws Exception {
        // Cleared so the token below arrives while no push instance exists, as on a fresh start.
        ReflectionHelpers.setStaticField(PushAdapter.class, "mInstance", null);
        new HuaweiPushMessageService().onNewToken("early"); // before the push plugin is built
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, new Intent()).setup();
        ShadowActivity activity = shadowOf(controller.get());
        AppHelper.setPluginCallback(5);
        AppHelper.initPlugin();
        shadowOf(Looper.getMainLooper()).idle();
        UserAdapter user = (UserAdapter) AgentManger.getInstance().getUserPlugin();
        // Polls for up to five seconds (100 rounds of 50 ms) until the push token is set.
        for (int i = 0; i < 100 && PushAdapter.getmInstance().getToken() == null; i++) {
            Thread.sleep(50); // the push plugin's thread has run its SDK init
        }
        // the push token is deleted off the main thread, whose looper is not run here
        SharedPreferences hmsPush = controller.get().getSharedPreferences("hms_push", Context.MODE_PRIVATE);
        // Polls for up to five seconds until the delete has removed the token from the shared
        // preferences.
        PushAdapter.getmInstance().deleteToken();
        for (int i = 0; i < 100 && hmsPush.contains("token"); i++) {
            Thread.sleep(50);
        }
        assertFalse(hmsPush.contains("token"));

        // With SDK init marked as failed, login reports code 6. The flag is set back right after
        // so later logins go through.
        SDKWrapper.getInstance().setmInitResult(false);
        user.login();
        awaitLua("callLuaFunctionWithString(5, {\"name\":\"\",\"code\":6,");
        SDKWrapper.getInstance().setmInitResult(true);

        // no account yet: the sign-in screen; cancelled it fails with 5, signed in it succeeds
        user.login();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult screen = activity.getNextStartedActivityForResult();
        assertEquals("com.huawei.hms.account.SIGN_IN", screen.intent.getAction());
        // The sign-in screen is started with request code 8888.
        assertEquals(8888, screen.requestCode);
        activity.receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        awaitLua("callLuaFunctionWithString(5, {\"name\":\"\",\"code\":5,");
        user.login();
        shadowOf(Looper.getMainLooper()).idle();
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("openId", "p1"));
        awaitLua(SUCCESS);
        // The access token is Base64 of a JSON player, whose playerId and openId both come from
        // the openId extra.
        JSONObject player = new JSONObject(new String(Base64.decode(user.getAccessToken(), Base64.DEFAULT)));
        assertEquals("p1", player.getString("playerId"));
        assertEquals("p1", player.getString("openId"));
        assertEquals("p1", user.getUserId());

        // signed in before: silent sign-in, after the update the store has is offered
        ApkUpgradeInfo update = new ApkUpgradeInfo();
        // A pending update makes the silent login offer it through the update dialog, logged under
        // the HMS tag, without forcing it.
        AppUpdateClient.setUpdate(update);
        Cocos2dxLuaJavaBridge.LOG.clear();
        user.login();
        awaitLua(SUCCESS);
        // Silent sign-in starts no screen.
        assertTrue(activity.getNextStartedActivityForResult() == null);
        assertEquals(List.of("showUpdateDialog " + update + " forceUpdate=false"), hms());

        // player events only once the game has set its user id
        controller.pause().resume();
        assertEquals(List.of(), hms());
        AppHelper.setUserInfo(9); // as the game's scripts give it
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        List<String> events = hms();
        // After setUserInfo and a pause and resume, the order is savePlayerInfo, then GAMEEND,
        // then GAMEBEGIN, each with the game's user id.
        assertTrue(events.get(0), events.get(0).startsWith("savePlayerInfo playerId=9"));
        assertTrue(events.get(1).startsWith("submitPlayerEvent GAMEEND playerId=9"));
        assertTrue(events.get(2).startsWith("submitPlayerEvent GAMEBEGIN playerId=9"));

        // the player info started the anti-addiction timer; its tick (15 minutes on) is run here:
        // the player is not real-name verified by default
        Method check = SDKWrapper.class.getDeclaredMethod("addAntiAddiction");
        check.setAccessible(true);
        check.invoke(SDKWrapper.getInstance());
        // An unverified player gets code 13.
        awaitLua("callLuaFunctionWithString(5, {\"name\":\"\",\"code\":13,");
        // an adult stops the checks; a later game login sets its user again
        PlayerExtraInfo.setVerified(true, true);
        check.invoke(SDKWrapper.getInstance());
        AppHelper.setUserInfo(10);
        shadowOf(Looper.getMainLooper()).idle();
        // Reset so later tests see an unverified player again.
        PlayerExtraInfo.setVerified(false, false);
        assertTrue(hms().get(0).startsWith("savePlayerInfo playerId=10"));
    }

    /**
     * Returns the HMS-tagged log lines since the last call. It clears the whole log, so each call
     * sees only new lines.
     */
    private static List<String> hms() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HMS")) {
            lines.add(item.msg);
        }
        ShadowLog.clear();
        return lines;
    }
}
