package com.obtetia.chat.im.client.service.handler;

import a.a.c.m;
import a.a.d.b.a_2;
import a.a.d.b.b;
import a.a.d.b.c;

import com.obtetia.chat.im.client.service.ChatService;
import com.obtetia.chat.im.helper.TIM;
import com.obtetia.chat.im.packet.out.KeepAlivePacket;
import com.obtetia.chat.im.util.IMLog;

/**
 * 空闲检测：读空闲时发送保活包，全空闲达到重试次数后关闭通道
 */
public class ChatServerIdleStateHandler extends c {
    private int idleCount = 0;
    private int retry = 1;

    public ChatServerIdleStateHandler(int readerIdleTimeSeconds, int writerIdleTimeSeconds, int allIdleTimeSeconds, int retry) {
        super(readerIdleTimeSeconds, writerIdleTimeSeconds, allIdleTimeSeconds);
        this.retry = retry;
    }

    @Override
    protected void channelIdle(m ctx, b evt) throws Exception {
        super.channelIdle(ctx, evt);
        if (evt.a() == a_2.READER_IDLE) {
            IMLog.debug("chat server send ping packet to client:" + ctx.a().hashCode());

            KeepAlivePacket keepAlivePacket = new KeepAlivePacket(TIM.TIM_KEEP_ALIVE_RESPONSE_BODY);
            keepAlivePacket.setSdkCode(ChatService.sdkCode);
            ctx.a().a(keepAlivePacket);
        } else if (evt.a() == a_2.ALL_IDLE) {
            idleCount++;
            if (idleCount >= retry) {
                idleCount = 0;
                IMLog.debug("chat server no receive ping packet from client,will close..:" + ctx.a().hashCode());
                ctx.a().k();
            } else {
                IMLog.debug("chat server no receive ping packet from client,will retry..:" + ctx.a().hashCode());
            }
        }
    }
}
