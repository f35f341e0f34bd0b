// Stand-in for the Weibo SDK (not served by any registry): the request that shares a message.
package com.sina.weibo.sdk.api.share;

import android.text.TextUtils;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;

    @Override
    String refusal() {
        if (multiMessage == null) return "no message";
        boolean hasText = multiMessage.textObject != null && !TextUtils.isEmpty(multiMessage.textObject.text);
        if (multiMessage.mediaObject != null) {
            String missing = multiMessage.mediaObject.missingField();
            return missing == null ? null : "media object without " + missing;
        }
        return hasText ? null : "neither text nor media";
    }
}
