package com.ut.plugins.builtin;

import com.ut.core.UTContext;

/**
 * The first built-in plugin. It adds no behaviour yet.
 */
public class PrimaryPlugin {
    public static PrimaryPlugin create(UTContext runtime) {
        return new PrimaryPlugin();
    }
}
