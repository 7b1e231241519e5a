// Stand-in for Microsoft CodePush for React Native (update service, not rebuilt): a plain package
// with no modules; the JS bundle is always the one shipped in assets.
package com.microsoft.codepush.react;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public class CodePush implements ReactPackage {

    /**
     * Ignores every argument; no deployment is checked.
     */
    public CodePush(String deploymentKey, Context context, boolean isDebugMode, String serverUrl, String appVersion) {
    }

    public static String getJSBundleFile(String assetsBundleFileName) {
        return "assets://" + assetsBundleFileName;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}
