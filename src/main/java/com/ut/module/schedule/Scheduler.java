package com.ut.module.schedule;

import com.ut.core.UTContext;

/**
 * The runtime's scheduler. Nothing is scheduled on it yet.
 */
public class Scheduler {
    public Scheduler(UTContext runtime) {
    }
}
