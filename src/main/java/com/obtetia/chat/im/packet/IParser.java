/*
 * Recognises one protocol family in a buffer: accept tests it, getLength gives a length, the parse
 * methods build packets or throw.
 */
package com.obtetia.chat.im.packet;

import java.nio.ByteBuffer;

/**
 * 包解析器：判断缓冲区中是否为本协议族的完整包，并解析为对应的包对象
 */
public interface IParser {
    boolean accept(ByteBuffer in);

    int getLength(ByteBuffer in);

    InPacket parseIncoming(ByteBuffer in, int length) throws PacketParseException;

    OutPacket parseOutcoming(ByteBuffer in, int length) throws PacketParseException;
}
