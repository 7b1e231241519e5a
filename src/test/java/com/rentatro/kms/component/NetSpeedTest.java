/*
 * Robolectric test that watching the network speed keeps sending reports until stopWatchNetSpeed,
 * and that stopWatchDownload ends the reports of a running download. Both kinds of report go into
 * one queue as "code status" or "speed text" strings, so the queue is cleared before each quiet
 * check.
 */
package com.rentatro.kms.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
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

@RunWith(RobolectricTestRunner.class)
public class NetSpeedTest {
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private final AppManagerCallback callback = new AppManagerCallback() {
        @Override
        public void onCheckUpdate(HashMap<String, String> result) {
        }

        @Override
        public void onDownloaderCallback(int code, Map<String, Object> result) {
            // Download reports become "code status", for example the default timer code, then a
            // space and the pending status.
            reports.add(code + " " + result.get("status"));
        }

        @Override
        public void onNoticeInfoCallBack(HashMap<String, Object> notice) {
        }

        @Override
        public void onNoticeConfirmCallback() {
        }

        @Override
        public void onNetSpeedCallback(int speed, String showString) {
            // Speed reports become the number and its shown text, joined by a space.
            reports.add(speed + " " + showString);
        }
    };

    @Test
    public void netSpeedReportsUntilStoppedAndStopWatchDownloadEndsProgress() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        KmsHelper.initCompliance();
        shadowOf(Looper.getMainLooper()).idle();
        ComponentService service = ComponentService.getInstance();

        service.startWatchNetSpeed(callback);
        // No traffic is counted here, so the speed is zero bytes a second.
        assertEquals(NetSpeedTimer.NET_SPEED_TIMER_DEFAULT + " 0.0B/s", reports.poll(5, TimeUnit.SECONDS));
        service.stopWatchNetSpeed();
        reports.clear();
        // Nothing within 2.5 seconds after clearing means the speed timer stopped.
        assertNull(reports.poll(2500, TimeUnit.MILLISECONDS));

        service.downloadWithInstall("http://127.0.0.1/shengji.apk", "shengji.apk", callback);
        // Request index 0 is moved to pending, so the next report carries the pending status.
        shadowOf(shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(0)).setStatus(DownloadManager.STATUS_PENDING);
        assertEquals(DownloaderTimer.DOWNLOADER_TIMER_DEFAULT + " " + Downloader.DOWNLOADER_STATUS_PENDING, reports.poll(5, TimeUnit.SECONDS));
        service.stopWatchDownload();
        reports.clear();
        // After stopWatchDownload the pending download sends no more reports.
        assertNull(reports.poll(2500, TimeUnit.MILLISECONDS));
    }
}
