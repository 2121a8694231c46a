/*
 * Turns each dispatched EventMessage into a trace record and a listener call. execute picks a
 * page, an event id and up to three string arguments by message type, and trace adds the page's
 * PageTracker depth and the message's creation time, hands them to the trace recorder, then fires
 * the id on the event hook. The other methods forward settings calls.
 */
package com.ut.core;

import android.util.Log;

/**
 * Runs each message on the dispatcher's thread: it becomes a trace line (SecurityTraceRecorder)
 * and its event id goes to the listeners. Also carries the engine's settings calls.
 */
public class TrackExecutor {
    /**
     * Fixed ids for the built-in event types; a committed event brings its own id as arg2.
     */
    static final int EVENT_EXCEPTION = 1004;
    static final int EVENT_USER_REGISTER = 1006;
    static final int EVENT_USER_ACCOUNT = 1007;
    static final int EVENT_GPS = 1008;

    private final UTContext runtime;

    TrackExecutor(UTContext runtime) {
        this.runtime = runtime;
    }

    public void execute(EventMessage message, PageTracker tracker) {
        try {
            switch (message.getEventType()) {
                case COMMIT_EVENT_D_5:
                    // The casts are unchecked: an argument of another type throws
                    // ClassCastException, which the catch below logs like any RuntimeException.
                    trace(message, tracker, (String) message.getArg1(), (Integer) message.getArg2(), (String) message.getArg3(),
                            (String) message.getArg4(), (String) message.getArg5(), (String[]) message.getArg6());
                    break;
                case UPDATE_USER_ACCOUNT:
                    trace(message, tracker, "UT", EVENT_USER_ACCOUNT, (String) message.getArg1(), null, null);
                    break;
                case UPDATE_GPS_INFO:
                    // String.valueOf turns the second and third arguments into text whatever their
                    // type, and turns a null into "null".
                    trace(message, tracker, (String) message.getArg1(), EVENT_GPS, String.valueOf(message.getArg2()),
                            String.valueOf(message.getArg3()), null);
                    break;
                case USER_REGISTER:
                    trace(message, tracker, "UT", EVENT_USER_REGISTER, (String) message.getArg1(), null, null);
                    break;
                case ON_CAUGH_EXCEPTION:
                    trace(message, tracker, "UT", EVENT_EXCEPTION, String.valueOf(message.getArg1()), null, null);
                    break;
                default:
                    Logger.log(1, "TrackExecutor", "not handled: " + message.getEventType());
            }
        } catch (RuntimeException e) {
            // The engine may have been stopped while the message waited.
            Logger.log(1, "TrackExecutor", e.toString());
        }
    }

    /**
     * Seven-argument calls leave kvs empty; only a committed event passes its own String[] through
     * as kvs.
     */
    private void trace(EventMessage message, PageTracker tracker, String page, int eventId, String arg1, String arg2,
            String arg3, String... kvs) {
        runtime.getTraceRecorder().traceEvent(message.getCreatedAt(), tracker.depthOf(page), page, eventId, arg1, arg2, arg3, kvs);
        // Reached only after traceEvent returns, so listeners hear of no event whose record threw.
        runtime.getExecProxy().getEventHook().fire(eventId);
    }

    public void turnDebug() {
        Logger.setDebug(true);
        Log.i("UTEngine", "debug log on");
    }

    public void setKey(String appKey, String appSecret) {
        runtime.getSettings().setKey(appKey, appSecret);
    }

    public void setChannel(String channel) {
        runtime.getSettings().setChannel(channel);
    }

    /**
     * Commits the init event again, for an init of a running engine.
     */
    public void reinit() {
        runtime.getUploadManager().commitInitEvent();
    }
}
