/*
 * Checks BasicFamilyParser at the frame level. A well-formed reply frame is accepted and parsed
 * into the packet class for its command, and frames with a wrong header or tail byte are refused.
 * An outgoing ChatPacket must write exactly the length it reports and parse back as a ChatPacket.
 */
package com.obtetia.chat.im.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obtetia.chat.im.packet.client.in.LoginReplyPacket;
import com.obtetia.chat.im.packet.client.out.ChatPacket;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class BasicFamilyParserTest {

    /** A server reply frame: LEN, header, command, sdk, response, time, body, tail 0x03. */
    private static ByteBuffer replyFrame(byte header, short command, byte[] body, byte tail) {
        // Framing takes 17 bytes: 2 length, 1 header, 2 command, 1 sdk, 2 response, 8 time and 1
        // tail. With a 32-byte body the length field is 49, so it counts the whole frame, itself
        // included.
        ByteBuffer frame = ByteBuffer.allocate(17 + body.length);
        frame.putShort((short) (17 + body.length)).put(header).putShort(command).put((byte) 0)
                .putShort((short) 1).putLong(0L).put(body).put(tail);
        // flip sets the limit to the bytes written and the position to 0, so the parser reads from
        // the start.
        frame.flip();
        return frame;
    }

    @Test
    public void goodReplyFrameParsesToItsPacketClass() throws Exception {
        byte[] key = "0123456789abcdef0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);
        // Command 100 with a 32-byte body parses as LoginReplyPacket, whose access key is the body
        // itself.
        ByteBuffer frame = replyFrame((byte) 0x02, (short) 100, key, (byte) 0x03);
        BasicFamilyParser parser = new BasicFamilyParser();
        assertTrue(parser.accept(frame));
        InPacket packet = parser.parseIncoming(frame, frame.limit());
        assertTrue(packet instanceof LoginReplyPacket);
        assertArrayEquals(key, ((LoginReplyPacket) packet).getAccessKey());
    }

    @Test
    public void frameWithWrongHeaderOrTailIsRejected() {
        byte[] body = new byte[32];
        // Each frame changes a single byte: first the header (0x05 rather than 0x02), then the
        // tail (0x04 rather than 0x03), so each rejection tests one check.
        assertFalse(new BasicFamilyParser().accept(replyFrame((byte) 0x05, (short) 100, body, (byte) 0x03)));
        assertFalse(new BasicFamilyParser().accept(replyFrame((byte) 0x02, (short) 100, body, (byte) 0x04)));
    }

    @Test
    public void shortChatTextFillsExactlyTheLengthItCounts() throws Exception {
        ChatPacket chat = new ChatPacket("hi".getBytes(StandardCharsets.UTF_8));
        ByteBuffer frame = ByteBuffer.allocate(chat.getLength(0));
        chat.fill(frame);
        // A position equal to the capacity shows fill wrote exactly getLength(0) bytes; writing
        // more would have thrown BufferOverflowException.
        assertEquals(frame.capacity(), frame.position());
        frame.flip();
        BasicFamilyParser parser = new BasicFamilyParser();
        assertTrue(parser.accept(frame));
        assertTrue(parser.parseOutcoming(frame, frame.limit()) instanceof ChatPacket);
    }
}
