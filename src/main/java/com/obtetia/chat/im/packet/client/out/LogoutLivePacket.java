/*
 * Builds the outgoing packet for leaving a live room, with the live id bytes as the whole body,
 * written unzipped.
 */
package com.obtetia.chat.im.packet.client.out;

import com.obtetia.chat.im.helper.TIM;
import com.obtetia.chat.im.packet.BasicOutPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

/**
 * Overview:退出直播间包
 */
public class LogoutLivePacket extends BasicOutPacket {

    private byte[] liveId;

    public LogoutLivePacket(byte[] liveId) {
        // Passes false as the second base argument, where the login-live packet passes true.
        super(TIM.TIM_CMD_LOGOUT_LIVE, false);
        this.liveId = liveId;
    }

    public LogoutLivePacket(ByteBuffer buffer, int contentLength) throws PacketParseException {
        super(buffer, contentLength);
    }

    @Override
    public String getPacketName() {
        return "Logout Packet";
    }

    @Override
    protected void putBody(ByteBuffer buffer) {
        buffer.put(liveId);
    }

    @Override
    public int getLength(int bodyLength) {
        // Adds the live id length, matching exactly what putBody writes.
        return getHeadLength() + bodyLength + getTailLength() + this.liveId.length;
    }

}
