package com.ut.core;

import android.util.Log;

/**
 * The SDK's log. It writes only after turnDebug.
 */
public class Logger {
    private static volatile boolean debug = false;

    static void setDebug(boolean value) {
        debug = value;
    }

    static boolean isDebug() {
        return debug;
    }

    /**
     * Level 1 is debug, 2 verbose.
     */
    public static void log(int level, String tag, Object message) {
        if (debug) {
            Log.println(level == 1 ? Log.DEBUG : Log.VERBOSE, "UT." + tag, String.valueOf(message));
        }
    }
}
