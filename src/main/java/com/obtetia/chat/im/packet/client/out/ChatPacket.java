/*
 * Builds the outgoing chat packet: one flag byte, then either an acknowledgement id or zipped chat
 * content. putBody and getLength both branch on whether ackId is null, so the bytes written and
 * the length counted stay in step.
 */
package com.obtetia.chat.im.packet.client.out;

import com.obtetia.chat.im.helper.TIM;
import com.obtetia.chat.im.packet.BasicOutPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

/**
 * Overview:聊天消息
 */
public class ChatPacket extends BasicOutPacket {

    private byte[] chatInfo;
    /**
     * Set only by the String constructor, which leaves chatInfo null; the byte-array constructor
     * does the reverse.
     */
    private String ackId;

    public ChatPacket(byte[] chatInfo) {
        super(TIM.TIM_CMD_CHAT, true);
        // Compressed once here, as CommentPacket does, so getLength counts the bytes putBody writes.
        this.chatInfo = zipBody(chatInfo);
    }

    public ChatPacket(String ackId) {
        super(TIM.TIM_CMD_CHAT, true);
        this.ackId = ackId;
    }

    public ChatPacket(ByteBuffer buffer, int contentLength) throws PacketParseException {
        super(buffer, contentLength);
    }

    @Override
    public String getPacketName() {
        return "chat packet";
    }

    @Override
    public int getLength(int bodyLength) {
        // The trailing + 1 is the flag byte; an ackId of "abc" encodes to 3 bytes in the platform
        // charset, so the payload adds 4.
        if (ackId != null) {
            return getHeadLength() + bodyLength + getTailLength() + ackId.getBytes().length + 1;
        } else {
            return getHeadLength() + bodyLength + getTailLength() + chatInfo.length + 1;
        }
    }

    @Override
    protected void putBody(ByteBuffer buffer) {
        // leading flag byte: 1 = acknowledgement id, 0 = zipped chat content
        if (ackId != null) {
            buffer.put((byte) 1);
            buffer.put(ackId.getBytes());
        } else {
            buffer.put((byte) 0);
            buffer.put(chatInfo);
        }
    }
}
