// Stand-in for React Native's ReactInstanceManager (JS engine and renderer, not rebuilt): makes the
// ReactApplicationContext and the modules of every package; the context is current once a root
// view has started the application, until destroy. Host lifecycle calls set the context's
// lifecycle state.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public class ReactInstanceManager {
    private final ReactApplicationContext mReactContext;
    private boolean mStarted = false;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mReactContext = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            mReactContext.addNativeModules(reactPackage.createNativeModules(mReactContext));
        }
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    void start() {
        mStarted = true;
    }

    public ReactApplicationContext getCurrentReactContext() {
        return mStarted ? mReactContext : null;
    }

    public void destroy() {
        mStarted = false;
        mReactContext.onHostDestroy();
    }

    public void onHostResume(Activity activity) {
        mReactContext.onHostResume(activity);
    }

    public void onHostPause(Activity activity) {
        mReactContext.onHostPause();
    }

    public void onHostDestroy(Activity activity) {
        mReactContext.onHostDestroy();
    }

    /**
     * Does nothing in this stub; React Native passes the result on to the current context's
     * activity event listeners.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }
}
