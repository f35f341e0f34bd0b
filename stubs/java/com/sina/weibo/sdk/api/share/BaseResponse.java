// Stand-in for the Weibo SDK (not served by any registry): the Weibo client's answer to a share.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    /** One of WBConstants.ErrorCode. */
    public int errCode;
    public String errMsg;
    public String transaction;
}
