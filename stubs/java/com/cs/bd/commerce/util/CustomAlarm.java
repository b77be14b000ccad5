// Stand-in for the commerce SDK's repeating alarm (com.cs.bd.commerce.util.CustomAlarm). Instead of
// AlarmManager it runs on a Handler of the main looper (so time passed on the looper fires it):
// given the interval and then the first delay, it fires first after firstDelay, then every interval.
// Each firing keeps its wall-clock time in the given preferences (saveTriggerTime); with
// useSavedTime a new schedule continues from the saved time.
package com.cs.bd.commerce.util;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

public class CustomAlarm {

    public interface OnAlarmListener {
        void onAlarm(int alarmId);
    }

    private final String name;
    private final SparseArray<Runnable> scheduled = new SparseArray<>();

    CustomAlarm(String name) {
        this.name = name;
    }

    public synchronized void alarmRepeatInRealTime(final SharedPreferences sp, final int alarmId, final long interval,
                                                   long firstDelay, boolean useSavedTime,
                                                   final OnAlarmListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable old = scheduled.get(alarmId);
        if (old != null) {
            handler.removeCallbacks(old);
        }
        long delay = firstDelay;
        String key = key(alarmId);
        if (useSavedTime && sp.contains(key)) {
            long sinceLast = System.currentTimeMillis() - sp.getLong(key, 0);
            if (sinceLast >= 0 && sinceLast < interval) {
                delay = interval - sinceLast;
            }
        }
        Runnable fire = new Runnable() {
            @Override
            public void run() {
                saveTriggerTime(sp, alarmId);
                handler.postDelayed(this, interval);
                listener.onAlarm(alarmId);
            }
        };
        scheduled.put(alarmId, fire);
        handler.postDelayed(fire, delay);
    }

    public void saveTriggerTime(SharedPreferences sp, int alarmId) {
        sp.edit().putLong(key(alarmId), System.currentTimeMillis()).apply();
    }

    private String key(int alarmId) {
        return "custom_alarm_" + name + "_" + alarmId;
    }
}
