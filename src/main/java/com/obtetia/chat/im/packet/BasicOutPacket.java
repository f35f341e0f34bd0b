/*
 * Base for basic-family packets the client sends. fill writes header, body and tail through
 * putHead, putBody and putTail, then postFill patches the real frame length into the first two
 * bytes. It can also rebuild a packet from bytes, gzip a body, and size frames from the 16-byte
 * header and 1-byte tail.
 */
package com.obtetia.chat.im.packet;

import com.obtetia.chat.im.helper.TIM;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.GZIPOutputStream;

public abstract class BasicOutPacket extends OutPacket {

    protected BasicOutPacket(short command, boolean ack) {
        super(TIM.TIM_HEADER_BASIC_FAMILY, command, ack);
    }

    protected BasicOutPacket(ByteBuffer in) throws PacketParseException {
        // Takes every remaining byte of the buffer as the frame length.
        this(in, in.limit() - in.position());
    }

    protected BasicOutPacket(ByteBuffer in, int length) throws PacketParseException {
        super(in, length);
    }

    @Override
    protected boolean validateHeader() {
        return true;
    }

    protected byte[] getBodyBytes(ByteBuffer in, int length) {
        byte[] ret = new byte[getBodyLength(length)];
        in.get(ret);
        return ret;
    }

    protected byte[] zipBody(byte[] unzipedBytes) {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] zipBytes = null;
        try {
            GZIPOutputStream zipOutput = new GZIPOutputStream(zipped);
            zipOutput.write(unzipedBytes);
            zipOutput.close();
            // Returns null if compression throws an IOException.
            zipBytes = zipped.toByteArray();
        } catch (IOException e) {
        }
        return zipBytes;
    }

    protected void postFill(ByteBuffer out, int pos) {
        // Overwrites the '0' placeholder with the count of bytes written since pos; a 16-byte
        // header, 10-byte body and 1-byte tail give 27. The short cast keeps the bits the parser's
        // unsigned getChar reads back, up to 65535.
        out.putShort(pos, (short) (out.position() - pos));
    }

    public int getLength(int bodyLength) {
        return getHeadLength() + getTailLength() + bodyLength;
    }

    protected void parseTail(ByteBuffer in) throws PacketParseException {
        in.get();
    }

    public String getPacketName() {
        return "Unknown Outcoming Packet - Basic Family";
    }

    protected void putHead(ByteBuffer out) {
        // Unlike the in-packet version, this writes the packet's own SDK code into byte 5, after
        // length, header and command.
        out.putChar('0');
        out.put(getHeader());
        out.putShort(command);
        out.put(getSdkCode());
        out.putShort(responseCode);
        out.putLong(System.currentTimeMillis());
    }

    protected void putTail(ByteBuffer out) {
        out.put(TIM.TIM_TAIL_BASIC_FAMILY);
    }

    protected void parseHeader(ByteBuffer in) throws PacketParseException {
        in.getChar(); // length
        header = in.get();
        command = in.getShort();
        // The SDK code byte is skipped rather than stored.
        in.get();
        responseCode = in.getShort();
        in.getLong();
    }

    protected int getHeadLength() {
        return TIM.TIM_LENGTH_BASIC_FAMILY_OUT_HEADER;
    }

    protected int getBodyLength(int length) {
        return length - TIM.TIM_LENGTH_BASIC_FAMILY_OUT_HEADER - TIM.TIM_LENGTH_BASIC_FAMILY_TAIL;
    }

    protected int getTailLength() {
        return TIM.TIM_LENGTH_BASIC_FAMILY_TAIL;
    }

    @Override
    public String toString() {
        return "包名: " + getPacketName() + " 序号: " + (int) sequence;
    }
}
