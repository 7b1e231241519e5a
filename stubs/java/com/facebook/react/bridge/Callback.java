// Stand-in for React Native's Callback (JS engine, not rebuilt): a JavaScript function handed to a
// module method; a run passes its own.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
