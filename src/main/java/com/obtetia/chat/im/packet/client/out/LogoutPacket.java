/*
 * Builds the outgoing logout packet, which carries no body: putBody writes nothing and getLength
 * adds nothing beyond head, bodyLength and tail.
 */
package com.obtetia.chat.im.packet.client.out;

import com.obtetia.chat.im.helper.TIM;
import com.obtetia.chat.im.packet.BasicOutPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

/**
 * Overview:退出包
 */
public class LogoutPacket extends BasicOutPacket {

    public LogoutPacket() {
        super(TIM.TIM_CMD_LOGOUT, false);
        // Overrides the inherited sendCount with 4; it runs after the base constructor, so it
        // replaces whatever value the base assigned.
        this.sendCount = 4;
    }

    public LogoutPacket(ByteBuffer buffer, int contentLength) throws PacketParseException {
        super(buffer, contentLength);
    }

    @Override
    public String getPacketName() {
        return "Logout Packet";
    }

    @Override
    protected void putBody(ByteBuffer buffer) {

    }

    @Override
    public int getLength(int bodyLength) {
        return getHeadLength() + bodyLength + getTailLength();
    }

}
