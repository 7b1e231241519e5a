// Stand-in for React Native's WritableArray (JS engine, not rebuilt): an array for JavaScript.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushString(String value);
}
