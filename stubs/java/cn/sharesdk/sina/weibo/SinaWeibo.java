// Stand-in for ShareSDK (not served by any registry): the Weibo platform, which needs the text.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }

    @Override
    protected String missingField(ShareParams sp) {
        return isBlank(sp.getText()) ? "text" : null;
    }
}
