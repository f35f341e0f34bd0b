/*
 * Turns each CRLF-delimited frame into a parsed incoming packet. It copies the frame into a
 * ByteBuffer, lets BasicFamilyParser check it and then parse the remaining bytes. Frames the
 * parser rejects, or that throw, are dropped with no output.
 */
package com.obtetia.chat.im.client.codec;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import com.obtetia.chat.im.packet.BasicFamilyParser;
import com.obtetia.chat.im.util.IMLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * 聊天消息对象解析，输出给客户端处理程序
 */
public class ChatMessageDecoder extends MessageToMessageDecoder<ByteBuf> {
    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) throws Exception {
        try {
            // Sized by msg.readableBytes() and filled from index 0. flip then leaves position at 0 and the
            // limit at the copied length.
            ByteBuffer byteBuffer = ByteBuffer.allocate(msg.readableBytes());
            msg.getBytes(0, byteBuffer);
            ((Buffer) byteBuffer).flip();

            BasicFamilyParser basicFamilyParser=new BasicFamilyParser();
            if(basicFamilyParser.accept(byteBuffer)){
                // When accept returns true, parseIncoming receives the buffer and the byte count
                // from its current position to its limit.
                out.add(basicFamilyParser.parseIncoming(byteBuffer,byteBuffer.limit()-byteBuffer.position()));
            }

            ((Buffer) byteBuffer).clear();
        } catch (Exception e) {
            IMLog.error(e.getMessage());
        }
    }
}
