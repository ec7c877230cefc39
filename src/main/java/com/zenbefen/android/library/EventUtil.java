/*
 * Sends EventBean messages between screens through one shared instance that wraps the default
 * EventBus. Screens call register and unregister, which are guarded by isRegistered. post wraps
 * sign, action and object into an EventBean, and a subscriber keeps only its own events by testing
 * each one with isEvent.
 */
package com.zenbefen.android.library;

import android.text.TextUtils;

import com.zenbefen.android.library.bean.EventBean;

import de.greenrobot.event.EventBus;

/**
 * Events between screens over EventBus. A subscriber gets every EventBean in its
 * onEventMainThread(EventBean), on the main thread, and picks its own by sign and action.
 */
public class EventUtil {
    private static final EventUtil instance = new EventUtil();
    /**
     * Every caller shares the process-wide default bus, so subscribers registered on
     * EventBus.getDefault() elsewhere also receive these events.
     */
    private final EventBus bus = EventBus.getDefault();

    public static EventUtil getInstance() {
        return instance;
    }

    /** Screens register again each time their view is built; a second registration is skipped. */
    public void register(Object subscriber) {
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        // The guard makes unregistering a subscriber that was never registered, or unregistering
        // it twice, skip the bus call.
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    public void post(String sign, String action, Object object) {
        bus.post(new EventBean(sign, action, object));
    }

    public static boolean isEvent(EventBean event, String sign, String action) {
        // TextUtils.equals counts two nulls as equal, so an event posted with a null sign matches
        // only a null sign argument; a null event never matches.
        return event != null && TextUtils.equals(event.sign, sign) && TextUtils.equals(event.action, action);
    }
}
