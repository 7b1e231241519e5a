// Stand-in for the Cocos2d-x GL surface view (org.cocos2dx.lib, game engine, not rebuilt): a view
// with no renderer; it keeps the last instance created.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        mCocos2dxGLSurfaceView = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return mCocos2dxGLSurfaceView;
    }

    // No touch dispatch to an engine: nothing to switch.
    public void setMultipleTouchEnabled(boolean enabled) {
    }

    // No renderer and no GL thread: resuming has nothing to restart.
    @Override
    public void onResume() {
    }
}
