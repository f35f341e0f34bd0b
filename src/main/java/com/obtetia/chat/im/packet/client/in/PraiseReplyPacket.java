/*
 * Parses a praise reply: the complete body is read and run through unzipBody, and the output
 * replaces the raw array.
 */
package com.obtetia.chat.im.packet.client.in;

import com.obtetia.chat.im.packet.BasicInPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

public class PraiseReplyPacket extends BasicInPacket {
	
	private byte[] praiseInfo;

	public PraiseReplyPacket(ByteBuffer buffer, int contentLength)
			throws PacketParseException {
		super(buffer, contentLength);
	}

	@Override
	public String getPacketName() {
		return "Praise Reply Packet";
	}

	@Override
	protected void parseBody(ByteBuffer body) throws PacketParseException {
		// Reads from position 0 to limit(), the full body, with no leading fields.
		praiseInfo = new byte[body.limit()];
		body.get(praiseInfo);
		praiseInfo = unzipBody(praiseInfo);
	}

	public byte[] getPraiseInfo() {
		return praiseInfo;
	}
	
	

}
