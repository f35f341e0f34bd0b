/*
 * Parses the reply to a live logout: the full body is member data and is passed through unzipBody
 * before being kept.
 */
package com.obtetia.chat.im.packet.client.in;

import com.obtetia.chat.im.packet.BasicInPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

public class LogoutLiveReplyPacket extends BasicInPacket {

	private byte[] memberInfo;

	public LogoutLiveReplyPacket(ByteBuffer buffer, int contentLength)
			throws PacketParseException {
		super(buffer, contentLength);
	}

	@Override
	public String getPacketName() {
		return "LogoutLive Reply Packet";
	}

	@Override
	protected void parseBody(ByteBuffer body) throws PacketParseException {
		// limit() equals the body length because the body buffer starts at position 0.
		memberInfo = new byte[body.limit()];
		body.get(memberInfo);
		memberInfo = unzipBody(memberInfo);
	}

	public byte[] getMemberInfo() {
		return memberInfo;
	}

}
