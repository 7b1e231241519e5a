package com.belsalix.app.shengji;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsalix.gameclientlib3.AppHelper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start, run by `mvn -q test -Dtest=LaunchApp` (not part of the test suite): Android
 * starts AppActivity from the launcher; prints what the activity shows and what reached the game.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Set before the activity starts so answers sent during startup have somewhere to go.
        AppHelper.setNativeCallback(1); // the game scripts' first call: where answers go
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launcher).setup().get();
        // Thirty rounds of 100 ms give background work about three seconds to post to the main
        // looper before printing.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + activity.getTitle() + ": what the activity shows");
        print(activity.getWindow().getDecorView(), "");
        System.out.println("== what the engine received");
        for (String line : Cocos2dxLuaJavaBridge.LOG) {
            System.out.println(line);
        }
    }

    /**
     * Depth-first dump: each child is indented two spaces more than its parent.
     */
    private static void print(View view, String indent) {
        // Only TextViews add their text, in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
