/*
 * Polls network speed on a background Timer. startSpeedTimer schedules a task that runs after the
 * delay and then once every period; both default to 1000 ms. Each run asks NetSpeed for this
 * process uid's figure and passes it to the callback together with NET_SPEED_TIMER_DEFAULT.
 * setDelayTime and setPeriodTime only affect the next start.
 */
package com.rentatro.kms.component;

import android.content.Context;
import android.os.Process;

import java.util.Timer;
import java.util.TimerTask;

public class NetSpeedTimer {

    /**
     * Sent as the first callback argument with every reading from this timer.
     */
    public static final int NET_SPEED_TIMER_DEFAULT = 101010;

    private long defaultDelay = 1000;
    private long defaultPeriod = 1000;

    private boolean isStarted;
    private NetSpeedTimerTask mNetSpeedTimerTask;
    private AppManagerCallback mAppManagerCallback;
    private NetSpeed mNetSpeed;

    public NetSpeedTimer(Context mContext, NetSpeed mNetSpeed, AppManagerCallback mAppManagerCallback) {
        this.mNetSpeed = mNetSpeed;
        this.mAppManagerCallback = mAppManagerCallback;
    }

    public NetSpeedTimer setDelayTime(long delay) {
        defaultDelay = delay;
        return this;
    }

    public NetSpeedTimer setPeriodTime(long period) {
        defaultPeriod = period;
        return this;
    }

    public void startSpeedTimer() {
        // A second start while running does nothing, so no second timer is created.
        if (isStarted) return;
        Timer mTimer = new Timer();
        mNetSpeedTimerTask = new NetSpeedTimerTask(mNetSpeed, mAppManagerCallback);
        mTimer.schedule(mNetSpeedTimerTask, defaultDelay, defaultPeriod);
        isStarted = true;
    }

    public void stopSpeedTimer() {
        if (mNetSpeedTimerTask != null) {
            // Cancelling the task stops further readings; a later start creates a new Timer and a
            // new task.
            mNetSpeedTimerTask.cancel();
            isStarted = false;
        }
    }

    private static class NetSpeedTimerTask extends TimerTask {

        private NetSpeed mNetSpeed;
        private AppManagerCallback mAppManagerCallback;

        public NetSpeedTimerTask(NetSpeed netSpeed, AppManagerCallback mAppManagerCallback) {
            this.mNetSpeed = netSpeed;
            this.mAppManagerCallback = mAppManagerCallback;
        }

        @Override
        public void run() {
            // If either NetSpeed or the callback is null, the task still runs every period but
            // reports nothing.
            if (null != mNetSpeed && null != mAppManagerCallback) {
                mAppManagerCallback.onNetSpeedCallback(NET_SPEED_TIMER_DEFAULT, mNetSpeed.getNetSpeed(Process.myUid()));
            }
        }
    }

}
