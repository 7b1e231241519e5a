// Stand-in for React Native's ReadableArray (JS engine, not rebuilt): an array from JavaScript.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    String getString(int index);
}
