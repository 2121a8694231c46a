package org.ut.android.utils;

import java.util.Date;

/**
 * Times as the collector counts them.
 */
public interface NetworkUtils {
    String formatTime(Date date);

    long toTimestamp(Date date);
}
