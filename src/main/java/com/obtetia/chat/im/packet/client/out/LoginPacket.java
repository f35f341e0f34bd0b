/*
 * Builds the outgoing login packet, whose body is the caller's member id and access token bytes
 * written as they are, with no zipping. getLength adds the length of that same array to the head,
 * body and tail lengths.
 */
package com.obtetia.chat.im.packet.client.out;

import com.obtetia.chat.im.helper.TIM;
import com.obtetia.chat.im.packet.BasicOutPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

/**
 * Overview:登陆包
 */
public class LoginPacket extends BasicOutPacket {

    /**
     * Written by putBody as one block, with no separator or length prefix added here.
     */
    private byte[] memberIdAndAccessToken;

    public LoginPacket(byte[] memberIdAndAccessToken) {
        super(TIM.TIM_CMD_LOGIN, true);
        this.memberIdAndAccessToken = memberIdAndAccessToken;
    }

    public LoginPacket(ByteBuffer buffer, int contentLength) throws PacketParseException {
        super(buffer, contentLength);
    }

    @Override
    public String getPacketName() {
        return "Login Packet";
    }

    @Override
    protected void putBody(ByteBuffer buffer) {
        buffer.put(memberIdAndAccessToken);
    }

    @Override
    public int getLength(int bodyLength) {
        return getHeadLength() + bodyLength + getTailLength() + this.memberIdAndAccessToken.length;
    }

}
