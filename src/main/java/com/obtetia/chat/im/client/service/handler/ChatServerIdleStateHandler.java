/*
 * Extends Netty's idle detection for the client channel. After a read-idle period it sends a
 * keep-alive packet carrying the pong body and the shared SDK code. Each all-idle period counts
 * toward a limit, and reaching that limit closes the channel.
 */
package com.obtetia.chat.im.client.service.handler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import com.obtetia.chat.im.client.service.ChatService;
import com.obtetia.chat.im.helper.TIM;
import com.obtetia.chat.im.packet.out.KeepAlivePacket;
import com.obtetia.chat.im.util.IMLog;

/**
 * 空闲检测：读空闲时发送保活包，全空闲达到重试次数后关闭通道
 */
public class ChatServerIdleStateHandler extends IdleStateHandler {
    private int idleCount = 0;
    /**
     * Number of all-idle events tolerated. With retry 3 the third event closes the channel, and
     * any value of 1 or less closes on the first; the count is cleared only when it closes.
     */
    private int retry = 1;

    public ChatServerIdleStateHandler(int readerIdleTimeSeconds, int writerIdleTimeSeconds, int allIdleTimeSeconds, int retry) {
        super(readerIdleTimeSeconds, writerIdleTimeSeconds, allIdleTimeSeconds);
        this.retry = retry;
    }

    @Override
    protected void channelIdle(ChannelHandlerContext ctx, IdleStateEvent evt) throws Exception {
        // The parent fires the idle event down the pipeline before this handler acts on it.
        super.channelIdle(ctx, evt);
        if (evt.state() == IdleState.READER_IDLE) {
            IMLog.debug("chat server send ping packet to client:" + ctx.channel().hashCode());

            KeepAlivePacket keepAlivePacket = new KeepAlivePacket(TIM.TIM_KEEP_ALIVE_RESPONSE_BODY);
            keepAlivePacket.setSdkCode(ChatService.sdkCode);
            ctx.channel().writeAndFlush(keepAlivePacket);
        } else if (evt.state() == IdleState.ALL_IDLE) {
            idleCount++;
            if (idleCount >= retry) {
                idleCount = 0;
                IMLog.debug("chat server no receive ping packet from client,will close..:" + ctx.channel().hashCode());
                ctx.channel().close();
            } else {
                IMLog.debug("chat server no receive ping packet from client,will retry..:" + ctx.channel().hashCode());
            }
        }
    }
}
