package com.obtetia.chat.im.client.codec;

import a.a.b.ak;
import a.a.b.i;
import a.a.c.m;
import a.a.d.a.j;

import com.obtetia.chat.im.packet.OutPacket;
import com.obtetia.chat.im.util.IMLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

public class ChatMessageEncoder extends j<OutPacket> {

    @Override
    protected void encode(m ctx, OutPacket msg, List<Object> out) throws Exception {
        if (msg == null) {
            return;
        }

        try {
            // Sized exactly to getLength(0). If fill writes more, the exception is logged and the
            // packet is not sent.
            ByteBuffer byteBuffer = ByteBuffer.allocate(msg.getLength(0));
            ((Buffer) byteBuffer).clear();
            msg.fill(byteBuffer);
            ((Buffer) byteBuffer).flip();

            out.add(ak.a(byteBuffer));
            // Every packet is followed by CRLF, which the receiving side uses to split frames.
            out.add(lineDelimiter()[0]);

            ((Buffer) byteBuffer).clear();
        } catch (Exception e) {
            IMLog.error(e.getMessage());

        }
    }



    /**
     * Builds a new array on every call rather than sharing one instance.
     */
    public static i[] lineDelimiter() {
        return new i[]{ak.a(new byte[]{'\r','\n'})};
    }
}
