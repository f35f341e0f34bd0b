/*
 * Parses the reply to a live login: the entire body becomes memberInfo, replaced by what unzipBody
 * returns for it.
 */
package com.obtetia.chat.im.packet.client.in;

import com.obtetia.chat.im.packet.BasicInPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

public class LoginLiveReplyPacket extends BasicInPacket {
	
	private byte[] memberInfo;

	public LoginLiveReplyPacket(ByteBuffer buffer, int contentLength)
			throws PacketParseException {
		super(buffer, contentLength);
	}

	@Override
	public String getPacketName() {
		return "LoginLive Reply Packet";
	}

	@Override
	protected void parseBody(ByteBuffer body) throws PacketParseException {
		// The whole body is read at once, from position 0 up to limit(), with no fields split out.
		memberInfo = new byte[body.limit()];
		body.get(memberInfo);
		memberInfo = unzipBody(memberInfo);
	}

	public byte[] getMemberInfo() {
		return memberInfo;
	}

}
