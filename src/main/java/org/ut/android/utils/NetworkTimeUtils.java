package org.ut.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The server's time: a local time plus the offset measured against the server.
 */
public class NetworkTimeUtils implements NetworkUtils {
    private final long offsetMs;

    public NetworkTimeUtils(long offsetMs) {
        this.offsetMs = offsetMs;
    }

    /** e.g. "2026-12-17 14:30:00". */
    @Override
    public String formatTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(toTimestamp(date)));
    }

    @Override
    public long toTimestamp(Date date) {
        return date.getTime() + offsetMs;
    }
}
