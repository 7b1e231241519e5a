// Stand-in for React Native's ReactNativeHost (JS engine and renderer, not rebuilt): holds the
// application it was made for.
package com.facebook.react;

import android.app.Application;

public abstract class ReactNativeHost {
    private final Application mApplication;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public Application getApplication() {
        return mApplication;
    }
}
