/*
 * Keeps registered plugins in a list under the instance lock; shutdown empties it, and later
 * registrations still go in.
 */
package com.ut.module.plugin;

import com.ut.core.UTContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the runtime's plugins until shutdown.
 */
public class PluginManager {
    private final List<Object> plugins = new ArrayList<Object>();

    public PluginManager(UTContext runtime) {
    }

    public synchronized void register(Object plugin) {
        plugins.add(plugin);
    }

    public synchronized void shutdown() {
        plugins.clear();
    }
}
