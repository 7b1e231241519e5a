// Stand-in for React Native's LifecycleState (JS engine and renderer, not rebuilt).
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
