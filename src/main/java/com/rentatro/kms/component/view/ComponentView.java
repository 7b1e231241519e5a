/*
 * Hosts a React Native root view that runs the kms.component module from a bundle file chosen
 * through CodePush, and shows it as a centered overlay on an activity's content. initComponentView
 * must run before showComponentView, because showing adds mReactRootView directly. It also
 * registers a CoreWrapper listener that forwards the activity's resume, pause, destroy, result and
 * new-intent events to the instance manager. showComponentView and tryCloseView add and remove the
 * current root view and track that state in isShow.
 */
package com.rentatro.kms.component.view;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ComponentPackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.rentatro.kms.core.ActivityListener;
import com.rentatro.kms.core.CoreWrapper;
import com.microsoft.codepush.react.CodePush;

public class ComponentView {

    Activity mActivity = null;
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    private ActivityListener mListener;

    /**
     * This is true after showComponentView adds the root view, and it is cleared only when
     * tryCloseView finds the view's parent and removes the view from it.
     */
    private boolean isShow = false;

    /**
     * 构造函数
     * @param activity 应用主页面
     */
    public ComponentView (Activity activity) {
        mActivity = activity;
    }

    /**
     * 初始化组件对象
     * @param activity 传入接口Activity对象
     * @return 始终返回true
     */
    public boolean initComponentView(Activity activity) {
        // Every call builds a new root view, instance manager and lifecycle listener; the earlier
        // ones are unmounted, destroyed and removed first.
        if (activity != mActivity) {
            mActivity= activity;
        }
        if (mReactInstanceManager != null) {
            // The old view is unmounted before its manager is destroyed. The old listener is then
            // removed, because both listeners read the same field and would otherwise forward
            // every event twice to the new manager.
            mReactRootView.unmountReactApplication();
            mReactInstanceManager.destroy();
            CoreWrapper.removeListener(mListener);
        }
        mReactRootView = new ReactRootView(mActivity);
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(mActivity.getApplication())
                .setCurrentActivity(mActivity)
                .setBundleAssetName("kms/component.android.bundle")
                .setJSMainModulePath("component_index")
                .addPackages(ComponentPackageList.getInstance(mActivity).getPackages())
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .setJSBundleFile(CodePush.getJSBundleFile("kms/component.android.bundle"))
                .build();

        CoreWrapper.addListener(mListener = new ActivityListener() {
            @Override public void onResume() {
                if (mReactInstanceManager != null) {
                    mReactInstanceManager.onHostResume(mActivity);
                }
            }
            @Override public void onPause() {
                if (mReactInstanceManager != null) {
                    mReactInstanceManager.onHostPause(mActivity);
                }
            }
            @Override public void onDestroy() {
                if (mReactInstanceManager != null) {
                    mReactInstanceManager.onHostDestroy(mActivity);
                }

            }
            @Override public void onRestart() {

            }

            @Override public void onStop() {

            }

            @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (mReactInstanceManager != null) {
                    mReactInstanceManager.onActivityResult(mActivity, requestCode, resultCode, data);
                }
            }

            @Override
            public void onNewIntent(Intent intent) {
                if (mReactInstanceManager != null) {
                    mReactInstanceManager.onNewIntent(intent);
                }
            }
        } );
        // Starts the JS app registered as kms.component with no initial properties; the manager
        // must already be built.
        mReactRootView.startReactApplication(mReactInstanceManager, "kms.component", null);
        return true;
    }

    /**
     * 获取JS-Bridge上下文环境
     * @return JS-Bridge上下文环境
     */
    public ReactContext getCurrentReactContext() {
        if (mReactInstanceManager != null) {
            // The manager's context can still be null until the manager has created its React
            // context.
            return mReactInstanceManager.getCurrentReactContext();
        } else {
            return null;
        }
    }

    /**
     * 显示引用对象
     */
    public void showComponentView(Activity activity) {
        // A different activity gets a fresh root view, because the old view belongs to the old
        // activity's window; the old view is closed there first.
        if (activity != mActivity) {
            tryCloseView();
            mActivity= activity;
            initComponentView(activity);
        }
        if (isShow) {
            return;
        }
        try {
            // If the root view already has a parent, it is left alone and isShow stays false; a
            // RuntimeException during this check also aborts the show.
            if (mReactRootView != null) {
                ViewGroup view_group = (ViewGroup) mReactRootView.getParent();
                if (view_group != null) {
                    return;
                }
            }
        } catch (RuntimeException e) {
            return;
        }
        // addContentView stacks the view over the existing content instead of replacing it, and
        // WRAP_CONTENT with CENTER gravity keeps it at its own size in the middle.
        FrameLayout.LayoutParams layout_param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layout_param.gravity = Gravity.CENTER;
        mActivity.addContentView(mReactRootView, layout_param);
        isShow = true;
    }

    /**
     * 关闭引用对象
     */
    public void tryCloseView() {
        if (!isShow) {
            return;
        }
        // If the view has no parent, isShow stays true, so a later showComponentView on the same
        // activity returns at once.
        try {
            if (mReactRootView != null) {
                ViewGroup view_group = (ViewGroup) mReactRootView.getParent();
                if (view_group != null) {
                    view_group.removeView(mReactRootView);
                    isShow = false;
                }
            }
        } catch (RuntimeException e) {
            return;
        }
    }

}
