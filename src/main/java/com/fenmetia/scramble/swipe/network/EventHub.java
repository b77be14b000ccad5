/*
 * Routes app messages through one Handler on the main looper, shared by all registered callbacks.
 * register creates the hub on first use, and unregister drops it once the last callback leaves.
 * Between those times getInstance returns null and postMessage discards its message. Delivery
 * walks the list from its end, so the most recent registration answers first.
 */
package com.fenmetia.scramble.swipe.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's message hub on the main looper. Each message is offered to the registered callbacks,
 * newest first, until one returns true. The hub exists only while a callback is registered.
 */
public class EventHub extends Handler {

    /**
     * volatile so that postMessage, which reads it without the lock, sees the latest hub.
     */
    private static volatile EventHub instance;

    /**
     * A thread-safe list, because register and unregister change it under the class lock while
     * delivery reads it without that lock.
     */
    private final List<Handler.Callback> callbacks = new CopyOnWriteArrayList<>();

    private EventHub() {
        super(Looper.getMainLooper());
    }

    public static synchronized void register(Context context, Handler.Callback callback) {
        if (instance == null) {
            instance = new EventHub();
        }
        // Registering the same callback twice keeps a single entry in its original position.
        if (!instance.callbacks.contains(callback)) {
            instance.callbacks.add(callback);
        }
    }

    public static synchronized void unregister(Handler.Callback callback) {
        if (instance == null) {
            return;
        }
        instance.callbacks.remove(callback);
        if (instance.callbacks.isEmpty()) {
            // A later register builds a new hub. Messages still queued on the dropped hub find an
            // empty list and reach no callback.
            instance = null;
        }
    }

    public static EventHub getInstance(Context context) {
        // May return null, and the context argument is not used.
        return instance;
    }

    public static void postMessage(int what, int arg1, int arg2, Object obj) {
        EventHub hub = instance;
        if (hub != null) {
            hub.sendEventWithObject(what, arg1, arg2, obj);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // For example, if A and then B registered, B sees the message first and A sees it only if
        // B returns false.
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (callbacks.get(i).handleMessage(msg)) {
                return;
            }
        }
    }

    public void sendMessage(int what, Object obj) {
        sendMessage(obtainMessage(what, obj));
    }

    public void sendEvent(int what, Object obj) {
        sendMessage(what, obj);
    }

    public void sendEvent(int what, int arg1, int arg2) {
        sendMessage(obtainMessage(what, arg1, arg2));
    }

    public void sendEventWithObject(int what, int arg1, int arg2, Object obj) {
        sendMessage(obtainMessage(what, arg1, arg2, obj));
    }
}
