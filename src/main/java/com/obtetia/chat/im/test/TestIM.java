/*
 * Load-test client for the chat service. main starts two clients, member ids 100000 and 100001,
 * 100 ms apart, each on its own thread. Each client registers itself as the ChatService listener
 * and connects. A successful login reply makes it request the live room, and InteractiveTask then
 * comments, praises, leaves and rejoins in a loop. A logout reply clears the room flag and
 * reconnects after a random pause. The hasLoginLiveRoom flag is shared by these callbacks and
 * InteractiveTask and decides whether the task may comment or praise.
 */
package com.obtetia.chat.im.test;

import com.obtetia.chat.im.client.service.ChatService;
import com.obtetia.chat.im.client.service.ChatServiceListener;
import com.obtetia.chat.im.helper.TIM;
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

import java.util.Random;

/**
 * 消息系统测试类
 */
public class TestIM implements ChatServiceListener, Runnable {
	/**
	 * memberid modulo this array's length picks the server, so with one entry every client uses
	 * index 0. The system property chat.server (host:port) replaces the default address.
	 */
	public static final String[] chatServer = { System.getProperty("chat.server", "10.10.20.48:443") };

	private String liveId;
	private long memberid;
	private String token;

	/**
	 * When true, InteractiveTask skips comments and praise and only leaves and rejoins the room.
	 */
	public boolean onlyView = false;
	/**
	 * Set when a live-room login is requested or acknowledged; cleared by logoutLiveRoom, by a
	 * logout reply and by any connection status other than 4.
	 */
	private boolean hasLoginLiveRoom = false;

	private ChatService cs = new ChatService();
	private InteractiveTask task;

	public static void main(String[] args) {
		// The int id runs against the long bound 100002, so exactly two clients are created.
		for (int id = 100000; id < 100002L; id++) {
			TestIM im = new TestIM();
			im.onlyView = false;
			im.memberid = id;
			im.liveId = "czIslkjajWGz_JiE";
			new Thread(im).start();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void run() {
		connectServer();
	}

	public void connectServer() {
		// 平均分配连接服务器
		int serverIndex = (int) memberid % chatServer.length;
		// 设置回调对象
		cs.setServiceListener(this);
		// 设置登录标识信息
		cs.loginMemberIdAndAccessToken = memberid + "_" + token;
		cs.setChatServerHost(chatServer[serverIndex]);
		cs.startChatServer();
		// Only the first call starts the InteractiveTask; a reconnect triggered from
		// onLogoutResponse keeps it.
		if (task == null) {
			task = new InteractiveTask(this);
			task.start();
		}
	}

	public ChatService getChatService() {
		return cs;
	}

	public boolean hasLoginLiveRoom() {
		return hasLoginLiveRoom;
	}

	public void onServiceStatusConnectChanged(int statusCode) {
		// statusCode=4即为连接成功
		System.out.println("网络连接状态发生变化，当前状态:" + statusCode);
		// Clearing the flag makes InteractiveTask skip comments and praise, and request the live
		// room again on its next round.
		if (statusCode != 4) {
			hasLoginLiveRoom = false;
		}
	}

	@Override
	public void onLoginResponse(LoginReplyPacket packet) {
		if (packet.getResponseCode() == TIM.TIM_RESPONSE_OK) {
			System.out.println(">> login success,start login live room,memberid:" + memberid);
			// The flag is assigned after loginLiveRoom(), so it is true here even if
			// cs.loginLiveRoom returned false.
			loginLiveRoom();
			hasLoginLiveRoom = true;
		} else {
			// A rejected login stops the chat server connection and prints the server's message.
			cs.stopChatServer();
			System.out.println(">> login response:" + new String(packet.getResponseMessage()));
		}
	}

	public void loginLiveRoom() {
		// The flag takes whatever ChatService reports for the room request.
		hasLoginLiveRoom = cs.loginLiveRoom(liveId);
	}

	@Override
	public void onLoginLiveResponse(LoginLiveReplyPacket packet) {
		if (packet.getResponseCode() == TIM.TIM_RESPONSE_OK) {
			String memberInfo = new String(packet.getMemberInfo());
			System.out.println(">> login live room success,memberinfo:" + memberInfo + ",start send comment");
		} else {
			System.out.println(">> login live room fail,response:" + new String(packet.getResponseMessage()));
		}

	}

	@Override
	public void onLogoutLiveResponse(LogoutLiveReplyPacket packet) {
		if (packet.getResponseCode() == TIM.TIM_RESPONSE_OK) {
			String memberInfo = new String(packet.getMemberInfo());
			System.out.println(">> logout live success,memberinfo:" + memberInfo + ",start send comment");
		} else {
			System.out.println(">> logout fail,response:");
		}

	}

	@Override
	public void onLogoutResponse(LogoutReplyPacket packet) {
		hasLoginLiveRoom = false;
		// 等待一段时间后重新连接服务器
		try {
			// Pauses 0 to 4 seconds, then reconnects on the thread that delivered this callback.
			// An interrupt during the pause skips the reconnect.
			Thread.sleep(new Random().nextInt(5) * 1000);
			connectServer();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLiveInfoResponse(LiveInfoReplyPacket packet) {
		if (packet.getResponseCode() == TIM.TIM_RESPONSE_OK) {
			String liveInfo = new String(packet.getLiveInfo());
			System.out.println(">> 接收到直播间状态消息,liveinfo:" + liveInfo);
		} else {
			System.out.println(">> login live room fail,response:" + new String(packet.getResponseMessage()));
		}
	}

	@Override
	public void onCommentResponse(CommentReplyPacket packet) {
		if (packet.getResponseCode() == TIM.TIM_RESPONSE_OK) {
			String commentInfo = new String(packet.getCommentInfo());
			System.out.println(">> comment success,commentInfo:" + commentInfo + ",start send praise");
		} else {
			try {
				// Any exception while building the failure text is swallowed.
				System.out.println(">> comment fail,response:" + new String(packet.getResponseMessage()));
			} catch (Exception e) {
			}
		}
	}

	public void sendComment(String message, long memberId) {
		// The field memberid and the argument memberId are passed separately. InteractiveTask
		// passes 10 as the argument.
		cs.sendComment(liveId, memberid, message, memberId);
	}

	@Override
	public void onPraiseResponse(PraiseReplyPacket packet) {
		if (packet.getResponseCode() == TIM.TIM_RESPONSE_OK) {
			String praiseInfo = new String(packet.getPraiseInfo());
			System.out.println(">> praise success,praiseInfo:" + praiseInfo + ",ready logout live room");
		} else {
			System.out.println(">> praise fail,response:" + new String(packet.getResponseMessage()));
		}
	}

	public void sendPraise(int num) {
		cs.sendPraise(liveId, memberid, num);
	}

	public void logoutLiveRoom() {
		cs.logoutLiveRoom();
		// Cleared at once, without waiting for onLogoutLiveResponse, so InteractiveTask's next
		// check sees false and rejoins the room.
		hasLoginLiveRoom = false;
	}

	@Override
	public void onPublishedChatMessage(OutPacket outPacket, boolean successful) {
		System.out.println("<<onPublishedChatMessage command:" + outPacket.getCommand() + " send result:" + successful);
	}

	@Override
	public void onReceivedChatMessage(InPacket inPacket) {
	}

	@Override
	public void onServiceValidateTime(long timestamp) {
	}

	@Override
	public void onGiftResponse(GiftReplyPacket packet) {
		if (packet.getResponseCode() == TIM.TIM_RESPONSE_OK) {
			System.out.println(">> gift success,giftInfo:" + new String(packet.getGiftInfo()));
		} else {
			System.out.println(">> gift fail,response:" + new String(packet.getResponseMessage()));
		}
	}

	@Override
	public void onMessageResponse(MessageReplyPacket packet) {
		if (packet.getResponseCode() == TIM.TIM_RESPONSE_OK) {
			System.out.println(">> Message success,messageInfo:" + new String(packet.getMessageInfo()));
		} else {
			System.out.println(">> Message fail,response:" + new String(packet.getResponseMessage()));
		}
	}

}
