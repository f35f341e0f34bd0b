// Stand-in for the Weibo SDK (not served by any registry): a plain sign-in with no Weibo client.
// authorize() signs in a stand-in account chosen by Java system properties:
//   weibo.stub.uid       the account's uid (default 1000000001)
//   weibo.stub.cancel    true: the user cancels the sign-in
//   weibo.stub.expiresIn seconds the token stays valid (default 30 days)
// The outcome comes back, as from the Weibo client, as an activity result on the main thread,
// which authorizeCallBack hands to the listener: onComplete(Bundle) with uid, access_token,
// refresh_token and expires_in; onCancel(); or onWeiboException for an app without a key.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

public class SsoHandler {
    private static final int REQUEST_CODE_SSO_AUTH = 4100;
    private static final String EXTRA_ERROR = "stand_in_weibo_auth_error";

    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        final Intent data = new Intent();
        final int resultCode;
        if (TextUtils.isEmpty(authInfo.getAppKey())) {
            resultCode = Activity.RESULT_OK;
            data.putExtra(EXTRA_ERROR, "no app key");
        } else if (Boolean.getBoolean("weibo.stub.cancel")) {
            resultCode = Activity.RESULT_CANCELED;
        } else {
            resultCode = Activity.RESULT_OK;
            data.putExtra("uid", System.getProperty("weibo.stub.uid", "1000000001"));
            data.putExtra("access_token", UUID.randomUUID().toString().replace("-", ""));
            data.putExtra("refresh_token", UUID.randomUUID().toString().replace("-", ""));
            data.putExtra("expires_in", System.getProperty("weibo.stub.expiresIn", String.valueOf(30L * 24 * 3600)));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                authorizeCallBack(REQUEST_CODE_SSO_AUTH, resultCode, data);
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) return;
        WeiboAuthListener l = listener;
        listener = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            l.onCancel();
        } else if (data.hasExtra(EXTRA_ERROR)) {
            l.onWeiboException(new WeiboException(data.getStringExtra(EXTRA_ERROR)));
        } else {
            l.onComplete(data.getExtras());
        }
    }
}
