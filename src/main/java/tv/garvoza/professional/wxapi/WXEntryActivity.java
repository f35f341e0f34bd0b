/*
 * Handles WeChat messages: app-extend messages show their extInfo as a short toast, and
 * get-message requests open this app's launch activity.
 */
package tv.garvoza.professional.wxapi;

import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage message) {
        // Other message types, or a missing media object, are ignored.
        if (message != null && message.mediaObject != null && message.mediaObject instanceof WXAppExtendObject) {
            Toast.makeText(this, ((WXAppExtendObject) message.mediaObject).extInfo, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage message) {
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
    }
}
