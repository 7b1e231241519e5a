/*
 * Keeps one shared table from event name to handler; sendEvent looks the name up and passes the
 * handler a package builder, which is empty when none is given, and does nothing for unknown
 * names.
 */
package com.rentatro.kms.core.events.kms;

import java.util.HashMap;

public class KMSEvent {
    private static final KMSEvent mInstance = new KMSEvent() {};

    private HashMap<String, KMSMessage> mEvents = new HashMap<>();

    public static KMSEvent getInstance() {
        return mInstance;
    }

    public void addEvent(String eventName, KMSMessage message) {
        // A second handler under the same name replaces the first.
        mEvents.put(eventName, message);
    }

    public void sendEvent(String eventName) {
        if (mEvents.containsKey(eventName)) {
            mEvents.get(eventName).sendMessage(KMSMessageData.Package.newBuilder());
        }
    }

    public void sendEvent(String eventName, KMSMessageData.Package.Builder package_builder) {
        if (mEvents.containsKey(eventName)) {
            mEvents.get(eventName).sendMessage(package_builder);
        }
    }
}
