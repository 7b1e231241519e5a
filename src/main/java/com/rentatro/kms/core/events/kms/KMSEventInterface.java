/*
 * Handler contract: sending takes a package builder, receiving takes serialized package bytes.
 */
package com.rentatro.kms.core.events.kms;

public interface KMSEventInterface {
    /**
     * 发送消息
     */
    void sendMessage(KMSMessageData.Package.Builder package_builder);

    /**
     * 接收消息
     */
    void receiveMessage(byte[] messageData);
}
