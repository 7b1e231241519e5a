/*
 * Checks push handling end to end: notification-opened broadcasts sent before the plugins exist,
 * or while the game is paused, reach Lua function 5 with code 4 once the adapter exists or the
 * activity resumes. Received messages go to native callback 7 and are handed out once by
 * getPushMsg. Local pushes are added and deleted by alarm id, and the HMS push adapter's token is
 * followed through its start-up fetch and through onNewToken.
 */
package com.belsalix.xsdk.jpush;

import static com.belsalix.app.shengji.GameRun.awaitLua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.belsalix.app.shengji.AppActivity;
import com.belsalix.gameclientlib3.AppHelper;
import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.InterfacePush;
import com.belsalix.xsdk.huawei.HuaweiPushMessageService;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushAdapterTest {

    @Test
    public void messagesNotificationsLocalPushesAndTokens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a notification opened before the plugins exist is reported once the adapter is made
        opened(app, "{\"n\":1}");
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, new Intent()).setup();
        // Both callbacks are registered before initPlugin, so the notification replayed during
        // init has a function to go to.
        AppHelper.setNativeCallback(7);
        AppHelper.setPluginCallback(5);
        AppHelper.initPlugin();
        // The extra's JSON arrives as an escaped string inside msg, not as a nested object.
        awaitLua("callLuaFunctionWithString(5, {\"name\":\"\",\"code\":4,\"msg\":\"{\\\"n\\\":1}\"})");
        // one opened while the game is away is reported when it comes back
        opened(app, "{\"n\":2}");
        // The pause and resume are what deliver the second notification.
        controller.pause().resume();
        awaitLua("callLuaFunctionWithString(5, {\"name\":\"\",\"code\":4,\"msg\":\"{\\\"n\\\":2}\"})");

        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "hello"));
        awaitLua("callLuaFunctionWithString(7, {\"opcode\":\"push\",\"data\":{\"msg\":\"hello\"}})");
        assertEquals("hello", AppHelper.getPushMsg());
        // The first read consumes the message; the second returns an empty string.
        assertEquals("", AppHelper.getPushMsg());

        InterfacePush push = AgentManger.getInstance().getPushPlugin();
        // The plugin's token is the registration id, and it must not be empty.
        assertEquals(JPushInterface.getRegistrationID(app), push.getToken());
        assertFalse(push.getToken().isEmpty());
        push.setLocalPush(alarm("1"));
        push.setLocalPush(alarm("2"));
        // Deleting id 1 leaves only id 2; an empty alarmId below removes all that remain.
        push.deleteLocalPush(table("alarmId", "1"));
        assertEquals(1, JPushInterface.getLocalNotifications().size());
        assertTrue(JPushInterface.getLocalNotifications().get(0).toString().contains("id=2"));
        push.deleteLocalPush(table("alarmId", ""));
        assertTrue(JPushInterface.getLocalNotifications().isEmpty());

        // Huawei push: the token fetched at start, then one the push service hands over
        com.belsalix.xsdk.huawei.PushAdapter huawei = com.belsalix.xsdk.huawei.PushAdapter.getmInstance();
        String fetched = null;
        // The sleep sits in the update clause, so the first check runs at once; up to 100 tries at
        // 50 ms gives about five seconds for the token to arrive.
        for (int i = 0; i < 100 && fetched == null; i++, Thread.sleep(50)) {
            fetched = huawei.getToken();
        }
        // The fetched token is the one kept under "token" in the hms_push preferences.
        assertEquals(app.getSharedPreferences("hms_push", Context.MODE_PRIVATE).getString("token", null), fetched);
        HuaweiPushMessageService service = Robolectric.setupService(HuaweiPushMessageService.class);
        // An empty token is ignored and the fetched one kept; a non-empty one, t2, replaces it.
        service.onNewToken("");
        assertEquals(fetched, huawei.getToken());
        service.onNewToken("t2");
        assertEquals("t2", huawei.getToken());
    }

    private static void opened(Application app, String extra) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extra));
        // Running the main looper makes the receiver handle the broadcast before the helper
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A one-shot alarm: all six time fields are "1", with a title and text set.
     */
    private static Hashtable<String, String> alarm(String id) {
        Hashtable<String, String> t = table("alarmId", id);
        for (String key : new String[]{"time_year", "time_month", "time_date", "time_hour", "time_minute", "time_second"}) {
            t.put(key, "1");
        }
        t.put("title", "t");
        t.put("text", "x");
        return t;
    }

    private static Hashtable<String, String> table(String key, String value) {
        Hashtable<String, String> t = new Hashtable<>();
        t.put(key, value);
        return t;
    }
}
