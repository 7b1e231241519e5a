// Stand-in for React Native's NativeModule (JS engine, not rebuilt): a module JavaScript finds by name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
