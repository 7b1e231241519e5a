/*
 * Module entry point that passes its context, cast to Activity, to ComplianceService as soon as it
 * is constructed. It reports a fixed name and version and ignores core events.
 */
package com.rentatro.kms.compliance;

import android.app.Activity;
import android.content.Context;

import com.rentatro.kms.core.ModuleBaseInterface;

import java.util.HashMap;

public class ComplianceAdapter implements ModuleBaseInterface {
    private Activity mActivity;

    public ComplianceAdapter(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;

        this.initModule(mActivity);
    }

    @Override
    public void initModule(Activity activity) {
        ComplianceService.getInstance().initComplianceService(activity);
    }

    @Override
    public String getModuleVersion() {
        return "0.0.1";
    }

    @Override
    public String getModuleName() {
        return "Compliance";
    }

    @Override
    public void sendCoreEvent(String eventName, HashMap<String, String> params) {

    }
}
