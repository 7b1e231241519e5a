package com.belsalix.app.shengji;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/** What the tests share: waiting for what reaches the game through the engine stand-in's log. */
public final class GameRun {
    private GameRun() {
    }

    /** Waits for a line of the engine log that holds the given text, idling the main looper. */
    public static String awaitLua(String part) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (Cocos2dxLuaJavaBridge.LOG) {
                for (String line : Cocos2dxLuaJavaBridge.LOG) {
                    if (line.contains(part)) {
                        return line;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no engine call " + part + " in " + Cocos2dxLuaJavaBridge.LOG);
    }
}
