/*
 * Runs messages one at a time, in dispatch order, on a single thread. init must come before
 * dispatch, since thread stays null until then. Each call to init creates a new executor.
 */
package com.ut.module.dispatch;

import android.content.Context;

import com.ut.core.EventMessage;
import com.ut.core.PageTracker;
import com.ut.core.TrackExecutor;
import com.ut.core.UTContext;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the messages, in order, on its own thread through the runtime's TrackExecutor. It has that
 * thread from init on.
 */
public class Dispatcher {
    private final UTContext runtime;
    private PageTracker pageTracker;
    private ExecutorService thread;

    public Dispatcher(UTContext runtime) {
        this.runtime = runtime;
    }

    public void setPageTracker(PageTracker pageTracker) {
        this.pageTracker = pageTracker;
    }

    public boolean isInitialized() {
        return thread != null;
    }

    public void init(Context context) {
        thread = Executors.newSingleThreadExecutor(runnable -> {
            Thread dispatcher = new Thread(runnable, "UTDispatcher");
            // A daemon thread does not keep the process alive when other threads end.
            dispatcher.setDaemon(true);
            return dispatcher;
        });
    }

    public void dispatch(final EventMessage message) {
        // Tracker and executor are read at dispatch time, so a later setPageTracker does not
        // change messages already queued.
        final PageTracker tracker = pageTracker;
        final TrackExecutor executor = runtime.getExecProxy().getExecutor();
        thread.execute(new Runnable() {
            @Override
            public void run() {
                executor.execute(message, tracker);
            }
        });
    }
}
