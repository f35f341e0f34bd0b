// Stand-in for the Weibo SDK (not served by any registry): a request sent to the Weibo client.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;

    /** Why the Weibo client would refuse this request, or null when it can be sent. */
    abstract String refusal();
}
