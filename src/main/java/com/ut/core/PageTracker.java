package com.ut.core;

/**
 * Counts the events traced since the last reset: each event's "dep" index.
 */
public class PageTracker {
    private long index = 0;

    public PageTracker(UTContext runtime) {
    }

    public synchronized long next() {
        return index++;
    }

    public synchronized void reset() {
        index = 0;
    }
}
