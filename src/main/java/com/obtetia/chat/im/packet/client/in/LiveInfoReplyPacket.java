/*
 * Parses a live-info reply: the whole body is read as one block and run through unzipBody before
 * getLiveInfo exposes it.
 */
package com.obtetia.chat.im.packet.client.in;

import com.obtetia.chat.im.packet.BasicInPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

public class LiveInfoReplyPacket extends BasicInPacket {
	
	private byte[] liveInfo;

	public LiveInfoReplyPacket(ByteBuffer buffer, int contentLength)
			throws PacketParseException {
		super(buffer, contentLength);
	}

	@Override
	public String getPacketName() {
		return "LiveInfo Reply Packet";
	}

	@Override
	protected void parseBody(ByteBuffer body) throws PacketParseException {
		// Sized from limit() because the body buffer starts at 0, and a zero-length body still
		// yields an array.
		liveInfo = new byte[body.limit()];
		body.get(liveInfo);
		liveInfo = unzipBody(liveInfo);
	}

	public byte[] getLiveInfo() {
		return liveInfo;
	}
	
	

}
