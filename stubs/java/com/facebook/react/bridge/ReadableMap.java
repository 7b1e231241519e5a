// Stand-in for React Native's ReadableMap (JS engine, not rebuilt): a map from JavaScript.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    HashMap<String, Object> toHashMap();
}
