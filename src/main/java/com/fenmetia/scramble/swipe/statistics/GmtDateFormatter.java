package com.fenmetia.scramble.swipe.statistics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class GmtDateFormatter {
    public static String formatDate(String pattern) {
        Calendar calendar = Calendar.getInstance();
        // The formatter's own zone makes the time print in GMT+8 whatever the device zone is,
        // and leaves the device's default zone alone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        return dateFormat.format(calendar.getTime());
    }
}
