/*
 * Connects the remote-config module to the core module interface. Construction starts
 * RemoteConfigService with the activity, and the version and name queries answer from that
 * service's constant and a fixed label.
 */
package com.rentatro.kms.component.remote.config;

import android.app.Activity;
import android.content.Context;

import com.rentatro.kms.core.ModuleBaseInterface;

import java.util.HashMap;

public class RemoteConfigAdapter implements ModuleBaseInterface {
    private Activity mActivity;
    public RemoteConfigAdapter(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
        initModule(mActivity);
    }

    @Override
    public void initModule(Activity activity) {
        RemoteConfigService.getInstance().initRemoteConfigService(activity);
    }

    @Override
    public String getModuleVersion() {
        return RemoteConfigService.VERSION;
    }

    @Override
    public String getModuleName() {
        return "RemoteConfig";
    }

    @Override
    public void sendCoreEvent(String event, HashMap<String, String> data) {

    }
}
