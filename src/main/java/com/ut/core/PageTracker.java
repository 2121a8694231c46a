package com.ut.core;

/**
 * The page depth of the events: it grows each time an event's page differs from the previous
 * event's, so that events on one page share their "dep" index.
 */
public class PageTracker {
    private String lastPage = null;
    private long depth = 0;

    public PageTracker(UTContext runtime) {
    }

    public synchronized long depthOf(String page) {
        if (!page.equals(lastPage)) {
            lastPage = page;
            depth++;
        }
        return depth;
    }

    public synchronized void reset() {
        lastPage = null;
        depth = 0;
    }
}
