package com.ut.plugins.builtin;

import com.ut.core.UTContext;

/**
 * The second built-in plugin. It adds no behaviour yet.
 */
public class SecondaryPlugin {
    public static SecondaryPlugin create(UTContext runtime) {
        return new SecondaryPlugin();
    }
}
