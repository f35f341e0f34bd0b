/*
 * Handles the client's inbound traffic as the last pipeline stage. It reports connection
 * activation to the listener and answers server ping keep-alives with a pong. Every other decoded
 * InPacket goes to the listener. Exceptions close the channel, while failures inside a read are
 * only logged.
 */
package com.obtetia.chat.im.client.service.handler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import com.obtetia.chat.im.client.service.ChatClientListener;
import com.obtetia.chat.im.helper.TIM;
import com.obtetia.chat.im.packet.InPacket;
import com.obtetia.chat.im.packet.in.KeepAliveReplyPacket;
import com.obtetia.chat.im.packet.out.KeepAlivePacket;
import com.obtetia.chat.im.util.IMLog;

/**
 * 真正处理消息的回调
 */
public class ChatClientChannelHandler extends SimpleChannelInboundHandler<Object> {
    /**
     * Receives status changes and chat packets. The adapter casts this same listener to
     * ChatClient, so it is expected to be one.
     */
    private ChatClientListener chatClientListener;

    public ChatClientChannelHandler(ChatClientListener chatClientListener) {
        this.chatClientListener = chatClientListener;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // Reports the fixed status value 3 once the connection is active.
        chatClientListener.onServiceConnectStatusChanged((byte) 3);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        cause.printStackTrace();
        IMLog.error("chat client connect exception:" + cause.getMessage());
        // Each close is wrapped separately, so a failure in the first still lets the second run,
        // and both failures are swallowed.
        try {
            ctx.channel().close();
        } catch (Exception e) {
        }
        try {
            ctx.close();
        } catch (Exception e) {

        }
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, Object msg) {
        try {
            if (msg != null) {
                if (msg instanceof InPacket) {
                    InPacket inPacket = (InPacket) msg;
                    IMLog.debug("receive message,channel:" + ctx.channel().hashCode() + ",command:" + inPacket.getCommand());
                    // Keep-alive packets stop here. A ping body gets a pong reply, any other body
                    // is dropped, and neither ever reaches the listener.
                    if (inPacket.getCommand() == TIM.TIM_CMD_KEEP_ALIVE) {
                        KeepAliveReplyPacket keepAliveReplyPacket = (KeepAliveReplyPacket) inPacket;
                        if (keepAliveReplyPacket.getAliveBody() == TIM.TIM_KEEP_ALIVE_REQUEST_BODY) {
                            ctx.channel().writeAndFlush(new KeepAlivePacket(TIM.TIM_KEEP_ALIVE_RESPONSE_BODY));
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
