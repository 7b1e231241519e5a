/*
 * Hosts a React Native root view for the compliance screen on top of an activity's content.
 * initCompliance builds the instance manager from the packaged bundle asset, or from a downloaded
 * bundle file if one exists. It also registers a listener with CoreWrapper that relays resume,
 * pause, destroy, activity results and new intents to React. showView attaches the root view
 * centered through addContentView, and tryCloseView detaches it; isShow records whether it is
 * attached. getCurrentReactContext returns null until initCompliance has built a manager.
 */
package com.rentatro.kms.compliance.view;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.CompliancePackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.rentatro.kms.core.ActivityListener;
import com.rentatro.kms.core.CoreWrapper;

import java.io.File;

public class MainView {

    /**
     * Set to true only after addContentView succeeds, and cleared only when the view is actually
     * removed from a parent.
     */
    private boolean isShow = false;
    Activity mActivity;
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;

    /**
     * The same listener instance is added and removed, so CoreWrapper must match it by identity
     * for removeListener to work. Each callback does nothing until a manager exists.
     */
    private ActivityListener listener = new ActivityListener() {
        @Override
        public void onResume() {
            if (mReactInstanceManager != null) {
                mReactInstanceManager.onHostResume(mActivity);
            }
        }
        @Override
        public void onPause() {
            if (mReactInstanceManager != null) {
                mReactInstanceManager.onHostPause(mActivity);
            }
        }
        @Override
        public void onStop() { }
        @Override
        public void onRestart() { }
        @Override
        public void onDestroy() {
            if (mReactInstanceManager != null) {
                mReactInstanceManager.onHostDestroy(mActivity);
            }
        }
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (null != mReactInstanceManager) {
                mReactInstanceManager.onActivityResult(mActivity, requestCode, resultCode, data);
            }
        }
        @Override
        public void onNewIntent(Intent intent) {
            if (null != mReactInstanceManager) {
                mReactInstanceManager.onNewIntent(intent);
            }
        }
    };

    public MainView(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Each call builds a fresh root view and instance manager; earlier ones are unmounted and
     * destroyed first, and the listener is registered once.
     */
    public boolean initCompliance(Activity activity) {
        // Rebinding here makes the new root view, the builder and the lifecycle callbacks all use
        // the activity passed in.
        if (activity != mActivity) {
            this.mActivity = activity;
        }
        // mReactRootView is assigned in the same call as the manager, so it is non-null here and
        // the old app can be unmounted before its manager is destroyed.
        if (mReactInstanceManager != null) {
            mReactRootView.unmountReactApplication();
            mReactInstanceManager.destroy();
            CoreWrapper.removeListener(listener);
        }
        mReactRootView = new ReactRootView(mActivity);
        ReactInstanceManagerBuilder react = ReactInstanceManager.builder()
                .setApplication(mActivity.getApplication())
                .setCurrentActivity(mActivity)
                .setBundleAssetName("kms/compliance.android.bundle")
                .setJSMainModulePath("compliance_index")
                .addPackages(new CompliancePackageList(mActivity).getPackages())
                .setInitialLifecycleState(LifecycleState.RESUMED);
        // 判断是否需要添加动态资源
        String pluginPath = CoreWrapper.getModulesDynamicBundlePath() + "/kms/compliance.android.bundle";
        // If the downloaded bundle file exists, setJSBundleFile takes precedence over the asset
        // name; otherwise the packaged asset is loaded.
        File filePlugin = new File(pluginPath);
        if (filePlugin.exists()) {
            react.setJSBundleFile(pluginPath);
        }

        mReactInstanceManager = react.build();
        CoreWrapper.addListener(listener);
        // The component name must match the one the JS bundle registers, or nothing renders.
        mReactRootView.startReactApplication(mReactInstanceManager, "kms.compliance", null);
        return true;
    }

    public ReactContext getCurrentReactContext() {
        if (null != mReactInstanceManager) {
            return mReactInstanceManager.getCurrentReactContext();
        }
        return null;
    }

    public void removeListener() {
        CoreWrapper.removeListener(listener);
    }

    /**
     * Switching activity closes the view in the old one and rebuilds the React instance for the
     * new one before showing.
     */
    public void showView(Activity activity) {
        if (activity != mActivity) {
            tryCloseView();
            this.mActivity = activity;
            initCompliance(activity);
        }
        // Prevents adding the same root view to the content twice.
        if (isShow) {
            return;
        }
        try {
            if (null != mReactRootView) {
                // A root view that already has a parent is left where it is, because
                // addContentView would throw IllegalStateException for a view that has a parent.
                ViewGroup parentView = (ViewGroup) mReactRootView.getParent();
                if (null != parentView) {
                    return;
                }
            }
        } catch (RuntimeException ex) {
            // Any runtime failure while checking the parent aborts showing and leaves isShow
            // false.
            return;
        }
        // WRAP_CONTENT with CENTER gravity sizes the view to its React content and centers it in
        // the activity's content frame.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mActivity.addContentView(mReactRootView, layoutParams);
        isShow = true;
    }

    public void tryCloseView() {
        // If the view is not shown, there is nothing to remove.
        if (!isShow) { return; }
        try {
            if (null != mReactRootView) {
                ViewGroup viewGroup = (ViewGroup) mReactRootView.getParent();
                if (null != viewGroup) {
                    viewGroup.removeView(mReactRootView);
                    // isShow is cleared only when a parent was found; if there is no parent, the
                    // flag stays unchanged.
                    isShow = false;
                }
            }
        } catch (RuntimeException ex) {
        }
    }
}
