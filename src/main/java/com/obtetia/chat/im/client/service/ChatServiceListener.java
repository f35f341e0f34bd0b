/*
 * Business-level callbacks for ChatService. There is one typed reply callback for each request
 * kind: login, logout, entering and leaving a live room, live info, comment, praise, gift and
 * message. Further callbacks report connection status, send outcomes, raw incoming packets and a
 * server time value.
 */
package com.obtetia.chat.im.client.service;

import com.obtetia.chat.im.packet.InPacket;
import com.obtetia.chat.im.packet.OutPacket;
import com.obtetia.chat.im.packet.client.in.CommentReplyPacket;
import com.obtetia.chat.im.packet.client.in.GiftReplyPacket;
import com.obtetia.chat.im.packet.client.in.LiveInfoReplyPacket;
import com.obtetia.chat.im.packet.client.in.LoginLiveReplyPacket;
import com.obtetia.chat.im.packet.client.in.LoginReplyPacket;
import com.obtetia.chat.im.packet.client.in.LogoutLiveReplyPacket;
import com.obtetia.chat.im.packet.client.in.LogoutReplyPacket;
import com.obtetia.chat.im.packet.client.in.MessageReplyPacket;
import com.obtetia.chat.im.packet.client.in.PraiseReplyPacket;

/**
 * {@link ChatService}的业务回调
 */
public interface ChatServiceListener {
    /**
     * Status arrives here as an int, while ChatClientListener reports it as a byte.
     */
    void onServiceStatusConnectChanged(int statusCode);

    void onLoginResponse(LoginReplyPacket packet);

    void onLogoutResponse(LogoutReplyPacket packet);

    void onLoginLiveResponse(LoginLiveReplyPacket packet);

    void onLogoutLiveResponse(LogoutLiveReplyPacket packet);

    void onLiveInfoResponse(LiveInfoReplyPacket packet);

    void onCommentResponse(CommentReplyPacket packet);

    void onPraiseResponse(PraiseReplyPacket packet);

    void onGiftResponse(GiftReplyPacket packet);

    void onMessageResponse(MessageReplyPacket packet);

    /**
     * successful tells whether outPacket was published.
     */
    void onPublishedChatMessage(OutPacket outPacket, boolean successful);

    /**
     * Gets the raw packet, while the typed reply callbacks above get parsed replies.
     */
    void onReceivedChatMessage(InPacket inPacket);

    void onServiceValidateTime(long timestamp);
}
