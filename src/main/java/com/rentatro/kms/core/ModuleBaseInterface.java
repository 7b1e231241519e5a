package com.rentatro.kms.core;

import android.app.Activity;

import java.util.HashMap;

/**
 * A KMS module adapter, created by CoreWrapper with its (Context) constructor.
 */
public interface ModuleBaseInterface {
    /**
     * Receives an Activity, while construction only had the Context passed in.
     */
    void initModule(Activity activity);

    String getModuleVersion();

    String getModuleName();

    void sendCoreEvent(String eventName, HashMap<String, String> params);
}
