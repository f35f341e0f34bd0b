// Stand-in for the old WeChat SDK (not served by any registry): WeChat's answer to a request.
package com.tencent.mm.sdk.openapi;

public class BaseResp {
    public static final int ERR_OK = 0;
    public static final int ERR_FAIL = -4;

    public int errCode;
    public String errStr;
    public String transaction;
}
