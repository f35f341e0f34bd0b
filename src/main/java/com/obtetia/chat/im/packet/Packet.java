/*
 * Base class for wire packets. An incoming packet is built straight from a ByteBuffer in a fixed
 * order: parse the header, validate it, take out the body, parse the body, then parse the tail.
 * Outgoing packets are written through putHead, putBody and putTail. Subclasses supply all format
 * details, including the head, body and tail lengths. Packets with the same header, command and
 * sequence count as equal.
 */
package com.obtetia.chat.im.packet;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public abstract class Packet {

    /**
     * Static, so one 65535-byte buffer is shared by every Packet instance.
     */
    protected final static ByteBuffer bodyBuf = ByteBuffer.allocate(0xffff);

    /** 应答码, 默认1(成功) */
    protected short responseCode = 1;
    protected byte[] responseMessage;

    protected byte source;
    protected short command;
    /**
     * As a char the sequence is unsigned, from 0 to 65535.
     */
    protected char sequence; //包序号
    protected short dataLength; //包体长度
    protected byte header;

    protected Packet() {
    }

    /**
     * @param header
     * @param source
     * @param command
     * @param sequence sequence 包序号(线程内用自增的数字)
     */
    public Packet(byte header, byte source, short command, char sequence) {
        this.dataLength = 0;
        this.source = source;
        this.command = command;
        this.sequence = sequence;
        this.header = header;
    }


    protected byte sdkCode = 11;

    /**
     * 直接从buffer中创建packet，buffer的position必须指向包头
     * @param buffer
     * @throws PacketParseException 如果包体有缺失，或者包内容解析错误的时候抛出
     */
    protected Packet(ByteBuffer buffer, int length) throws PacketParseException {
        // Runs first so that validateHeader can check the fields it has just set.
        parseHeader(buffer);
        if (!validateHeader()) {
            throw new PacketParseException("包头有误，抛弃该包: " + toString());
        }
        // The body is parsed from its own wrapped array, so parseBody sees position 0 and a limit
        // equal to the body length, while buffer keeps its place for parseTail. Because parseBody
        // runs inside this constructor, fields a subclass sets there are assigned before that
        // subclass's field initializers run, and adding an initializer to such a field would
        // overwrite the parsed value.
        byte[] bodyBytes = getBodyBytes(buffer, length);
        ByteBuffer bodyBuffer = ByteBuffer.wrap(bodyBytes);
        try {
            parseBody(bodyBuffer);
        } catch (BufferUnderflowException e) {
            throw new PacketParseException(e.getMessage());
        }
        parseTail(buffer);
    }

    protected Packet(ByteBuffer buffer) throws PacketParseException {
        // Treats every remaining byte of buffer as the packet; for example, position 4 and limit
        // 30 give a length of 26.
        this(buffer, buffer.limit() - buffer.position());
    }

    protected abstract void parseHeader(ByteBuffer buffer) throws PacketParseException;
    protected abstract boolean validateHeader();
    protected abstract byte[] getBodyBytes(ByteBuffer buffer, int length);
    protected abstract void parseBody(ByteBuffer buffer) throws PacketParseException;
    protected abstract void parseTail(ByteBuffer buffer) throws PacketParseException;

    /** 将包头放到buffer中 */
    protected abstract void putHead(ByteBuffer buffer);
    /**
     * Convert the packet body into specific format before send
     * @param buffer
     */
    protected abstract void putBody(ByteBuffer buffer);
    protected abstract void putTail(ByteBuffer buffer);

    public byte[] dump() {
        return new byte[0];
    }

    /**
     * 加密包体
     * @param raw
     * @return
     */
    protected byte[] encryptBody(byte[] raw) {
        // Hands back the same array untouched unless a subclass overrides it, and decryptBody
        // behaves the same way.
        return raw;
    }

    /**
     * 解密包体
     * @param raw
     * @return
     */
    protected byte[] decryptBody(byte[] raw) {
        return raw;
    }

    /**
     * 获取包的整个字节数组的长度，用于接收
     * 
     * @param bodyLength
     */
    public abstract int getLength(final int bodyLength);

    /**
     * 获取包头长度
     * 
     * @return
     */
    protected abstract int getHeadLength();

    /**
     * 获取包体长度
     * @param length 整个包的字节数
     * 
     * @return
     */
    protected abstract int getBodyLength(int length);

    /**
     * 获取包尾长度
     * 
     * @return
     */
    protected abstract int getTailLength();

    @Override
    public String toString() {
        // The cast prints the sequence as a number rather than as a character.
        return "包名: " + getPacketName() + " 包序号: " + (int) sequence;
    }

    public String toDebugString() {
        return "toDebugString not implemented!";
    }

    /**
     * 按包头、指令号和包序号进行识别，当做相等的包
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof Packet) {
            Packet other = (Packet) obj;
            // Compares the raw header field, not getHeader(), so the 0x10 bit added there plays no
            // part.
            result = this.header == other.header && this.command == other.command
                    && this.sequence == other.sequence;
        } else {
            result = super.equals(obj);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses only sequence and command, which equals also compares, so equal packets always hash
        // alike.
        return hash(sequence, command);
    }

    /**
     * 包序号和指令号 组成的hash值
     * 
     * @param seq
     *            包序号
     * @param cmd
     *            指令
     * @return
     */
    public static int hash(char seq, short cmd) {
        // Puts seq in the upper 16 bits and cmd in the lower 16; for example, seq 2 and cmd 5 give
        // 0x00020005, which is 131077.
        return (seq << 16 | cmd);
    }

    public short getCommand() {
        return command;
    }

    public char getSequence() {
        return sequence;
    }

    public void setSequence(char sequence) {
        this.sequence = sequence;
    }

    public String getPacketName() {
        return "Unknown Packet";
    }

    public byte getSource() {
        return source;
    }
	
    /**
     * For example, a stored header of 0x01 is returned as 0x11, and 0x11 is returned unchanged.
     */
    public byte getHeader() {
        // 读取时总是置上0x10标志位
        return (byte) (header | 0x10);
    }

    public byte getSdkCode() {
        return sdkCode;
    }

    public void setSdkCode(byte sdkCode) {
        this.sdkCode = sdkCode;
    }

    public void setHeader(byte header) {
        this.header = header;
    }

    public short getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(short responseCode) {
        this.responseCode = responseCode;
    }

    public byte[] getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(byte[] responseMessage) {
        this.responseMessage = responseMessage;
    }

}
