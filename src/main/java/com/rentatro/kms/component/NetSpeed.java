/*
 * Measures the download rate of one app uid from TrafficStats receive counters and formats it with
 * a unit, with a timer hook for periodic reporting to an AppManagerCallback. getNetSpeed keeps the
 * previous byte count and time, so each call reports the average rate since the previous call on
 * the same instance.
 */
package com.rentatro.kms.component;

import android.content.Context;
import android.net.TrafficStats;

import java.util.Arrays;
import java.util.List;

public class NetSpeed {

    private static final String TAG = "NetSpeed";

    private NetSpeedTimer timer;

    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;

    private static NetSpeed mInstance;
    public static NetSpeed getInstance() {
        if (mInstance == null) {
            mInstance = new NetSpeed();
        }
        return mInstance;
    }

    /**
     * Builds the timer only on the first call; later calls restart that same timer whatever delay
     * or period they pass, and the timer holds its own NetSpeed with its own counters.
     */
    public void startWatchNetSpeed(Context mContext, AppManagerCallback mAppManagerCallback) {
        if (null == timer) {
            NetSpeed netSpeed = new NetSpeed();
            timer = new NetSpeedTimer(mContext, netSpeed, mAppManagerCallback).setDelayTime(1000).setPeriodTime(2000);
        }
        timer.startSpeedTimer();
    }

    public void startWatchNetSpeed(Context mContext, AppManagerCallback mAppManagerCallback, int delayTime, int periodTime) {
        if (null == timer) {
            NetSpeed netSpeed = new NetSpeed();
            timer = new NetSpeedTimer(mContext, netSpeed, mAppManagerCallback).setDelayTime(delayTime).setPeriodTime(periodTime);
        }
        timer.startSpeedTimer();
    }

    public void stopWatchNetSpeed() {
        if (null != timer) {
            timer.stopSpeedTimer();
        }
    }

    //获取网速
    public String getNetSpeed(int uid) {

        long totalRxBytes = getTotalRxBytes(uid);
        long timeStamp = System.currentTimeMillis();
        // Bytes received since the last call scaled to per second: 2,048,000 bytes over 2000 ms
        // gives 1,024,000, shown as "1000.000KB/s"; below 1024 the raw double prints, as
        // "512.0B/s".
        long speed = ((totalRxBytes - lastTotalRxBytes) * 1000 / (timeStamp - lastTimeStamp));//毫秒转换

        lastTimeStamp = timeStamp;
        lastTotalRxBytes = totalRxBytes;

        List<String> unitList = Arrays.asList("B/s", "KB/s", "MB/s", "GB/s");

        double fileMaxSpeed = speed;
        String fileMaxSpeedUnitString = fileMaxSpeed + unitList.get(0);
        for (int i = 0; fileMaxSpeed >= 1024; i++) {
            fileMaxSpeed = fileMaxSpeed/1024;
            fileMaxSpeedUnitString = String.format("%.3f", fileMaxSpeed) + unitList.get(i + 1);
        }

        return fileMaxSpeedUnitString;
    }

    /**
     * Returns 0 instead of TrafficStats.UNSUPPORTED where per-uid counters are unavailable.
     */
    public long getTotalRxBytes(int uid) {
        return TrafficStats.getUidRxBytes(uid)==TrafficStats.UNSUPPORTED ?
                0:(TrafficStats.getUidRxBytes(uid));
    }

}
