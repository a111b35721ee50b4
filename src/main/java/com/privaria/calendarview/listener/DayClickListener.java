/*
 * Callback invoked with the clicked view and the DayInfo it shows.
 */
package com.privaria.calendarview.listener;

import android.view.View;

import com.privaria.calendarview.style.DayInfo;

public interface DayClickListener {
    void onDayClick(View view, DayInfo dayInfo);
}
