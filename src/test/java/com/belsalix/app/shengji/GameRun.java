package com.belsalix.app.shengji;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/** What the tests share: waiting for what reaches the game and the JavaScript side. */
public final class GameRun {
    private GameRun() {
    }

    /** Waits for a line of the engine log that holds the given text, idling the main looper. */
    public static String awaitLua(String part) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds, before failing.
        for (int i = 0; i < 100; i++) {
            // Idling first runs posted main-thread work, which may be what writes the line.
            shadowOf(Looper.getMainLooper()).idle();
            // Iterating under the list's lock, as appends may come from another thread.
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

    /** Waits for the first event of that name emitted to JavaScript and gives its data as a map. */
    public static Map<String, Object> awaitEvent(String name) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (DeviceEventManagerModule.EVENTS) {
                for (Map.Entry<String, Object> e : DeviceEventManagerModule.EVENTS) {
                    // The first match wins, so waiting twice for one name gives the same event
                    // again.
                    if (e.getKey().equals(name)) {
                        return ((WritableMap) e.getValue()).toHashMap();
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no event " + name + " in " + DeviceEventManagerModule.EVENTS);
    }
}
