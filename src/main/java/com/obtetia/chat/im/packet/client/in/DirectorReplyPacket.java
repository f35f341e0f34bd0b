/*
 * Parses a director reply made of one leading type byte followed by the rest of the body, kept as
 * info.
 */
package com.obtetia.chat.im.packet.client.in;

import com.obtetia.chat.im.packet.BasicInPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

public class DirectorReplyPacket extends BasicInPacket {
	
	private byte[] info;
	
	private byte type;

	public DirectorReplyPacket(ByteBuffer buffer, int contentLength)
			throws PacketParseException {
		super(buffer, contentLength);
	}
	
	public byte getType() {
		return type;
	}
	
	public byte[] getInfo() {
		return info;
	}

	@Override
	protected void parseBody(ByteBuffer body) throws PacketParseException {
		// An empty body makes this get() throw, so the length computed next is never negative.
		type = body.get();
		info = new byte[body.limit() - 1];
		// Unlike most replies here, info does not go through unzipBody and holds the bytes exactly
		// as received.
		body.get(info);
	}

	@Override
	public String getPacketName() {
		return "DirectorReplyPacket";
	}
	
}
