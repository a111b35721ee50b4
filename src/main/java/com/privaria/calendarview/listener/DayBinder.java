/*
 * Callback that fills a day view from its DayInfo and selection state.
 */
package com.privaria.calendarview.listener;

import android.view.View;

import com.privaria.calendarview.style.DayInfo;

public interface DayBinder {
    void bind(View view, DayInfo dayInfo, boolean selected);
}
