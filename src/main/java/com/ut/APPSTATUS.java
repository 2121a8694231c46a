package com.ut;

/**
 * What the engine last recorded of the app: RUNNING while started, STOPPED after a clean stop.
 */
public enum APPSTATUS {
    RUNNING, STOPPED
}
