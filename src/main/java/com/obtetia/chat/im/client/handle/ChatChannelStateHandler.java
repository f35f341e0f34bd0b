/*
 * Watches the chat channel's lifecycle and idle events for an IMClient. A dropped channel or a
 * read timeout calls imClient.reconnect(). A write timeout sends a keep-alive packet stamped with
 * the client's SDK code. Both reconnect paths use the same guard on the client state.
 */
package com.obtetia.chat.im.client.handle;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import com.obtetia.chat.im.client.IMClient;
import com.obtetia.chat.im.helper.TIM;
import com.obtetia.chat.im.packet.out.KeepAlivePacket;
import com.obtetia.chat.im.util.IMLog;

/**
 * Sharable, so one instance may be added to several pipelines; its only state is the client given
 * at construction.
 */
@ChannelHandler.Sharable
public class ChatChannelStateHandler extends ChannelInboundHandlerAdapter{
    private IMClient imClient;

    public ChatChannelStateHandler(IMClient imClient){
        this.imClient = imClient;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        // Skipped when the state is STATUS_CONNECT_CLOSED or STATUS_CONNECTING, so a close in
        // either of those states does not start another reconnect.
        if(imClient.getState() != IMClient.STATUS_CONNECT_CLOSED && imClient.getState() != IMClient.STATUS_CONNECTING){
            IMLog.info("连接断开");
            imClient.reconnect();
        }
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // Other user events are not passed on with super, so they stop at this handler.
        if(evt instanceof IdleStateEvent){
            IdleStateEvent idleEvent = (IdleStateEvent) evt;
            if(idleEvent.state() == IdleState.READER_IDLE){
                if(imClient.getState() != IMClient.STATUS_CONNECT_CLOSED && imClient.getState() != IMClient.STATUS_CONNECTING){
                    IMLog.info("读超时");
                    imClient.reconnect();
                }
            }else if(idleEvent.state() == IdleState.WRITER_IDLE){
                // Any write-idle event sends a keep-alive, whatever the client state is.
                KeepAlivePacket packet = new KeepAlivePacket(TIM.TIM_KEEP_ALIVE_REQUEST_BODY);
                packet.setSdkCode(imClient.getSocketConfig().getSdkCode());
                ctx.writeAndFlush(packet);
            }
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable e) throws Exception {
        // Only logs the error; the channel is not closed and the exception is not forwarded.
        IMLog.info("错误:"+e.fillInStackTrace().getLocalizedMessage());
    }
}
