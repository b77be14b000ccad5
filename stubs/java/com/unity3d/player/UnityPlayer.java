package com.unity3d.player;

import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Stand-in for the Unity engine's player view. It shows a plain placeholder where the game would
 * draw, and prints every lifecycle call and input event the activity hands it, and every message
 * that reaches the game through UnitySendMessage.
 */
public class UnityPlayer extends FrameLayout {

    private final Bundle settings = new Bundle();

    public UnityPlayer(ContextWrapper context) {
        super(context);
        setBackgroundColor(Color.rgb(27, 94, 32));
        TextView placeholder = new TextView(context);
        placeholder.setText("Unity game view");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setTextSize(24);
        placeholder.setGravity(Gravity.CENTER);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + " " + method + " " + message;
        Log.i("UnityPlayer", line);
        System.out.println("UnitySendMessage " + line);
    }

    public Bundle getSettings() {
        return settings;
    }

    public void quit() {
        print("quit");
        kill();
    }

    /**
     * Only logs here, so the process keeps running after quit(); Unity's player ends the process.
     */
    protected void kill() {
        Log.i("UnityPlayer", "kill");
    }

    public void pause() {
        print("pause");
    }

    public void resume() {
        print("resume");
    }

    public void configurationChanged(Configuration configuration) {
        print("configurationChanged "
                + (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait"));
    }

    public void windowFocusChanged(boolean hasFocus) {
        print("windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(KeyEvent event) {
        String action = event.getAction() == KeyEvent.ACTION_DOWN ? "down"
                : event.getAction() == KeyEvent.ACTION_UP ? "up" : "multiple";
        print("injectEvent " + keyName(event.getKeyCode()) + " " + action);
        return true;
    }

    /** The KEYCODE_ constant's name: KeyEvent.keyCodeToString needs the device's native code. */
    private static String keyName(int keyCode) {
        for (Field field : KeyEvent.class.getFields()) {
            try {
                if (field.getName().startsWith("KEYCODE_") && field.getInt(null) == keyCode) return field.getName();
            } catch (IllegalAccessException | IllegalArgumentException e) {
                // not an int constant
            }
        }
        return Integer.toString(keyCode);
    }

    public boolean injectEvent(MotionEvent event) {
        String action = MotionEvent.actionToString(event.getActionMasked()).replace("ACTION_", "").toLowerCase();
        print("injectEvent " + action + " " + (int) event.getX() + "," + (int) event.getY());
        return true;
    }

    /** Prints a call that reaches the player, as UnitySendMessage does for messages. */
    private static void print(String call) {
        Log.i("UnityPlayer", call);
        System.out.println("UnityPlayer " + call);
    }
}
