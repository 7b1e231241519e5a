/*
 * Follows deep links and launcher shortcuts into the Lua side. The test registers native callback
 * 6, starts the activity and waits for the shortcut report sent to Lua. It then sends a view link
 * through a new intent, adds shortcut JSON without and with an icon, and restarts the activity
 * through the added shortcut's own intent. awaitLua waits for a matching call in the Lua bridge
 * log, which is cleared first so that calls from earlier runs cannot match.
 */
package com.belsalix.gameclientlib3;

import static com.belsalix.app.shengji.GameRun.awaitLua;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;

import com.belsalix.app.shengji.AppActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Its own JVM: the shortcut list is process-wide and filled again on every start of the activity. */
@RunWith(RobolectricTestRunner.class)
public class SchemeAndShortcutsTest {

    @Test
    public void newLinkAndShortcutSchemeReachTheGame() throws Exception {
        Cocos2dxLuaJavaBridge.LOG.clear();
        // Callback id 6 becomes the first argument of the callLuaFunctionWithString call awaited
        // below.
        AppHelper.setNativeCallback(6);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        ShortcutManager shortcuts = controller.get().getSystemService(ShortcutManager.class);
        awaitLua("callLuaFunctionWithString(6, {\"opcode\":\"shortcuts\",\"data\":{\"code\":10001");
        // A launch without link data leaves the scheme info empty.
        assertEquals("", AppHelper.getSchemeInfo());

        // newIntent hands the link to the running activity; getSchemeInfo returns it unchanged,
        // and Lua is notified through nativeNewScheme.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("shengji://room?id=7")));
        assertEquals("shengji://room?id=7", AppHelper.getSchemeInfo());
        awaitLua("nativeNewScheme()");

        // a JSON without "icon" adds nothing; a whole one is added on the next update
        AppHelper.addShortcutInfo("{\"type\":1,\"title\":\"rank\",\"shortLabel\":\"Rank\","
                + "\"longLabel\":\"Rank list\",\"rank\":3,\"scheme\":\"shengji://rank\"}");
        AppHelper.updateShortcutList();
        // Still two shortcuts: the entry without an icon was not added.
        assertEquals(2, shortcuts.getDynamicShortcuts().size());
        AppHelper.addShortcutInfo("{\"type\":1,\"title\":\"rank\",\"shortLabel\":\"Rank\",\"longLabel\":"
                + "\"Rank list\",\"rank\":3,\"scheme\":\"shengji://rank\",\"icon\":\"shortcut/daily.png\"}");
        // Lua receives a report with code 10007 after the complete entry is added.
        awaitLua("\"code\":10007");
        AppHelper.updateShortcutList();
        // The complete entry appears after the next update, raising the count from 2 to 3.
        assertEquals(3, shortcuts.getDynamicShortcuts().size());

        // the launcher starts the game again through a shortcut's intent
        for (ShortcutInfo shortcut : shortcuts.getDynamicShortcuts()) {
            // The shortcut's id is the "title" value from its JSON.
            if (shortcut.getId().equals("rank")) {
                controller.newIntent(shortcut.getIntent());
            }
        }
        // The shortcut's scheme is kept apart from getSchemeInfo, and Lua is told about it with
        // code 10006.
        assertEquals("shengji://rank", AppHelper.getShortcutScheme());
        awaitLua("\"code\":10006");
        AppHelper.clearShortcutScheme();
        // Clearing empties the stored shortcut scheme.
        assertEquals("", AppHelper.getShortcutScheme());
    }
}
