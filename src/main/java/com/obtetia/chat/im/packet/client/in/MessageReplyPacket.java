/*
 * Parses a message reply: the whole body is message data, passed through unzipBody, and the result
 * is kept for getMessageInfo.
 */
package com.obtetia.chat.im.packet.client.in;

import com.obtetia.chat.im.packet.BasicInPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

public class MessageReplyPacket extends BasicInPacket {

	private byte[] messageInfo;
	
	public MessageReplyPacket(ByteBuffer buffer, int contentLength) throws PacketParseException {
		super(buffer, contentLength);
	}

	@Override
	public String getPacketName() {
		return "Comment Reply Packet";
	}

	@Override
	protected void parseBody(ByteBuffer body) throws PacketParseException {
		// Sized by limit(), the whole body, since the body buffer starts at position 0.
		messageInfo = new byte[body.limit()];
		body.get(messageInfo);
		messageInfo = unzipBody(messageInfo);
	}
	
	public byte[] getMessageInfo () {
		return messageInfo;
	}

}
