/*
 * Builds the outgoing keep-alive packet, whose body is the single aliveBody byte; getLength adds 1
 * for it.
 */
package com.obtetia.chat.im.packet.out;

import com.obtetia.chat.im.helper.TIM;
import com.obtetia.chat.im.packet.BasicOutPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

/**
 * Overview:心跳包
 */
public class KeepAlivePacket extends BasicOutPacket {

    /**
     * Stays 0 when the instance comes from the buffer constructor, which never sets it.
     */
    private byte aliveBody = 0;

    public KeepAlivePacket(byte aliveBody) {
        super(TIM.TIM_CMD_KEEP_ALIVE, true);
        this.aliveBody = aliveBody;
        // Overrides the inherited sendCount with 10 after the base constructor has run, replacing
        // any value the base assigned.
        this.sendCount = 10;
    }

    public KeepAlivePacket(ByteBuffer buffer, int contentLength) throws PacketParseException {
        super(buffer, contentLength);
    }

    @Override
    public String getPacketName() {
        return "Keep Alive Packet";
    }

    @Override
    protected void putBody(ByteBuffer buffer) {
        buffer.put(aliveBody);
    }

    @Override
    public int getLength(int bodyLength) {
        return getHeadLength() + bodyLength + getTailLength() + 1;
    }
}
