package com.obtetia.chat.im.client.service.handler;

import a.a.c.ax;
import a.a.c.m;

import com.obtetia.chat.im.client.service.ChatClientListener;
import com.obtetia.chat.im.helper.TIM;
import com.obtetia.chat.im.packet.InPacket;
import com.obtetia.chat.im.packet.in.KeepAliveReplyPacket;
import com.obtetia.chat.im.packet.out.KeepAlivePacket;
import com.obtetia.chat.im.util.IMLog;

/**
 * 真正处理消息的回调
 */
public class ChatClientChannelHandler extends ax<Object> {
    private ChatClientListener chatClientListener;

    public ChatClientChannelHandler(ChatClientListener chatClientListener) {
        this.chatClientListener = chatClientListener;
    }

    @Override
    public void channelActive(m ctx) throws Exception {
        chatClientListener.onServiceConnectStatusChanged((byte) 3);
    }

    @Override
    public void exceptionCaught(m ctx, Throwable cause) {
        cause.printStackTrace();
        IMLog.error("chat client connect exception:" + cause.getMessage());
        try {
            ctx.a().k();
        } catch (Exception e) {
        }
        try {
            ctx.k();
        } catch (Exception e) {

        }
    }

    @Override
    public void channelRead0(m ctx, Object msg) {
        try {
            if (msg != null) {
                if (msg instanceof InPacket) {
                    InPacket inPacket = (InPacket) msg;
                    IMLog.debug("receive message,channel:" + ctx.a().hashCode() + ",command:" + inPacket.getCommand());
                    if (inPacket.getCommand() == TIM.TIM_CMD_KEEP_ALIVE) {
                        KeepAliveReplyPacket keepAliveReplyPacket = (KeepAliveReplyPacket) inPacket;
                        if (keepAliveReplyPacket.getAliveBody() == TIM.TIM_KEEP_ALIVE_REQUEST_BODY) {
                            ctx.a().a(new KeepAlivePacket(TIM.TIM_KEEP_ALIVE_RESPONSE_BODY));
                        }
                    } else {
                        chatClientListener.onReceivedChatMessage(inPacket);
                    }
                }
            }
        } catch (Exception ex) {
            IMLog.error("receive proc errro:" + ex.getMessage());
        }

    }
}
