/*
 * Exercises the APK download and install flow started by AppHelper.statrDownloadApk, with a
 * MockWebServer as the source. The first test downloads a 3000-byte body, checks the progress
 * dialog at 100% and the install intent served through FileProvider, then waits for the dialog to
 * close. The second test places the target file beforehand so no request is made, refuses install
 * permission, and follows the route through the unknown-sources settings screen and back. Before
 * each test the static FileProvider root cache is emptied, because each test gets new data
 * directories and an old entry would point at the previous test's cache dir. The download runs off
 * the main thread, so awaitStarted alternates looper idling with short sleeps.
 */
package com.belsalix.gameclientlib3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsalix.GameClientLib3.R;
import com.belsalix.app.shengji.AppActivity;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadAppUtilsTest {

    /** Each test gets new data dirs; a new app process starts with FileProvider's root cache empty. */
    @Before
    public void newProcess() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Polls at most 100 times with 50 ms sleeps, about five seconds in all. Each round idles the
     * main looper so posted UI work runs, then returns the first started intent; it fails with an
     * AssertionError if nothing is started.
     */
    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing started");
    }

    @Test
    public void downloadsWithProgressThenInstalls() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The body is 3000 zero bytes, and the saved file's length is checked against this
            // number below.
            server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[3000])));
            server.start();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            AppActivity activity = Robolectric.buildActivity(AppActivity.class, new Intent()).setup().get();
            // Install permission is already granted, so the flow goes straight to the install
            // intent without asking.
            shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);

            // Returns true when the download starts; the saved file name matches the URL's last
            // path segment, as the path asserted below shows.
            assertTrue(AppHelper.statrDownloadApk(server.url("/pkg/shengji-2.apk").toString()));
            shadowOf(Looper.getMainLooper()).idle();
            // The idle lets the download's progress dialog be shown, so getLatestAlertDialog
            // returns it.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

            Intent install = awaitStarted(activity);
            assertEquals("/pkg/shengji-2.apk", server.takeRequest().getPath());
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The uri is the FileProvider authority, then a "cache" root over getCacheDir, then
            // the K7GameDownload/apks/ folder and the file name.
            assertEquals("content://com.belsalix.app.shengji.fileprovider/cache/K7GameDownload/apks/shengji-2.apk",
                    install.getDataString());
            // The read grant lets the installer open the content uri.
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            File apk = new File(activity.getCacheDir(), "K7GameDownload/apks/shengji-2.apk");
            assertEquals(3000, apk.length());
            // No .tmp file is left beside the apk once the download completes.
            assertFalse(new File(apk.getPath() + ".tmp").exists());
            assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.dp_progressBar)).getProgress());
            assertEquals("100%", ((TextView) dialog.findViewById(R.id.dp_textViewPercent)).getText().toString());
            assertEquals("2/2", ((TextView) dialog.findViewById(R.id.dp_textViewPrgress)).getText().toString());
            // The dialog can still be showing right after the install starts, so the loop gives it
            // up to 100 rounds of sleeping and idling to close.
            for (int i = 0; i < 100 && dialog.isShowing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void keptPackageIsNotFetchedAndRefusedInstallGoesToSettings() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.start();
            AppActivity activity = Robolectric.buildActivity(AppActivity.class, new Intent()).setup().get();
            // A file already at the target path counts as downloaded even though it is empty, so
            // no request reaches the server.
            File apk = new File(activity.getCacheDir(), "K7GameDownload/apks/shengji-3.apk");
            apk.getParentFile().mkdirs();
            apk.createNewFile();
            // Without install permission, the download call is expected to request
            // REQUEST_INSTALL_PACKAGES with request code 82301.
            shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);

            AppHelper.statrDownloadApk(server.url("/shengji-3.apk").toString());
            assertEquals(0, server.getRequestCount());
            assertEquals(82301, shadowOf(activity).getLastRequestedPermission().requestCode);
            String[] asked = {android.Manifest.permission.REQUEST_INSTALL_PACKAGES};
            // After a denial the app opens the unknown-app-sources settings screen for a result.
            activity.onRequestPermissionsResult(82301, asked, new int[] {PackageManager.PERMISSION_DENIED});
            ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
            // Cleared so that later getNextStartedActivity calls only see intents started after
            // this point.
            shadowOf(activity).clearNextStartedActivities();

            // Coming back from settings with RESULT_CANCELED while the permission is still missing
            // shows the toast asserted below and starts no install.
            shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            assertEquals("没有授予安装权限", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());

            // With the grant now present, a RESULT_OK return from settings starts the install of
            // the file that was already there.
            shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
            shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
            assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/apks/shengji-3.apk"));

            // A granted permission result also leads straight to the install intent.
            activity.onRequestPermissionsResult(82301, asked, new int[] {PackageManager.PERMISSION_GRANTED});
            assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/apks/shengji-3.apk"));
        }
    }
}
