package com.sina.weibo.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Weibo SDK (the sign-in and share service is not rebuilt): only the app's
 * registration, the one call the game makes.
 */
public class WeiboApi {
    public static boolean register(Context context, String appKey) {
        Log.i("WeiboApi", "registered " + context.getPackageName() + " with key " + appKey);
        return true;
    }
}
