/*
 * Starts the activity from a view intent carrying a custom-scheme link and checks three results:
 * the link is kept as the scheme info, a shortcuts message reaches the game's native callback, and
 * two dynamic shortcuts are published.
 */
package com.belsalix.app.shengji;

import static com.belsalix.app.shengji.GameRun.awaitLua;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;

import com.belsalix.gameclientlib3.AppHelper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startsFromSchemeLinkAndPublishesShortcuts() throws Exception {
        // The engine log is static and keeps lines from earlier tests, so it is emptied before any
        // awaitLua.
        Cocos2dxLuaJavaBridge.LOG.clear();
        AppHelper.setNativeCallback(7);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("shengji://room?id=42"));
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, link).setup().get();

        assertEquals("shengji://room?id=42", AppHelper.getSchemeInfo());
        // Only the start of the message is matched, so the rest of the shortcuts payload may vary.
        awaitLua("callLuaFunctionWithString(7, {\"opcode\":\"shortcuts\",\"data\":{\"code\":10001");
        assertEquals(2, activity.getSystemService(ShortcutManager.class).getDynamicShortcuts().size());
    }
}
