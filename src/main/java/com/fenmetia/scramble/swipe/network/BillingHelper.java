/*
 * Provides the shared lifecycle of the activity's message handlers. attach stores the activity,
 * builds one GameLogger over it and then calls init. detach calls release first, while those
 * references are still set, and then clears them. A subclass returns true from handleMessage to
 * stop later handlers from seeing the message.
 */
package com.fenmetia.scramble.swipe.network;

import android.app.Activity;
import android.os.Message;

/**
 * Base of the activity's message handlers. The activity attaches a handler when it is created and
 * detaches it when it is destroyed; between the two the handler sends its answers to the game
 * through the activity's RequestCallback.
 */
public abstract class BillingHelper {

    protected Activity hostActivity;
    protected Activity context;
    protected GameLogger statLogger;
    protected GameLogger eventLogger;

    public abstract boolean handleMessage(Activity activity, Message msg);

    public void attach(Activity activity) {
        hostActivity = activity;
        context = activity;
        // The cast requires the activity to implement RequestCallback; otherwise attach throws
        // ClassCastException before init runs. statLogger and eventLogger are one shared object.
        statLogger = new GameLogger((RequestCallback) activity);
        eventLogger = statLogger;
        init();
    }

    public void detach() {
        release();
        hostActivity = null;
        context = null;
        statLogger = null;
        eventLogger = null;
    }

    protected void init() {
    }

    protected void release() {
    }

    /** Sends (gameObject, method, what, arg1, arg2, extra) to the game. */
    public static class GameLogger {
        private final RequestCallback callback;

        GameLogger(RequestCallback callback) {
            this.callback = callback;
        }

        public void logEvent(String gameObject, String method, int what, int arg1, int arg2, String extra) {
            // The six values pass through unchanged, and the callback alone decides how they reach
            // the game.
            callback.onResult(gameObject, method, what, arg1, arg2, extra);
        }
    }
}
