package com.belsalix.xsdk;

import android.content.Intent;

/**
 * Activity lifecycle calls that PluginWrapper forwards to the plugins that added a listener.
 */
public interface PluginListener {
    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The only call with a default body, so listeners that never ask for permissions can leave it
     * out.
     */
    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
