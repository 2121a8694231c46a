package com.ut.base;

import com.ut.core.UTContext;

/**
 * A component of one engine's runtime.
 */
public class RuntimeComponent {
    protected UTContext runtime;

    protected RuntimeComponent(UTContext runtime) {
        this.runtime = runtime;
    }
}
