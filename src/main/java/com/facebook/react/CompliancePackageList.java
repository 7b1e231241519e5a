/*
 * Builds the list for the compliance view once per instance: the main React package followed by
 * ComplianceReactPackage, in that order.
 */
package com.facebook.react;

import android.app.Activity;

import com.facebook.react.shell.MainReactPackage;
import com.rentatro.kms.compliance.module.ComplianceReactPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds the React packages handed to the compliance view's host.
 */
public class CompliancePackageList {

    private ArrayList<ReactPackage> packages = new ArrayList<>();

    public CompliancePackageList(Activity activity) {
        packages.addAll(Arrays.asList(
                new MainReactPackage(),
                new ComplianceReactPackage()
        ));
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes are seen by later callers.
     */
    public ArrayList<ReactPackage> getPackages() {
        return packages;
    }
}
