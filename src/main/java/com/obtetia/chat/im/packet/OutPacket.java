/*
 * Base for packets to send. Each new packet takes the next value of a class-wide 16-bit sequence
 * that starts from a random point, and carries ack, timeout, resend and send-count state for
 * whoever sends it. fill writes the frame and then calls postFill with the start position.
 */
package com.obtetia.chat.im.packet;

import com.obtetia.chat.im.helper.TIM;

import java.nio.ByteBuffer;
import java.util.Random;

public abstract class OutPacket extends Packet {

    protected static char seq;
    private static Random r;

    static {
        // Starts the shared counter at a random char value.
        seq = (char) random().nextInt();
    }

    protected long timeout;
    protected boolean ack;

    protected int resendCountDown;
    protected int sendCount; // 发送次数

    public OutPacket(byte header, short command, boolean ack) {
        super(header, TIM.TIM_CLIENT_VERSION, command, getNextSeq());
        this.ack = ack;
        this.resendCountDown = TIM.TIM_SEND_TIME_NOACK_PACKET;
        this.sendCount = 1;
    }

    protected OutPacket(ByteBuffer in) throws PacketParseException {
        super(in);
    }

    protected OutPacket(ByteBuffer in, int length) throws PacketParseException {
        super(in, length);
    }

    public static Random random() {
        if (r == null) {
            r = new Random();
        }
        return r;
    }

    @Override
    protected void parseBody(ByteBuffer in) throws PacketParseException {
    }

    public void fill(ByteBuffer out) {
        final int pos = out.position();
        putHead(out);
        putBody(out);
        putTail(out);
        postFill(out, pos);
    }

    public byte[] dump() {
        return new byte[0];
    }

    protected abstract void postFill(ByteBuffer out, int pos);

    protected static char getNextSeq() {
        // Pre-increments, so the first packet gets the random start plus one; after 65535 the char
        // wraps to 0.
        return ++seq;
    }

    public String getPacketName() {
        return "Unknown Outcoming Packet";
    }

    public final boolean needResend() {
        // Post-decrement: starting from 3 it returns true three times, then false, and the counter
        // keeps falling below zero.
        return resendCountDown-- > 0;
    }

    public final boolean needAck() {
        return ack;
    }

    public final long getTimeout() {
        return timeout;
    }

    public final void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public final void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public final int getSendCount() {
        return this.sendCount;
    }

}
