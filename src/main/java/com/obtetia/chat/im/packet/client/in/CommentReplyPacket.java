/*
 * Parses a comment reply: the whole body is taken as comment data and passed through unzipBody
 * before it is stored.
 */
package com.obtetia.chat.im.packet.client.in;

import com.obtetia.chat.im.packet.BasicInPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

public class CommentReplyPacket extends BasicInPacket {

	private byte[] commentInfo;
	
	public CommentReplyPacket(ByteBuffer buffer, int contentLength) throws PacketParseException {
		super(buffer, contentLength);
	}

	@Override
	public String getPacketName() {
		return "Comment Reply Packet";
	}

	@Override
	protected void parseBody(ByteBuffer body) throws PacketParseException {
		// limit() is the full body size because the body buffer starts at position 0, and an empty
		// body gives a zero-length array.
		commentInfo = new byte[body.limit()];
		body.get(commentInfo);
		commentInfo = unzipBody(commentInfo);
	}
	
	public byte[] getCommentInfo() {
		return commentInfo;
	}

}
