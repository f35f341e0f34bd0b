/*
 * Builds the outgoing praise packet, whose body is the zipped form of the caller's bytes; the
 * zipped array is stored once, so putBody and getLength agree.
 */
package com.obtetia.chat.im.packet.client.out;

import com.obtetia.chat.im.helper.TIM;
import com.obtetia.chat.im.packet.BasicOutPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

/**
 * Overview:点赞包
 */
public class PraisePacket extends BasicOutPacket {

    private byte[] praiseInfo;


    public PraisePacket(byte[] body) {
        super(TIM.TIM_CMD_PRAISE, true);
        praiseInfo = zipBody(body);
    }

    public PraisePacket(ByteBuffer buffer, int contentLength) throws PacketParseException {
        super(buffer, contentLength);
    }

    @Override
    public String getPacketName() {
        return "Praise Packet";
    }

    @Override
    protected void putBody(ByteBuffer buffer) {
        buffer.put(praiseInfo);
    }

    @Override
    public int getLength(int bodyLength) {
        // Adds the zipped length, so any change in zipBody's output size is reflected here without
        // further edits.
        return getHeadLength() + bodyLength + getTailLength() + praiseInfo.length;
    }

}
