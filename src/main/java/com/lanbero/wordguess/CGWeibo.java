package com.lanbero.wordguess;

import com.sina.weibo.sdk.WeiboApi;

import org.dorvevia.BSNativeInterface;

/**
 * Weibo counterpart of Selrovel: registers the game with the Weibo SDK.
 */
public class CGWeibo {
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    /**
     * Needs BSNativeInterface.activity, which GameActivity.onCreate assigns before calling this.
     */
    public static void init() {
        WeiboApi.register(BSNativeInterface.activity, APP_KEY);
    }
}
