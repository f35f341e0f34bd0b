/*
 * Builds the outgoing comment packet, whose body is the zipped form of the caller's bytes. The
 * constructor zips once, and putBody writes and getLength counts that stored array, so both see
 * the same length.
 */
package com.obtetia.chat.im.packet.client.out;

import com.obtetia.chat.im.helper.TIM;
import com.obtetia.chat.im.packet.BasicOutPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

/**
 * Overview:评论包
 */
public class CommentPacket extends BasicOutPacket {

    private byte[] commentInfo;


    public CommentPacket(byte[] body) {
        super(TIM.TIM_CMD_COMMENT, true);
        commentInfo = zipBody(body);
    }

    public CommentPacket(ByteBuffer buffer, int contentLength) throws PacketParseException {
        super(buffer, contentLength);
    }

    @Override
    public String getPacketName() {
        return "Praise Packet";
    }

    @Override
    protected void putBody(ByteBuffer buffer) {
        buffer.put(commentInfo);
    }

    @Override
    public int getLength(int bodyLength) {
        // Uses the zipped length, not the length of the bytes passed to the constructor.
        return getHeadLength() + bodyLength + getTailLength() + commentInfo.length;
    }

}
