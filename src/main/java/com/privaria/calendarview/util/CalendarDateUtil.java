package com.privaria.calendarview.util;

import java.util.Calendar;

/**
 * Date helpers of the calendar view. Dates are int arrays {year, month, day} with month 1..12.
 */
public class CalendarDateUtil {

    /** Today as {year, month, day}. */
    public static int[] getToday() {
        Calendar c = Calendar.getInstance();
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }
}
