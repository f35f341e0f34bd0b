/*
 * Recognises and decodes frames of the basic protocol family from a ByteBuffer. accept must run
 * first on a frame: it checks the length, header nibble and tail byte, then records the frame's
 * start offset and length in fields. getLength and both parse methods read those fields. The parse
 * methods pick a packet class by the command field, building reply packets for incoming bytes and
 * request packets for outgoing bytes. When parsing fails they fall back to an unknown packet.
 */
package com.obtetia.chat.im.packet;

import com.obtetia.chat.im.helper.TIM;
import com.obtetia.chat.im.packet.client.in.ChatReplyPacket;
import com.obtetia.chat.im.packet.client.in.CommentReplyPacket;
import com.obtetia.chat.im.packet.client.in.DirectorReplyPacket;
import com.obtetia.chat.im.packet.client.in.GiftReplyPacket;
import com.obtetia.chat.im.packet.client.in.LiveInfoReplyPacket;
import com.obtetia.chat.im.packet.client.in.LoginLiveReplyPacket;
import com.obtetia.chat.im.packet.client.in.LoginReplyPacket;
import com.obtetia.chat.im.packet.client.in.LogoutLiveReplyPacket;
import com.obtetia.chat.im.packet.client.in.LogoutReplyPacket;
import com.obtetia.chat.im.packet.client.in.MessageReplyPacket;
import com.obtetia.chat.im.packet.client.in.PraiseReplyPacket;
import com.obtetia.chat.im.packet.client.out.ChatPacket;
import com.obtetia.chat.im.packet.client.out.CommentPacket;
import com.obtetia.chat.im.packet.client.out.DirectorPacket;
import com.obtetia.chat.im.packet.client.out.GiftPacket;
import com.obtetia.chat.im.packet.client.out.LiveInfoPacket;
import com.obtetia.chat.im.packet.client.out.LoginLivePacket;
import com.obtetia.chat.im.packet.client.out.LoginPacket;
import com.obtetia.chat.im.packet.client.out.LogoutLivePacket;
import com.obtetia.chat.im.packet.client.out.LogoutPacket;
import com.obtetia.chat.im.packet.client.out.PraisePacket;
import com.obtetia.chat.im.packet.in.KeepAliveReplyPacket;
import com.obtetia.chat.im.packet.in.UnknownInPacket;
import com.obtetia.chat.im.packet.out.KeepAlivePacket;
import com.obtetia.chat.im.packet.out.UnknownOutPacket;

import java.nio.ByteBuffer;

public class BasicFamilyParser implements IParser {
    /**
     * Start of the frame most recently passed to accept; one instance tracks one frame at a time.
     */
    private int offset = 0;
    private int length = 0;

    public BasicFamilyParser() {
    }

    public boolean accept(ByteBuffer in) {
        // Only absolute gets are used here, so the buffer position stays at the frame start for
        // the packet constructors.
        offset = in.position();
        int remaining = in.limit() - in.position();
        if (remaining < 2) {
            return false;
        }
        // The first two bytes are an unsigned length that covers the whole frame, header and tail
        // included. Because getChar is unsigned, only a zero length fails the first test below.
        length = in.getChar(offset);
        // Rejects a zero length or a frame not yet fully in the buffer; for example, a length of
        // 40 with only 30 bytes remaining fails.
        if (length <= 0 || length > remaining) {
            return false;
        }
        // Only the low nibble of the header byte is compared, so 0x02 and 0x12 both match the
        // basic family.
        if ((in.get(offset + 2) & 0x0F) != TIM.TIM_HEADER_BASIC_FAMILY) {
            return false;
        }
        // The last byte of the frame, at offset + length - 1, must be the tail marker 0x03; with
        // offset 0 and length 20 that is index 19.
        if (in.get(offset + length - 1) != TIM.TIM_TAIL_BASIC_FAMILY) {
            return false;
        }
        return true;
    }

    /**
     * Ignores its argument and returns the length stored by the last accept.
     */
    public int getLength(ByteBuffer in) {
        return length;
    }

    /**
     * The command sits after the 2-byte length and 1-byte header, hence offset + 3.
     */
    private short getCommand(ByteBuffer in) {
        return in.getShort(offset + 3);
    }

    /**
     * Each constructor receives the whole frame length and reads from the current buffer position.
     * A command with no case becomes an UnknownInPacket.
     */
    public InPacket parseIncoming(ByteBuffer in, int length) throws PacketParseException {
        BasicInPacket packet;
        try {
            switch (getCommand(in)) {
                case TIM.TIM_CMD_KEEP_ALIVE:
                    packet = new KeepAliveReplyPacket(in, length);
                    break;
                case TIM.TIM_CMD_LOGIN:
                    packet = new LoginReplyPacket(in, length);
                    break;
                case TIM.TIM_CMD_LOGOUT:
                    packet = new LogoutReplyPacket(in, length);
                    break;
                case TIM.TIM_CMD_LOGIN_LIVE:
                    packet = new LoginLiveReplyPacket(in, length);
                    break;
                case TIM.TIM_CMD_LOGOUT_LIVE:
                    packet = new LogoutLiveReplyPacket(in, length);
                    break;
                case TIM.TIM_CMD_COMMENT:
                    packet = new CommentReplyPacket(in, length);
                    break;
                case TIM.TIM_CMD_PRAISE:
                    packet = new PraiseReplyPacket(in, length);
                    break;
                case TIM.TIM_CMD_GIFT:
                    packet = new GiftReplyPacket(in, length);
                    break;
                case TIM.TIM_CMD_LIVE_INFO:
                    packet = new LiveInfoReplyPacket(in, length);
                    break;
                case TIM.TIM_CMD_MESSAGE:
                    packet = new MessageReplyPacket(in, length);
                    break;
                case TIM.TIM_CMD_CHAT:
                    packet = new ChatReplyPacket(in, length);
                    break;
                case TIM.TIM_CMD_DIRECTOR:
                    packet = new DirectorReplyPacket(in, length);
                    break;
                default:
                    packet = new UnknownInPacket(in, length);

            }
        } catch (PacketParseException e) {
            // Rewinds to the frame start so the fallback packet re-reads the frame from its
            // header. If that constructor also throws, the exception leaves this method.
            in.position(offset);
            packet = new UnknownInPacket(in, length);
        }
        return packet;
    }

    /**
     * Mirrors parseIncoming for packets built from outgoing bytes. There is no case for
     * TIM_CMD_MESSAGE, so that command yields an UnknownOutPacket.
     */
    public OutPacket parseOutcoming(ByteBuffer in, int length) throws PacketParseException {
        BasicOutPacket packet;
        try {
            switch (getCommand(in)) {
                case TIM.TIM_CMD_KEEP_ALIVE:
                    packet = new KeepAlivePacket(in, length);
                    break;
                case TIM.TIM_CMD_LOGIN:
                    packet = new LoginPacket(in, length);
                    break;
                case TIM.TIM_CMD_LOGOUT:
                    packet = new LogoutPacket(in, length);
                    break;
                case TIM.TIM_CMD_LOGIN_LIVE:
                    packet = new LoginLivePacket(in, length);
                    break;
                case TIM.TIM_CMD_LOGOUT_LIVE:
                    packet = new LogoutLivePacket(in, length);
                    break;
                case TIM.TIM_CMD_COMMENT:
                    packet = new CommentPacket(in, length);
                    break;
                case TIM.TIM_CMD_PRAISE:
                    packet = new PraisePacket(in, length);
                    break;
                case TIM.TIM_CMD_GIFT:
                    packet = new GiftPacket(in, length);
                    break;
                case TIM.TIM_CMD_LIVE_INFO:
                    packet = new LiveInfoPacket(in, length);
                    break;
                case TIM.TIM_CMD_CHAT:
                    packet = new ChatPacket(in, length);
                    break;
                case TIM.TIM_CMD_DIRECTOR:
                    packet = new DirectorPacket(in, length);
                    break;
                default:
                    packet = new UnknownOutPacket(in, length);

            }
        } catch (PacketParseException e) {
            in.position(offset);
            packet = new UnknownOutPacket(in, length);
        }
        return packet;
    }


}
