/*
 * Base activity that receives WeChat SDK callbacks and turns share responses into three abstract
 * hooks. On create and on each new intent it passes the intent to the API object, which calls back
 * into onReq or onResp; subclasses implement the cancel, error and success reactions.
 */
package tv.garvoza.professional.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import tv.garvoza.professional.WeiboLiveApplication;
import tv.garvoza.professional.ui.activity.SlidingMenuHomeActivity;

public abstract class BaseWXShareActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Created and registered once per activity instance; the same app id is used for both
        // calls.
        if (this.wxApi == null) {
            this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
            this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        // Runs after the API exists, so the launching intent is handled on first create.
        this.wxApi.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one.
        this.setIntent(intent);
        this.wxApi.handleIntent(intent, this);
    }

    /**
     * Any incoming request opens SlidingMenuHomeActivity from the application context, and launch
     * failures are swallowed.
     */
    @Override
    public void onReq(BaseReq req) {
        try {
            Intent intent = new Intent(WeiboLiveApplication.instance, SlidingMenuHomeActivity.class);
            // Required because the activity is started from the application context, not from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            WeiboLiveApplication.instance.startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Codes -1, -3 and -4 are errors, -2 a cancel and 0 a success; any other code is ignored.
        switch (resp.errCode) {
            case -1:
            case -3:
            case -4: {
                this.onShareError();
                break;
            }
            case -2: {
                this.onShareCancel();
                break;
            }
            case 0: {
                this.onShareSuccess();
                break;
            }
        }
    }

    public abstract void onShareCancel();

    public abstract void onShareError();

    public abstract void onShareSuccess();
}
