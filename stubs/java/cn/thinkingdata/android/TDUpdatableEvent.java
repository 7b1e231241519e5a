// Replacement for the ThinkingData analytics SDK (cn.thinkingdata.android, not served by any
// registry): an event that updates the event sent before with the same event id ("#type"
// "track_update", "#event_id").
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDUpdatableEvent {
    final String mEventName;
    final JSONObject mProperties;
    final String mEventId;

    public TDUpdatableEvent(String eventName, JSONObject properties, String eventId) {
        mEventName = eventName;
        mProperties = properties;
        mEventId = eventId;
    }
}
