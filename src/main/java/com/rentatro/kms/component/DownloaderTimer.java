/*
 * Runs a repeating java.util.Timer whose task asks a Downloader for its progress map and passes
 * it, with a message code, to an AppManagerCallback. The chained setters fix delay, period and
 * code before startDownloadTimer, which builds a fresh Timer and task on each start;
 * stopDownloadTimer cancels both. The callback runs on the Timer's background thread.
 */
package com.rentatro.kms.component;

import android.content.Context;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DownloaderTimer {

    public static final int DOWNLOADER_TIMER_DEFAULT = 111010;

    /**
     * Sentinel meaning no code was set; the task then reports DOWNLOADER_TIMER_DEFAULT instead.
     */
    private static final int ERROR_CODE = -111011010;

    private long defaultDelay = 1000;
    private long defaultPeriod = 1000;
    private int mMsgWhat = ERROR_CODE;

    private boolean isStarted;
    private Timer mTimer;
    private DownloaderTimerTask mDownloaderTimerTask;
    private Context mContext;
    private AppManagerCallback mAppManagerCallback;
    private Downloader mDownloader;

    public DownloaderTimer(Context mContext, Downloader mDownloader, AppManagerCallback mAppManagerCallback) {
        this.mContext = mContext;
        this.mDownloader = mDownloader;
        this.mAppManagerCallback = mAppManagerCallback;
    }

    public DownloaderTimer setDelayTime(long delay) {
        defaultDelay = delay;
        return this;
    }

    public DownloaderTimer setPeriodTime(long period) {
        defaultPeriod = period;
        return this;
    }

    /**
     * Takes effect only if called before startDownloadTimer, because the task copies the code when
     * it is created.
     */
    public DownloaderTimer setHanderWhat(int what) {
        mMsgWhat = what;
        return this;
    }

    /**
     * Ignored while already started; a new Timer is made on each start because a cancelled Timer
     * cannot schedule again.
     */
    public void startDownloadTimer() {
        if (isStarted) return;
        mTimer = new Timer();
        mDownloaderTimerTask = new DownloaderTimerTask(mContext, mDownloader, mAppManagerCallback, mMsgWhat);
        mTimer.schedule(mDownloaderTimerTask, defaultDelay, defaultPeriod);
        isStarted = true;
    }

    public void stopDownloadTimer() {
        if (mDownloaderTimerTask != null) {
            mDownloaderTimerTask.cancel();
            mTimer.cancel();
            isStarted = false;
        }
    }

    private static class DownloaderTimerTask extends TimerTask {

        private Context mContext;
        private Downloader mDownloader;
        private AppManagerCallback mAppManagerCallback;
        private int mMsgWhat;

        public DownloaderTimerTask(Context context, Downloader downloader, AppManagerCallback mAppManagerCallback, int mMsgWhat) {
            mContext = context;
            this.mAppManagerCallback = mAppManagerCallback;
            this.mDownloader = downloader;
            this.mMsgWhat = mMsgWhat;
        }

        @Override
        public void run() {
            // Skips the tick when no downloader or callback was supplied.
            if (null != mDownloader && null != mAppManagerCallback) {
                int msgWhat = mMsgWhat == ERROR_CODE ? DownloaderTimer.DOWNLOADER_TIMER_DEFAULT : mMsgWhat;
                Map<String, Object> process = mDownloader.getDownloadProcess();
                mAppManagerCallback.onDownloaderCallback(msgWhat, process);
            }
        }
    }

}
