// Stand-in for the statistics SDK (com.cs.statistic.StatisticsManager), whose service can't be
// had: every upload is written as one line to the log (tag "StatisticsManager") and appended to
// the file named by the system property "statistics.file" (default target/statistics.log).
package com.cs.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cs.statistic.beans.OptionBean;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class StatisticsManager {

    private static final String TAG = "StatisticsManager";
    private static StatisticsManager instance;
    private static String basicInfo = "";

    private final Context context;
    private boolean logEnabled;

    private StatisticsManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager(context);
        }
        return instance;
    }

    /** The app's package, channel, and the provider the SDK would read its basic info from. */
    public static void initBasicInfo(String packageName, String channel, String mode, String providerAuthority) {
        basicInfo = packageName + " channel=" + channel;
    }

    /** A per-install user id, kept in the SDK's own preferences. */
    public static synchronized String getUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("statistics_sdk", Context.MODE_PRIVATE);
        String id = sp.getString("user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("user_id", id).apply();
        }
        return id;
    }

    public void enableLog(boolean enabled) {
        logEnabled = enabled;
    }

    public void uploadStaticData(int funId, int opCode, String data) {
        record("uploadStaticData " + funId + " " + opCode + " " + data);
    }

    public void uploadStaticDataForOptions(int funId, int opCode, String data, Object callback, OptionBean... options) {
        record("uploadStaticDataForOptions " + funId + " " + opCode + " " + data + " options=" + Arrays.toString(options));
    }

    /** The basic info (protocol 19) of the user. */
    public void upLoadBasicInfoStaticData(String channel, boolean upgrade, boolean realTime, String abTestId,
                                          boolean newUser, String data) {
        record("upLoadBasicInfoStaticData 19 channel=" + channel + " abtest=" + abTestId + " new_user=" + newUser
                + " " + data);
    }

    public void upLoadStaticData(String data) {
        record("upLoadStaticData " + data);
    }

    /** Ends the session: the next getInstance starts a new one. */
    public void destory() {
        synchronized (StatisticsManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private static synchronized void record(String line) {
        Log.i(TAG, line);
        File file = new File(System.getProperty("statistics.file", "target/statistics.log"));
        if (file.getAbsoluteFile().getParentFile() != null) {
            file.getAbsoluteFile().getParentFile().mkdirs();
        }
        try (FileWriter out = new FileWriter(file, true)) {
            out.write(line + "\n");
        } catch (IOException e) {
            Log.w(TAG, "statistics file: " + e);
        }
    }
}
