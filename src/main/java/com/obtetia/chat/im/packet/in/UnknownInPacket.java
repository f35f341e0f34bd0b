/*
 * Represents an incoming packet of unrecognised type, built either from a bare packet type or
 * parsed from a buffer.
 */
package com.obtetia.chat.im.packet.in;

import com.obtetia.chat.im.packet.BasicInPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

/**
 * Overview:未知包
 */
public class UnknownInPacket extends BasicInPacket {

    public UnknownInPacket(short packetType) {
        super(packetType);
    }

    public UnknownInPacket(ByteBuffer buffer, int contentLength) throws PacketParseException {
        super(buffer, contentLength);
    }

    /**
     * Reads nothing, so any body bytes are left unconsumed here.
     */
    @Override
    protected void parseBody(ByteBuffer buffer) throws PacketParseException {
    }

}
