/*
 * Drives a socket chat client through connect, disconnect and login as a small state machine keyed
 * by a time line value. The public connect, disConnect, login and loginAndCheckConnection methods
 * only post commands to a handler on the helper's own background thread. There, handleMessage
 * turns each command into a Request, and addRequest stores it and tries to run it at once. A
 * Request runs only when its execution limit and its check against the current time line both
 * allow it. Client callbacks for connection status and login replies go to the pending
 * ConnectRequest or LoginRequest, whose responses set a new time line; each change re-runs every
 * pending request, so a login queued before the connection runs once the connection succeeds.
 */
package com.obtetia.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.obtetia.chat.im.client.IMClient;
import com.obtetia.chat.im.client.SocketConfig;
import com.obtetia.chat.im.client.handle.ChatServiceListener;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 直播、找导园助手类
 */
public abstract class YiChainSDKHelper implements ChatServiceListener {

    /**
     * Bound to a looper on a new background thread, so posted commands are handled there one at a
     * time in posting order; each message is passed on to the outer helper's handleMessage.
     */
    public class SDKHandler extends Handler {
        public SDKHandler() {
            super(createAsyncLooper("SDKHandler"));
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            YiChainSDKHelper.this.handleMessage(msg);
        }
    }

    public static final boolean DEBUG = false;

    /**
     * Simple name of the runtime class, so a subclass logs under its own name; requests build
     * their tags from it.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * Values for Message.what read by handleMessage, which creates no request for CMD_LOGOUT or
     * CMD_LOGIN_KICK_CURRENT_USER.
     */
    public static final int CMD_CONNECT = 1;
    public static final int CMD_DISCONNECT = 2;
    public static final int CMD_LOGOUT = 3;
    public static final int CMD_LOGIN = 4;
    public static final int CMD_LOGIN_KICK_CURRENT_USER = 5;

    /**
     * The low byte holds network state bits and the second byte login state bits, so one int
     * carries both.
     */
    public static final int NET_MASK = 0x000000ff;
    public static final int NET_MASK_DISCONNECTED = 0x00000001;
    public static final int NET_MASK_CONNECTED = 0x00000002;
    public static final int NET_MASK_CONNECTING = 0x00000004;

    public static final int LOGIN_MASK = 0x0000ff00;
    public static final int LOGIN_MASK_NO_LOGIN = 0x00000100;
    public static final int LOGIN_MASK_LOGINED = 0x00000200;


    /**
     * Each time line combines one network bit with an optional login bit, e.g. LOGIN_SUCCESS is
     * 0x200 | 0x2 = 0x202 and NO_LOGIN is 0x102; checks compare them with < and >, in the order
     * INIT 1, CONNECT_SUCCESS 2, CONNECTING 4, NO_LOGIN 0x102, LOGIN_SUCCESS 0x202.
     */
    public static final int TIME_LINE_INIT = NET_MASK_DISCONNECTED;
    public static final int TIME_LINE_CONNECT_SUCCESS = NET_MASK_CONNECTED;
    public static final int TIME_LINE_CONNECTING = NET_MASK_CONNECTING;
    public static final int TIME_LINE_NO_LOGIN = LOGIN_MASK_NO_LOGIN | TIME_LINE_CONNECT_SUCCESS;
    public static final int TIME_LINE_LOGIN_SUCCESS = LOGIN_MASK_LOGINED | TIME_LINE_CONNECT_SUCCESS;

    /**
     * Last user passed to login or loginAndCheckConnection; ConnectRequest uses it to log in again
     * after an invalid host status.
     */
    private ISDKUser mLastUser;

    private Uri mLastUri;

    /**
     * Gives the constant name for the five time line values and the decimal number for any other,
     * e.g. 0x302 gives "770".
     */
    public static final String timeLineToString(int timeline) {
        String result = "";
        switch (timeline) {
            case TIME_LINE_CONNECT_SUCCESS:
                result += "TIME_LINE_CONNECT_SUCCESS";
                break;
            case TIME_LINE_CONNECTING:
                result += "TIME_LINE_CONNECTING";
                break;
            case TIME_LINE_INIT:
                result += "TIME_LINE_INIT";
                break;
            case TIME_LINE_LOGIN_SUCCESS:
                result += "TIME_LINE_LOGIN_SUCCESS";
                break;
            case TIME_LINE_NO_LOGIN:
                result += "TIME_LINE_NO_LOGIN";
                break;
            default:
                result += timeline + "";
                break;
        }
        return result;
    }

    private int mCurrentTimeLine = TIME_LINE_INIT;

    /**
     * Pending requests; addRequest keeps at most one per class while isAllowMulti returns false,
     * and the list is emptied whenever the time line returns to INIT.
     */
    private List<Request> mRequests = new ArrayList<>();
    /**
     * Created during field initialization, so each helper instance starts its own background
     * thread.
     */
    protected SDKHandler mSDKHandler = new SDKHandler();


    public IMClient mClient;

    /**
     * getLooper waits until the started thread has prepared its looper, so the returned looper is
     * ready for the handler.
     */
    static Looper createAsyncLooper(String tag) {
        HandlerThread thread = new HandlerThread("Asyn" + tag);
        thread.start();
        return thread.getLooper();
    }


    public YiChainSDKHelper(Context context) {
    }


    public SDKHandler getHandler() {
        return mSDKHandler;
    }

    public void cancelAll() {

    }

    private synchronized int getCurrentTimeLine() {
        return mCurrentTimeLine;
    }

    /**
     * Unknown values throw before anything is stored. Going to INIT first drops every pending
     * request, so nothing queued before a disconnect runs afterwards. Each remaining request is
     * then re-offered with isTimeLineChanged true, e.g. a LoginRequest stored during INIT runs
     * here when the time line becomes CONNECT_SUCCESS.
     */
    private synchronized void setTimeLine(int newTimeLine) {
        switch (newTimeLine) {
            case TIME_LINE_INIT:
                mRequests.clear();
                break;
            case TIME_LINE_CONNECTING:
                break;
            case TIME_LINE_CONNECT_SUCCESS:
                break;
            case TIME_LINE_NO_LOGIN:
                break;
            case TIME_LINE_LOGIN_SUCCESS:
                break;
            default:
                throw new RuntimeException("Unknown timeLine !");
        }
        this.mCurrentTimeLine = newTimeLine;
        for (Request request : mRequests) {
            request.execute(true);
        }
        onTimeLineChanged(newTimeLine);
    }

    /**
     * Called after pending requests have been re-run for the new time line; does nothing by
     * default.
     */
    protected void onTimeLineChanged(int newTimeLine) {

    }

    /**
     * Base of every queued command; mRequestLimits caps how often onExecute may run (negative
     * means unlimited) and mExecuteTime counts the runs so far.
     */
    abstract class Request {
        protected String TAG = YiChainSDKHelper.this.TAG + "&" + getClass().getSimpleName();

        private int mRequestLimits;
        private int mExecuteTime = 0;

        /**
         * When false, addRequest removes any pending request of the same class before adding this
         * one.
         */
        public boolean isAllowMulti() {
            return false;
        }

        public Request(int requestLimits) {
            mRequestLimits = requestLimits;
        }

        @Override
        public String toString() {
            return super.toString();
        }

        /**
         * Limit 1 allows only the first run, limit -1 always allows, and limit 0 never allows.
         */
        public boolean checkExecuteTime() {
            return mRequestLimits < 0 || mExecuteTime < mRequestLimits;
        }

        /**
         * isTimeLineChanged is true when called for a time line change and false when the request
         * is first added.
         */
        public abstract boolean checkTimeLine(boolean isTimeLineChanged);

        /**
         * The limit is checked first, so checkTimeLine is skipped once it is used up; the count
         * rises only after onExecute returns. Returns whether the request ran.
         */
        public boolean execute(boolean isTimeLineChanged) {
            if (checkExecuteTime() && checkTimeLine(isTimeLineChanged)) {
                onExecute();
                ++mExecuteTime;
                if (mRequestLimits > 0 && mExecuteTime >= mRequestLimits) {
                }
                return true;
            }
            return false;
        }

        abstract void onExecute();

        abstract void onResponse(Object response);
    }

    /**
     * Maps IMClient status codes to their constant names, falling back to the decimal code.
     */
    public static final String getNetStatusCodeString(int statusCode) {
        switch (statusCode) {
            case IMClient.STATUS_CONNECTED:
                return "STATUS_CONNECTED";
            case IMClient.STATUS_CONNECTING:
                return "STATUS_CONNECTING";
            case IMClient.STATUS_CONNECT_CLOSED:
                return "STATUS_CONNECT_CLOSED";
            case IMClient.STATUS_CONNECT_FAIL:
                return "STATUS_CONNECT_FAIL";
            case IMClient.STATUS_HOST_INVALID:
                return "STATUS_HOST_INVALID";
            case IMClient.STATUS_NO_NETWORK:
                return "STATUS_NO_NETWORK";
            case IMClient.STATUS_CONNECT_SUCCESS:
                return "STATUS_CONNECT_SUCCESS";
        }
        return "" + statusCode;
    }

    /**
     * Opens the socket described by a uri, at most once and only while the time line is INIT; a
     * connect posted in any other state opens nothing, and the next INIT reset clears it before
     * the re-run.
     */
    public class ConnectRequest extends Request {
        private Uri mUri;
        private int mLastResponse;


        @Override
        public boolean checkTimeLine(boolean isTimeLineChanged) {
            return getCurrentTimeLine() == TIME_LINE_INIT;
        }

        /**
         * getPort gives -1 when the uri has no port, and that value is passed on; the client is
         * created with this helper as its listener.
         */
        @Override
        void onExecute() {
            SocketConfig config = new SocketConfig();
            String host = mUri.getHost();
            int port = mUri.getPort();
            config.setHost(host);
            config.setPort(port);
            mClient = IMClient.getInstance(config, YiChainSDKHelper.this);
            mClient.connect();
        }

        /**
         * Receives status codes from onServiceStatusConnectChanged; success moves to
         * CONNECT_SUCCESS, which lets a waiting LoginRequest run, and every other code except host
         * invalid moves to CONNECTING.
         */
        @Override
        void onResponse(Object response) {
            int status = (Integer) response;
            mLastResponse = status;
            switch (status) {
                case IMClient.STATUS_HOST_INVALID:
                    // host invalid: reconnect to this request's uri, and log in again when a user
                    // has been given
                    if (mLastUser != null) {
                        // These calls only post commands, so they run later on the handler thread,
                        // after this callback returns.
                        loginAndCheckConnection(mUri, mLastUser);
                    } else {
                        disConnect();
                        connect(mUri);
                    }
                    break;
                case IMClient.STATUS_CONNECT_SUCCESS:
                    setTimeLine(TIME_LINE_CONNECT_SUCCESS);
                    break;
                case IMClient.STATUS_CONNECT_FAIL:
                case IMClient.STATUS_CONNECT_CLOSED:
                case IMClient.STATUS_NO_NETWORK:
                default:
                    setTimeLine(TIME_LINE_CONNECTING);
                    break;
            }
        }

        public ConnectRequest(Uri uri) {
            super(1);
            this.mUri = uri;
        }

        /**
         * Returns 0 before any status has arrived.
         */
        public int getLastResponse() {
            return mLastResponse;
        }
    }

    public class DisconnectRequest extends Request {

        public DisconnectRequest() {
            super(1);
        }


        /**
         * Runs only when first added and only past INIT, so posting a disconnect while in INIT
         * does nothing, and a time line change never triggers it.
         */
        @Override
        public boolean checkTimeLine(boolean isTimeLineChanged) {
            return isTimeLineChanged ? false : getCurrentTimeLine() > TIME_LINE_INIT;
        }

        /**
         * Blocks the handler thread for 2000 ms after asking the client to close, so commands
         * posted behind it wait; it then completes itself through onDisconnect instead of waiting
         * for a client callback.
         */
        @Override
        void onExecute() {
            mClient.disconnect(false);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            onDisconnect();
        }

        @Override
        void onResponse(Object response) {
            setTimeLine(TIME_LINE_INIT);
        }
    }

    /**
     * The limit of -1 lets it run again on every qualifying time line change while it stays in the
     * list.
     */
    public class LoginRequest extends Request {
        ISDKUser mUser;
        private LoginReplyPacket mReplyPacket;

        public LoginRequest(ISDKUser user) {
            super(-1);
            mUser = user;
        }

        /**
         * The credential is id + "_" + token, e.g. id "42" and token "abc" give "42_abc".
         */
        @Override
        void onExecute() {
            mClient.login(mUser.getSDKUserId(), mUser.getSDKUserId() + "_" + mUser.getSDKAccessToken());
        }

        /**
         * Any code other than TIM_RESPONSE_OK, including -1 and 3, moves the time line to
         * NO_LOGIN; the packet is kept for getLastResponse.
         */
        @Override
        void onResponse(Object response) {
            mReplyPacket = (LoginReplyPacket) response;
            switch (mReplyPacket.getResponseCode()) {
                case TIM.TIM_RESPONSE_OK:
                    setTimeLine(TIME_LINE_LOGIN_SUCCESS);
                    break;
                case -1:
                case 3:
                default:
                    setTimeLine(TIME_LINE_NO_LOGIN);
                    break;

            }
        }

        /**
         * On a change it runs only at exactly CONNECT_SUCCESS, so reaching NO_LOGIN or
         * LOGIN_SUCCESS does not resend it; when first added it runs at any value from 2 up, which
         * also includes CONNECTING (4), but not INIT (1).
         */
        @Override
        public boolean checkTimeLine(boolean isTimeLineChanged) {
            if(isTimeLineChanged){
                return getCurrentTimeLine() == TIME_LINE_CONNECT_SUCCESS;
            }
            return getCurrentTimeLine() >= TIME_LINE_CONNECT_SUCCESS;
        }

        /**
         * Null until a login reply has arrived.
         */
        public LoginReplyPacket getLastResponse() {
            return mReplyPacket;
        }
    }

    /**
     * Returns the first ConnectRequest in the list, or null when none is pending, e.g. after a
     * reset to INIT.
     */
    public synchronized ConnectRequest getConnectRequest(){
        for (Request request : mRequests) {
            if (request instanceof ConnectRequest) {
                return (ConnectRequest)request;
            }
        }
        return null;
    }

    protected synchronized LoginRequest getLoginRequest() {
        for (Request request : mRequests) {
            if (request instanceof LoginRequest) {
                return (LoginRequest)request;
            }
        }
        return null;
    }

    /**
     * Runs on the handler thread; what values of zero or below are ignored.
     */
    public void handleMessage(Message msg) {
        if (msg.what > 0) {
            switch (msg.what) {
                case CMD_CONNECT:
                    addRequest(new ConnectRequest((Uri) msg.obj));
                    break;
                case CMD_DISCONNECT:
                    addRequest(new DisconnectRequest());
                    break;
                case CMD_LOGOUT:
                    break;
                case CMD_LOGIN:
                    addRequest(new LoginRequest((ISDKUser) msg.obj));
                    break;
                default:
                    break;
            }
        }
    }

    public void connect(Uri uri) {
        Message msg = Message.obtain();
        msg.what = YiChainSDKHelper.CMD_CONNECT;
        msg.obj = uri;
        mSDKHandler.sendMessage(msg);
    }

    /**
     * Posts nothing before a ConnectRequest has created a client.
     */
    public void disConnect() {
        if (mClient != null) {
            Message msg = Message.obtain();
            msg.what = CMD_DISCONNECT;
            mSDKHandler.sendMessage(msg);
        }
    }
    /**
     * The user is kept for a reconnect after an invalid host status.
     */
    public void login(ISDKUser user) {
        mLastUser = user;
        Message msg = Message.obtain();
        msg.what = CMD_LOGIN;
        msg.obj = user;
        mSDKHandler.sendMessage(msg);
    }

    /**
     * 链接、登录Helper中的socket
     *
     * @param uri  socket路由地址
     * @param user 用户
     */
    public void loginAndCheckConnection(Uri uri, ISDKUser user) {
        mLastUri = uri;
        mLastUser = user;
        // This branch is taken in INIT (1), CONNECT_SUCCESS (2) and CONNECTING (4); the three
        // posts are handled in order, so the disconnect resets to INIT, the connect then opens the
        // socket, and the login waits for CONNECT_SUCCESS. In NO_LOGIN or LOGIN_SUCCESS only the
        // login is posted.
        if (getCurrentTimeLine() <= TIME_LINE_CONNECTING) {
            disConnect();
            connect(uri);
            login(user);
        } else {
            login(user);
        }
    }

    /**
     * Runs under the helper's lock; only pending requests of exactly the same class are removed.
     * If the first try fails its checks, the request stays queued for the next time line change.
     */
    protected synchronized void addRequest(Request request) {
        if (!request.isAllowMulti()) {
            for (Iterator<Request> iterator = mRequests.iterator(); iterator.hasNext(); ) {
                Request pending = iterator.next();
                if (request.getClass() == pending.getClass()) {
                    iterator.remove();
                }
            }
        }
        mRequests.add(request);
        request.execute(false);
    }

    /**
     * Completes the pending disconnect request, resetting the time line to its initial state
     */
    public void onDisconnect() {
        // The break ends the loop right after setTimeLine(INIT) has cleared the list, so the
        // iterator is never advanced over the changed list.
        for (Request request : mRequests) {
            if (request instanceof DisconnectRequest) {
                request.onResponse(null);
                break;
            }
        }
    }
    /*-----------------------------------Socket Event-----------------------------------*/
    public interface ISDKUser {
        /**
         * Supplies the id and token that a LoginRequest sends to the client.
         */
        String getSDKUserId();
        String getSDKAccessToken();
    }

    /**
     * Forwards the code to the first pending ConnectRequest and drops it when none is listed;
     * holding the helper's lock keeps it from interleaving with addRequest or setTimeLine.
     */
    @Override
    public synchronized void onServiceStatusConnectChanged(int statusCode) {
        for (Request request : mRequests) {
            if (request instanceof ConnectRequest) {
                request.onResponse(statusCode);
                break;
            }
        }
    }

    /**
     * A reply arriving after the list was cleared finds no LoginRequest and is dropped.
     */
    @Override
    public synchronized void onLoginResponse(LoginReplyPacket packet) {
        for (Request request : mRequests) {
            if (request instanceof LoginRequest) {
                request.onResponse(packet);
                break;
            }
        }
    }

    //---------------------------------ChatServiceListenerEmpty start----------------------------------

    @Override
    public void onLogoutResponse(LogoutReplyPacket packet) {
    }

    /**
     * This and the other empty listener callbacks do nothing here; a subclass can override them.
     */
    @Override
    public void onLoginLiveResponse(LoginLiveReplyPacket packet) {

    }

    @Override
    public void onLogoutLiveResponse(LogoutLiveReplyPacket packet) {
    }

    @Override
    public void onLiveInfoResponse(LiveInfoReplyPacket packet) {
    }

    @Override
    public void onCommentResponse(CommentReplyPacket packet) {
    }

    @Override
    public void onPraiseResponse(PraiseReplyPacket packet) {
    }

    @Override
    public void onGiftResponse(GiftReplyPacket packet) {
    }

    @Override
    public void onChatResponse(String info, boolean failed) {
    }

    @Override
    public void onMessageResponse(MessageReplyPacket packet) {
    }

    @Override
    public void onChat(String chat) {
    }

    @Override
    public void onReceivedChatMessage(final InPacket inPacket) {
    }

    @Override
    public void onPublishedChatMessage(OutPacket outPacket, final boolean success) {
    }

    @Override
    public void onServiceValidateTime(long timestamp) {
    }

    @Override
    public void onDirectorInvite(byte[] responseInfo) {
    }

    @Override
    public void onDirectorInviteResponse(byte[] responseInfo) {

    }

    @Override
    public void onDirectorSwitchFlow(byte[] responseInfo) {
    }

    @Override
    public void onDirectorSwitchFlowResponse(byte[] responseInfo) {
    }

    @Override
    public void onSwitchFlowDone(byte[] responseInfo) {
    }

    @Override
    public void onRemoveDirectorRoom(byte[] responseInfo) {
    }

    @Override
    public void onDirectorLiveStatusChange(byte[] responseInfo) {
    }

    /**
     * Decodes the bytes with the platform default charset.
     */
    private Object buildResult(byte[] responseInfo) {
        return new String(responseInfo);
    }

    //---------------------------------ChatServiceListenerEmpty end   ----------------------------------
}
