/*
 * Parses the reply to a sent chat message: the first body byte is the send result, and the
 * remaining bytes, after unzipBody, become chatInfo.
 */
package com.obtetia.chat.im.packet.client.in;

import com.obtetia.chat.im.packet.BasicInPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

/**
 * 聊天请求回包，应答
 * 
 */
public class ChatReplyPacket extends BasicInPacket {
    private byte[] chatInfo;

    // 消息发送结果,1为成功
    private boolean ack;

    public byte[] getChatInfo() {
        return chatInfo;
    }

    public ChatReplyPacket(ByteBuffer buffer, int contentLength) throws PacketParseException {
        super(buffer, contentLength);
    }

    @Override
    protected void parseBody(final ByteBuffer body) throws PacketParseException {
        byte ackCode = body.get();
        // Only the exact byte 1 counts as success; 0 or any other value sets ack to false.
        if (ackCode == 1) {
            ack = true;
        } else {
            ack = false;
        }
        // With the body buffer starting at 0, limit() - 1 is what follows the result byte, so a
        // 20-byte body leaves 19 bytes.
        chatInfo = new byte[body.limit() - 1];
        body.get(chatInfo);
        chatInfo = unzipBody(chatInfo);
    }

    @Override
    public String getPacketName() {
        return "chat packet";
    }

    public boolean isAck() {
        return ack;
    }

}
