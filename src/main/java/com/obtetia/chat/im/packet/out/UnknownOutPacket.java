/*
 * Builds an outgoing packet for the unknown command with an empty body, so its length is just
 * head, bodyLength and tail; it keeps the inherited packet name.
 */
package com.obtetia.chat.im.packet.out;

import com.obtetia.chat.im.helper.TIM;
import com.obtetia.chat.im.packet.BasicOutPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

/**
 * Overview:未知消息包
 */
public class UnknownOutPacket extends BasicOutPacket {

    public UnknownOutPacket() {
        super(TIM.TIM_CMD_UNKNOWN, false);
    }

    public UnknownOutPacket(ByteBuffer buffer, int contentLength) throws PacketParseException {
        super(buffer, contentLength);
    }

    /**
     * Writes nothing, which matches getLength adding no payload bytes.
     */
    @Override
    protected void putBody(ByteBuffer buffer) {
    }

    @Override
    public int getLength(int bodyLength) {
        return getHeadLength() + bodyLength + getTailLength();
    }

}
