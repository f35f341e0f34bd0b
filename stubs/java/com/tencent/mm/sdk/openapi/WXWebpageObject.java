// Stand-in for the old WeChat SDK (not served by any registry): a web page shared to WeChat.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public String missingField() {
        return webpageUrl == null || webpageUrl.trim().isEmpty() ? "webpageUrl" : null;
    }
}
