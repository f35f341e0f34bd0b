/*
 * Parses a logout reply whose entire body is a message, passed through unzipBody and then exposed
 * by getLogoutMessage.
 */
package com.obtetia.chat.im.packet.client.in;

import com.obtetia.chat.im.packet.BasicInPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

public class LogoutReplyPacket extends BasicInPacket {

    private byte[] logoutMessage;

    /**
     * @throws PacketParseException 如果包体有缺失，或者包内容解析错误的时候抛出
     */
    public LogoutReplyPacket(ByteBuffer buffer, int contentLength) throws PacketParseException {
        super(buffer, contentLength);
    }

    @Override
    public String getPacketName() {
        return "Logout Reply Packet";
    }

    /**
     * @see com.obtetia.chat.im.packet.BasicInPacket#parseBody(java.nio.ByteBuffer)
     */
    @Override
    protected void parseBody(final ByteBuffer body) throws PacketParseException {
        // Takes every byte from position 0 to limit(), so the stored message always covers the
        // whole body, and an empty body gives an empty array.
        logoutMessage = new byte[body.limit()];
        body.get(logoutMessage);
        logoutMessage = unzipBody(logoutMessage);
    }

    public byte[] getLogoutMessage() {
        return logoutMessage;
    }

}
