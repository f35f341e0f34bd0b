/*
 * Base for received basic-family packets. It reads and writes the 16-byte header and 1-byte tail,
 * sizes the body from the frame length, and can gunzip a compressed body.
 */
package com.obtetia.chat.im.packet;

import com.obtetia.chat.im.helper.TIM;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

public abstract class BasicInPacket extends InPacket {

    private static final long serialVersionUID = 1961995126219456549L;

    public BasicInPacket(short command) {
        super(TIM.TIM_HEADER_BASIC_FAMILY, TIM.TIM_SERVER_VERSION, command);
    }

    public BasicInPacket(ByteBuffer in) throws PacketParseException {
        super(in);
    }

    public BasicInPacket(ByteBuffer in, int length) throws PacketParseException {
        super(in, length);
    }

    /**
     * Consumes exactly 16 bytes in order: length (skipped), header, command, SDK code, response
     * code and an 8-byte timestamp (skipped).
     */
    protected void parseHeader(ByteBuffer in) throws PacketParseException {
        in.getChar(); // length
        header = in.get();
        command = in.getShort();
        setSdkCode(in.get());
        responseCode = in.getShort();
        in.getLong();
    }

    protected void parseTail(ByteBuffer in) {
        in.get();
    }

    protected void putHead(ByteBuffer out) {
        // The character '0' fills the length slot. Unlike parseHeader, a zero byte is written
        // where the SDK code sits.
        out.putChar('0');
        out.put(getHeader());
        out.putShort(command);
        out.put((byte) 0);
        out.putShort(responseCode);
        out.putLong(System.currentTimeMillis());
    }

    protected void putBody(ByteBuffer out) {
    }

    protected void putTail(ByteBuffer out) {
        out.put(TIM.TIM_TAIL_BASIC_FAMILY);
    }

    public String getPacketName() {
        return "Unknown Incoming Packet - 0x" + Integer.toHexString(command).toUpperCase();
    }

    /**
     * Reads from the current position, normally right after parseHeader, and advances past the
     * body.
     */
    protected byte[] getBodyBytes(ByteBuffer in, int length) {
        byte[] ret = new byte[getBodyLength(length)];
        in.get(ret);
        return ret;
    }

    @Override
    public int getLength(int bodyLength) {
        // 0x11 is the 16-byte header plus the 1-byte tail, so a 5-byte body gives 22.
        return 0x11 + bodyLength;
    }

    protected int getHeadLength() {
        return TIM.TIM_LENGTH_BASIC_FAMILY_IN_HEADER;
    }

    protected int getBodyLength(int length) {
        // A 40-byte frame gives 40 - 16 - 1 = 23 body bytes.
        return length - TIM.TIM_LENGTH_BASIC_FAMILY_IN_HEADER - TIM.TIM_LENGTH_BASIC_FAMILY_TAIL;
    }

    protected int getTailLength() {
        return TIM.TIM_LENGTH_BASIC_FAMILY_TAIL;
    }

    /**
     * Inflates a gzip body in 125-byte chunks. On any IOException, including input that is not
     * gzip, it returns null.
     */
    protected byte[] unzipBody(byte[] zipedBytes) {
        ByteArrayOutputStream unzipped = new ByteArrayOutputStream();
        byte[] unZipBytes = null;
        ByteArrayInputStream bi = new ByteArrayInputStream(zipedBytes);
        try {
            GZIPInputStream unzipInput = new GZIPInputStream(bi);
            byte[] chunk = new byte[125];
            int bytesRead;
            while ((bytesRead = unzipInput.read(chunk)) >= 0) {
                unzipped.write(chunk, 0, bytesRead);
            }
            unzipInput.close();
            unzipped.close();
            unZipBytes = unzipped.toByteArray();
        } catch (IOException e) {
        }
        return unZipBytes;
    }

}
