package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the update service's agent (the update service is not rebuilt): every check finds
 * no newer version than the installed one and says so in the log.
 */
public class UmengUpdateAgent {
    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "No newer version of " + context.getPackageName() + " than the installed one");
    }
}
