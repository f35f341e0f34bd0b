// Stand-in for the old WeChat SDK (not served by any registry): the message of a WeChat share.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public interface IMediaObject {
        /** The first field WeChat needs that is empty, or null when the object can be sent. */
        String missingField();
    }
}
