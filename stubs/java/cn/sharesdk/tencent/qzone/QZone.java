// Stand-in for ShareSDK (not served by any registry): the QQ zone platform, which needs a title and its link (titleUrl).
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    public QZone() {
        super(NAME);
    }

    @Override
    protected String missingField(ShareParams sp) {
        if (isBlank(sp.getTitle())) return "title";
        return isBlank(sp.getTitleUrl()) ? "titleUrl" : null;
    }
}
