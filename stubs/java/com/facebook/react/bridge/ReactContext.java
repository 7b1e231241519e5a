// Stand-in for React Native's ReactContext (JS engine, not rebuilt): wraps the application context,
// holds the instance's native modules and hands out the JavaScript event emitter.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private final List<NativeModule> mNativeModules = new ArrayList<>();

    public ReactContext(Context base) {
        super(base);
    }

    public void addNativeModules(List<NativeModule> modules) {
        mNativeModules.addAll(modules);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : mNativeModules) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    // Only the device event emitter is a JavaScript module here.
    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(DeviceEventManagerModule.EMITTER);
    }
}
