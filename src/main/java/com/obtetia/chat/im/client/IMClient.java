/*
 * Keeps a single Netty TCP connection to the host and port from SocketConfig, framed on CRLF, and
 * turns calls such as login, joining a live room, comments, gifts and director messages into
 * packets written to that channel. connect builds the pipeline and waits for the connect to
 * finish. A thrown failure goes to reconnect, which shuts down the event loop group and schedules
 * connect again on a Timer until the configured maximum number of tries is used up. Session data
 * lives in a shared ChatInfo: login stores the member id, while joinLive and leaveLive set the
 * current room. Senders do nothing unless a channel is active, and most also need a room id.
 * Status changes are reported to ChatServiceListener.
 */
package com.obtetia.chat.im.client;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;

import android.util.Log;

import com.google.gson.JsonObject;
import com.obtetia.chat.im.client.codec.ChatMessageDecoder;
import com.obtetia.chat.im.client.codec.ChatMessageEncoder;
import com.obtetia.chat.im.client.handle.ChatChannelStateHandler;
import com.obtetia.chat.im.client.handle.ChatClientChannelHandler;
import com.obtetia.chat.im.client.handle.ChatServiceListener;
import com.obtetia.chat.im.helper.TIM;
import com.obtetia.chat.im.packet.client.out.ChatPacket;
import com.obtetia.chat.im.packet.client.out.CommentPacket;
import com.obtetia.chat.im.packet.client.out.DirectorPacket;
import com.obtetia.chat.im.packet.client.out.GiftPacket;
import com.obtetia.chat.im.packet.client.out.LiveInfoPacket;
import com.obtetia.chat.im.packet.client.out.LoginLivePacket;
import com.obtetia.chat.im.packet.client.out.LoginPacket;
import com.obtetia.chat.im.packet.client.out.LogoutLivePacket;
import com.obtetia.chat.im.packet.client.out.LogoutPacket;
import com.obtetia.chat.im.packet.client.out.PraisePacket;
import com.obtetia.chat.im.util.IMLog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 聊天客户端
 *
 */
public class IMClient {
    /**
     * Used as the Android log tag in switchFlowRequest.
     */
    public static final String TAG = IMClient.class.getSimpleName();

    /**
     * Read without a null check by connect (host, port, heartbeat timeouts) and reconnect (maximum
     * tries, delay), so getInstance must have supplied a config before either runs.
     */
    private SocketConfig socketConfig;
    /**
     * Gets status changes and private chat failures, and is handed to each new
     * ChatClientChannelHandler when a pipeline is built.
     */
    private ChatServiceListener chatServiceListener;


    /**
     * 服务当前连接状态  {@link IMClient#STATUS_CONNECTING}
     */
    private volatile byte state = 0;
    /**
     * 尚未连接或者已关闭
     */
    public static final byte STATUS_CONNECT_CLOSED = 0;
    /**
     * 正在连接（附：在{@link IMClient#connect()}中）
     */
    public static final byte STATUS_CONNECTING = 1;
    /**
     * 连接已建立（但尚未登录,登陆凭证未验证）
     */
    public static final byte STATUS_CONNECTED = 2;
    /**
     * 连接已建立并且登陆凭证已经被验证
     */
    public static final byte STATUS_CONNECT_SUCCESS = 3;


    public static final byte STATUS_CONNECT_FAIL = -1;
    public static final byte STATUS_NO_NETWORK = -2;
    /**
     * Set by reconnect once the retry limit is reached; it is the only negative status this class
     * assigns.
     */
    public static final byte STATUS_HOST_INVALID = -3;

    public static final byte STATUS_READY = 4;

    /**
     * 已尝试重连次数
     */
    private int reconnectionTimes = 0;

    /**
     * Created eagerly, so every getInstance call returns this same object.
     */
    private static final IMClient imClient=new IMClient();

    /**
     * Replaced by a fresh ChatInfo on logout, on a disconnect that does not keep the session, and
     * when retries run out, so callers should not hold on to the object from getChatInfo.
     */
    private ChatInfo chatInfo=new ChatInfo();

    private IMClient() {
    }

    /**
     * Each call overwrites the config and listener on the shared instance. Handlers built later
     * pick up the new listener, but a pipeline that already exists keeps the listener it was
     * given.
     */
    public static IMClient getInstance(SocketConfig socketConfig, ChatServiceListener chatServiceListener) {
        imClient.setChatServiceListener(chatServiceListener);
        imClient.setSocketConfig(socketConfig);
        return imClient;
    }

    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    /**
     * A new group is made on every connect attempt, and disconnect shuts down whichever group was
     * made last.
     */
    private EventLoopGroup eventLoopGroup;
    /**
     * IM服务Channel
     */
    private volatile Channel channel;


    /**
     * 连接到IM服务
     */
    public synchronized void connect() {
        // Returns without doing anything when no host is set, the port is 0, or a channel already
        // exists and passes isActive(). This stops a second connect from replacing a live channel.
        if (socketConfig.getHost()==null ||socketConfig.getPort()==0 || (channel!=null && channel.isActive())) {
            return;
        }


        Bootstrap bootstrap = new Bootstrap();

        // Two event loop threads serve this client's single channel.
        eventLoopGroup = new NioEventLoopGroup(2);

        bootstrap.group(eventLoopGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.TCP_NODELAY,true)
        .handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) throws Exception {

                final IMClient self=IMClient.this;

                // Splits incoming bytes on the same CRLF that ChatMessageEncoder appends, so every
                // frame is one packet. Data that runs past 10240 bytes without a delimiter is
                // rejected by this decoder rather than buffered.
                ch.pipeline().addLast("frame",new DelimiterBasedFrameDecoder(10240,ChatMessageEncoder.lineDelimiter()));
                ch.pipeline().addLast("decoder",new ChatMessageDecoder());
                ch.pipeline().addLast("encoder",new ChatMessageEncoder());
                // Raises idle events after the read or the write timeout (in seconds) passes
                // without traffic; all-idle is off. The events go to the two handlers added after
                // this one.
                ch.pipeline().addLast("timeout", new IdleStateHandler(socketConfig.getBeatHeartReadTimeOut(),
                        socketConfig.getBeatHeartWriteTimeOut(), 0l, TimeUnit.SECONDS));

                ch.pipeline().addLast("channelState", new ChatChannelStateHandler(self));
                ch.pipeline().addLast("handler", new ChatClientChannelHandler(self,chatServiceListener));
            }
        });




        // sync blocks the calling thread, which holds this object's monitor, until the connect
        // completes. A failed connect makes sync throw, so the retry happens in the catch; the
        // listener's else branch only logs.
        try {

            /**
             * 尝试连接服务器
             */
            bootstrap.connect(socketConfig.getHost(), socketConfig.getPort()).addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    if (future.isSuccess()) {

                        // Resetting on success gives a later drop the full number of retries.
                        reconnectionTimes=0;

                        // canWrite stays false until this assignment, so every sender is a no-op
                        // before the first successful connect.
                        channel = future.channel();

                        // The state goes straight to CONNECT_SUCCESS here, before any login has
                        // been sent; STATUS_CONNECTED is never assigned in this class.
                        state= STATUS_CONNECT_SUCCESS;
                        chatServiceListener.onServiceStatusConnectChanged(STATUS_CONNECT_SUCCESS);
                        IMLog.info("连接成功");

                    } else {

                        IMLog.info("连接失败");


                    }
                }
            }).sync();

        } catch (Exception e) {
            IMLog.error(e.getMessage());
            // Reports CONNECTING while the retry is pending.
            state= STATUS_CONNECTING;
            chatServiceListener.onServiceStatusConnectChanged(STATUS_CONNECTING);

            // reconnect is also synchronized; the monitor is reentrant, so calling it from here
            // while holding the lock is allowed.
            reconnect();
        }
    }

    /**
     * 断开连接
     *
     * @param isKeepSession
     */
    public synchronized void disconnect(boolean isKeepSession) {
        // With isKeepSession true, the state, member id and current live id all survive. reconnect
        // relies on this to resume the same session.
        if(!isKeepSession) {
            state = STATUS_CONNECT_CLOSED;
            chatInfo=new ChatInfo();
        }

        try {
            // Shutting down the group closes its channel, with a 1 second quiet period and a 5
            // second limit. If connect never created a group, the exception is caught and printed
            // here.
            eventLoopGroup.shutdownGracefully(1l,5l,TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the in-room flag is cleared, even when the session is kept. After a reconnect the
        // current live id remains, so senders that check only that id keep working, but leaveLive
        // returns early until joinLive runs again.
        chatInfo.setInLiveRoom(false);

    }


    /**
     * 重新连接
     */
    public synchronized void reconnect() {

        // Example with a maximum of 3: the first three failures raise the counter to 1, 2 and 3,
        // and each schedules a retry. The fourth failure sees 3 >= 3, resets the counter, clears
        // the session and reports HOST_INVALID.
        if (reconnectionTimes >= socketConfig.getReconnectionMaxTimes()) {
            reconnectionTimes = 0;

            state= STATUS_HOST_INVALID;
            chatInfo=new ChatInfo();
            chatServiceListener.onServiceStatusConnectChanged(STATUS_HOST_INVALID);

            return;
        }

        IMLog.info("重连");

        reconnectionTimes++;
        // Tears down the old group but keeps the session, so the next connect starts from a fresh
        // group.
        disconnect(true);

        // The delay from SocketConfig is in milliseconds, as Timer.schedule expects. Each retry
        // creates its own Timer, cancelled when its task runs so that its thread ends.
        final Timer timer = new Timer();
        // connect runs later on the Timer's own thread, not on the thread that called reconnect.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                connect();
            }
        }, socketConfig.getReconnectionDelay());
    }

    /**
     * state is volatile, so a read from any thread sees the last value written.
     */
    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    /**
     * 登录
     * @param accessToken
     */
    public void login(String memberId,String accessToken) {

        // Without an active channel the login is silently dropped and the session data is left
        // unchanged.
        if(!canWrite()){

            return;
        }

        if(accessToken==null || accessToken.length()==0){
            return;
        }

        if(memberId==null || memberId.length()==0){
            return;
        }

        // Only the access token is passed here; the member id is stored on the next line.
        chatInfo.setLoginMemberIdAndAccessToken(accessToken);
        chatInfo.setMemberId(memberId);


        // Only the token goes on the wire, encoded in the platform's default charset; the member
        // id is kept locally for later payloads.
        LoginPacket loginPacket=new LoginPacket(accessToken.getBytes());
        channel.writeAndFlush(loginPacket);


    }

    /**
     * 注销
     */
    public void logout(){
        if(!canWrite()){
            return;
        }

        LogoutPacket logoutPacket =new LogoutPacket();

        channel.writeAndFlush(logoutPacket);

        // The session is cleared as soon as the logout is queued, without waiting for the write to
        // finish.
        chatInfo=new ChatInfo();
    }


    /**
     * 加入直播间
     * @param scid
     */
    public void joinLive(String scid){

        if(!canWrite()){
            return;
        }

        if(scid==null || scid.length()==0){
            return;
        }

        // Leaving first puts the old room's logout ahead of the new join on the same channel, so
        // the server sees them in that order.
        if(chatInfo.isInLiveRoom()){
            leaveLive();
        }

        LoginLivePacket loginLivePacket=new LoginLivePacket(scid.getBytes());

        channel.writeAndFlush(loginLivePacket);

        // The room is recorded once the join is queued, not on any reply from the server.
        chatInfo.setCurrentLiveId(scid);
        chatInfo.setInLiveRoom(true);

    }


    /**
     * 离开直播间
     */
    public synchronized void leaveLive(){

        if(!canWrite()){
            return;
        }

        // A second leave, or a leave before any join, sends nothing.
        if(!chatInfo.isInLiveRoom()){
            return;
        }

        if(chatInfo.getCurrentLiveId()==null){
            return;
        }

        LogoutLivePacket logoutLivePacket=new LogoutLivePacket(chatInfo.getCurrentLiveId().getBytes());

        channel.writeAndFlush(logoutLivePacket);

        // The room is cleared right after the logout is queued.
        chatInfo.setCurrentLiveId(null);
        chatInfo.setInLiveRoom(false);

    }


    //推送直播间信息
    public void sendLiveInfo(int status) {

        if(!canWrite()){
            return;
        }

        if(chatInfo.getCurrentLiveId()==null){
            return;
        }


        // The status is sent as a string, for example 1 becomes "1".
        JsonObject liveInfo=new JsonObject();
        liveInfo.addProperty("scid",chatInfo.getCurrentLiveId());
        liveInfo.addProperty("status",String.valueOf(status));

        LiveInfoPacket liveInfoPacket=new LiveInfoPacket(liveInfo.toString().getBytes());

        channel.writeAndFlush(liveInfoPacket);

    }



    //发送直播间聊天内容
    public void comment(String text, long timestamp) {
        if(!canWrite()){
            return;
        }
        if(chatInfo.getCurrentLiveId()==null){
            return;
        }


        // The payload looks like {"scid":…,"memberid":…,"content":…,"ts":"1700"}, with the
        // timestamp turned into a string.
        JsonObject commentInfo=new JsonObject();
        commentInfo.addProperty("scid",chatInfo.getCurrentLiveId());
        commentInfo.addProperty("memberid",chatInfo.getMemberId());
        commentInfo.addProperty("content",text);
        commentInfo.addProperty("ts", String.valueOf(timestamp));



        CommentPacket commentPacket=new CommentPacket(commentInfo.toString().getBytes());
        channel.writeAndFlush(commentPacket);

    }

    //发送点赞数据
    public void praise(int praises) {
        if(!canWrite()){
            return;
        }
        if(chatInfo.getCurrentLiveId()==null){
            return;
        }

        // The count is sent as a string, for example 5 becomes "praises":"5".
        JsonObject praiseInfo=new JsonObject();
        praiseInfo.addProperty("scid",chatInfo.getCurrentLiveId());
        praiseInfo.addProperty("memberid",chatInfo.getMemberId());
        praiseInfo.addProperty("praises",String.valueOf(praises));

        PraisePacket praisePacket=new PraisePacket(praiseInfo.toString().getBytes());
        channel.writeAndFlush(praisePacket);

    }




    //赠送礼物（单个礼物）
    public void gift(int gid, int number) {
        if(!canWrite()){
            return;
        }
        if(chatInfo.getCurrentLiveId()==null){
            return;
        }

        // Both the gift id and the count are sent as strings.
        JsonObject giftInfo=new JsonObject();
        giftInfo.addProperty("scid",chatInfo.getCurrentLiveId());
        giftInfo.addProperty("memberid",chatInfo.getMemberId());
        giftInfo.addProperty("giftid",String.valueOf(gid));
        giftInfo.addProperty("giftnum",String.valueOf(number));

        GiftPacket giftPacket=new GiftPacket(giftInfo.toString().getBytes());
        channel.writeAndFlush(giftPacket);

    }


    /**
     * 发送个人之间的私聊消息
     * @param text
     * @param toMemberId
     */
    public void chat(String text,String toMemberId){

        // Unlike the other senders, this reports failure (true) to the listener.
        if(!canWrite()){
            chatServiceListener.onChatResponse(toMemberId,true);
        }else{
            JsonObject chatMessage=new JsonObject();
            chatMessage.addProperty("to",toMemberId);
            chatMessage.addProperty("content",text);

            ChatPacket chatPacket=new ChatPacket(chatMessage.toString().getBytes());
            channel.writeAndFlush(chatPacket);
        }


    }

    /***********************直播间导演功能start*****************************/


    //导演模式。【邀】请主播出镜 || 【撤】离主播出镜；
    public void directorInviteResponse(long memberId, boolean inLive) {
        if(!canWrite()){
            return;
        }

        // Here "to" is a JSON number and "agree" a JSON boolean, whereas the room senders turn
        // numbers into strings.
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("from",chatInfo.getMemberId());
        jsonObject.addProperty("to",memberId);
        jsonObject.addProperty("agree",inLive);


        // The TIM constant picks the director message type; the payload is the JSON above.
        DirectorPacket directorPacket=new DirectorPacket(TIM.TIM_DIRECTOR_INVITE_RESPONSE,jsonObject.toString().getBytes());
        channel.writeAndFlush(directorPacket);
    }



    //导演模式。主播切流（画面）：1）客户端发送  ||  2）主播切流回应 （回执）
    public void switchFlowRequest(long memberId,boolean hasLive){
        if(!canWrite()){
            return;
        }

        // When hasLive is false the room check is skipped, so the request goes out even when no
        // room is set.
        if(hasLive && chatInfo.getCurrentLiveId()==null){
            Log.e(TAG, "\t current live id is null !!!");
            return ;
        }

        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("from",chatInfo.getMemberId());
        jsonObject.addProperty("to",memberId);
        jsonObject.addProperty("scid",chatInfo.getCurrentLiveId());


        DirectorPacket directorPacket=new DirectorPacket(TIM.TIM_DIRECTOR_SWITCH,jsonObject.toString().getBytes());
        channel.writeAndFlush(directorPacket);
    }


    //导演模式。主播切流（画面）：1）主播切流回应 （回执）= 切流入口1
    public void switchFlowResponse(long memberId,boolean agree){
        if(!canWrite()){
            return;
        }

        if(chatInfo.getCurrentLiveId()==null){
            return ;
        }

        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("from",chatInfo.getMemberId());
        jsonObject.addProperty("to",memberId);
        jsonObject.addProperty("agree",agree);
        jsonObject.addProperty("scid",chatInfo.getCurrentLiveId());


        DirectorPacket directorPacket=new DirectorPacket(TIM.TIM_DIRECTOR_SWITCH_RESPONSE,jsonObject.toString().getBytes());
        channel.writeAndFlush(directorPacket);
    }





    /**
     * 发送导演模式下的直播状态信息
     * @param memberId
     */
    public void sendDirectorLiveStatus(long memberId, int jitter){
        if(!canWrite()){
            return;
        }
        if(chatInfo.getCurrentLiveId()==null){
            return ;
        }

        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("scid",chatInfo.getCurrentLiveId());
        jsonObject.addProperty("from",chatInfo.getMemberId());
        jsonObject.addProperty("to",memberId);
        // The jitter value is sent under the key "status".
        jsonObject.addProperty("status",jitter);

        DirectorPacket directorPacket=new DirectorPacket(TIM.TIM_DIRECTOR_LIVE_STATUS,jsonObject.toString().getBytes());
        channel.writeAndFlush(directorPacket);
    }


    //发送导演模式下的直播状态信息 - pro
    public void sendDirectorLiveStatusPro(JSONObject data){
        if(!canWrite()){
            return;
        }
        if(chatInfo.getCurrentLiveId()==null){
            return ;
        }

        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("scid",chatInfo.getCurrentLiveId());
        jsonObject.addProperty("from",chatInfo.getMemberId());
        // data is embedded as one escaped JSON string, not as a nested object, and it goes out
        // with the same type code as sendDirectorLiveStatus.
        jsonObject.addProperty("data",data.toString());

        DirectorPacket directorPacket=new DirectorPacket(TIM.TIM_DIRECTOR_LIVE_STATUS,jsonObject.toString().getBytes());
        channel.writeAndFlush(directorPacket);
    }



    /***********************直播间导演功能end*****************************/



    private boolean canWrite() {
        // Every sender in this class checks this first; it needs a channel from a successful
        // connect that is still active.
        return null != channel && channel.isActive();
    }




    public SocketConfig getSocketConfig() {
        return socketConfig;
    }

    public void setSocketConfig(SocketConfig socketConfig) {
        this.socketConfig = socketConfig;
    }

    public void setChatServiceListener(ChatServiceListener chatServiceListener) {
        this.chatServiceListener = chatServiceListener;
    }
}
