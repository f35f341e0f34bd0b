// Stand-in for ShareSDK (not served by any registry): the WeChat friends platform, which needs a title and a link (url).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }

    @Override
    protected String missingField(ShareParams sp) {
        if (isBlank(sp.getTitle())) return "title";
        return isBlank(sp.getUrl()) ? "url" : null;
    }
}
