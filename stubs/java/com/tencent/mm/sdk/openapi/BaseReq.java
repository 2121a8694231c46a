package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for WeChat's request object (the WeChat SDK is not rebuilt): a request that WeChat
 * sends to the app.
 */
public class BaseReq {
}
