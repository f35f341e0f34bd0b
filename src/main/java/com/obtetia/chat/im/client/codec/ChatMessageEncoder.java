/*
 * Writes each OutPacket as its own bytes followed by a CRLF buffer, which is the delimiter the
 * client's frame decoder splits on. A packet whose filling throws is logged and sends nothing.
 */
package com.obtetia.chat.im.client.codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import com.obtetia.chat.im.packet.OutPacket;
import com.obtetia.chat.im.util.IMLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

public class ChatMessageEncoder extends MessageToMessageEncoder<OutPacket> {

    @Override
    protected void encode(ChannelHandlerContext ctx, OutPacket msg, List<Object> out) throws Exception {
        if (msg == null) {
            return;
        }

        try {
            // The buffer is sized by getLength(0); if fill writes more than that, the overflow
            // exception is caught and the packet is dropped.
            ByteBuffer byteBuffer = ByteBuffer.allocate(msg.getLength(0));
            ((Buffer) byteBuffer).clear();
            msg.fill(byteBuffer);
            ((Buffer) byteBuffer).flip();

            out.add(Unpooled.wrappedBuffer(byteBuffer));
            out.add(lineDelimiter()[0]);

            ((Buffer) byteBuffer).clear();
        } catch (Exception e) {
            IMLog.error(e.getMessage());

        }
    }



    /**
     * Shared by this encoder and the frame decoder in IMClient, and it builds a fresh buffer on
     * every call, so no buffer is shared between uses.
     */
    public static ByteBuf[] lineDelimiter() {
        return new ByteBuf[]{Unpooled.wrappedBuffer(new byte[]{'\r','\n'})};
    }
}
