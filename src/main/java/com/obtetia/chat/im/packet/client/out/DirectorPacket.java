/*
 * Builds the outgoing director packet, whose body is one type byte followed by the info bytes as
 * given, with no zipping.
 */
package com.obtetia.chat.im.packet.client.out;

import com.obtetia.chat.im.helper.TIM;
import com.obtetia.chat.im.packet.BasicOutPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

/**
 * Overview:控制器包
 */
public class DirectorPacket extends BasicOutPacket {

    private byte type;

    private byte[] info;

    public DirectorPacket(byte type, byte[] info) {
        super(TIM.TIM_CMD_DIRECTOR, true);
        this.type = type;
        this.info = info;
    }

    public DirectorPacket(ByteBuffer buffer, int contentLength) throws PacketParseException {
        super(buffer, contentLength);
    }

    /**
     * Returns the type byte set by the sending constructor.
     */
    public byte getType() {
        return type;
    }

    @Override
    protected void putBody(ByteBuffer buffer) {
        buffer.put(type);
        buffer.put(info);
    }

    @Override
    public int getLength(int bodyLength) {
        // The + 1 counts the type byte written ahead of info; a 10-byte info adds 11 bytes.
        return getHeadLength() + bodyLength + getTailLength() + 1 + info.length;
    }
}
