/*
 * Parses a gift reply: the whole body is gift data, passed through unzipBody, and the result
 * replaces the raw bytes.
 */
package com.obtetia.chat.im.packet.client.in;

import com.obtetia.chat.im.packet.BasicInPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

public class GiftReplyPacket extends BasicInPacket {

	private byte[] giftInfo;

	public GiftReplyPacket(ByteBuffer buffer, int contentLength)
			throws PacketParseException {
		super(buffer, contentLength);
	}

	@Override
	public String getPacketName() {
		return "Gift Reply Packet";
	}

	@Override
	protected void parseBody(ByteBuffer body) throws PacketParseException {
		// Copies from position 0 up to limit(), which here is the entire body, so no leading field
		// is skipped.
		giftInfo = new byte[body.limit()];
		body.get(giftInfo);
		giftInfo = unzipBody(giftInfo);
	}

	public byte[] getGiftInfo() {
		return giftInfo;
	}
	
	

}
