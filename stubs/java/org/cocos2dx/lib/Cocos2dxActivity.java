// Stand-in for the Cocos2d-x engine activity (org.cocos2dx.lib, game engine, not rebuilt): keeps the
// static context, shows the GL surface view and runs GL-thread work on the main looper.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class Cocos2dxActivity extends Activity {
    private static Context sContext = null;
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        onLoadNativeLibraries();
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(mGLSurfaceView);
    }

    // The engine's native library is not rebuilt: nothing to load.
    protected void onLoadNativeLibraries() {
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void runOnGLThread(Runnable runnable) {
        // Main thread here; Cocos2d-x queues it on the GL thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
