package com.ut.module.debug;

import com.ut.core.UTContext;

/**
 * Verbose debug tracking. Started and attached only when verbose logging is on; it tracks nothing
 * more yet.
 */
public class DebugTracker {
    public DebugTracker(UTContext runtime) {
    }

    public void start() {
    }

    public void attach() {
    }
}
