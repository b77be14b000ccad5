/*
 * Gathers stateless helpers that read device facts from system services and post the app's
 * notifications. The facts covered are the process, installed packages, network, Google accounts,
 * version and ids. Each method takes a Context and keeps nothing between calls. Lookups that find
 * nothing return false, 0 or empty text, so callers need no null checks on those answers.
 */
package com.fenmetia.scramble.swipe.network;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fenmetia.scramble.swipe.R;

import java.util.List;

/**
 * Device and account facts the app reports or checks, and the daily notification.
 */
public class AccountUtil {

    private static final String NOTIFICATION_CHANNEL = "daily_words";

    /**
     * The main process is the one named after the package (the worker is ":process2").
     */
    public static boolean isMainProcess(Context context) {
        // This process is matched by pid in the running list. If the list is null or lacks this
        // pid, the answer is false, so a failed lookup counts as not main.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    // For example, in the worker the process name is the package name plus
                    // ":process2", which does not equal the package name, so the answer is false.
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }

    public static boolean isFacebookInstalled(Context context) {
        return isInstalled(context, "com.facebook.katana");
    }

    public static boolean hasMarket(Context context) {
        return isInstalled(context, "com.android.vending");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager gives false, and so does no active network. A network that
        // exists but is not yet connected also gives false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasAccount(Context context) {
        // Only accounts of type com.google are counted.
        return AccountManager.get(context).getAccountsByType("com.google").length > 0;
    }

    /** The id sent with purchase checks: the device's Android id. */
    public static String getAid(Context context) {
        return getAndroidId(context);
    }

    /** The first Google account's name, "" when there is none. */
    public static String getGmail(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        // With several Google accounts, the first one AccountManager lists is taken.
        return accounts.length > 0 ? accounts[0].name : "";
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A value of 0 means the package lookup failed, not a real version.
            return 0;
        }
    }

    /** The commerce product id (cid) the app is registered under. */
    public static String getProductId(Context context) {
        return context.getResources().getString(R.string.cfg_commerce_cid);
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never null, so callers can concatenate or compare the result directly.
        return id == null ? "" : id;
    }

    /** "" unless READ_PHONE_STATE is granted and the phone reports an id. */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        // The permission is checked against this process's own pid and uid before getDeviceId is
        // called, because that call needs READ_PHONE_STATE.
        if (context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String id = tm == null ? null : tm.getDeviceId();
        return id == null ? "" : id;
    }

    /**
     * Posts a notification that opens contentIntent's activity and, when dismissed, starts
     * deleteIntent's service. The type keeps the pending intents of each kind apart.
     */
    public static void showNotification(int type, Context context, int id, Intent contentIntent, Intent deleteIntent,
                                        Bitmap largeIcon, String title, String content, int smallIcon) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O a channel is required. Creating an existing channel id again does not add
        // a second channel, so this runs on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, NOTIFICATION_CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // FLAG_UPDATE_CURRENT keeps one pending intent per request code and refreshes its extras.
        // FLAG_IMMUTABLE is only added where the platform knows it, from M onward.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The pending intent may start the activity from outside any task, which needs NEW_TASK.
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // type serves as the request code. Two notifications of the same type therefore share one
        // pending intent, and the newer extras win; different types stay separate.
        builder.setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, type, contentIntent, flags));
        if (deleteIntent != null) {
            builder.setDeleteIntent(PendingIntent.getService(context, type, deleteIntent, flags));
        }
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        // Posting again with the same id replaces the notification already shown.
        nm.notify(id, builder.build());
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is absent, and that exception
     * is the not-installed answer.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
