// Stand-in for the old WeChat SDK (not served by any registry). The API talks to no WeChat app: it
// keeps the last request in lastRequest and answers it the way WeChat does, with an Intent that
// handleIntent turns into a BaseResp (ERR_OK, or ERR_FAIL for a request WeChat would refuse),
// given on the main thread to the handler that the app last passed to handleIntent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "stand_in_wx_err_code";
    private static final String EXTRA_ERR_STR = "stand_in_wx_err_str";
    private static final String EXTRA_TRANSACTION = "stand_in_wx_transaction";

    /** The last request given to any WeChat API, for a caller or test to read. */
    public static volatile BaseReq lastRequest;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI();
    }

    private static class StandInWXAPI implements IWXAPI {
        private boolean registered;
        private IWXAPIEventHandler handler;

        @Override
        public boolean registerApp(String appId) {
            registered = !TextUtils.isEmpty(appId);
            return registered;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            this.handler = handler;
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) return false;
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_FAIL);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            lastRequest = req;
            String refusal = registered ? req.refusal() : "app not registered";
            final Intent answer = new Intent();
            answer.putExtra(EXTRA_ERR_CODE, refusal == null ? BaseResp.ERR_OK : BaseResp.ERR_FAIL);
            answer.putExtra(EXTRA_ERR_STR, refusal);
            answer.putExtra(EXTRA_TRANSACTION, req.transaction);
            final IWXAPIEventHandler h = handler;
            if (h != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handleIntent(answer, h);
                    }
                });
            }
            return refusal == null;
        }
    }
}
