// Stand-in for the old WeChat SDK (not served by any registry): text shared to WeChat.
package com.tencent.mm.sdk.openapi;

import android.text.TextUtils;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    @Override
    public String missingField() {
        return TextUtils.isEmpty(text) ? "text" : null;
    }
}
