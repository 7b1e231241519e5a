/*
 * Exposes the compliance screen's native API to JavaScript. Every method forwards to the
 * ComplianceService singleton or to the activity it holds. Methods marked blocking-synchronous run
 * on the JS thread and return their value directly to the caller rather than through a promise or
 * callback. The JS side must call onViewInitSuccess before ComplianceReactEventModule emits events
 * instead of queueing them.
 */
package com.rentatro.kms.compliance.module;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.rentatro.kms.compliance.ComplianceService;

import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.Nonnull;

public class ComplianceReactJavaModule extends ReactContextBaseJavaModule {

    private Context context;

    public ComplianceReactJavaModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript looks up this module under this exact name, so renaming it breaks every JS
        // call site.
        return "ComplianceReactNativeModule";
    }

    @ReactMethod
    public void onViewInitSuccess(boolean success) {
        ComplianceService.getInstance().initSuccessed(success);
    }

    /**
     * This runs synchronously, so the JS caller gets the parameter map in the same tick it asks
     * for it.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getModuleParams() {
        return ComplianceService.getInstance().getParams();
    }

    @ReactMethod
    public void tryCloseView() {
        ComplianceService.getInstance().tryCloseView();
    }

    @ReactMethod
    public void tryExitApp() {
        ComplianceService.getInstance().tryExitApp();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean getSharedProperties(String key) {
        // The default is false when no activity is available or the key was never stored.
        boolean value = false;
        Activity activity = ComplianceService.getInstance().getActivity();
        if (null != activity) {
            // Reads from the same private preferences file that setSharedProperties writes, so a
            // value written there can be read back here.
            value = activity.getSharedPreferences("KMS_SHARED_PROPERTIES", Activity.MODE_PRIVATE).getBoolean(key, false);
        }
        return value;
    }

    @ReactMethod
    public void setSharedProperties(String key, boolean value) {
        Activity activity = ComplianceService.getInstance().getActivity();
        if (null != activity) {
            SharedPreferences.Editor editor = activity.getSharedPreferences("KMS_SHARED_PROPERTIES", Activity.MODE_PRIVATE).edit();
            editor.putBoolean(key, value);
            // commit writes to disk synchronously before returning; with no activity the write is
            // silently skipped.
            editor.commit();
        }
    }

    @ReactMethod
    public void preLaunchSuccessed() {
        ComplianceService.getInstance().onSuccessed(true);
    }

    @ReactMethod
    public void tryRequestPermissions(ReadableArray permissions) {
        ArrayList<String> permis = new ArrayList<>();
        // Copies each array element as a string into a Java list, because requestPermissions needs
        // a String array.
        for (int i = 0; i < permissions.size(); i++) {
            permis.add(permissions.getString(i));
        }

        // An empty array makes no request. A request is made with code 0, and its result arrives
        // in the activity's onRequestPermissionsResult.
        if (!permis.isEmpty()) {
            String[] tempPermis = new String[permis.size()];
            ComplianceService.getInstance().getActivity().requestPermissions(permis.toArray(tempPermis), 0);
        }
    }

    @ReactMethod
    public void showAlertDialog(ReadableMap map, Callback onDialogAction) {
        // The JS object becomes a plain HashMap, so ComplianceService needs no React types to
        // build the dialog; the callback is passed along to report which action was taken.
        HashMap<String, Object> dialog = map.toHashMap();
        ComplianceService.getInstance().showAlertDialog(dialog, onDialogAction);
    }

    @ReactMethod
    public void onViewButtonClicked(String sceneName, String extendedKey) {
        ComplianceService.getInstance().onViewButtonClicked(sceneName, extendedKey);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getKmsConfig() {
        return ComplianceService.getInstance().getKmsConfig();
    }
}
