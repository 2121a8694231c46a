package com.ut.module.data;

/**
 * Decides when buffered traces are sent. It is exceeded when the recorded buffer size passes
 * size * (1 - ratio), the ratio being kept free for the frame; or, once windowMs has passed since
 * it was last exceeded, when the buffer passes size * ratio, so that a slow trickle of traces is
 * still sent in time.
 */
public class FlowThrottle {
    private final int size;
    private final double ratio;
    private final long windowMs;
    private long windowStart = System.currentTimeMillis();
    private int recorded = 0;

    public FlowThrottle(int size, double ratio, long windowMs) {
        this.size = size;
        this.ratio = ratio;
        this.windowMs = windowMs;
    }

    public void record(int bufferSize) {
        recorded = bufferSize;
    }

    public boolean isExceeded() {
        long now = System.currentTimeMillis();
        boolean exceeded = recorded > size * (1 - ratio) || (now - windowStart >= windowMs && recorded > size * ratio);
        if (exceeded) {
            windowStart = now;
        }
        return exceeded;
    }
}
