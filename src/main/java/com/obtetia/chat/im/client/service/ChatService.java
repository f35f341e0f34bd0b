/*
 * Keeps one chat connection and its login state, and turns calls into outgoing packets and replies
 * into listener callbacks. A ChatClient is built from a host:port string. When the client reports
 * it is ready, the member token is sent in a login packet. A successful login reply stores an
 * access key and rejoins any remembered live room. Room, comment, praise and gift calls send JSON
 * and return false while the key is empty. The member token must be set before startChatServer,
 * because every start path does nothing without it.
 */
package com.obtetia.chat.im.client.service;

import com.google.gson.Gson;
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
import com.obtetia.chat.im.packet.client.out.CommentPacket;
import com.obtetia.chat.im.packet.client.out.GiftPacket;
import com.obtetia.chat.im.packet.client.out.LiveInfoPacket;
import com.obtetia.chat.im.packet.client.out.LoginLivePacket;
import com.obtetia.chat.im.packet.client.out.LoginPacket;
import com.obtetia.chat.im.packet.client.out.LogoutLivePacket;
import com.obtetia.chat.im.packet.client.out.LogoutPacket;
import com.obtetia.chat.im.packet.client.out.PraisePacket;
import com.obtetia.chat.im.util.IMLog;
import com.obtetia.chat.im.util.IMUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Login state belongs to each instance, so one process can run several members. The member token
 * enables connecting, and the access key from a login reply enables room and message packets.
 */
public class ChatService implements ChatClientListener {
    public final static String SERVICE_CONNECT_STATUS_CHANGED_ACTION = "service.connect.status.changed.action";
    /**
     * Both the synchronized static getter and the setter's block lock ChatService.class, so reads
     * and writes of this handle share one monitor.
     */
    protected static ChatService currentService;
    public ChatServiceListener serviceListener;
    /**
     * An empty value makes startChatServer, startChatTextServer and loginServer do nothing, so it
     * must be set before the first start.
     */
    public String loginMemberIdAndAccessToken = "";
    /**
     * Filled only from a successful login reply and cleared by logoutServer; while empty,
     * loginLiveRoom and the four send methods return false without sending anything.
     */
    public String loginMemberAccessKey = "";
    /**
     * Kept across reconnects so the login-reply handler can rejoin the room; it is cleared only
     * after a logout-live packet is accepted for writing.
     */
    public String currentLiveId = "";
    /**
     * Set true only by an OK login-live reply; loginServer, loginLiveRoom and logoutLiveRoom reset
     * it, which lets the next login reply rejoin the room.
     */
    public boolean hasLoginLiveRoom = false;
    /**
     * Static, so every instance stamps the same value onto each packet in sendPacket.
     */
    public static byte sdkCode = 0;
    private ChatClient chatClient;
    /**
     * Expected as host:port and split on the colon, so a value like host:8000 gives host "host"
     * and port 8000. The host is trimmed but the port is not, so a missing colon throws
     * NoSuchElementException and a non-numeric port throws NumberFormatException.
     */
    private String chatServerHost;
    /**
     * These five defaults are copied into each client when it is created or started, so later
     * changes reach a client only at those points.
     */
    private int keepAliveTimeOut = 1;
    private int beatHeartReadTimeOut = 30;
    private int beatHeartWriteTimeOut = 30;
    private int beatHeartAllTimeOut = 45;
    private int beatHeartMaxFailCount = 3;

    public static synchronized ChatService getCurrentService() {
        return currentService;
    }

    public static void setCurrentService(ChatService currentService) {
        synchronized (ChatService.class) {
            ChatService.currentService = currentService;
        }
    }

    public void setServiceListener(ChatServiceListener serviceListener) {
        this.serviceListener = serviceListener;
    }

    /**
     * With no client this only stores the host, which startChatServer uses later. With a client,
     * the old one is stopped and a new one is built, so the old connection is not left open beside
     * the new one.
     */
    public void setChatServerHost(String chatServerHost) {
        this.chatServerHost = chatServerHost;
        if (chatClient != null) {
            StringTokenizer tokens = new StringTokenizer(this.chatServerHost, ":");
            String host = tokens.nextToken()
                    .trim();
            int port = Integer.valueOf(tokens.nextToken());
            // The old client is stopped, and the new one started if the old one was running.
            boolean running = !chatClient.isStopped();
            chatClient.stopChatClient();
            chatClient = new ChatClient(this);
            chatClient.setHost(host);
            chatClient.setPort(port);
            // A new client gets the same timeout values that startChatTextServer applies, so
            // rebuilding does not lose settings made through setBeatHeartInterval.
            chatClient.setKeepAliveTimeOut(keepAliveTimeOut);
            chatClient.setBeatHeartReadTimeOut(beatHeartReadTimeOut);
            chatClient.setBeatHeartWriteTimeOut(beatHeartWriteTimeOut);
            chatClient.setBeatHeartAllTimeOut(beatHeartAllTimeOut);
            chatClient.setBeatHeartMaxFailCount(beatHeartMaxFailCount);
            if (running) {
                chatClient.startNoBlocking();
            }
        }
    }


    public ChatClient getChatClient() {
        return chatClient;
    }

    /**
     * Builds a client only on the first call, so a different host passed later updates the field
     * but not the existing client. The timeouts are applied again on every call. The client is
     * started only when it reports stopped, so repeated calls don't restart a live connection.
     */
    private synchronized void startChatTextServer(String chatServerHost) {
        if (!IMUtils.isEmpty(loginMemberIdAndAccessToken)) {
            this.chatServerHost = chatServerHost;
            if (chatClient == null) {
                StringTokenizer tokens = new StringTokenizer(this.chatServerHost, ":");
                String host = tokens.nextToken()
                        .trim();
                int port = Integer.valueOf(tokens.nextToken());
                chatClient = new ChatClient(this);
                chatClient.setHost(host);
                chatClient.setPort(port);
            }
            chatClient.setKeepAliveTimeOut(keepAliveTimeOut);
            chatClient.setBeatHeartReadTimeOut(beatHeartReadTimeOut);
            chatClient.setBeatHeartWriteTimeOut(beatHeartWriteTimeOut);
            chatClient.setBeatHeartAllTimeOut(beatHeartAllTimeOut);
            chatClient.setBeatHeartMaxFailCount(beatHeartMaxFailCount);
            if (chatClient.isStopped()) {
                chatClient.startNoBlocking();
            }
        }
    }

    /**
     * The client object is kept, so startChatTextServer can restart the same instance and
     * sendPacket still writes to it.
     */
    public void stopChatTextServer() {
        if (chatClient != null) {
            chatClient.stopChatClient();
        }
    }

    /**
     * True only when a client exists and reports that it can write.
     */
    public boolean hasConnectServer() {
        return chatClient != null && chatClient.canWriteable();
    }

    /**
     * Without a host this calls onNeedRequestChatServer, which is empty here. Since it is a public
     * method, a subclass can override it to supply a host.
     */
    public synchronized void startChatServer() {
        if (!IMUtils.isEmpty(loginMemberIdAndAccessToken)) {
            if (IMUtils.isEmpty(chatServerHost)) {
                onNeedRequestChatServer();
            } else {
                startChatTextServer(chatServerHost);
            }
        }
    }

    /**
     * Non-positive arguments keep the current value. For example, (0, 20, -1, 60, 0) changes only
     * the read timeout to 20 and the overall timeout to 60.
     */
    public void setBeatHeartInterval(int keepAliveTimeOutPara, int beatHeartReadTimeOutPara, int beatHeartWriteTimeOutPara, int beatHeartAllTimeOutPara, int beatHeartMaxFailCountPara) {
        if (keepAliveTimeOutPara > 0) {
            keepAliveTimeOut = keepAliveTimeOutPara;
        }
        if (beatHeartReadTimeOutPara > 0) {
            beatHeartReadTimeOut = beatHeartReadTimeOutPara;
        }
        if (beatHeartWriteTimeOutPara > 0) {
            beatHeartWriteTimeOut = beatHeartWriteTimeOutPara;
        }
        if (beatHeartAllTimeOutPara > 0) {
            beatHeartAllTimeOut = beatHeartAllTimeOutPara;
        }
        if (beatHeartMaxFailCountPara > 0) {
            beatHeartMaxFailCount = beatHeartMaxFailCountPara;
        }
    }

    public void onNeedRequestChatServer() {

    }


    /**
     * The room is left and the logout sent before the client is stopped, so both packets are
     * handed to a client that still exists.
     */
    public synchronized void stopChatServer() {
        logoutLiveRoom();
        logoutServer();
        stopChatTextServer();
    }

    /**
     * Clearing the room flag first lets the login-reply handler rejoin currentLiveId. The token is
     * encoded with the platform default charset.
     */
    public boolean loginServer() {
        hasLoginLiveRoom = false;
        return (!IMUtils.isEmpty(loginMemberIdAndAccessToken)) && sendPacket(new LoginPacket(loginMemberIdAndAccessToken.getBytes()));
    }

    /**
     * The key is cleared before the send, so room packets are refused locally at once, even if
     * this logout cannot be written.
     */
    public boolean logoutServer() {
        LogoutPacket packet = new LogoutPacket();
        loginMemberAccessKey = "";
        return sendPacket(packet);
    }

    /**
     * The room id is recorded before sending, so if the send fails the next successful login reply
     * still rejoins it. An empty scid clears the remembered room and returns false.
     */
    public boolean loginLiveRoom(String scid) {
        boolean isSuccess = false;
        if (!IMUtils.isEmpty(loginMemberAccessKey)) {
            IMLog.debug("loginLiveRoom:" + scid);
            currentLiveId = scid;
            hasLoginLiveRoom = false;
            if (!IMUtils.isEmpty(currentLiveId)) {
                isSuccess = sendPacket(new LoginLivePacket(currentLiveId.getBytes()));
            }
        }
        return isSuccess;
    }

    /**
     * Returns true without sending when no room is remembered. On a failed send the id is kept, so
     * a later login reply rejoins that room.
     */
    public boolean logoutLiveRoom() {
        boolean isSuccess = true;
        hasLoginLiveRoom = false;
        if (!IMUtils.isEmpty(currentLiveId)) {
            isSuccess = sendPacket(new LogoutLivePacket(currentLiveId.getBytes()));
            if (isSuccess) {
                currentLiveId = "";
            }
        }
        return isSuccess;
    }

    /**
     * Both values go out as JSON strings. For example, scid "a1" with status 2 becomes
     * {"scid":"a1","status":"2"}, with key order left to the HashMap. Any exception is swallowed
     * and reported as false.
     */
    public boolean sendLiveInfo(String scid, int status) {
        boolean isSuccess = false;
        if (!IMUtils.isEmpty(loginMemberAccessKey)) {
            try {
                Map<String, String> infoMap = new HashMap<>();
                infoMap.put("scid", scid);
                infoMap.put("status", String.valueOf(status));
                isSuccess = sendPacket(new LiveInfoPacket(new Gson().toJson(infoMap).getBytes()));
            } catch (Exception e) {

            }
        }
        return isSuccess;
    }

    /**
     * The body is encoded as UTF-8 explicitly, while the other senders use the platform default
     * charset.
     */
    public boolean sendComment(String scid, long memberId, String content, long timestamp) {
        boolean isSuccess = false;
        if (!IMUtils.isEmpty(loginMemberAccessKey)) {
            try {
                Map<String, String> infoMap = new HashMap<>();
                infoMap.put("scid", scid);
                infoMap.put("memberid", String.valueOf(memberId));
                infoMap.put("content", content);
                infoMap.put("ts", String.valueOf(timestamp));
                isSuccess = sendPacket(new CommentPacket(new Gson().toJson(infoMap).getBytes("UTF-8")));
            } catch (Exception e) {

            }
        }
        return isSuccess;
    }

    /**
     * There is no try block here, so an exception from Gson or packet building reaches the caller
     * instead of turning into false.
     */
    public boolean sendPraise(String scid, long memberId, int praise) {
        boolean isSuccess;
        if (IMUtils.isEmpty(loginMemberAccessKey)) {
            isSuccess = false;
        } else {
            Map<String, String> infoMap = new HashMap<>();
            infoMap.put("scid", scid);
            infoMap.put("memberid", String.valueOf(memberId));
            infoMap.put("praises", String.valueOf(praise));
            isSuccess = sendPacket(new PraisePacket(new Gson().toJson(infoMap).getBytes()));
        }
        return isSuccess;
    }

    /**
     * Gift id and count go out as separate string fields, "giftid" and "giftnum".
     */
    public boolean sendGift(String scid, long memberId, int giftId, int giftNum) {
        boolean isSuccess;
        if (IMUtils.isEmpty(loginMemberAccessKey)) {
            isSuccess = false;
        } else {
            Map<String, String> infoMap = new HashMap<>();
            infoMap.put("scid", scid);
            infoMap.put("memberid", String.valueOf(memberId));
            infoMap.put("giftid", String.valueOf(giftId));
            infoMap.put("giftnum", String.valueOf(giftNum));
            isSuccess = sendPacket(new GiftPacket(new Gson().toJson(infoMap).getBytes()));
        }
        return isSuccess;
    }

    /**
     * Returns the client's write result. When no client exists, startChatServer may create one,
     * but this packet is dropped and false is returned.
     */
    public boolean sendPacket(OutPacket packet) {
        boolean isSuccess = false;
        if (chatClient != null) {
            packet.setSdkCode(sdkCode);
            isSuccess = chatClient.writeMessage(packet);
        } else {
            // no client yet: try to start the connection, this packet is not sent
            startChatServer();
        }
        return isSuccess;
    }


    /**
     * Nothing is handled while serviceListener is null, including storing the access key, so a
     * login reply that arrives before a listener is set leaves room packets blocked. Each command
     * is cast to its reply class, so a packet whose class does not match its command throws
     * ClassCastException. Commands not listed are ignored.
     */
    @Override
    public void onReceivedChatMessage(InPacket inPacket) {
        if (serviceListener != null) {
            switch (inPacket.getCommand()) {
                case TIM.TIM_CMD_LOGIN: { // login reply
                    LoginReplyPacket loginReplyPacket = (LoginReplyPacket) inPacket;
                    if (loginReplyPacket.getResponseCode() == TIM.TIM_RESPONSE_OK) {
                        // The key is stored and the room rejoined before onLoginResponse runs, so
                        // the listener can send room packets immediately.
                        loginMemberAccessKey = new String(loginReplyPacket.getAccessKey());
                        if (!IMUtils.isEmpty(currentLiveId) && !hasLoginLiveRoom) {
                            loginLiveRoom(currentLiveId);
                        }
                    }
                    serviceListener.onLoginResponse(loginReplyPacket);
                }
                break;
                case TIM.TIM_CMD_LOGOUT: { // logout reply
                    LogoutReplyPacket logoutReplyPacket = (LogoutReplyPacket) inPacket;
                    serviceListener.onLogoutResponse(logoutReplyPacket);
                }
                break;
                case TIM.TIM_CMD_LOGIN_LIVE: { // login live room reply
                    LoginLiveReplyPacket loginLiveReplyPacket = (LoginLiveReplyPacket) inPacket;
                    if (loginLiveReplyPacket.getResponseCode() == TIM.TIM_RESPONSE_OK) {
                        hasLoginLiveRoom = true;
                    }
                    serviceListener.onLoginLiveResponse(loginLiveReplyPacket);
                }
                break;
                case TIM.TIM_CMD_LOGOUT_LIVE: { // logout live room reply
                    LogoutLiveReplyPacket logoutLiveReplyPacket = (LogoutLiveReplyPacket) inPacket;
                    serviceListener.onLogoutLiveResponse(logoutLiveReplyPacket);
                }
                break;
                case TIM.TIM_CMD_COMMENT: { // comment reply
                    CommentReplyPacket commentReplyPacket = (CommentReplyPacket) inPacket;
                    serviceListener.onCommentResponse(commentReplyPacket);
                }
                break;
                case TIM.TIM_CMD_PRAISE: { // praise reply
                    PraiseReplyPacket praiseReplyPacket = (PraiseReplyPacket) inPacket;
                    serviceListener.onPraiseResponse(praiseReplyPacket);
                }
                break;
                case TIM.TIM_CMD_GIFT: { // gift reply
                    GiftReplyPacket giftReplyPacket = (GiftReplyPacket) inPacket;
                    serviceListener.onGiftResponse(giftReplyPacket);
                }
                break;
                case TIM.TIM_CMD_LIVE_INFO: { // live info reply
                    LiveInfoReplyPacket liveInfoReplyPacket = (LiveInfoReplyPacket) inPacket;
                    serviceListener.onLiveInfoResponse(liveInfoReplyPacket);
                }
                break;
                case TIM.TIM_CMD_MESSAGE: { // message reply
                    MessageReplyPacket messageReplyPacket = (MessageReplyPacket) inPacket;
                    serviceListener.onMessageResponse(messageReplyPacket);
                }
                break;
            }
        }
    }

    /**
     * A failed packet that asks for a resend goes straight back to sendPacket, once for each
     * failure that reaches here. The listener is still told about the failed attempt with isSent
     * false.
     */
    @Override
    public void onSendMessageComplete(OutPacket outPacket, boolean isSent) {
        if (outPacket != null) {
            if (!isSent && outPacket.needResend()) {
                sendPacket(outPacket);
            }
            if (serviceListener != null) {
                serviceListener.onPublishedChatMessage(outPacket, isSent);
            }
        }
    }

    /**
     * Status -3 only calls the host-request hook and does not notify the listener. Status 4 sends
     * the login, and status 0 clears the access key through logoutServer. Every other status, 4
     * and 0 included, is passed to the listener.
     */
    @Override
    public void onServiceConnectStatusChanged(byte status) {
        if (status == -3) {
            //重新设置 需要重新获取参数
            IMLog.debug("connect address invalid,need reget connect address");
            onNeedRequestChatServer();
        } else {
            if (status == 4) {
                //需要进行登陆
                IMLog.debug(">>connect ready,start login server");
                loginServer();
            }
            if (status == 0) {
                IMLog.debug(">>connect close,start logout server");
                logoutServer();
            }

            if (serviceListener != null) {
                serviceListener.onServiceStatusConnectChanged(status);
            }
        }
    }

    /**
     * Pings need no reply here and are ignored.
     */
    @Override
    public void onReceivePing() {
    }

}
