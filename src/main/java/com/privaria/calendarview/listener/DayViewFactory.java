/*
 * Callback returning an array of TextViews created for a given view and DayInfo.
 */
package com.privaria.calendarview.listener;

import android.view.View;
import android.widget.TextView;

import com.privaria.calendarview.style.DayInfo;

public interface DayViewFactory {
    TextView[] createViews(View view, DayInfo dayInfo);
}
