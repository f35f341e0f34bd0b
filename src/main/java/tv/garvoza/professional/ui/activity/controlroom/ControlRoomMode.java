/*
 * Drives the control room's request traffic: it keeps a small life-cycle status, holds the
 * heartbeat request pair built from the current group, and routes each request either to the base
 * mode's own request path or to the chain SDK helper. init must run before performRequest, which
 * throws while the status is below LIFE_INIT. onDestroy cancels all SDK traffic and drops the
 * status back to LIFE_IDLE, so init may run again. SDK requests go through doGetDataFromSDK, which
 * marks each request busy and ignores repeat sends while it is busy. On each SDK callback it
 * resets the status and hands the outcome to the caller's callback, on the main thread when the
 * request asks for it.
 */
package tv.garvoza.professional.ui.activity.controlroom;

import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import tv.garvoza.professional.WeiboLiveApplication;
import tv.garvoza.professional.model.bean.Group;
import tv.garvoza.professional.ui.activity.SimpleBaseActivity;
import tv.garvoza.professional.ui.activity.SimpleBaseActivity.SimpleRequestParams;
import tv.garvoza.professional.utils.JsonUtils;
import tv.garvoza.professional.utils.AppLog;

public class ControlRoomMode extends SimpleBaseActivity.SimpleBaseMode {

    // life-cycle
    public static final int LIFE_IDLE = 1;
    public static final int LIFE_INIT = 2;
    public static final int LIFE_CREATED = 4;
    public static final int ROOM_LIFE_MASK = 0x000000FF;


    /**
     * Starts at LIFE_IDLE; init raises it to LIFE_INIT and onDestroy lowers it back. The checks in
     * init and performRequest compare with < and >=, so they rely on the constants growing in
     * value.
     */
    public int mCurrentLifeStatus = LIFE_IDLE;
    /**
     * Set together with qHeartBeatSDK by onParamsChange; doHeartBeat treats a null value here as
     * parameters not yet set.
     */
    public ControlRoomBean.QHeartBeat qHeartBeat;
    public ControlRoomBean.QSDKLiveInfoRequest qHeartBeatSDK;

    /**
     * Shared helper taken from the application object; this mode binds it to its activity and
     * cancels everything on it in onDestroy.
     */
    private ChainSDKHelper mChainSDK;

    public ControlRoomMode(ControlRoomActivity _activity) {
        super(_activity);
        // Prefixes the base class tag so log lines from this mode can be told apart.
        TAG = "ControlRoom" + "&" + TAG;
        mChainSDK = WeiboLiveApplication.instance.getChainSDKHelper();
        mChainSDK.bindActivity(_activity);

        if (WeiboLiveApplication.instance != null) {
            WeiboLiveApplication.instance.onLoginSuccess(WeiboLiveApplication.instance.getAccount());
        }
    }

    private ControlRoomActivity getActivity() {
        return (ControlRoomActivity) mSimpleActivity;
    }

    public void init() {
        AppLog.verbose(TAG, "init");

        // checkout life-cycle
        if (mCurrentLifeStatus >= LIFE_INIT) {
            // A second init without an onDestroy in between is treated as a programming error, not
            // as a no-op.
            throw new RuntimeException("Init already finished !!!");
        }
        mCurrentLifeStatus = LIFE_INIT;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels every request on the shared SDK helper; the status reset then makes
        // performRequest throw until init is called again.
        mChainSDK.cancelAll();
        mCurrentLifeStatus = LIFE_IDLE;
    }

    public void setParams(Group currentGroup) {
        onParamsChange(currentGroup);
    }

    /**
     * The previous pair is cancelled before new ones replace it. The SDK heartbeat request is
     * always built with LIVE_STATUS_LIVING, whatever group is passed.
     */
    protected void onParamsChange(Group currentGroup) {
        if (qHeartBeat != null) {
            qHeartBeat.cancel();
        }
        if(qHeartBeatSDK != null){
            qHeartBeatSDK.cancel();
        }

        qHeartBeat = new ControlRoomBean.QHeartBeat(currentGroup);
        qHeartBeatSDK = new ControlRoomBean.QSDKLiveInfoRequest(ControlRoomBean.QSDKLiveInfoRequest.LIVE_STATUS_LIVING);
    }

    /**
     * Needs setParams first. The group heartbeat goes through the base request path with the
     * caller's callback, while the SDK heartbeat is sent with no callback, so its reply only
     * updates its busy/idle status and is never parsed, because parsing below happens only when a
     * callback exists.
     */
    public void doHeartBeat(SimpleBaseActivity.RequestCallback callback) {
        AppLog.verbose(TAG, "doHeartBeat");
        if (qHeartBeat != null) {
            doGetDataInternal(qHeartBeat, callback);
            // qHeartBeatSDK is non-null here because onParamsChange always sets both fields
            // together.
            doGetDataFromSDK(qHeartBeatSDK, null);
        } else {
            AppLog.error(TAG, "Can not do heart beat !!! Params not set !");
        }
    }

    /*****************************  [SDK SEND MSG]  *****************************
     */

    // request status: 1 idle, 2 running, 3 aborted
    private void doGetDataFromSDK(final ControlRoomBean.QSDKRequest request, final SimpleBaseActivity.RequestCallback callback) {
        // The status field acts as a per-object lock: it stays BUSY until an SDK callback sets it
        // back to IDLE, and the busy check makes a second send of the same object a no-op. For
        // example, a heartbeat fired again before the first reply arrives is dropped.
        AppLog.verbose(TAG, "doGetDataFromSDK -> " + request);

        if (request == null) {
            throw new IllegalArgumentException("Request is null !!!");
        }

        if (request.getStatus() == SimpleRequestParams.STATUS_BUSY) {
            AppLog.verbose(TAG, "\t the requestParams is in flying ,be patient ...");
            return;
        }

        // Set before sending so that a callback arriving during doSendMessage resets the status to
        // IDLE, rather than having it overwritten to BUSY afterwards.
        request.setStatus(SimpleRequestParams.STATUS_BUSY);
        if (callback != null) {
            callback.onRequestStart(request);
        }

        mChainSDK.doSendMessage(request, new ControlRoomBean.QSDKRequest.ICallBack() {
            @Override
            public void onError(final int code, final String msg, boolean isMessageTypeError) {
                AppLog.warnMessage(TAG, "doGetDataFromSDK onError requestParams -> " + request
                        + " code -> " + code + " msg -> \n" + JsonUtils.toPrettyString(msg));

                // After destruction the callback is ignored entirely and the status is left as
                // BUSY.
                if (mDestroyed) {
                    return;
                }
                // An aborted request keeps its ABORTED status and gets no callback.
                if (request.getStatus() == SimpleRequestParams.STATUS_ABORTED) {
                    AppLog.verbose(TAG, "\t requestParams has been aborted , return .");
                    return;
                }

                // For a message-type error the status stays BUSY, so later sends of this same
                // request object return early at the busy check.
                if(!isMessageTypeError) {
                    request.setStatus(SimpleRequestParams.STATUS_IDLE);
                }

                if (callback != null) {
                    // Posted to the UI handler only when the request demands main-thread delivery
                    // and this callback runs on another thread; otherwise the callback is called
                    // in place.
                    if (request.isForceResponseDeliveredInMainThread() && Looper.myLooper() != Looper.getMainLooper()) {
                        getUIHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponseError(request, code, msg);
                            }
                        });
                    } else {
                        callback.onResponseError(request, code, msg);
                    }
                }
            }

            @Override
            public void onTimeTickerNotified(long currentTime) {
                AppLog.debug(TAG, "doGetDataFromSDK onTimeTickerNotified requestParams -> " + request +
                        " currentTime -> " + currentTime);
                if (mDestroyed) {
                    return;
                }
                if (request.getStatus() == SimpleRequestParams.STATUS_ABORTED) {
                    AppLog.verbose(TAG, "\t requestParams has been aborted , return .");
                    return;
                }

                // A time-ticker notice ends the request like an error: it frees the status and
                // reports ERROR_CODE_TIME_TICKER_OUT, using the constant's name as the message.
                request.setStatus(SimpleRequestParams.STATUS_IDLE);

                if (callback != null) {
                    if (request.isForceResponseDeliveredInMainThread() && Looper.myLooper() != Looper.getMainLooper()) {
                        getUIHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponseError(request, ControlRoomBean.QSDKRequest.ERROR_CODE_TIME_TICKER_OUT,
                                        "ERROR_CODE_TIME_TICKER_OUT");
                            }
                        });
                    } else {
                        callback.onResponseError(request, ControlRoomBean.QSDKRequest.ERROR_CODE_TIME_TICKER_OUT,
                                "ERROR_CODE_TIME_TICKER_OUT");
                    }
                }
            }

            @Override
            public void onResponseBack(Object response) {
                AppLog.info(TAG, "doGetDataFromSDK onResponseBack requestParams -> " + request +
                        " response -> \n" + JsonUtils.toPrettyString(response));
                if (mDestroyed) {
                    return;
                }
                if (request.getStatus() == SimpleRequestParams.STATUS_ABORTED) {
                    AppLog.verbose(TAG, "\t requestParams has been aborted , return .");
                    return;
                }
                request.setStatus(SimpleRequestParams.STATUS_IDLE);

                if (callback != null) {
                    // A String reply is parsed into a JSONObject; an empty or malformed string
                    // leaves result null, and onParseResponse still receives null. A
                    // SimpleResponse goes to its own parse overload and json stays null, and any
                    // other type skips parsing.
                    JSONObject result = null;
                    if(response instanceof String) {
                        String data = (String) response;
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                result = new JSONObject(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (result == null) {
                            AppLog.verbose(TAG, data);
                        } else {
                            AppLog.verbose(TAG, result.toString());
                        }
                        request.onParseResponse(result);
                    }else if(response instanceof SimpleBaseActivity.SimpleResponse){
                        request.onParseResponse((SimpleBaseActivity.SimpleResponse) response);
                    }
                    // Copied into a final local for the Runnable. Whether the caller sees success
                    // or failure depends on getFailedResponse after onParseResponse has run, not
                    // on the reply type.
                    final JSONObject json = result;
                    if (request.isForceResponseDeliveredInMainThread() && Looper.myLooper() != Looper.getMainLooper()) {
                        getUIHandler().post(new Runnable() {
                            @Override
                            public void run() {

                                if (request.getFailedResponse() != null) {
                                    callback.onResponseFailed(request, json);
                                } else {
                                    callback.onResponseSuccess(request, json);
                                }
                            }
                        });
                    } else {
                        if (request.getFailedResponse() != null) {
                            callback.onResponseFailed(request, json);
                        } else {
                            callback.onResponseSuccess(request, json);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void performRequest(SimpleBaseActivity.SimpleRequestParams requestParams) {
        AppLog.verbose(TAG, "performRequest -> " + requestParams);
        // Throws before init and again after onDestroy, since both leave the status at LIFE_IDLE.
        if (mCurrentLifeStatus < LIFE_INIT) {
            throw new RuntimeException("Room has not init yet or already been destroyed !");
        }
        // QSDKRequest objects go over the chain SDK and everything else over the base path. In
        // both cases this mode is the callback, so results arrive in the overrides below.
        if (requestParams instanceof ControlRoomBean.QSDKRequest) {
            doGetDataFromSDK((ControlRoomBean.QSDKRequest) requestParams, this);

        } else {
            doGetDataInternal(requestParams, this);
        }
    }
// ==========================================  override interface  ==========================================


    @Override
    public void onResponseError(SimpleBaseActivity.SimpleRequestParams params, int code, String msg) {

        // Each of the four callback overrides only delegates to the base mode.
        super.onResponseError(params, code, msg);
    }

    @Override
    public void onRequestStart(SimpleBaseActivity.SimpleRequestParams params) {

        super.onRequestStart(params);
    }

    @Override
    public void onResponseSuccess(SimpleBaseActivity.SimpleRequestParams params, JSONObject response) {

        super.onResponseSuccess(params, response);
    }

    @Override
    public void onResponseFailed(SimpleBaseActivity.SimpleRequestParams params, JSONObject response) {

        super.onResponseFailed(params, response);
    }
}
