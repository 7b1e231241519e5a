/*
 * Checks the notification-permission prompt. With notifications off, checkNotificationState shows
 * a dialog whose go button opens this app's notification settings and closes the dialog; with them
 * on, tryRequestNotificationPermission only shows a toast. The second test closes the dialog
 * without opening anything. It then shows that setting the APP_CHANNEL meta-data value used here
 * stops the prompt, even though notifications are still off.
 */
package com.belsalix.gameclientlib3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.belsalix.GameClientLib3.R;
import com.belsalix.app.shengji.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {

    @Test
    public void promptsForSettingsWhenOffAndToastsWhenOn() {
        // The static channel field is cleared before each scenario so that a value left by an
        // earlier run does not carry over.
        AppHelper.sAppChannel = null;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, new Intent()).setup().get();
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // Notifications are turned off before the check so that the prompt path is taken.
        shadowOf(nm).setNotificationsEnabled(false);

        AppHelper.checkNotificationState();
        // The dialog is shown through the main looper, so the looper is idled before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.nt_goButton).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // The settings intent names this package in EXTRA_APP_PACKAGE, which opens this app's own
        // page.
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertFalse(dialog.isShowing());

        shadowOf(nm).setNotificationsEnabled(true);
        // With notifications on, no dialog is expected, only the confirming toast.
        AppHelper.tryRequestNotificationPermission();
        assertEquals("已开启通知权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeButtonAndTheBaiduChannel() {
        AppHelper.sAppChannel = null;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, new Intent()).setup().get();
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        AppHelper.checkNotificationState();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The close button dismisses the dialog without starting any activity.
        dialog.findViewById(R.id.nt_closeButton).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Reset so that getLatestAlertDialog can only report a dialog shown after this point.
        ShadowAlertDialog.reset();
        AppHelper.sAppChannel = null;
        // The channel is written into the package's manifest meta-data through the shadow package
        // manager, after the static field was cleared again.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("APP_CHANNEL", "baidu");
        AppHelper.tryRequestNotificationPermission();
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog appears for this channel, although notifications are still disabled.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
