/*
 * Builds a seven-column month grid as nested LinearLayouts of TextViews. It keeps the shown month,
 * the month range, an optional date range, an optional list of available days and a selected day.
 * The setters only store values, except setAvailableDay, so init must run afterwards to redraw.
 * init fills the 42 cells, moveMonths steps the month within range, and a click on an available
 * day selects it and redraws. Clicks are reported to the listener whether or not the day is
 * available.
 */
package com.privaria.calendarview.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privaria.calendarview.listener.DayClickListener;
import com.privaria.calendarview.listener.SelectionListener;
import com.privaria.calendarview.style.CalendarStyle;
import com.privaria.calendarview.style.DayInfo;
import com.privaria.calendarview.util.CalendarDateUtil;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Month grid: a row of weekday names and six rows of seven day cells. Months are written
 * "year.month" and days "year.month.day" (e.g. "2019.3" and "2019.3.5"). A day has state 1 (can be
 * chosen) when it lies in the date range and, once a list of available days ("yyyy-MM-dd") is
 * given, appears in that list; other days have state 0 and are drawn greyed.
 */
public class CalendarView extends LinearLayout {
    /**
     * Six rows of seven, enough for any month at any weekday offset.
     */
    private static final int CELLS = 42;

    private final CalendarStyle style = new CalendarStyle();
    /**
     * cells and days share indexes; days holds null for blank cells, which onCellClick ignores.
     */
    private final TextView[] cells = new TextView[CELLS];
    private final DayInfo[] days = new DayInfo[CELLS];

    /**
     * Stored as {year, month}; these defaults bound navigation when setMonthRange is never called.
     */
    private int[] minMonth = {1970, 1};
    private int[] maxMonth = {2049, 12};
    /**
     * Null means the range has no lower bound; maxDate null means no upper bound.
     */
    private int[] minDate;
    private int[] maxDate;
    private int[] currentMonth;
    private int[] selectedDate;
    /**
     * Null until set; then only days in the list can be chosen.
     */
    private List<String> availableDays;

    private DayClickListener dayClickListener;
    private SelectionListener pagerChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The grid starts on today's month.
        int[] today = CalendarDateUtil.getToday();
        currentMonth = new int[]{today[0], today[1]};
        // Converts 36dp to pixels for the display in use.
        int cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
                getResources().getDisplayMetrics());

        if (style.isShowWeek()) {
            LinearLayout header = new LinearLayout(context);
            // getShortWeekdays is indexed by Calendar day constants 1 to 7, leaving index 0 empty.
            String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
            // With weekStart 1, i = 0 gives names[2] (Monday) and i = 6 gives names[7 % 7 + 1] =
            // names[1] (Sunday).
            for (int i = 0; i < 7; i++) {
                // names[1] is Sunday; weekStart 0 starts the row on Sunday.
                header.addView(makeCell(context, names[(i + style.getWeekStart()) % 7 + 1]),
                        new LayoutParams(0, cellHeight, 1));
            }
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        for (int row = 0; row < 6; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                // Final copy so each click listener keeps its own cell index.
                final int index = row * 7 + col;
                TextView cell = makeCell(context, "");
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCellClick(v, index);
                    }
                });
                cells[index] = cell;
                line.addView(cell, new LayoutParams(0, cellHeight, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private TextView makeCell(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.getTextSize());
        view.setTextColor(style.getTextColor());
        view.setText(text);
        return view;
    }

    /** Months that can be shown, e.g. ("1970.1", "2049.12"). */
    public void setMonthRange(String start, String end) {
        // Takes effect on the next navigation; the shown month is not redrawn or clamped.
        minMonth = parse(start);
        maxMonth = parse(end);
    }

    /** Days that can be chosen, e.g. ("1970.1.1", "2049.12.31"). */
    public void setDateRange(String start, String end) {
        minDate = parse(start);
        maxDate = parse(end);
    }

    /** The month shown, "year.month". */
    public void setCurrentMonth(String month) {
        // Needs init to be drawn, and is not checked against the month range.
        currentMonth = parse(month);
    }

    /** The day drawn as selected, "year.month.day". */
    public void setSelectedDate(String date) {
        selectedDate = parse(date);
    }

    /** Days ("yyyy-MM-dd") that can be chosen; null makes every day in the date range available. */
    public void setAvailableDay(List<String> days) {
        availableDays = days;
        // Redraws at once, so available days can be set last.
        init();
    }

    public void setOnSingleChooseListener(DayClickListener listener) {
        dayClickListener = listener;
    }

    /** Told {year, month} each time another month is shown. */
    public void setOnPagerChangeListener(SelectionListener listener) {
        pagerChangeListener = listener;
    }

    /** Draws the current month with the settings made so far. */
    public void init() {
        Calendar c = Calendar.getInstance();
        // Clears the time fields so set leaves only the first day of the month.
        c.clear();
        c.set(currentMonth[0], currentMonth[1] - 1, 1);
        // Cells before day 1: for March 2019, the 1st is a Friday (DAY_OF_WEEK 6), so with
        // weekStart 0 the offset is (6 - 1 - 0 + 7) % 7 = 5.
        int offset = (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY - style.getWeekStart() + 7) % 7;
        int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int i = 0; i < CELLS; i++) {
            // With offset 5, cell 5 holds day 1 and cell 4 gives day 0, a blank.
            int day = i - offset + 1;
            TextView cell = cells[i];
            // Blank cells lose text and background so nothing from the previous month shows.
            if (day < 1 || day > daysInMonth) {
                days[i] = null;
                cell.setText("");
                cell.setBackground(null);
                continue;
            }
            DayInfo info = new DayInfo();
            info.setDate(currentMonth[0], currentMonth[1], day);
            info.setText(String.valueOf(day));
            info.setState(isAvailable(info.getDate()) ? 1 : 0);
            days[i] = info;

            cell.setText(info.getText());
            cell.setTextColor(info.getState() == 1 ? style.getTextColor() : style.getDisabledTextColor());
            // The selected background wins over the available one, even for a day that is no
            // longer available.
            if (selectedDate != null && key(selectedDate) == key(info.getDate())) {
                cell.setBackgroundResource(style.getSelectedDrawable());
            } else if (availableDays != null && info.getState() == 1) {
                cell.setBackgroundResource(style.getAvailableDrawable());
            } else {
                cell.setBackground(null);
            }
        }
    }

    public void showPreviousMonth() {
        moveMonths(-1);
    }

    public void showNextMonth() {
        moveMonths(1);
    }

    public void lastYear() {
        moveMonths(-12);
    }

    public void nextYear() {
        moveMonths(12);
    }

    /** Moves the shown month; a move that would leave the month range is ignored. */
    private void moveMonths(int delta) {
        // Counts months from year 0: 2019.1 with delta -1 gives 2019 * 12 + 0 - 1 = 24227, which
        // becomes 24227 / 12 = 2018 and 24227 % 12 + 1 = 12, i.e. 2018.12.
        int index = currentMonth[0] * 12 + currentMonth[1] - 1 + delta;
        // Both bounds are inclusive.
        if (index < minMonth[0] * 12 + minMonth[1] - 1 || index > maxMonth[0] * 12 + maxMonth[1] - 1) {
            return;
        }
        currentMonth = new int[]{index / 12, index % 12 + 1};
        init();
        if (pagerChangeListener != null) {
            // Gets a copy, so the listener cannot change the shown month.
            pagerChangeListener.onSelectionChanged(new int[]{currentMonth[0], currentMonth[1]});
        }
    }

    private void onCellClick(View view, int index) {
        DayInfo info = days[index];
        if (info == null) {
            return;
        }
        // An unavailable day does not change the selection but is still reported below.
        if (info.getState() == 1) {
            selectedDate = info.getDate();
            init();
        }
        if (dayClickListener != null) {
            dayClickListener.onDayClick(view, info);
        }
    }

    private boolean isAvailable(int[] date) {
        // Both date bounds are inclusive, compared as yyyymmdd numbers.
        if (minDate != null && key(date) < key(minDate)) {
            return false;
        }
        if (maxDate != null && key(date) > key(maxDate)) {
            return false;
        }
        if (availableDays == null) {
            return true;
        }
        // Zero-padded to match "yyyy-MM-dd" entries exactly; Locale.US keeps the digits ASCII.
        return availableDays.contains(String.format(Locale.US, "%04d-%02d-%02d", date[0], date[1], date[2]));
    }

    private static int key(int[] date) {
        // 2019.3.5 gives 20190305; month and day stay below 100, so numeric order matches date
        // order.
        return date[0] * 10000 + date[1] * 100 + date[2];
    }

    private static int[] parse(String text) {
        // "2019.3" gives {2019, 3}; a part that is not a number throws NumberFormatException.
        String[] parts = text.split("\\.");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.parseInt(parts[i].trim());
        }
        return result;
    }
}
