// Stand-in for the old WeChat SDK (not served by any registry): receives what WeChat sends the app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
