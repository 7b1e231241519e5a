/*
 * Delivers native events to React Native JavaScript through RCTDeviceEventEmitter and parks them
 * in ComponentService when no ReactContext is available, so they can be sent later as a batch.
 */
package com.rentatro.kms.component.module;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.rentatro.kms.component.ComponentService;

import java.util.HashMap;

public class ComponentReactEventModule {
  public static void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
    if (reactContext != null) {
      reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, params);
    }else{
      // Without a context the event is stored rather than dropped.
      ComponentService.getInstance().setEvent(eventName, params);
    }
  }
  
  public static void sendEvents(ReactContext reactContext, HashMap<String, WritableMap> events) {
    if (reactContext != null) {
      for(String eventName : events.keySet()){
        reactContext
          .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit(eventName, events.get(eventName));
      }
      // The stored events are cleared only after every emit; with a null context nothing is
      // emitted and the stored events are kept.
      ComponentService.getInstance().clearEvents();
    }
  }
}
