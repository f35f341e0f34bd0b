// Stand-in for ShareSDK (not served by any registry): the QQ friends platform, which needs a title and its link (titleUrl).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }

    @Override
    protected String missingField(ShareParams sp) {
        if (isBlank(sp.getTitle())) return "title";
        return isBlank(sp.getTitleUrl()) ? "titleUrl" : null;
    }
}
