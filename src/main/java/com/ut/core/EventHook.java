package com.ut.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners the id of each event that has been traced.
 */
public class EventHook {
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public interface Listener {
        void onEvent(int eventId);
    }

    void add(Listener listener) {
        listeners.add(listener);
    }

    void fire(int eventId) {
        for (Listener listener : listeners) {
            listener.onEvent(eventId);
        }
    }
}
