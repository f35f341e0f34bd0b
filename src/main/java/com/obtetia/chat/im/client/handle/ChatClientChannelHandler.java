/*
 * Dispatches decoded inbound packets by command to a ChatServiceListener and updates the client's
 * chat info on login and logout replies. Most commands are a cast followed by one callback. Chat
 * packets are split into two cases: acknowledgements of this client's own sends, and server
 * pushes, which are answered with an acknowledgement packet. Director packets are routed a second
 * time by their type, and unknown commands or types are ignored.
 */
package com.obtetia.chat.im.client.handle;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obtetia.chat.im.client.IMClient;
import com.obtetia.chat.im.helper.TIM;
import com.obtetia.chat.im.packet.InPacket;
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
import com.obtetia.chat.im.util.IMLog;

/**
 * <p>Chat服务的channel处理器</p>
 */
public class ChatClientChannelHandler extends SimpleChannelInboundHandler<InPacket> {

	private ChatServiceListener chatServiceListener;
	private IMClient imClient;

	public ChatClientChannelHandler(IMClient imClient, ChatServiceListener chatServiceListener){
		this.chatServiceListener = chatServiceListener;
		this.imClient = imClient;
	}
	@Override
	public void channelRead0(ChannelHandlerContext ctx, InPacket msg) {
		if(msg != null){
			// Each cast assumes the decoder built the reply class that matches the command; a
			// mismatch throws ClassCastException, which Netty routes to this handler's
			// exceptionCaught.
			switch (msg.getCommand()) {
			case TIM.TIM_CMD_LOGIN:
				LoginReplyPacket loginReplyPacket = (LoginReplyPacket) msg;
				if(loginReplyPacket.getResponseCode()==TIM.TIM_RESPONSE_OK){
					// The key bytes become a String in the platform default charset. The key is
					// stored only when the response code is TIM_RESPONSE_OK, but the listener is
					// told of every login reply.
					imClient.getChatInfo().setLoginMemberAccessKey(new String(loginReplyPacket.getAccessKey()));
				}
				chatServiceListener.onLoginResponse(loginReplyPacket);
                break;
			case TIM.TIM_CMD_LOGOUT:
				LogoutReplyPacket logoutReplyPacket = (LogoutReplyPacket) msg;
				// The listener runs before the key is cleared, so it can still read the old key
				// from the chat info.
				chatServiceListener.onLogoutResponse(logoutReplyPacket);
				imClient.getChatInfo().setLoginMemberAccessKey(null);
				break;
			case TIM.TIM_CMD_LOGIN_LIVE:
				LoginLiveReplyPacket loginLiveReplyPacket = (LoginLiveReplyPacket) msg;
				chatServiceListener.onLoginLiveResponse(loginLiveReplyPacket);
				break;
			case TIM.TIM_CMD_LOGOUT_LIVE:
				LogoutLiveReplyPacket logoutLiveReplyPacket = (LogoutLiveReplyPacket) msg;
				chatServiceListener.onLogoutLiveResponse(logoutLiveReplyPacket);
				break;
			case TIM.TIM_CMD_COMMENT:
				CommentReplyPacket commentReplyPacket = (CommentReplyPacket) msg;
				chatServiceListener.onCommentResponse(commentReplyPacket);
				break;
			case TIM.TIM_CMD_PRAISE:
				PraiseReplyPacket praiseReplyPacket = (PraiseReplyPacket) msg;
				chatServiceListener.onPraiseResponse(praiseReplyPacket);
				break;
			case TIM.TIM_CMD_GIFT:
				GiftReplyPacket giftReplyPacket = (GiftReplyPacket) msg;
				chatServiceListener.onGiftResponse(giftReplyPacket);
				break;
			case TIM.TIM_CMD_LIVE_INFO:
				LiveInfoReplyPacket liveInfoReplyPacket = (LiveInfoReplyPacket) msg;
				chatServiceListener.onLiveInfoResponse(liveInfoReplyPacket);
				break;
			case TIM.TIM_CMD_MESSAGE:
				MessageReplyPacket messageReplyPacket = (MessageReplyPacket) msg;
				chatServiceListener.onMessageResponse(messageReplyPacket);
				break;
			case TIM.TIM_CMD_CHAT:
				onChat(ctx, msg);
				break;
			case TIM.TIM_CMD_DIRECTOR:
				onDirector(msg);
				break;
			default:
				break;
			}
		}

	}
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		// Only the message is logged; the channel stays open.
		IMLog.error("chat client connect exception:"+cause.getMessage());
	}

	/**
	 * Ack replies carry the server's result for a chat this client sent. Any other chat packet is
	 * a push: the listener gets it as raw JSON text, and the server then gets an acknowledgement.
	 */
	private void onChat(ChannelHandlerContext ctx, InPacket msg){
		ChatReplyPacket chatReplyPacket = (ChatReplyPacket) msg;
		if(chatReplyPacket.isAck()){//服务器返回发送结果
			String content = new String(chatReplyPacket.getChatInfo());
			if(chatReplyPacket.getResponseCode() == 0){//成功
				chatServiceListener.onChatResponse(content, false);
			} else {//　返回错误信息的处理
				// A non-zero response code is reported with failed set to true; the content string
				// is passed unchanged either way.
				chatServiceListener.onChatResponse(content, true);
			}
		}else {//服务器主动发送的内容
			byte data[] = chatReplyPacket.getChatInfo();
			// A push without data is neither delivered nor acknowledged.
			if(data != null){
				String result = new String(data);
				JsonParser parser = new JsonParser();
				// The text must parse as a JSON object; its ackId, time and from fields are read
				// as strings only to build the acknowledgement id.
				JsonObject json = parser.parse(result).getAsJsonObject();
				String ackId = json.get("ackId").getAsString();
				String time = json.get("time").getAsString();
				String from = json.get("from").getAsString();
				chatServiceListener.onChat(result);
				// The id is a plain concatenation: from "u1", ackId "7" and time "100" give
				// "u17100". It is written after the listener has handled the push.
				String packetId = from + ackId + time;
				ChatPacket chatPacket = new ChatPacket(packetId);
				ctx.writeAndFlush(chatPacket);
			}
		}
	}

	private void onDirector(InPacket msg){
		DirectorReplyPacket directorReplyPacket = (DirectorReplyPacket) msg;
		byte info[] = directorReplyPacket.getInfo();
        // Each listed director type hands the raw info bytes unchanged to its own listener method;
        // any other type reaches the empty default and is dropped.
        switch (directorReplyPacket.getType()){
            case TIM.TIM_DIRECTOR_INVITE:
                chatServiceListener.onDirectorInvite(info);
                break;
            case TIM.TIM_DIRECTOR_INVITE_RESPONSE:
                chatServiceListener.onDirectorInviteResponse(info);
                break;
            case TIM.TIM_DIRECTOR_SWITCH:
                chatServiceListener.onDirectorSwitchFlow(info);
                break;
            case TIM.TIM_DIRECTOR_SWITCH_RESPONSE:
                chatServiceListener.onDirectorSwitchFlowResponse(info);
                break;
            case TIM.TIM_DIRECTOR_LIVE_STATUS:
                chatServiceListener.onDirectorLiveStatusChange(info);
                break;
                default:
		}
	}
}
