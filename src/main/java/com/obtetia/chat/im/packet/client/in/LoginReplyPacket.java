/*
 * Parses a login reply whose body layout depends on the response code: on success it holds an
 * access key, otherwise a response message.
 */
package com.obtetia.chat.im.packet.client.in;

import com.obtetia.chat.im.helper.TIM;
import com.obtetia.chat.im.packet.BasicInPacket;
import com.obtetia.chat.im.packet.PacketParseException;

import java.nio.ByteBuffer;

public class LoginReplyPacket extends BasicInPacket {

    private byte[] accessKey;

    /**
     * @throws PacketParseException 如果包体有缺失，或者包内容解析错误的时候抛出
     */
    public LoginReplyPacket(ByteBuffer buffer, int contentLength) throws PacketParseException {
        super(buffer, contentLength);
    }

    @Override
    public String getPacketName() {
        return "Login Reply Packet";
    }

    /**
     * 应答码为1时包体为32字节的accessKey，否则整个包体为应答信息
     * 
     * @see com.obtetia.chat.im.packet.BasicInPacket#parseBody(java.nio.ByteBuffer)
     */
    @Override
    protected void parseBody(final ByteBuffer body) throws PacketParseException {
        // responseCode must already hold the received value; Packet's constructor calls
        // parseHeader before parseBody, and if nothing sets it, the default 1 stays.
        if (responseCode == TIM.TIM_RESPONSE_OK) {
            accessKey = new byte[TIM.TIM_LENGTH_KEY];
            // Reads exactly TIM.TIM_LENGTH_KEY bytes; a shorter body throws
            // BufferUnderflowException, and extra bytes are left unread.
            body.get(accessKey);
        } else {
            // Stored raw in the inherited responseMessage, without unzipBody.
            responseMessage = new byte[body.limit()];
            body.get(responseMessage);
        }
    }

    public byte[] getAccessKey() {
        return accessKey;
    }

    @Override
    public String toString() {
        return super.toString() + "&responseCode:" + responseCode;
    }

}
