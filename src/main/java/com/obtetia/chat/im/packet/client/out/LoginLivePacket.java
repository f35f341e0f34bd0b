/*
 * Builds the outgoing packet for entering a live room, whose body is the live id bytes written
 * unchanged, without zipping; getLength adds that same array's length.
 */
package com.obtetia.chat.im.packet.client.out;

import com.obtetia.chat.im.helper.TIM;
import com.obtetia.chat.im.packet.BasicOutPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

/**
 * Overview:登陆直播间包
 */
public class LoginLivePacket extends BasicOutPacket {

    private byte[] liveId;

    public LoginLivePacket(byte[] liveId) {
        super(TIM.TIM_CMD_LOGIN_LIVE, true);
        // Keeps the caller's array itself, so changing it before sending changes both the written
        // body and the counted length.
        this.liveId = liveId;
    }

    public LoginLivePacket(ByteBuffer buffer, int contentLength) throws PacketParseException {
        super(buffer, contentLength);
    }

    @Override
    public String getPacketName() {
        return "Login Packet";
    }

    @Override
    protected void putBody(ByteBuffer buffer) {
        buffer.put(liveId);
    }

    @Override
    public int getLength(int bodyLength) {
        return getHeadLength() + bodyLength + getTailLength() + liveId.length;
    }

}
