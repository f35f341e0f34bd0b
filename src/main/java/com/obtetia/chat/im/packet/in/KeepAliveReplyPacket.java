/*
 * Parses the incoming reply to a keep-alive packet, reading a single byte of body that
 * getAliveBody then returns.
 */
package com.obtetia.chat.im.packet.in;

import com.obtetia.chat.im.packet.BasicInPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

/**
 * Overview:心跳包回复应答包
 */
public class KeepAliveReplyPacket extends BasicInPacket {

    private byte aliveBody;

    public KeepAliveReplyPacket(ByteBuffer buffer, int contentLength) throws PacketParseException {
        super(buffer, contentLength);
    }

    @Override
    protected void parseBody(ByteBuffer buffer) throws PacketParseException {
        // Reads exactly one byte; a body with nothing remaining makes ByteBuffer.get throw
        // BufferUnderflowException.
        aliveBody = buffer.get();
    }

    @Override
    public String getPacketName() {
        return "Keep Alive Reply Packet";
    }

    public byte getAliveBody() {
        return aliveBody;
    }
}
