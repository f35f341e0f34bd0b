/*
 * Base for received packets. The field constructor fixes the sequence at 0, and header validation
 * accepts every header.
 */
package com.obtetia.chat.im.packet;

import java.nio.ByteBuffer;

public abstract class InPacket extends Packet {
    public InPacket(byte header, byte version, short command) {
        super(header, version, command, (char) 0);
    }

    public InPacket(ByteBuffer in, int length) throws PacketParseException {
        super(in, length);
    }

    public InPacket(ByteBuffer in) throws PacketParseException {
        super(in);
    }

    protected boolean validateHeader() {
        return true;
    }

}
