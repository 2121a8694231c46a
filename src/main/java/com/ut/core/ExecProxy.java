/*
 * Each public event method builds an EventMessage of its own EventType with message, stores its
 * arguments and calls post. post reads the runtime's RuntimeState and either dispatches at once or
 * appends to pending. post and flushPendingEvents both lock this proxy, so nothing is added while
 * the list is drained. The proxy makes its own TrackExecutor and keeps the EventHook its listeners
 * join.
 */
package com.ut.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns each call into an EventMessage and hands it to the dispatcher. Until the server time is
 * known, messages are held; flushPendingEvents hands them on in order.
 */
public class ExecProxy {
    private final UTContext runtime;
    private final TrackExecutor executor;
    private final EventHook eventHook = new EventHook();
    /**
     * Filled only by post while the timestamp status is false, and emptied only by
     * flushPendingEvents.
     */
    private final List<EventMessage> pending = new ArrayList<EventMessage>();

    public ExecProxy(UTContext runtime) {
        this.runtime = runtime;
        this.executor = new TrackExecutor(runtime);
    }

    public TrackExecutor getExecutor() {
        return executor;
    }

    public void addEventListener(EventHook.Listener listener) {
        eventHook.add(listener);
    }

    EventHook getEventHook() {
        return eventHook;
    }

    /**
     * UT.Page.ctrlClicked calls this with page "UT", event 2101, the control as arg1, null arg2
     * and arg3, and its values as kvs.
     */
    public void commitEvent(String page, int eventId, String arg1, String arg2, String arg3, String... kvs) {
        EventMessage message = message(EventType.COMMIT_EVENT_D_5);
        message.setArgs6(page, eventId, arg1, arg2, arg3, kvs);
        post(message);
    }

    public void updateUserAccount(String usernick) {
        EventMessage message = message(EventType.UPDATE_USER_ACCOUNT);
        message.setArg1(usernick);
        post(message);
    }

    public void updateGPSInfo(String pageInstance, double longitude, double latitude) {
        EventMessage message = message(EventType.UPDATE_GPS_INFO);
        message.setArgs3(pageInstance, longitude, latitude);
        post(message);
    }

    public void userRegister(String usernick) {
        EventMessage message = message(EventType.USER_REGISTER);
        message.setArg1(usernick);
        post(message);
    }

    public void onCaughException(Exception exception) {
        EventMessage message = message(EventType.ON_CAUGH_EXCEPTION);
        message.setArg1(exception);
        post(message);
    }

    /**
     * It does not check the timestamp status, so held messages go out whenever it is called.
     */
    public synchronized void flushPendingEvents() {
        for (EventMessage message : pending) {
            runtime.getDispatcher().dispatch(message);
        }
        pending.clear();
    }

    private static EventMessage message(EventType type) {
        EventMessage message = new EventMessage();
        message.setEventType(type);
        return message;
    }

    /**
     * Messages that arrive after the engine was destroyed are dropped.
     */
    private synchronized void post(EventMessage message) {
        RuntimeState config = runtime.getConfig();
        if (config == null) {
            return;
        }
        // Once the status is true, new messages skip the list and go out ahead of any held ones
        // not yet flushed.
        if (config.isTimestampStatus()) {
            runtime.getDispatcher().dispatch(message);
        } else {
            pending.add(message);
        }
    }
}
