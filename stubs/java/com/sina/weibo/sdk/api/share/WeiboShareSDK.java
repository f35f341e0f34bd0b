// Stand-in for the Weibo SDK (not served by any registry). The share API talks to no Weibo
// client: it keeps the last request in lastRequest and answers it the way the client does, with
// an Intent that handleWeiboResponse turns into a BaseResponse (ERR_OK, or ERR_FAIL for a request
// the client would refuse), handed to the sending activity when it is an IWeiboHandler.Response.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
    private static final String EXTRA_ERR_CODE = "stand_in_weibo_err_code";
    private static final String EXTRA_ERR_MSG = "stand_in_weibo_err_msg";
    private static final String EXTRA_TRANSACTION = "stand_in_weibo_transaction";

    /** The last request given to any share API, for a caller or test to read. */
    public static volatile BaseRequest lastRequest;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new StandInShareAPI(appKey);
    }

    private static class StandInShareAPI implements IWeiboShareAPI {
        private final String appKey;
        private boolean registered;

        StandInShareAPI(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            registered = !TextUtils.isEmpty(appKey);
            return registered;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return registered;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            lastRequest = request;
            String refusal = request.refusal();
            final Intent answer = new Intent();
            answer.putExtra(EXTRA_ERR_CODE, refusal == null ? WBConstants.ErrorCode.ERR_OK : WBConstants.ErrorCode.ERR_FAIL);
            answer.putExtra(EXTRA_ERR_MSG, refusal);
            answer.putExtra(EXTRA_TRANSACTION, request.transaction);
            if (activity instanceof IWeiboHandler.Response) {
                final IWeiboHandler.Response handler = (IWeiboHandler.Response) activity;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handleWeiboResponse(answer, handler);
                    }
                });
            }
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) return false;
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
            response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
            response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResponse(response);
            return true;
        }
    }
}
