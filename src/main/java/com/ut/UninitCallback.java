package com.ut;

/**
 * Called back when the engine it registered with stops.
 */
public interface UninitCallback {
    void uninit();
}
