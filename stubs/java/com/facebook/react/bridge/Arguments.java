// Stand-in for React Native's Arguments (JS engine, not rebuilt): makes the maps and arrays that
// cross to JavaScript.
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }
}
