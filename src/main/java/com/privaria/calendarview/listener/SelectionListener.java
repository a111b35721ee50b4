/*
 * Callback that receives a date, as an int array, when the selection changes.
 */
package com.privaria.calendarview.listener;

public interface SelectionListener {
    void onSelectionChanged(int[] date);
}
