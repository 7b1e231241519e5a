/*
 * Runs a one-shot or repeating countdown, one new background thread per cycle, and when it expires
 * calls a no-argument method by reflection on an object taken from the settings' execute-function
 * map. setConfigSettings must come first: it stores the settings, seeds the first delay and starts
 * the first thread. setTempFetchTimeoutInSeconds replaces the running countdown with a temporary
 * timeout, which is cleared after it fires so that later cycles use the regular one. Under the
 * object's lock, only the thread held in mThread may re-arm.
 */
package com.rentatro.kms.component.remote.config;

import java.lang.reflect.Method;

public class TimerHelper {

    private long mStartTimer;
    private long mEndTimer;
    /**
     * Before a cycle this is an offset in seconds that the regular branch subtracts from the
     * timeout, with 0 meaning a full timeout; after the branches it is the number of seconds to
     * sleep.
     */
    private long mDiff;
    /**
     * Each startTimer call replaces this, which is how an older thread learns that it is stale.
     */
    private Thread mThread;

    private TimerConfigSettings mTimerConfigSettings;

    public void setConfigSettings(TimerConfigSettings timerConfigSettings) {
        mStartTimer = 0;
        mEndTimer = 0;
        // Milliseconds become whole seconds, so 2500 gives 2; the sleep later multiplies by 1000
        // again.
        mDiff = timerConfigSettings.getFetchTimeoutDiff() / 1000;

        mTimerConfigSettings = timerConfigSettings;

        startTimer();
    }

    /**
     * setConfigSettings must have run first, since mThread is null until then. A negative value is
     * treated as 0, and a timeout of 0 makes the new thread sleep the full regular fetch timeout.
     */
    public synchronized void setTempFetchTimeoutInSeconds(long tempFetchTimeoutInSeconds) {
        mEndTimer = System.currentTimeMillis();
        // Interrupting makes the pending sleep throw, so the old thread logs the exception and
        // ends without running the callback or re-arming; an old thread that is running the
        // callback ends after it, as mThread is no longer that thread.
        mThread.interrupt();
        long temp_value = tempFetchTimeoutInSeconds;
        if (temp_value < 0) {
            temp_value = 0;
        }
        mDiff = 0;
        mTimerConfigSettings.setTempFetchTimeoutInSeconds(temp_value);
        startTimer();
    }

    private long getCurrentDiff() {

        if (mDiff == 0) {
            return 0;
        } else {
            return mEndTimer - mStartTimer;
        }
    }

    private void startTimer() {
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long before_diff = getCurrentDiff();
                    if (mTimerConfigSettings.getTempFetchTimeoutInSeconds() > 0) {
                        // mDiff is 0 after setTempFetchTimeoutInSeconds, so this loop does not
                        // run and the sleep is the full temporary timeout.
                        while (mDiff >= mTimerConfigSettings.getTempFetchTimeoutInSeconds()) {
                            mDiff %= mTimerConfigSettings.getTempFetchTimeoutInSeconds();
                        }
                        // A remainder of 0 means a full period rather than no wait; for example,
                        // mDiff 60 with a temporary timeout of 30 sleeps 30 seconds.
                        if (mDiff == 0) {
                            mDiff = mTimerConfigSettings.getTempFetchTimeoutInSeconds();
                        }
                    }
                    else {
                        // The regular fetch timeout must be positive. With 0, the modulo throws
                        // ArithmeticException, the outer catch prints it and no further cycle
                        // starts. Example: mDiff 130 with a timeout of 60 leaves 10, so the sleep
                        // is 50 seconds.
                        while(mDiff >= mTimerConfigSettings.getFetchTimeoutInSeconds()) {
                            mDiff %= mTimerConfigSettings.getFetchTimeoutInSeconds();
                        }
                        // The first run after setConfigSettings sleeps the timeout less the elapsed
                        // seconds; later runs sleep the full timeout.
                        mDiff = mTimerConfigSettings.getFetchTimeoutInSeconds() - mDiff;
                    }
                    mStartTimer = System.currentTimeMillis();
                    Thread.sleep(mDiff * 1000 + before_diff);
                    if (mTimerConfigSettings.getExecuteFunction() != null) {
                        if (mTimerConfigSettings.getExecuteFunction().containsKey("object") &&
                            mTimerConfigSettings.getExecuteFunction().containsKey("method")) {
                            Method temp_method = (Method) mTimerConfigSettings.getExecuteFunction().get("method");
                            if (temp_method != null) {
                                temp_method.setAccessible(true);
                                try {
                                    // The method is invoked with no arguments; if the call fails,
                                    // the error is printed and the timer still re-arms below.
                                    temp_method.invoke(mTimerConfigSettings.getExecuteFunction().get("object"));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                    synchronized (TimerHelper.this) {
                        if (mThread != Thread.currentThread()) {
                            return;
                        }
                        mEndTimer = System.currentTimeMillis();
                        mDiff = 0;
                        // Clearing both the temporary timeout and mDiff makes the next cycle sleep
                        // the full regular timeout.
                        mTimerConfigSettings.setTempFetchTimeoutInSeconds(0);
                        if (mTimerConfigSettings.getTimerRunType() == TimerRunType.repeated) {
                            startTimer();
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        mThread.start();
    }
}
