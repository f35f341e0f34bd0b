// Stand-in for the old WeChat SDK (not served by any registry): a request sent to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;

    /** Why WeChat would refuse this request, or null when it can be sent. */
    abstract String refusal();
}
