/*
 * Checks plugin registration and PluginWrapper's callback and lifecycle fan-out. After initPlugin
 * and an idle of the main looper, AgentManger must hold each shipped adapter under its lookup.
 * setCallback then replaces any earlier set callback while addCallback adds another, and both hear
 * a user result, in that order. Last, a registered PluginListener must receive the activity's
 * pause, resume and new-intent events in the order they are driven.
 */
package com.belsalix.xsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belsalix.app.shengji.AppActivity;
import com.belsalix.gameclientlib3.AppHelper;
import com.belsalix.xsdk.ads.AdsAdapter;
import com.belsalix.xsdk.huawei.IAPAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PluginWrapperTest {

    @Test
    public void shippedPluginsAreRegisteredAndHearResultsAndLifecycle() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppHelper.initPlugin();
        shadowOf(Looper.getMainLooper()).idle();

        AgentManger agents = AgentManger.getInstance();
        assertTrue(agents.getAnalyticsPlugin("thinkingdata") instanceof com.belsalix.xsdk.thinkingdata.AnalyticsAdapter);
        // User plugins are kept in a map keyed by name.
        assertTrue(agents.getUserPlugins().get("HuaWei") instanceof com.belsalix.xsdk.huawei.UserAdapter);
        assertTrue(agents.getIAPPlugin("HuaWei") instanceof IAPAdapter);
        assertTrue(agents.getPushPlugin() instanceof com.belsalix.xsdk.jpush.PushAdapter);
        assertTrue(agents.getCrashPlugin() instanceof com.belsalix.xsdk.sentry.CrashAdapter);
        assertTrue(agents.getAdsPlugin() instanceof AdsAdapter);

        List<String> heard = new ArrayList<>();
        // Replaced by the next setCallback, so "first" never appears in the list.
        PluginWrapper.setCallback((plugin, code, msg) -> heard.add("first " + code));
        PluginWrapper.setCallback((plugin, code, msg) -> heard.add("set " + code + " " + msg));
        PluginWrapper.addCallback((plugin, code, msg) -> heard.add("added " + code + " " + msg));
        // A user result passes through UserWrapper to the set callback first and then to the added
        // one.
        UserWrapper.onActionResult(agents.getUserPlugin(), 2, "token");
        assertEquals(List.of("set 2 token", "added 2 token"), heard);

        List<String> calls = new ArrayList<>();
        PluginWrapper.addListener(new PluginListener() {
            public void onResume() { calls.add("resume"); }
            public void onPause() { calls.add("pause"); }
            public void onStop() { calls.add("stop"); }
            public void onRestart() { calls.add("restart"); }
            public void onDestroy() { calls.add("destroy"); }
            public void onNewIntent(Intent intent) { calls.add("newIntent"); }
            public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode); }
        });
        // Only the events driven here are expected; a listener added after setup does not see
        // earlier lifecycle calls.
        controller.pause().resume().newIntent(new Intent());
        assertEquals(List.of("pause", "resume", "newIntent"), calls);
    }
}
