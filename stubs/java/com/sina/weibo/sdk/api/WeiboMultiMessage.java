// Stand-in for the Weibo SDK (not served by any registry): the message of a Weibo share, text
// and/or one media object.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public BaseMediaObject mediaObject;
}
