/*
 * Starts a single file download through the system DownloadManager into the app's external files
 * directory, then polls its progress on a timer and reports it to an AppManagerCallback. A public
 * download call enqueues the request, registers a completion receiver and starts a DownloaderTimer
 * whose task calls getDownloadProcess once per period. That method reads the row for the static
 * downloadId and turns it into a map of status and sizes. On success or failure it stops the
 * watcher through the singleton, and on success it may hand the file to Installer.
 */
package com.rentatro.kms.component;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Downloader {

    private Activity mActivity;
    private DownloaderTimer timer;

    /**
     * Set when a request is enqueued and cleared by getDownloadProcess on success or failure;
     * while true, a further download call enqueues nothing but still restarts the watcher.
     */
    public boolean isDownloading = false;

    /**
     * Read on the singleton when a download succeeds to decide whether to install the file; the
     * public download methods set it after the watcher has started.
     */
    public boolean withInstall = false;

    /**
     * Guards unregisterReceiver so that stopWatchDownload, which runs on each terminal poll,
     * unregisters the receiver only once.
     */
    private boolean isReceiverRegistered = false;

    /**
     * Static so the fresh Downloader handed to each timer task queries the same manager and id as
     * the instance that enqueued the request.
     */
    private static DownloadManager downloadManager;
    private static long downloadId;

    /**
     * Registered for download-complete broadcasts but only logs; completion is detected by polling
     * in getDownloadProcess instead.
     */
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                Log.d("Downloader", "BroadcastReceiver");
            }
        }
    };

    /**
     * Created lazily on the first getInstance call; getDownloadProcess routes its status changes
     * and install decision through this instance.
     */
    private static Downloader mInstance;
    public static Downloader getInstance() {
        if (mInstance == null) {
            mInstance = new Downloader();
        }
        return mInstance;
    }

    /**
     * Codes placed under the "status" key by getDownloadProcess, each chosen from the
     * DownloadManager status of the polled row.
     */
    public static int DOWNLOADER_STATUS_PENDING = 1;
    public static int DOWNLOADER_STATUS_RUNNING = 2;
    public static int DOWNLOADER_STATUS_PAUSED = 5;
    public static int DOWNLOADER_STATUS_SUCCESSFUL = 3;
    public static int DOWNLOADER_STATUS_FAILED = 4;

    /**
     * Replaces any running watcher with one that first polls after 1000 ms and then every 2000 ms;
     * the task's new Downloader still tracks the current download through the static manager and
     * id.
     */
    public void startWatchDownload(Context mContext, AppManagerCallback mAppManagerCallback) {
        if (null != timer) {
            timer.stopDownloadTimer();
        }
        Downloader mDownloader = new Downloader();
        timer = new DownloaderTimer(mContext, mDownloader, mAppManagerCallback).setDelayTime(1000).setPeriodTime(2000);
        timer.startDownloadTimer();
    }

    /**
     * Same as above, with a caller-chosen first delay and period in milliseconds.
     */
    public void startWatchDownload(Context mContext, AppManagerCallback mAppManagerCallback, int delayTime, int periodTime) {
        if (null != timer) {
            timer.stopDownloadTimer();
        }
        Downloader mDownloader = new Downloader();
        timer = new DownloaderTimer(mContext, mDownloader, mAppManagerCallback).setDelayTime(delayTime).setPeriodTime(periodTime);
        timer.startDownloadTimer();
    }

    /**
     * Cancels polling and, if a download registered the receiver, unregisters it from the
     * application context of the activity that started that download.
     */
    public void stopWatchDownload() {
        if (null != timer) {
            timer.stopDownloadTimer();
        }
        if (null != mActivity) {
            if (null != receiver && isReceiverRegistered) {
                mActivity.getApplicationContext().unregisterReceiver(receiver);
                isReceiverRegistered = false;
            }
        }
    }

    /**
     * Does nothing while a download is in progress; otherwise stores the activity for later
     * unregistering and installing, targets fileName under getExternalFilesDir(null) and keeps the
     * enqueue id for polling.
     */
    private void download(Activity activity, String url, String fileName) {

        if (isDownloading) {
            return;
        }

        mActivity = activity;

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        File destinationFile = new File(activity.getExternalFilesDir(null).getAbsolutePath(), fileName);
        request.setDestinationUri(Uri.fromFile(destinationFile));

        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        downloadId = downloadManager.enqueue(request);

        activity.getApplicationContext().registerReceiver(receiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        isReceiverRegistered = true;

        isDownloading = true;
    }

    /**
     * Starts the download and its watcher, and clears the install flag so a successful poll only
     * reports the file.
     */
    public void download(Activity activity, String url, String fileName, AppManagerCallback mAppManagerCallback) {

        download(activity, url, fileName);

        startWatchDownload(activity, mAppManagerCallback);

        withInstall = false;
    }

    /**
     * Starts the download and its watcher, then sets this instance's install flag, which a
     * successful poll reads from the singleton.
     */
    public void downloadWithInstall(Activity activity, String url, String fileName, AppManagerCallback mAppManagerCallback) {

        download(activity, url, fileName);

        startWatchDownload(activity, mAppManagerCallback);

        withInstall = true;
    }

    /**
     * Skips installing when no download has stored an activity yet.
     */
    private void installApp(String fileName) {

        if (null == mActivity) {
            return;
        }

        Installer.installApp(mActivity, fileName);
    }

    /**
     * 获取进度信息
     */
    public Map<String, Object> getDownloadProcess() {

        // Builds the progress map for the polled download; the map stays empty when the cursor is
        // null or has no row.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor cursor = downloadManager.query(query);

        Map<String, Object> result = new HashMap<>();

        if (cursor != null && cursor.moveToFirst()) {

            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            if (columnIndex >= 0) {
                // On success the watcher is stopped before installing so no further ticks report
                // this download; fileName holds the local URI string of the downloaded file.
                if (cursor.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                    //下载完成安装APK
                    getInstance().stopWatchDownload();
                    getInstance().isDownloading = false;
                    String fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    result.put("status", Downloader.DOWNLOADER_STATUS_SUCCESSFUL);
                    result.put("fileName", fileName);

                    if (getInstance().withInstall) {
                        getInstance().installApp(fileName);
                    }

                } else if (cursor.getInt(columnIndex) == DownloadManager.STATUS_RUNNING) {

                    result.put("status", Downloader.DOWNLOADER_STATUS_RUNNING);

                } else if  (cursor.getInt(columnIndex) == DownloadManager.STATUS_PENDING) {

                    result.put("status", Downloader.DOWNLOADER_STATUS_PENDING);

                } else if  (cursor.getInt(columnIndex) == DownloadManager.STATUS_PAUSED) {

                    result.put("status", Downloader.DOWNLOADER_STATUS_PAUSED);

                } else if  (cursor.getInt(columnIndex) == DownloadManager.STATUS_FAILED) {

                    // Failure also ends watching and clears isDownloading so a new download can be
                    // enqueued.
                    getInstance().stopWatchDownload();
                    getInstance().isDownloading = false;
                    result.put("status", Downloader.DOWNLOADER_STATUS_FAILED);
                }
            }

            long totalSize = 0;
            String totalSizeString = "0B";

            int totalSizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            if (totalSizeIndex >= 0) {
                totalSize = cursor.getLong(totalSizeIndex);
                totalSizeString = convertSizeUnit(totalSize);
            }

            long downloadedSize = 0;
            String downloadedSizeString = "0B";

            int downloadedSizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            if (downloadedSizeIndex >= 0) {
                downloadedSize = cursor.getLong(downloadedSizeIndex);
                downloadedSizeString = convertSizeUnit(downloadedSize);
            }

            // Fraction of bytes received with three decimals, so 512 of 2048 bytes gives "0.250";
            // it stays "0" while the total size is not positive.
            String process = "0";
            if (totalSize > 0) {
                process = String.format("%.3f", ((double) downloadedSize) / totalSize);
            }

            result.put("total", totalSizeString);
            result.put("downloaded", downloadedSizeString);
            result.put("process", process);
        }
        // Closed on every path, including when no row was found.
        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /*
     * 文件大小单位转换
     */
    public static String convertSizeUnit(long size) {

        // Divides by 1024 while the value is at least 1024, stepping one unit up each time, and
        // prints three decimals: 1536 gives "1.500KB" and 500 gives "500.000B".
        List<String> unitList = Arrays.asList("B", "KB", "MB", "GB");

        double fileSize = size;
        String fileSizeUnitString = String.format("%.3f", fileSize) + unitList.get(0);
        for (int i = 0; fileSize >= 1024; i++) {
            fileSize = fileSize / 1024;
            fileSizeUnitString = String.format("%.3f", fileSize) + unitList.get(i + 1);
        }
        return fileSizeUnitString;
    }


}
