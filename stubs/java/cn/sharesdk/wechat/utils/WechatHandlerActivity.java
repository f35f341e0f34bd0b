// Stand-in for ShareSDK (not served by any registry): the activity WeChat starts to hand the app a
// message. With no WeChat here, the starting Intent carries the request itself: EXTRA_REQUEST
// ("show" to show the message, "get" when WeChat asks for content) and EXTRA_EXT_INFO (the
// message's app data). The message goes to the matching method, and the activity finishes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public abstract class WechatHandlerActivity extends Activity {
    public static final String EXTRA_REQUEST = "wechat_request";
    public static final String EXTRA_EXT_INFO = "wechat_ext_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String request = getIntent().getStringExtra(EXTRA_REQUEST);
        WXMediaMessage message = new WXMediaMessage(new WXAppExtendObject(getIntent().getStringExtra(EXTRA_EXT_INFO)));
        if ("show".equals(request)) {
            onShowMessageFromWXReq(message);
        } else if ("get".equals(request)) {
            onGetMessageFromWXReq(message);
        }
        finish();
    }

    public abstract void onShowMessageFromWXReq(WXMediaMessage message);

    public abstract void onGetMessageFromWXReq(WXMediaMessage message);
}
