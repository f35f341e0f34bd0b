// Stand-in for ShareSDK (not served by any registry): the WeChat timeline platform, which needs a title and a link (url).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME);
    }

    @Override
    protected String missingField(ShareParams sp) {
        if (isBlank(sp.getTitle())) return "title";
        return isBlank(sp.getUrl()) ? "url" : null;
    }
}
