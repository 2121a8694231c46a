package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Stand-in for WeChat's API object (the WeChat SDK is not rebuilt). handleIntent turns the intent
 * that WeChat sends back into a BaseResp (when it carries the extra "errCode") or a BaseReq, and
 * hands it to the handler.
 */
public class IWXAPI {
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent.hasExtra("errCode")) {
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_OK);
            handler.onResp(resp);
        } else {
            handler.onReq(new BaseReq());
        }
        return true;
    }
}
