/*
 * Delivers native events to the compliance JS code through RCTDeviceEventEmitter, or holds them in
 * ComplianceService until the React view reports a successful init; sendEvents later replays the
 * held map and clears it.
 */
package com.rentatro.kms.compliance.module;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.rentatro.kms.compliance.ComplianceService;

import java.util.HashMap;

public class ComplianceReactEventModule {

    public static void sendEvent(ReactContext ctx, String eventName, WritableMap params) {
        // An event is emitted only when init has succeeded and a context exists; otherwise
        // setEvent keeps it so sendEvents can replay it once JS is ready.
        if (ComplianceService.getInstance().isInitSuccess() && null != ctx) {
            ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        } else {
            ComplianceService.getInstance().setEvent(eventName, params);
        }
    }

    public static void sendEvents(ReactContext ctx, HashMap<String, WritableMap> mEvents) {
        if (null != ctx) {
            for (String key : mEvents.keySet()) {
                ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(key, mEvents.get(key));
            }
            // Events are cleared only after a replay, so a null context leaves them stored for a
            // later call.
            ComplianceService.getInstance().clearEvents();
        }
    }
}
