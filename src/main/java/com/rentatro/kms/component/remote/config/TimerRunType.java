/*
 * Chooses whether a timer fires once or re-arms after every callback.
 */
package com.rentatro.kms.component.remote.config;

public enum TimerRunType {
    once,
    repeated
}
