package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for WeChat's response object (the WeChat SDK is not rebuilt): the answer to a share,
 * with its error code.
 */
public class BaseResp {
    public int errCode;

    public static class ErrCode {
        public static final int ERR_OK = 0;
    }
}
