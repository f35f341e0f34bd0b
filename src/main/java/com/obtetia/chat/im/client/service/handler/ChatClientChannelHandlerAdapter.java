package com.obtetia.chat.im.client.service.handler;

import a.a.c.b.d;
import a.a.c.q;
import a.a.d.a.f;

import com.obtetia.chat.im.client.codec.ChatMessageDecoder;
import com.obtetia.chat.im.client.codec.ChatMessageEncoder;
import com.obtetia.chat.im.client.service.ChatClient;
import com.obtetia.chat.im.client.service.ChatClientListener;

public class ChatClientChannelHandlerAdapter extends q<d> {

    private ChatClientListener chatClientListener;

    public ChatClientChannelHandlerAdapter(ChatClientListener chatClientListener) {
        this.chatClientListener = chatClientListener;
    }

    @Override
    protected void initChannel(d ch) throws Exception {
        ChatClient chatClient = (ChatClient) chatClientListener;

        // 勿动：严格按照顺序添加handler!!!
        ch.e().a("frame", new f(10 * 1024, ChatMessageEncoder.lineDelimiter()));
        ch.e().a("decoder", new ChatMessageDecoder());
        ch.e().a("encoder", new ChatMessageEncoder());
        ChatServerIdleStateHandler timeout = new ChatServerIdleStateHandler(chatClient.getBeatHeartReadTimeOut(),
                chatClient.getBeatHeartWriteTimeOut(), chatClient.getBeatHeartAllTimeOut(),
                chatClient.getBeatHeartMaxFailCount());
        ch.e().a("timeout", timeout);
        // 别动：这行代码必须在最最后
        ch.e().a("handler", new ChatClientChannelHandler(chatClientListener));
    }
}
