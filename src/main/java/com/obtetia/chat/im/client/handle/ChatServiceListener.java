package com.obtetia.chat.im.client.handle;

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
 * ChatClientChannelHandler calls the reply, onChat and director invite/switch-flow/status
 * callbacks while reading packets. onRemoveDirectorRoom and onSwitchFlowDone are never called from
 * it.
 */
public interface ChatServiceListener {

	/**
	 * info is the reply's chat info decoded as a string. failed is true when the server returned a
	 * non-zero response code, false on success. Server pushes go to onChat instead, which receives
	 * the raw JSON text.
	 */
	void onChatResponse(String info, boolean failed);

	/**
	 * 聊天服务状态变化
	 * @param status
	 */
	void onServiceStatusConnectChanged(int status);
	/**
	 * 收到聊天包
	 * @param packet
	 */
	void onReceivedChatMessage(InPacket packet);
	/**
	 * 发送完成
	 */
	void onPublishedChatMessage(OutPacket packet, boolean result);
	/**
	 * 接收API验证时间
	 * @param date
	 */
	void onServiceValidateTime(long date);
	/**
	 * 获取主持人验证返回结果
	 * @param packet
	 */
	void onLoginResponse(LoginReplyPacket packet);
	/**
	 * 主持人注销登录返回结果
	 * @param packet
	 */
	void onLogoutResponse(LogoutReplyPacket packet);
	/**
	 * 主持人登录直播间返回结果
	 * @param packet
	 */
	void onLoginLiveResponse(LoginLiveReplyPacket packet);
	/**
	 * 主持人从直播间注销返回结果
	 * @param packet
	 */
	void onLogoutLiveResponse(LogoutLiveReplyPacket packet);
	/**
	 * 评论返回结果
	 * @param packet
	 */
	void onCommentResponse(CommentReplyPacket packet);
	/**
	 * 点赞返回结果
	 * @param packet
	 */
	void onPraiseResponse(PraiseReplyPacket packet);
	/**
	 * 礼品返回结果
	 * @param packet
	 */
	void onGiftResponse(GiftReplyPacket packet);
	/**
	 * 直播间信息返回结果
	 * @param packet
	 */
	void onLiveInfoResponse(LiveInfoReplyPacket packet);
	/**
	 * 发消息返回结果
	 * @param packet
	 */
	void onMessageResponse(MessageReplyPacket packet);
	/**
	 * 服务器推送chat
	 * @param content
	 */
	void onChat(String content);

	/**
	 * 有房间被邀请
	 * @param info
	 */
	void onDirectorInvite(byte[] info);

	/**
	 * 房间邀请成功返回
	 * @param info
	 */
	void onDirectorInviteResponse(byte[] info);

	/**
	 * 房间状态发生变化
	 * @param info
	 */
	void onDirectorLiveStatusChange(byte[] info);

	/**
	 * 房间被移除
	 * @param info
	 */
	void onRemoveDirectorRoom(byte[] info);

	/**
	 * 有人发起房间切换请求
	 * @param info
	 */
	void onDirectorSwitchFlow(byte[] info);

	/**
	 * 切换请求返回
	 * @param info
	 */
	void onDirectorSwitchFlowResponse(byte[] info);

	/**
	 * 房间切换完毕
	 * @param info
	 */
	void onSwitchFlowDone(byte[] info);


}
