/*
 * Registers the component module with the core as a ModuleBaseInterface, initializing
 * ComponentService and reporting its module name and version.
 */
package com.rentatro.kms.component;

import android.app.Activity;
import android.content.Context;

import com.rentatro.kms.core.ModuleBaseInterface;

import java.util.HashMap;

public class ComponentAdapter implements ModuleBaseInterface {

    private Activity mActivity;

    public ComponentAdapter(Context context) {
        // The context must be an Activity; otherwise this cast throws ClassCastException.
        // Initialization runs once, from the constructor.
        this.mActivity = (Activity) context;
        initModule(mActivity);
    }

    @Override
    public void initModule(Activity activity) {
        ComponentService.getInstance().initComponentService(activity);
    }

    @Override
    public String getModuleName() {
        return ComponentService.MODULE_NAME;
    }

    @Override
    public String getModuleVersion() {
        return ComponentService.VERSION_2;
    }

    @Override
    public void sendCoreEvent(String eventName, HashMap<String, String> params) {

    }
}
