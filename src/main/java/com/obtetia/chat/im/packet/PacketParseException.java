/*
 * Checked exception for a packet that cannot be parsed; it carries only a message.
 */
package com.obtetia.chat.im.packet;

/**
 * 包解析失败
 */
public class PacketParseException extends Exception {
    public PacketParseException(String message) {
        super(message);
    }
}
