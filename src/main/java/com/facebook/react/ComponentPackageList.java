/*
 * Builds the list of React Native packages for a React host, with a lazily created shared
 * instance. Only the Activity constructors fill the list. They add the main package with the given
 * config, several community packages, the local component package and a CodePush instance.
 * CodePush's deployment key and server URL come from ComponentService's config lookup. getPackages
 * hands back the live list, so anything added to it is seen by every later caller.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.facebook.react.shell.MainPackageConfig;
import com.facebook.react.shell.MainReactPackage;
import com.rentatro.kms.component.ComponentService;
import com.rentatro.kms.component.module.ComponentReactPackage;
import com.microsoft.codepush.react.CodePush;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.rnfs.RNFSPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.rnscreens.RNScreensPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;
import com.zoontek.rnlocalize.RNLocalizePackage;

import java.util.ArrayList;
import java.util.Arrays;

import org.pgsqlite.SQLitePluginPackage;

public class ComponentPackageList {

    /**
     * Created by the first getInstance call and reused after that.
     */
    static ComponentPackageList mComponentPackageList;

    private Application application;

    private Activity activity;

    private ReactNativeHost reactNativeHost = null;

    private MainPackageConfig mConfig;

    private ArrayList<ReactPackage> packages = new ArrayList<>();

    public ComponentPackageList() {
    }

    public ComponentPackageList(ReactNativeHost reactNativeHost) {
        this(reactNativeHost, null);
    }

    public ComponentPackageList(Application application) {
        this(application, null);
    }

    public ComponentPackageList(Activity activity) {
        this(activity, null);
    }


    /**
     * Stores only the host and config; the package list stays empty here, and the Application
     * constructors also leave it empty.
     */
    public ComponentPackageList(ReactNativeHost reactNativeHost, MainPackageConfig config) {
        this.reactNativeHost = reactNativeHost;
        this.mConfig = config;
    }

    public ComponentPackageList(Application application, MainPackageConfig config) {

        this.application = application;

        this.mConfig = config;
    }

    public ComponentPackageList(Activity activity, MainPackageConfig config) {
        this.activity = activity;
        // Copying the activity's application lets getApplication work even though no host is set
        // on this path.
        application = activity.getApplication();

        this.mConfig = config;

        // The list keeps this order. The CodePush entry reads its two config values from
        // ComponentService when this constructor runs, so those values must already be loaded.
        packages.addAll(Arrays.asList(
                new MainReactPackage(mConfig),
                new RNGestureHandlerPackage(),
                new RNFSPackage(),
                new SafeAreaContextPackage(),
                new RNScreensPackage(),
                new SQLitePluginPackage(),
                new RNCWebViewPackage(),
                new AsyncStoragePackage(),
                new RNLocalizePackage(),
                new ComponentReactPackage(),
                new CodePush(ComponentService.getInstance().getKmsConfigParams("CodePushDeploymentKey"),
                this.activity.getApplicationContext(), false, ComponentService.getInstance().getKmsConfigParams("CodePushServerUrl"), ComponentService.VERSION_2)
        ));
    }

    /**
     * Later calls return the first instance and ignore their activity argument.
     */
    public static ComponentPackageList getInstance(Activity activity) {
        if (mComponentPackageList == null)
            mComponentPackageList = new ComponentPackageList(activity);
        return mComponentPackageList;
    }


    private ReactNativeHost getReactNativeHost() {
        return this.reactNativeHost;
    }

    private Resources getResources() {
        return getApplication().getResources();
    }

    /**
     * Uses the host's application when a host was given, otherwise the stored one; after the
     * no-argument constructor both are null, so this returns null and getResources or
     * getApplicationContext would throw.
     */
    private Application getApplication() {
        if (this.reactNativeHost == null) return this.application;
        return this.reactNativeHost.getApplication();
    }

    private Context getApplicationContext() {
        return getApplication().getApplicationContext();
    }


    /**
     * Returns the internal list itself rather than a copy.
     */
    public ArrayList<ReactPackage> getPackages() {
        return packages;
    }
}
