package com.rentatro.kms.core;

import android.content.Intent;

/**
 * Host activity lifecycle calls, forwarded by CoreWrapper to the registered views.
 */
public interface ActivityListener {
    /**
     * Listeners added through CoreWrapper.addListener receive these calls until they are removed.
     */
    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}
