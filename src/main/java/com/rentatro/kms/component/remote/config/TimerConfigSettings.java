/*
 * Contract exposing the execute target, timeout in seconds, run type, initial offset and a
 * settable temporary timeout.
 */
package com.rentatro.kms.component.remote.config;

import java.util.HashMap;

public interface TimerConfigSettings {
    HashMap<Object, Object> getExecuteFunction();

    long getFetchTimeoutInSeconds();

    TimerRunType getTimerRunType();

    long getFetchTimeoutDiff();

    void setTempFetchTimeoutInSeconds(long timeOutSeconds);

    long getTempFetchTimeoutInSeconds();
}
