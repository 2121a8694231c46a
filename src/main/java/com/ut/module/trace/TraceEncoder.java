package com.ut.module.trace;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a trace line for the log, so that the log does not show it in clear.
 */
public class TraceEncoder {
    public static String encode(String trace) {
        return Base64.encodeToString(trace.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
