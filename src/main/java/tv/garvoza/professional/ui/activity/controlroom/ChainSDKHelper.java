/*
 * Tracks control-room requests sent through the chain SDK client. It enforces a status gate, times
 * out requests and matches later director responses back to the request that caused them.
 * doSendMessage wraps the caller's callback, records the request in mFlyingRequest under its key,
 * optionally schedules a TimeTicker timeout, and posts the request to mSDKHandler, whose
 * handleMessage drives mClient. The wrapper removes the request before anything reaches the
 * caller, so the first of response, timeout or non-listener error is delivered and later ones are
 * dropped. onTimeLineChanged moves mCurrentStatus with the SDK timeline, and cancelAll tears down
 * tickers, flying requests and the joined state.
 */
package tv.garvoza.professional.ui.activity.controlroom;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obtetia.helper.YiChainSDKHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.garvoza.professional.utils.AppLog;
import tv.garvoza.professional.utils.JsonUtils;

public class ChainSDKHelper extends YiChainSDKHelper{
    protected String TAG = "ControlRoom&" + ChainSDKHelper.class.getSimpleName();

    /**
     * Requests that are sent but not yet answered, timed out or cancelled, keyed by
     * request.getKey(). Concurrent because it is read from SDK callbacks as well as the sending
     * thread. Duplicates are rejected by value equality in doSendMessage, but a request with an
     * equal key and unequal value replaces the earlier entry.
     */
    private Map<String, ControlRoomBean.QSDKRequest> mFlyingRequest = new ConcurrentHashMap<>();
    /**
     * Reported to the caller when mCurrentStatus is below the request's getValidSDKStatus().
     */
    public static final int CODE_SDK_ERROR_STATUS = 324;

    //status
    public static final int STATUS_INIT = 0;
    public static final int STATUS_CONNECTED = 1;
    public static final int STATUS_LOGIN = 2;
    public static final int STATUS_JOINED = 3;
    /**
     * The status constants are ordered INIT < CONNECTED < LOGIN < JOINED, and doSendMessage relies
     * on that numeric order for its gate.
     */
    private int mCurrentStatus = STATUS_INIT;

    private TimeTicker mTimeTicker = new TimeTicker();

    /**
     * Set only when a join is handled in handleMessage; cancelAll clears it so a later login does
     * not rejoin.
     */
    private ControlRoomBean.QJoinLiveSDK mLastJoinLiveRequest;

    public ChainSDKHelper(Context context) {
        super(context);
    }

    /**
     * Registers the request, gates it on status, arms its timeout and hands it to mSDKHandler.
     * Throws on a null request or on one already in flight.
     */
    public void doSendMessage(final ControlRoomBean.QSDKRequest request, final ControlRoomBean.QSDKRequest.ICallBack callback) {
        //check msg, block bad msg duplicated and error status msg ...

        AppLog.verbose(TAG, "doSendMessage -> " + request);

        if (request == null) {
            throw new IllegalArgumentException("Request can not be null !!!");
        }

        // Equality test against the stored values, so an equal request that is still in flight
        // cannot be sent twice or scheduled twice in TimeTicker.
        if (mFlyingRequest.containsValue(request)) {
            throw new RuntimeException("The request is already in flying ...");
        }

        //modify callback, need to handle time out case ...
        request.registerCallback(new ControlRoomBean.QSDKRequest.ICallBack() {
            @Override
            public void onError(int code, String msg, boolean needSendToListener) {
                // Errors meant for a listener leave the request in flight; the others end it like
                // a response does.
                if (!needSendToListener) {
                    //备注：如果此时用户刚好点击了退出直播按钮
                    if (!mFlyingRequest.containsValue(request)) {
                        AppLog.verbose(TAG, "\t request has already been removed ,may be dealt earlier !");
                        return;
                    }
                    // Removal must come before unschedule: unschedule stops the ticker, which
                    // calls onTimeTickerNotified, and the wrapper then finds the request gone and
                    // returns without reporting a timeout.
                    removeRequest(request);
                    mTimeTicker.unschedule(request);
                }

                if (callback != null) {
                    callback.onError(code, msg, needSendToListener);
                }
            }

            @Override
            public void onTimeTickerNotified(long delay) {
                //备注：如果此时用户刚好点击了退出直播按钮
                if (!mFlyingRequest.containsValue(request)) {
                    AppLog.verbose(TAG, "\t request has already been removed ,may be dealt earlier !");
                    return;
                }

                // Reached from RequestTicker.stop while the request is still flying, that is on a
                // real timeout or in cancelAll, so the caller gets the elapsed milliseconds.
                removeRequest(request);
                if (callback != null) {
                    callback.onTimeTickerNotified(delay);
                }
            }

            @Override
            public void onResponseBack(Object response) {
                //备注：如果此时用户刚好点击了退出直播按钮
                if (!mFlyingRequest.containsValue(request)) {
                    AppLog.verbose(TAG, "\t request has already been removed ,may be dealt earlier !");
                    return;
                }

                // Same order as in onError, so the stop triggered by unschedule is swallowed
                // instead of reaching the caller as a timeout.
                removeRequest(request);
                mTimeTicker.unschedule(request);

                if (callback != null) {
                    callback.onResponseBack(response);
                }
            }
        });


        //立即返回错误码给业务层
        AppLog.error(TAG, "\t mCurrentStatus -> " + statusToString(mCurrentStatus));
        // Example: a request needing STATUS_JOINED (3) while at STATUS_LOGIN (2) gets
        // CODE_SDK_ERROR_STATUS posted straight to the caller's own callback, not the wrapper. The
        // method does not return here, so the request is still tracked, scheduled and sent.
        if (mCurrentStatus < request.getValidSDKStatus()) {
            AppLog.error(TAG, "\t :( [in error status ! can not receive msg ... ]");
            mSDKHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(CODE_SDK_ERROR_STATUS, buildErrorMsg(request), true);
                    }
                }
            });
        }

        putRequest(request);

        // A non-positive ticker time means no timeout is armed, and the request stays flying until
        // a response, error or cancelAll.
        if (request.getTimeTickerTime() > 0) {
            mTimeTicker.schedule(request);
        }

        // Processing moves to mSDKHandler; handleMessage picks the client call by the request's
        // runtime type.
        Message msg = Message.obtain();
        msg.obj = request;
        mSDKHandler.sendMessage(msg);
    }

    /**
     * Join and live-info requests are answered at once with locally built responses. Invite
     * requests wait for onDirectorInviteResponse, and switch requests for
     * onDirectorSwitchFlowResponse, either real or faked here.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.obj instanceof ControlRoomBean.QJoinLiveSDK) {

            //需要登录后才能收到直播间信息 -v

            final ControlRoomBean.QJoinLiveSDK request = (ControlRoomBean.QJoinLiveSDK) msg.obj;
            mClient.joinLive(request.mLiveId);

            // Kept so that a later re-login (TIME_LINE_LOGIN_SUCCESS) can join the same live again.
            mLastJoinLiveRequest = request;
            // Set before the response is delivered, so code reacting to it sees STATUS_JOINED.
            setStatus(STATUS_JOINED);

            ControlRoomBean.PJoinLiveSDK response = new ControlRoomBean.PJoinLiveSDK();
            request.mCallback.onResponseBack(response);
        } else if (msg.obj instanceof ControlRoomBean.QSDKLiveInfoRequest) {
            ControlRoomBean.QSDKLiveInfoRequest request = (ControlRoomBean.QSDKLiveInfoRequest) msg.obj;
            mClient.sendLiveInfo(request.cmd);

            // One shared empty response instance is used for every live-info request.
            request.mCallback.onResponseBack(ControlRoomBean.PSDKLiveInfoResponse.mEmptyResponse);
        } else if (msg.obj instanceof ControlRoomBean.QInviteActorSDK) {
            //invite requests only wait for onDirectorInviteResponse here
        } else if (msg.obj instanceof ControlRoomBean.QSwitchActorSDK) {
            final ControlRoomBean.QSwitchActorSDK request = (ControlRoomBean.QSwitchActorSDK) msg.obj;

            // Without confirmation a switch is treated as agreed. The posted fake response goes
            // through the same JSON parse and key lookup as a real one, so the request is still
            // completed through findRequest.
            if (!request.isNeedUserConfirm()) {
                //构建一条假切流响应，让其走后续消息分发流程
                mSDKHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLog.error(TAG, "\t fake ...");
                        ControlRoomBean.PSwitchActorSDK switchActor = new ControlRoomBean.PSwitchActorSDK();
                        switchActor.agree = true;
                        switchActor.from = request.mUser.memberid;

                        String json = JsonUtils.toJson(switchActor);
                        onDirectorSwitchFlowResponse(json.getBytes());
                    }
                });
            } else {
                // Sent with the member id as a long; the answer arrives later in
                // onDirectorSwitchFlowResponse.
                mClient.switchFlowRequest(request.getMemberIdLong(), false);
            }
        }
    }

    /**
     * Builds the text sent with CODE_SDK_ERROR_STATUS. For a request needing STATUS_JOINED while
     * at STATUS_LOGIN it begins "<SimpleName> need login&joinLiveRoom,currentStatus is 2\t
     * STATUS_LOGIN." and then adds the last connect and login responses when the superclass holds
     * those requests. For CONNECTED or INIT nothing is named after "need".
     */
    private String buildErrorMsg(ControlRoomBean.QSDKRequest request) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(request.getClass().getSimpleName() + " need ");

        switch (request.getValidSDKStatus()) {
            case STATUS_JOINED:
                stringBuilder.append("login&joinLiveRoom");
                break;
            case STATUS_LOGIN:
                stringBuilder.append("login");
                break;
            case STATUS_CONNECTED:
                break;
            case STATUS_INIT:
                break;
        }

        stringBuilder.append(",");
        stringBuilder.append("currentStatus is " + statusToString(mCurrentStatus));
        stringBuilder.append(".");

        if (getConnectRequest() != null) {
            stringBuilder.append("\nLast connect status is : " + getConnectRequest().getLastResponse());
            stringBuilder.append(".");
        }

        if (getLoginRequest() != null) {
            stringBuilder.append("\nLast login response is : " + getLoginRequest().getLastResponse());
            stringBuilder.append(".");
        }

        return stringBuilder.toString();
    }

    private void putRequest(ControlRoomBean.QSDKRequest request) {
        AppLog.error(TAG, "putRequest -> " + request);
        mFlyingRequest.put(request.getKey(), request);
    }

    private void removeRequest(ControlRoomBean.QSDKRequest request) {
        AppLog.error(TAG, "removeRequest -> " + request);
        mFlyingRequest.remove(request.getKey());
    }

    /**
     * Keys are trimmed before lookup, so the built key must match the stored one after trimming; a
     * null key throws.
     */
    public ControlRoomBean.QSDKRequest findRequest(String key) {
        AppLog.verbose(TAG, "findRequest -> " + key);
        return mFlyingRequest.get(key.trim());
    }

    @Override
    public void cancelAll() {
        super.cancelAll();
        mTimeTicker.stopAll();

        for (ControlRoomBean.QSDKRequest request : mFlyingRequest.values()) {
            request.cancel();
        }
        mFlyingRequest.clear();

        // Unbinding the activity makes any invite response that arrives later wait for a rebind,
        // or be dropped after its single retry.
        mActivity = null;

        // Only JOINED falls back, to LOGIN: leaving the live room keeps the chat sign-in.
        if (mCurrentStatus == STATUS_JOINED) {
            mCurrentStatus = STATUS_LOGIN;
        }

        mLastJoinLiveRequest = null;
    }

    @Override
    public void onDirectorInviteResponse(byte[] payload) {
        super.onDirectorInviteResponse(payload);

        // A null, empty or unparsable payload yields null, which deliverInviteResponse only logs.
        JSONObject json = getJson(payload);
        deliverInviteResponse(json, true);
    }

    /**
     * Only checked as a readiness gate before invite responses are delivered; set by bindActivity,
     * cleared by cancelAll.
     */
    private Activity mActivity;
    public void bindActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Matches an invite response to its QInviteActorSDK request by rebuilding the key from the
     * response's member id.
     */
    private void deliverInviteResponse(final JSONObject json, boolean needRetry) {
        if (json != null) {

            if (mActivity == null) {
                // With no bound activity the response is retried once after 500 ms with needRetry
                // false. If the activity is still unbound then, the response is dropped without a
                // log.
                if (needRetry) {
                    mSDKHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deliverInviteResponse(json, false);
                        }
                    }, 500);
                }
            } else {
                //可分发处理
                Class clazz = ControlRoomBean.QInviteActorSDK.class;
                ControlRoomBean.PInviteActor response = JsonUtils.fromJsonObject(json, ControlRoomBean.PInviteActor.class);
                ControlRoomBean.QSDKRequest request = findRequest(ControlRoomBean.QSDKRequest.buildKey(clazz, response.getMemberId()));
                if (request != null) {
                    request.mCallback.onResponseBack(response);
                } else {
                    AppLog.error(TAG, "can not found request !!!");
                }
            }
        } else {
            AppLog.error(TAG, "invalid response !!!");
        }
    }

    /**
     * Handles real switch responses and the fakes posted from handleMessage; the request key is
     * rebuilt from the response's member id.
     */
    @Override
    public void onDirectorSwitchFlowResponse(byte[] payload) {
        super.onDirectorSwitchFlowResponse(payload);
        JSONObject json = getJson(payload);
        if (json != null) {
            Class clazz = ControlRoomBean.QSwitchActorSDK.class;
            ControlRoomBean.PSwitchActorSDK response = JsonUtils.fromJsonObject(json, ControlRoomBean.PSwitchActorSDK.class);
            ControlRoomBean.QSDKRequest request = findRequest(ControlRoomBean.QSDKRequest.buildKey(clazz, response.getMemberId()));
            if (request != null) {
                request.mCallback.onResponseBack(response);
            } else {
                AppLog.error(TAG, "can not found request !!!");
            }
        } else {
            AppLog.error(TAG, "invalid response !!!");
        }
    }

    /**
     * Returns null for a null or empty payload or for text that fails to parse; the bytes are
     * decoded with the platform default charset.
     */
    private JSONObject getJson(byte[] payload) {
        JSONObject json = null;
        if (payload != null && payload.length > 0) {
            String msg = new String(payload);
            try {
                json = new JSONObject(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json;
    }

    /**
     * Maps the SDK timeline onto the four statuses; any other timeline value throws.
     */
    @Override
    protected void onTimeLineChanged(int timeline) {
        super.onTimeLineChanged(timeline);
        switch (timeline) {
            case TIME_LINE_CONNECT_SUCCESS:
            case TIME_LINE_NO_LOGIN:
                setStatus(STATUS_CONNECTED);
                break;
            case TIME_LINE_INIT:
            case TIME_LINE_CONNECTING:
                setStatus(STATUS_INIT);
                break;
            case TIME_LINE_LOGIN_SUCCESS:
                setStatus(STATUS_LOGIN);

                //温馨提示：登陆后源端需要重新调用joinLiveRoom方法
                if (mLastJoinLiveRequest != null) {
                    mSDKHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because cancelAll may clear the request between the
                            // post and this run.
                            if (mLastJoinLiveRequest != null) {
                                Message msg = Message.obtain();
                                msg.obj = mLastJoinLiveRequest;
                                mSDKHandler.sendMessage(msg);
                            }
                        }
                    });
                }
                break;
            default:
                throw new RuntimeException("Unknown timeLine !");
        }
    }


    public void setStatus(int status) {
        AppLog.error(TAG, "setStatus -> " + statusToString(status));
        mCurrentStatus = status;
    }

    public int getCurrentStatus() {
        return mCurrentStatus;
    }

    /**
     * Example: 2 gives "2\t STATUS_LOGIN", and 7 gives "7\t Unknown!".
     */
    public static final String statusToString(int status) {
        String msg;
        switch (status) {
            case STATUS_INIT:
                msg = status + "\t STATUS_INIT";
                break;
            case STATUS_JOINED:
                msg = status + "\t STATUS_JOINED";
                break;
            case STATUS_LOGIN:
                msg = status + "\t STATUS_LOGIN";
                break;
            case STATUS_CONNECTED:
                msg = status + "\t STATUS_CONNECTED";
                break;
            default:
                msg = status + "\t Unknown!";
                break;
        }

        return msg;
    }

    /**
     * Per-request timeouts, keyed by request equality. Every stop, whether from expiry, unschedule
     * or stopAll, reports the elapsed time through the request's callback.
     */
    class TimeTicker {

        final String logTag = TAG + "&" + TimeTicker.class.getSimpleName();

        private HashMap<ControlRoomBean.QSDKRequest, RequestTicker> tickers = new HashMap<>();
        /**
         * Created with the helper, so it runs tickers on the looper of the thread that constructed
         * the helper.
         */
        private Handler handler = new Handler();

        public TimeTicker() {
        }

        /**
         * Starts the countdown before recording the ticker; a request that is already scheduled
         * throws until it is unscheduled.
         */
        public void schedule(ControlRoomBean.QSDKRequest request) {
            AppLog.verbose(logTag, "start -> " + request);
            if (tickers.containsKey(request)) {
                throw new RuntimeException("Request is already scheduled for ticker ,stop it first by #stop");
            }

            RequestTicker ticker = new RequestTicker(request);
            ticker.start();

            tickers.put(request, ticker);
        }

        /**
         * Stops the ticker, which fires its timeout callback, then forgets it; an unknown request
         * is only logged.
         */
        public void unschedule(ControlRoomBean.QSDKRequest request) {
            AppLog.verbose(logTag, "stop -> " + request);
            if (tickers.containsKey(request)) {
                tickers.get(request).stop();
                tickers.remove(request);
            } else {
                AppLog.verbose(logTag, "\t no request found !");
            }
        }

        public void stopAll() {
            AppLog.verbose(logTag, "stopAll");
            for (ControlRoomBean.QSDKRequest request : tickers.keySet()) {
                tickers.get(request).stop();
            }
            // Drops every pending ticker run posted to this handler, including any whose stop was
            // not reached above.
            handler.removeCallbacksAndMessages(null);
            tickers.clear();
        }

        class RequestTicker implements Runnable {
            boolean running = true;
            /**
             * Only a placeholder; start replaces it with request.getTimeTickerTime().
             */
            long delay = 60 * 1000;//ms
            ControlRoomBean.QSDKRequest request;

            long startTime;

            public RequestTicker(ControlRoomBean.QSDKRequest request) {
                this.request = request;
            }

            public void start() {
                AppLog.verbose(logTag, "start");
                running = true;
                delay = request.getTimeTickerTime();
                startTime = System.currentTimeMillis();

                AppLog.verbose(logTag, "mDelay is -> " + delay);
                handler.postDelayed(this, delay);
            }

            /**
             * running is cleared first so a run already dequeued does nothing. The callback then
             * gets the milliseconds since start, e.g. about 5000 for a 5000 ms ticker that
             * expired.
             */
            public void stop() {
                AppLog.verbose(logTag, "stop");
                running = false;

                handler.removeCallbacks(RequestTicker.this);

                request.mCallback.onTimeTickerNotified(System.currentTimeMillis() - startTime);
            }

            @Override
            public void run() {
                // Expiry goes through unschedule, so the map entry is removed and stop reports the
                // timeout.
                if (running) {
                    unschedule(request);
                }
            }
        }


    }
}
