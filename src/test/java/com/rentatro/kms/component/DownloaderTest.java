/*
 * Robolectric test that drives downloads through ComponentService and Downloader against a
 * shadowed DownloadManager, then moves each request through its states by hand. Each callback puts
 * every report, tagged with its code, into its own queue, and awaitStatus reads that queue until
 * the wanted status appears. The activity is set up, compliance is started and the main looper
 * idled before the first download is asked for. The steps then check progress numbers, the install
 * intent for a finished package, that reports stop after a finish, a retry after a failure, and a
 * later download with a second callback.
 */
package com.rentatro.kms.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;

import com.belsalix.app.shengji.AppActivity;
import com.belsalix.gameclientlib3.KmsHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    /**
     * Two queues keep the last download's reports, sent to later, apart from those sent to
     * callback.
     */
    private final BlockingQueue<Map<String, Object>> progress = new LinkedBlockingQueue<>();
    private final BlockingQueue<Map<String, Object>> laterProgress = new LinkedBlockingQueue<>();
    private final AppManagerCallback callback = reportingTo(progress);
    private final AppManagerCallback later = reportingTo(laterProgress);

    /** A callback that adds each download report, with its code, to the queue. */
    private static AppManagerCallback reportingTo(BlockingQueue<Map<String, Object>> reports) {
        return new AppManagerCallback() {
            @Override
            public void onCheckUpdate(HashMap<String, String> result) {
            }

            @Override
            public void onDownloaderCallback(int code, Map<String, Object> result) {
                // The code goes into the report map itself, so a test can check which timer sent
                // it; this changes the map it was given.
                result.put("code", code);
                reports.add(result);
            }

            @Override
            public void onNoticeInfoCallBack(HashMap<String, Object> notice) {
            }

            @Override
            public void onNoticeConfirmCallback() {
            }

            @Override
            public void onNetSpeedCallback(int speed, String showString) {
            }
        };
    }

    /** The next report with the given status, skipping the ones taken before the test set it. */
    private Map<String, Object> awaitStatus(int status) throws InterruptedException {
        // Each poll waits up to 5 seconds. Reports with any other status are dropped, so once a
        // status has been passed over it can no longer be awaited. A poll that times out returns
        // null and ends the loop.
        for (Map<String, Object> report; (report = progress.poll(5, TimeUnit.SECONDS)) != null; ) {
            // Matches only an Integer of that value under "status"; a report with no status gives
            // null and is skipped.
            if (Integer.valueOf(status).equals(report.get("status"))) {
                return report;
            }
        }
        throw new AssertionError("no report with status " + status);
    }

    @Test
    public void downloadWithInstallReportsProgressAndInstallsTheFinishedPackage() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        KmsHelper.initCompliance();
        // Runs the work posted to the main looper so it is done before the download starts.
        shadowOf(Looper.getMainLooper()).idle();

        ComponentService.getInstance().downloadWithInstall("http://127.0.0.1/shengji.apk", "shengji.apk", callback);
        ShadowDownloadManager manager = shadowOf(activity.getSystemService(DownloadManager.class));
        // Exactly one request is enqueued for one call.
        assertEquals(1, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals("http://127.0.0.1/shengji.apk", request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith("/shengji.apk"));
        // The receiver is the application's, so it outlives the activity.
        assertSame(activity.getApplication().getBaseContext(), shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).findFirst().get().context);

        // 2 MiB total with 512 KiB so far: 524288 / 2097152 gives the 0.250 checked below, and
        // both sizes appear with three decimals in MB and KB units of 1024.
        request.setTotalSize(2 * 1024 * 1024);
        request.setBytesSoFar(512 * 1024);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        Map<String, Object> running = awaitStatus(Downloader.DOWNLOADER_STATUS_RUNNING);
        // The report carries the downloader timer's default code.
        assertEquals(DownloaderTimer.DOWNLOADER_TIMER_DEFAULT, running.get("code"));
        assertEquals("2.000MB", running.get("total"));
        assertEquals("512.000KB", running.get("downloaded"));
        assertEquals("0.250", running.get("process"));

        request.setBytesSoFar(2 * 1024 * 1024);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Map<String, Object> done = awaitStatus(Downloader.DOWNLOADER_STATUS_SUCCESSFUL);
        // fileName is the destination URI as a string.
        assertEquals(request.getDestination().toString(), done.get("fileName"));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package reaches the installer as a file provider content URI under external_files,
        // not as a file path.
        assertEquals("content://com.belsalix.app.shengji.fileprovider/external_files/shengji.apk", install.getData().toString());
        // The installer needs read permission on that content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A finished download stops its own reports.
        progress.clear();
        // No report within 2.5 seconds of clearing means the periodic reports ended with the
        // successful download.
        assertNull(progress.poll(2500, TimeUnit.MILLISECONDS));

        // Stopping after the finish is quiet; after a failed download a retry downloads.
        ComponentService.getInstance().stopWatchDownload();
        // Second request, index 1, which is made to fail.
        ComponentService.getInstance().downloadWithInstall("http://127.0.0.1/gone.apk", "shengji.apk", callback);
        shadowOf(manager.getRequest(1)).setStatus(DownloadManager.STATUS_FAILED);
        awaitStatus(Downloader.DOWNLOADER_STATUS_FAILED);
        ComponentService.getInstance().downloadWithInstall("http://127.0.0.1/shengji.apk", "shengji.apk", callback);
        // A third request proves the retry after the failure enqueued a new download.
        assertEquals(3, manager.getRequestCount());
        shadowOf(manager.getRequest(2)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        awaitStatus(Downloader.DOWNLOADER_STATUS_SUCCESSFUL);

        // A later download reports to its own callback, and stopping it twice is quiet.
        Downloader.getInstance().downloadWithInstall(activity, "http://127.0.0.1/shengji.apk", "shengji.apk", later);
        shadowOf(manager.getRequest(3)).setStatus(DownloadManager.STATUS_RUNNING);
        assertEquals(Downloader.DOWNLOADER_STATUS_RUNNING, laterProgress.poll(5, TimeUnit.SECONDS).get("status"));
        // The second stop right after the first must not throw.
        ComponentService.getInstance().stopWatchDownload();
        ComponentService.getInstance().stopWatchDownload();
    }
}
