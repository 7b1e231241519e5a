// Robolectric shadow standing in for the Cocos2d-x engine's side (native library, not rebuilt) of the
// `native` methods of AppBaseActivity: each call is appended to Cocos2dxLuaJavaBridge.LOG.
// Extends ShadowActivity because the nearest shadow of an activity must still be an activity shadow.
package org.cocos2dx.lib;

import com.belsalix.gameclientlib3.AppBaseActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(AppBaseActivity.class)
public class ShadowAppBaseActivity extends ShadowActivity {

    @Implementation
    protected static void nativeActivityCallback(String str) {
        Cocos2dxLuaJavaBridge.record("nativeActivityCallback", str);
    }

    @Implementation
    protected static void nativeNewScheme() {
        Cocos2dxLuaJavaBridge.record("nativeNewScheme");
    }

    @Implementation
    protected static void nativeInitPlugins() {
        Cocos2dxLuaJavaBridge.record("nativeInitPlugins");
    }

    @Implementation
    protected static String nativeAppCrashed(String versionAndChannelInfo, String type, String errorStr) {
        Cocos2dxLuaJavaBridge.record("nativeAppCrashed", versionAndChannelInfo, type, errorStr);
        return "";
    }

    @Implementation
    protected static void nativeUploadFace(String path) {
        Cocos2dxLuaJavaBridge.record("nativeUploadFace", path);
    }
}
