/*
 * Full-screen activity that hosts the compliance view and keeps the back key from leaving it. On
 * create it inflates its layout and hides the status and navigation bars in sticky immersive mode.
 * It then registers itself with ComplianceService and starts the view, so the service can later
 * use it for dialogs and finish it in tryCloseView.
 */
package com.rentatro.kms.compliance;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class ComplianceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compliance_activity);
        View decorView = getWindow().getDecorView();
        int option =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | //IMMERSIVE_STICKY
                        View.SYSTEM_UI_FLAG_FULLSCREEN |//Hide status bar
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        // Clears any earlier flags before the combined set is applied below.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        decorView.setSystemUiVisibility(option);
        final Activity mActivity=this;

        // Registration comes before init so the service already holds this activity when the view
        // and any dialogs are built.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ComplianceService.getInstance().setComplianceActivity(mActivity);
                ComplianceService.getInstance().init(mActivity);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //拦截返回键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Consuming the key stops the system back handling, so this activity cannot be closed
            // with back.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
