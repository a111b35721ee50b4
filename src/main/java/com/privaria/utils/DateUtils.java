/*
 * Formats millisecond timestamps and dates with two shared patterns, reads hour and minute fields
 * from a date in the default time zone, and computes local midnight of today.
 */
package com.privaria.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static Calendar calendar;

    public static String formatMillis(long millis, SimpleDateFormat format) {
        Date date = new Date(millis);
        return format.format(date);
    }

    public static int getHour(Date date) {
        // Each call replaces the shared static calendar with a fresh instance in the default
        // locale and time zone before reading the field.
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        // HOUR_OF_DAY runs from 0 to 23, so 3 PM yields 15.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour;
    }

    public static int getMinute(Date date) {
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        int minute = calendar.get(Calendar.MINUTE);
        return minute;
    }


    public static String formatDateTime(long millis) {
        return formatMillis(millis, dateTimeFormat);
    }

    public static String formatDate(SimpleDateFormat dateFormat,Date date) {
        return dateFormat.format(date);
    }

    /** Local midnight at the start of today, in milliseconds. */
    public static long startOfToday() {
        // Only the time-of-day fields are cleared, so the date stays today's.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return midnight.getTimeInMillis();
    }
}
