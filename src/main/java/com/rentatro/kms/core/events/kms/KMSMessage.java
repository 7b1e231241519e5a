/*
 * Sending builds and serializes the package, then hands the bytes straight to the subclass's
 * receiveMessage.
 */
package com.rentatro.kms.core.events.kms;

public abstract class KMSMessage implements KMSEventInterface {
    @Override
    public void sendMessage(KMSMessageData.Package.Builder package_builder) {
        receiveMessage(package_builder.build().toByteArray());
    }
}
