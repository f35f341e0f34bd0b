/*
 * Builds each new socket channel's pipeline. Inbound bytes are split on the line delimiter,
 * decoded into packets, watched for idleness and then handed to the chat handler, while outbound
 * packets pass back through the encoder. The listener must be a ChatClient, since the heartbeat
 * settings are read from it.
 */
package com.obtetia.chat.im.client.service.handler;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;

import com.obtetia.chat.im.client.codec.ChatMessageDecoder;
import com.obtetia.chat.im.client.codec.ChatMessageEncoder;
import com.obtetia.chat.im.client.service.ChatClient;
import com.obtetia.chat.im.client.service.ChatClientListener;

public class ChatClientChannelHandlerAdapter extends ChannelInitializer<SocketChannel> {

    private ChatClientListener chatClientListener;

    public ChatClientChannelHandlerAdapter(ChatClientListener chatClientListener) {
        this.chatClientListener = chatClientListener;
    }

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        ChatClient chatClient = (ChatClient) chatClientListener;

        // 勿动：严格按照顺序添加handler!!!
        ch.pipeline().addLast("frame", new DelimiterBasedFrameDecoder(10 * 1024, ChatMessageEncoder.lineDelimiter()));
        ch.pipeline().addLast("decoder", new ChatMessageDecoder());
        ch.pipeline().addLast("encoder", new ChatMessageEncoder());
        ChatServerIdleStateHandler timeout = new ChatServerIdleStateHandler(chatClient.getBeatHeartReadTimeOut(),
                chatClient.getBeatHeartWriteTimeOut(), chatClient.getBeatHeartAllTimeOut(),
                chatClient.getBeatHeartMaxFailCount());
        ch.pipeline().addLast("timeout", timeout);
        // 别动：这行代码必须在最最后
        ch.pipeline().addLast("handler", new ChatClientChannelHandler(chatClientListener));
    }
}
