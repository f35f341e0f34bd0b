/*
 * Builds the outgoing live-room information packet. The constructor zips the caller's bytes once,
 * and putBody writes that array as the whole body.
 */
package com.obtetia.chat.im.packet.client.out;

import com.obtetia.chat.im.helper.TIM;
import com.obtetia.chat.im.packet.BasicOutPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

/**
 * Overview:直播间信息包
 */
public class LiveInfoPacket extends BasicOutPacket {

    private byte[] liveInfo;


    public LiveInfoPacket(byte[] body) {
        super(TIM.TIM_CMD_LIVE_INFO, true);
        liveInfo = zipBody(body);
    }

    public LiveInfoPacket(ByteBuffer buffer, int contentLength) throws PacketParseException {
        super(buffer, contentLength);
    }

    @Override
    public String getPacketName() {
        return "LiveInfo Packet";
    }

    @Override
    protected void putBody(ByteBuffer buffer) {
        buffer.put(liveInfo);
    }

    @Override
    public int getLength(int bodyLength) {
        // Counts the zipped array, so the total stays equal to head, bodyLength and tail plus
        // exactly what putBody writes.
        return getHeadLength() + bodyLength + getTailLength() + liveInfo.length;
    }

}
