/*
 * Callbacks from the connection layer: incoming packets, the outcome of each sent packet, status
 * changes given as a byte, and received pings.
 */
package com.obtetia.chat.im.client.service;

import com.obtetia.chat.im.packet.InPacket;
import com.obtetia.chat.im.packet.OutPacket;

/**
 * 聊天连接层回调：收到消息、发送结果、连接状态、心跳
 */
public interface ChatClientListener {
    void onReceivedChatMessage(InPacket packet);

    void onSendMessageComplete(OutPacket packet, boolean result);

    void onServiceConnectStatusChanged(byte status);

    void onReceivePing();
}
