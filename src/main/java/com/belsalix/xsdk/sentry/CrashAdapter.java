/*
 * Connects the plugin framework's crash-reporting interface to Sentry. The constructor reads
 * developer settings from PluginWrapper and uses them to start the Sentry Android SDK. After that,
 * user ids, tags and exceptions passed in through the interface go straight to the static Sentry
 * API. During setup it also registers a lifecycle listener, so the session opened at setup is
 * closed when the host is destroyed. Events at DEBUG level are dropped before they are sent.
 */
package com.belsalix.xsdk.sentry;

import android.content.Context;
import android.content.Intent;

import com.belsalix.xsdk.InterfaceCrash;
import com.belsalix.xsdk.PluginListener;
import com.belsalix.xsdk.PluginWrapper;

import io.sentry.Sentry;
import io.sentry.SentryLevel;
import io.sentry.android.core.SentryAndroid;
import io.sentry.protocol.User;

import java.util.Hashtable;

public class CrashAdapter implements InterfaceCrash {
    private static final String PLUGIN_VERSION = "0.1.0";
    private static final String PLUGIN_NAME = "sentry";
    private static final String SDK_VERSION = "6.3.0";
    protected static String LOG_TAG = "Sentry.CrashAdapter";
    private Context mContext;
    private String dsn;
    /**
     * This is set on the Sentry options only when one of the environment keys is found; otherwise
     * setEnvironment is never called and this field just keeps "production".
     */
    private String env = "production";

    public CrashAdapter(Context context) {
        this.mContext = context;
        configDeveloperInfo(PluginWrapper.getDeveloperInfo());
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        // A missing SentryDSN key leaves dsn null, and that null is still handed to setDsn below.
        dsn = cpInfo.get("SentryDSN");

        SentryAndroid.init(this.mContext, options -> {
            options.setDsn(this.dsn);
            // A rate of 1.0 sends every captured event rather than a sample.
            options.setSampleRate(1.0);
            options.setSessionTrackingIntervalMillis(6000);
            // Returning null from this callback discards the event, so only events not at DEBUG
            // level reach the server.
            options.setBeforeSend((event, hint) -> {
                if (SentryLevel.DEBUG.equals(event.getLevel()))
                    return null;
                else
                    return event;
            });

            // SentrytEnv is checked first, so when both keys are present SentrytEnv wins over
            // SentryEnv.
            if(cpInfo.get("SentrytEnv") != null) {
                this.env = cpInfo.get("SentrytEnv");
                options.setEnvironment(this.env);
            } else if(cpInfo.get("SentryEnv") != null) {
                this.env = cpInfo.get("SentryEnv");
                options.setEnvironment(this.env);
            }


            // The listener and the first session are set up inside the options callback, so both
            // happen as part of SentryAndroid.init.
            setPluginListener();
            Sentry.startSession();
        });
    }

    private void setPluginListener() {
        PluginWrapper.addListener(new PluginListener() {
            @Override
            public void onResume() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onDestroy() {
                // Closes the session opened by Sentry.startSession during configDeveloperInfo.
                Sentry.endSession();
            }

            @Override
            public void onNewIntent(Intent intent) {

            }

            @Override
            public void onRestart() {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }
        });
    }


    @Override
    public void setDebugMode(boolean isDebug) {
    }

    @Override
    public void setUserIdentifier(String identifier) {
        User user = new User();
        user.setId(identifier);
        // Each call replaces the user attached to later events with one that carries only this id.
        Sentry.setUser(user);
    }

    @Override
    public void setCustomKey(Hashtable<String, String> kvs) {
        // Each pair is kept as a tag and sent with every later event.
        for(String key: kvs.keySet()) {
            Sentry.setTag(key, kvs.get(key));
        }
    }

    @Override
    public void reportException(Exception exception) {
        Sentry.captureException(exception);
    }

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public boolean isFunctionSupported(String functionName) {
        // Reports no function as supported, whatever name is given.
        return false;
    }
}
