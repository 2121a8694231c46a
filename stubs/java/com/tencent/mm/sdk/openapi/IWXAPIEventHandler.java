package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for WeChat's callback interface (the WeChat SDK is not rebuilt).
 */
public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
