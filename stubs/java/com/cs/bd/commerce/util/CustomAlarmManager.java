// Stand-in for the commerce SDK's alarm registry (com.cs.bd.commerce.util.CustomAlarmManager):
// one CustomAlarm per name.
package com.cs.bd.commerce.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CustomAlarmManager {

    private static CustomAlarmManager instance;
    private final Map<String, CustomAlarm> alarms = new HashMap<>();

    public static synchronized CustomAlarmManager getInstance(Context context) {
        if (instance == null) {
            instance = new CustomAlarmManager();
        }
        return instance;
    }

    public synchronized CustomAlarm getAlarm(String name) {
        CustomAlarm alarm = alarms.get(name);
        if (alarm == null) {
            alarm = new CustomAlarm(name);
            alarms.put(name, alarm);
        }
        return alarm;
    }
}
