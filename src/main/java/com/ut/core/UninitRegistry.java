/*
 * Collects callbacks and runs each one once when uninitAll is called.
 */
package com.ut.core;

import com.ut.UninitCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The callbacks to call when the engine stops; each is called once.
 */
public class UninitRegistry {
    private final List<UninitCallback> callbacks = new ArrayList<UninitCallback>();

    public synchronized void register(UninitCallback callback) {
        callbacks.add(callback);
    }

    public void uninitAll() {
        List<UninitCallback> called;
        synchronized (this) {
            // The list is copied and cleared under the lock but called outside it, so a callback
            // may register again without blocking; that callback waits for the next uninitAll.
            called = new ArrayList<UninitCallback>(callbacks);
            callbacks.clear();
        }
        for (UninitCallback callback : called) {
            callback.uninit();
        }
    }
}
