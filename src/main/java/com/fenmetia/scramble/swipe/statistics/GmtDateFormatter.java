package com.fenmetia.scramble.swipe.statistics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class GmtDateFormatter {
    public static String formatDate(String pattern) {
        Calendar calendar = Calendar.getInstance();
        // The Calendar's instant is already fixed. Setting the default zone before building the
        // formatter makes the time print in GMT+8 whatever the device zone is.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8:00"));
        SimpleDateFormat mDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        return mDateFormat.format(calendar.getTime());
    }
}
