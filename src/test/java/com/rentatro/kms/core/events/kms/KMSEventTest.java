/*
 * KMSEvent keeps one handler per event name. sendEvent builds the given Package builder,
 * serializes it and delivers the bytes to the handler under that name. The test checks that the
 * bytes round-trip, that names without a handler deliver nothing, that sending without a builder
 * delivers an empty default Package, and that registering a name again replaces the earlier
 * handler.
 */
package com.rentatro.kms.core.events.kms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class KMSEventTest {
    private final List<byte[]> first = new ArrayList<>();
    private final List<byte[]> second = new ArrayList<>();

    /**
     * A handler that records the raw bytes of each message.
     */
    private static KMSMessage into(List<byte[]> received) {
        return new KMSMessage() {
            @Override
            public void receiveMessage(byte[] messageData) {
                received.add(messageData);
            }
        };
    }

    @Test
    public void eventByNameReachesItsHandlerAsPackageBytes() throws Exception {
        KMSEvent events = KMSEvent.getInstance();
        events.addEvent("login", into(first));
        KMSMessageData.Package.Builder builder = KMSMessageData.Package.newBuilder()
                .setModuleName("Component").setEventData("{\"user_id\":42}");
        events.sendEvent("login", builder);
        // No handler is registered for logout, so neither send reaches the list.
        events.sendEvent("logout", builder);
        events.sendEvent("logout");

        assertEquals(1, first.size());
        assertArrayEquals(builder.build().toByteArray(), first.get(0));
        KMSMessageData.Package received = KMSMessageData.Package.parseFrom(first.get(0));
        assertEquals("Component", received.getModuleName());
        assertEquals("{\"user_id\":42}", received.getEventData());

        // Without a builder an empty package goes out; a later handler replaces the first.
        events.addEvent("login", into(second));
        events.sendEvent("login");
        assertEquals(1, first.size());
        assertEquals(KMSMessageData.Package.getDefaultInstance(), KMSMessageData.Package.parseFrom(second.get(0)));
    }
}
