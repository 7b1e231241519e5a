/*
 * Settings object carrying a fetch timeout in seconds, a temporary timeout, an initial offset, a
 * run type and the object/method pair to execute, filled in through Builder. The builder defaults
 * to a 3600-second timeout, the once run type, a zero offset and no execute pair. Negative
 * timeouts and offsets are clamped to 0, and after build only the temporary timeout has a setter.
 */
package com.rentatro.kms.component.remote.config;

import java.util.HashMap;

public class RemoteConfigSettings implements TimerConfigSettings {
    private long fetchTimeoutInSeconds;
    /**
     * The only value that can change after build, through setTempFetchTimeoutInSeconds.
     */
    private long tempFetchTimeoutInSeconds;
    /**
     * Offset copied from the builder, which keeps it at zero or more.
     */
    private final long fetchTimeoutInDiff;
    private final TimerRunType timerRunType;
    private final HashMap<Object, Object> executeFunction;

    private static final long DEFAULT_FETCH_TIMEOUT_IN_SECONDS = 3600;
    private static final TimerRunType TIMER_RUN_TYPE = TimerRunType.once;

    /**
     * Copies every builder value; the execute map is the same instance, not a copy.
     */
    private RemoteConfigSettings(Builder builder) {
        this.tempFetchTimeoutInSeconds = builder.getTempFetchTimeoutInSeconds();
        this.fetchTimeoutInSeconds = builder.getFetchTimeoutInSeconds();
        this.fetchTimeoutInDiff = builder.getFetchTimeoutDiff();
        this.executeFunction = builder.getExecuteFunction();
        this.timerRunType = builder.getTimerRunType();
    }

    /**
     * 获取超时时间，s
     */
    public long getFetchTimeoutInSeconds() {
        return fetchTimeoutInSeconds;
    }

    public void setTempFetchTimeoutInSeconds(long tempFetchTimeoutInSeconds) {
        this.tempFetchTimeoutInSeconds = tempFetchTimeoutInSeconds;
    }

    public long getTempFetchTimeoutInSeconds() {
        return tempFetchTimeoutInSeconds;
    }

    public HashMap<Object, Object> getExecuteFunction() {
        return executeFunction;
    }

    public TimerRunType getTimerRunType() {
        return timerRunType;
    }

    public long getFetchTimeoutDiff() {
        return fetchTimeoutInDiff;
    }

    public static class Builder {
        private long fetchTimeoutInSeconds = DEFAULT_FETCH_TIMEOUT_IN_SECONDS;
        private long fetchTimeoutDiff = 0;
        private long tempFetchTimeoutInSeconds = 0;
        private TimerRunType timerRunType = TIMER_RUN_TYPE;
        private HashMap<Object, Object> executeFunction = null;

        public Builder setTimerRunType(TimerRunType value) {
            timerRunType = value;
            return this;
        }

        public TimerRunType getTimerRunType() {
            return timerRunType;
        }

        /**
         * Clamps negatives, so -5 becomes 0.
         */
        public Builder setFetchTimeoutDiff(long timeDiff) {
            if (timeDiff < 0) {
                timeDiff = 0;
            }
            fetchTimeoutDiff = timeDiff;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it cannot be chained.
         */
        public void setTempFetchTimeoutInSeconds(long tempFetchTimeoutInSeconds) {
            this.tempFetchTimeoutInSeconds = tempFetchTimeoutInSeconds;
        }

        public long getTempFetchTimeoutInSeconds() {
            return tempFetchTimeoutInSeconds;
        }

        public long getFetchTimeoutDiff() {
            return fetchTimeoutDiff;
        }

        /**
         * Clamps negatives to 0; without this call the default of 3600 stays.
         */
        public Builder setFetchTimeoutInSeconds(long timeoutInSeconds) {
            if (timeoutInSeconds < 0) {
                timeoutInSeconds = 0;
            }

            fetchTimeoutInSeconds = timeoutInSeconds;
            return this;
        }

        public Builder setExecuteFunction(HashMap<Object, Object> function) {
            executeFunction = function;
            return this;
        }

        public HashMap<Object, Object> getExecuteFunction() {
            return executeFunction;
        }

        public long getFetchTimeoutInSeconds() {
            return fetchTimeoutInSeconds;
        }

        /**
         * Later changes to the builder do not affect settings that were already built, except
         * through the shared execute map.
         */
        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(this);
        }
    }
}
