package com.rentatro.kms.core.events.kms;

public abstract class KMSMessage implements KMSEventInterface {
    @Override
    public void sendMessage(KMSMessageData.Package.Builder package_builder) {
        // Build, then hand the bytes straight to this object's own receiveMessage.
        KMSMessageData.Package package_obj = package_builder.build();
        receiveMessage(package_obj.toByteArray());
    }
}
