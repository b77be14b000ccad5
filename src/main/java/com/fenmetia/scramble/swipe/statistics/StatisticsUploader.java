/*
 * Builds "||"-joined statistics records and hands them to StatisticsManager under operation codes
 * 101, 103 and 59, plus basic-info uploads. Device fields are read once, when the shared instance
 * is created by getInstance. Each upload returns early while GameApplication.basicInfoReady is
 * false, so the event is dropped rather than queued. clearInstance discards the instance, so the
 * next getInstance reads the device fields again.
 */
package com.fenmetia.scramble.swipe.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.cs.bd.commerce.util.AppUtils;
import com.cs.bd.commerce.util.CustomAlarmManager;
import com.cs.statistic.StatisticsManager;
import com.cs.statistic.beans.OptionBean;
import com.cs.statistic.utiltool.Machine;
import com.fenmetia.scramble.swipe.GameApplication;
import com.fenmetia.scramble.swipe.network.AccountUtil;

public class StatisticsUploader {

    /**
     * Maps codes 0 to 9 to their text. Larger codes go through string concatenation, so both paths
     * give the same decimal text.
     */
    public final static String[] DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    private static StatisticsUploader instance;
    /**
     * Everything except channel is captured only in the constructor. A later change to language or
     * SIM country is therefore not seen until clearInstance and a new getInstance.
     */
    private String channel = "200", versionCode, productId, androidId, imei, language, simCountryIso;
    private Context context;

    private StatisticsUploader(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold on to the
        // Context passed in, which may be an Activity.
        this.context = context.getApplicationContext();
        this.versionCode = "" + AccountUtil.getVersionCode(context);
        this.productId = AccountUtil.getProductId(context);
        this.androidId = AccountUtil.getAndroidId(context);
        this.imei = AccountUtil.getImei(context);
        this.language = Machine.getLanguage(context);
        this.simCountryIso = Machine.getSimCountryIso(context, true);
    }

    @Keep
    public static synchronized StatisticsUploader getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsUploader(context);
        }
        return instance;
    }

    public static synchronized void clearInstance() {
        instance = null;
    }

    @Keep
    public void upload101Statistics(String buid, String pos, String path, int code, boolean available) {
        // -1 is reported as 7, so code -1 is sent as "7".
        if (code == -1) {
            code = 7;
        }
        upload101Statistics(buid, pos, path, code < DIGITS.length ? DIGITS[code] : "" + code, available);
    }

    @Keep
    public void upload101Statistics(String buid, String pos, String path, String errorCode, boolean available) {
        // With errorCode "3", the record is "1554||pos||buid||1||path||3||||||". The three
        // trailing nulls still add empty slots, which keeps the field count fixed at nine.
        String record = this.joinFields("1554", pos, buid, available ? "1" : "0", path, errorCode, null, null, null);
        if (!GameApplication.basicInfoReady) return;
        StatisticsManager.getInstance(context).uploadStaticData(101, 1554, record);
    }

    @Keep
    public void upload103Statistics(String buid, String pos, int errorCode) {
        if (!GameApplication.basicInfoReady) return;
        // Each 103 overload sends the same nine-field layout with "1" as the fourth field. They
        // differ only in whether the path and error fields are filled.
        String record = this.joinFields("1555", pos, buid, "1", null,
                errorCode < DIGITS.length ? DIGITS[errorCode] : "" + errorCode, null, null, null);
        StatisticsManager.getInstance(context).uploadStaticDataForOptions(103, 1555, record,
                null, new OptionBean(0, true));
    }

    @Keep
    public void upload103Statistics(String buid, String pos) {
        if (!GameApplication.basicInfoReady) return;
        String record = this.joinFields("1555", pos, buid, "1", null, null, null, null, null);
        StatisticsManager.getInstance(context).uploadStaticDataForOptions(103, 1555, record,
                null, new OptionBean(0, true));
    }

    @Keep
    public void upload103Statistics(String buid, String pos, String path) {
        if (!GameApplication.basicInfoReady) return;
        String record = this.joinFields("1555", pos, buid, "1", path, null, null, null, null);
        StatisticsManager.getInstance(context).uploadStaticDataForOptions(103, 1555, record,
                null, new OptionBean(0, true));
    }

    @Keep
    public void upload103Statistics(String buid, String pos, int errorCode, String path) {
        if (!GameApplication.basicInfoReady) return;
        String record = this.joinFields("1555", pos, buid, "1", path,
                errorCode < DIGITS.length ? DIGITS[errorCode] : "" + errorCode, null, null, null);
        StatisticsManager.getInstance(context).uploadStaticDataForOptions(103, 1555, record,
                null, new OptionBean(0, true));
    }

    public void uploadBasicInfo(boolean newUser, int abTestId) {
        if (!GameApplication.basicInfoReady) return;
        String deviceInfo = this.joinFields(GameApplication.advertisingId, language, androidId);
        // The flag comes from GameApplication.isNewUser() in place of the argument passed in.
        newUser = GameApplication.isNewUser();
        StatisticsManager.getInstance(context).upLoadBasicInfoStaticData(channel, false,
                false, "" + abTestId, newUser, deviceInfo);
        // Clearing the flag after the upload means a later call reports the user as not new.
        if (newUser) {
            GameApplication.clearNewUser();
        }
    }

    public void uploadBasicInfoWithLauncher(boolean newUser, int abTestId, boolean reset) {
        if (!GameApplication.basicInfoReady) return;
        // Same as uploadBasicInfo, except that the default launcher replaces androidId and the
        // newUser argument is used as given.
        String deviceInfo = this.joinFields(GameApplication.advertisingId, language,
                AppUtils.getDefaultLauncher(context));
        StatisticsManager.getInstance(context).upLoadBasicInfoStaticData(channel, false,
                false, "" + abTestId, newUser, deviceInfo);
        if (reset) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("WordAce", Context.MODE_PRIVATE);
            // When reset is set, saves trigger time 100 for the "godaemon" alarm in the "WordAce"
            // preferences.
            CustomAlarmManager.getInstance(context).getAlarm("godaemon").saveTriggerTime(sharedPreferences, 100);
        }
    }

    @Keep
    public void upload59Statistics(String sku, String code, String result,
                                   String orderId, String iapType) {
        if (!GameApplication.basicInfoReady) return;
        // Formatted in GMT+8, whatever the device time zone is.
        String time = GmtDateFormatter.formatDate("yyyy-MM-dd HH:mm:ss");
        // Twenty fields, with the operation code "59" first and "1553" fourth. advertisingId
        // appears twice, as the sixteenth field and the last field.
        String record = this.joinFields(
                "59",
                imei, time, "1553", sku, code, result, simCountryIso, channel,
                versionCode, productId, "", "", orderId, "0",
                GameApplication.advertisingId, "", "", iapType, GameApplication.advertisingId);
        // Unlike the other uploads, no operation code is passed here, because it is already the
        // first field of the record.
        StatisticsManager.getInstance(context).upLoadStaticData(record);
    }

    // Joins the fields with "||", writing empty or null fields as nothing.
    public static String joinFields(String... fields) {
        // A null or empty array gives "". For example, ("a", null, "b") gives "a||||b".
        if (fields != null && fields.length > 0) {
            StringBuilder result = new StringBuilder();

            for (int i = 0; i < fields.length; ++i) {
                if (i > 0) {
                    result.append("||");
                }

                if (!TextUtils.isEmpty(fields[i])) {
                    result.append(fields[i]);
                }
            }
            return result.toString();
        } else {
            return "";
        }
    }
}
