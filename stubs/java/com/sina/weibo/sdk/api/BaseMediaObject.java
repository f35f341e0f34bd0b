// Stand-in for the Weibo SDK (not served by any registry): the base of the media objects a
// Weibo share carries, with the fields the app sets.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public byte[] thumbData;

    public void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }

    /** The first field the service needs that is empty, or null when the object can be sent. */
    public String missingField() {
        if (TextUtils.isEmpty(identify)) return "identify";
        if (TextUtils.isEmpty(actionUrl)) return "actionUrl";
        return null;
    }
}
