// Stand-in for the Weibo SDK (not served by any registry): a video shared to Weibo.
package com.sina.weibo.sdk.api;

import android.text.TextUtils;

public class VideoObject extends BaseMediaObject {
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
    public String defaultText;

    @Override
    public String missingField() {
        String missing = super.missingField();
        if (missing == null && TextUtils.isEmpty(dataUrl)) return "dataUrl";
        return missing;
    }
}
