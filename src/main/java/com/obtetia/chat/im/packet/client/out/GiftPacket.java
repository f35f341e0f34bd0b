/*
 * Builds the outgoing gift packet, whose body is the zipped form of the caller's bytes, written by
 * putBody with no prefix.
 */
package com.obtetia.chat.im.packet.client.out;

import com.obtetia.chat.im.helper.TIM;
import com.obtetia.chat.im.packet.BasicOutPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

/**
 * Overview:礼物信息包
 */
public class GiftPacket extends BasicOutPacket {

    private byte[] giftInfo;


    public GiftPacket(byte[] body) {
        super(TIM.TIM_CMD_GIFT, true);
        // Zipped once here, so putBody and getLength use the same array and the counted length
        // matches the bytes written.
        giftInfo = zipBody(body);
    }

    public GiftPacket(ByteBuffer buffer, int contentLength) throws PacketParseException {
        super(buffer, contentLength);
    }

    @Override
    public String getPacketName() {
        return "Gift Packet";
    }

    @Override
    protected void putBody(ByteBuffer buffer) {
        buffer.put(giftInfo);
    }

    @Override
    public int getLength(int bodyLength) {
        return getHeadLength() + bodyLength + getTailLength() + giftInfo.length;
    }

}
