// Stand-in for the QQ SDK (not served by any registry). Shares talk to no QQ app: each keeps what
// it was asked to send in lastTarget ("qq" or "qzone") and lastParams, and answers the way QQ does,
// with an activity result that onActivityResultData hands to the listener on the main thread:
// onComplete, or onError for a share without the title or targetUrl that QQ needs.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Tencent {
    private static final int REQUEST_CODE_SHARE = 4200;
    private static final String EXTRA_ERROR = "stand_in_share_error";

    /** What the last share was asked to send, for a caller or test to read. */
    public static volatile String lastTarget;
    public static volatile Bundle lastParams;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    private void share(String target, Bundle params, final IUiListener listener) {
        lastTarget = target;
        lastParams = params;
        final Intent data = new Intent();
        for (String key : new String[]{"title", "targetUrl"}) {
            String value = params.getString(key);
            if (value == null || value.trim().isEmpty()) {
                data.putExtra(EXTRA_ERROR, "missing " + key);
                break;
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onActivityResultData(REQUEST_CODE_SHARE, Activity.RESULT_OK, data, listener);
            }
        });
    }

    /** Hands a QQ share result to the listener; false for any other activity result. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_CODE_SHARE || listener == null) return false;
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.hasExtra(EXTRA_ERROR)) {
            listener.onError(new UiError(-1, data.getStringExtra(EXTRA_ERROR), null));
        } else {
            listener.onComplete(new JSONObject());
        }
        return true;
    }
}
