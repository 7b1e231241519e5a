/*
 * React package that contributes exactly one native module, ComplianceReactJavaModule, and no view
 * managers.
 */
package com.rentatro.kms.compliance.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers ComplianceReactJavaModule with the compliance view's React instance.
 */
public class ComplianceReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // Each call creates a new module bound to the React context it is given.
        modules.add(new ComplianceReactJavaModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty list, so this package adds no native UI components.
        return new ArrayList<>();
    }
}
