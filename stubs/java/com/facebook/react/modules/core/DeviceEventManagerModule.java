// Stand-in for React Native's DeviceEventManagerModule (JS engine, not rebuilt): events emitted to
// JavaScript through RCTDeviceEventEmitter are appended to EVENTS (key: event name, value: data)
// for a run to read and clear.
package com.facebook.react.modules.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DeviceEventManagerModule {
    public static final List<Map.Entry<String, Object>> EVENTS = Collections.synchronizedList(new ArrayList<Map.Entry<String, Object>>());

    public static final RCTDeviceEventEmitter EMITTER =
            (eventName, data) -> EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(eventName, data));

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
