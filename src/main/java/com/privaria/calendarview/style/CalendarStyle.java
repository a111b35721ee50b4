/*
 * Holds the display settings a calendar view reads: date lists, visibility flags, colors, sizes,
 * drawable resources and the week start. Every setter stores the given value or reference
 * directly, and every getter returns it as held. Nothing is validated, merged or copied, so a
 * caller that keeps and later mutates an array or list it passed in changes this object's state
 * too.
 */
package com.privaria.calendarview.style;

import android.graphics.Color;

import com.privaria.calendarview.R;

import java.util.List;
import java.util.Map;

public class CalendarStyle {
    /**
     * Date arrays, range lists and extras start null and stay null until set, so readers must
     * check for null before iterating.
     */
    private int[] markedDates;
    private int[] festivalDates;
    private List<int[]> highlightRanges;
    private List<int[]> selectedRanges;
    private int[] highlightDates;
    private int[] rangeDates;
    private Map<String, String> extras;
    /**
     * All show flags default to true, so each feature is on until its setter turns it off.
     */
    private boolean showWeek = true;
    private boolean showMonth = true;
    private boolean showHoliday = true;
    private boolean showDayNumber = true;
    private boolean showToday = true;
    /**
     * Colors are packed ARGB ints as produced by Color, not resource IDs; parseColor runs once per
     * instance when the object is constructed.
     */
    private int textColor = Color.BLACK;
    private int disabledTextColor = Color.parseColor("#999999");
    private int selectedColor = Color.parseColor("#EC9729");
    private int lunarTextColor = Color.BLACK;
    /**
     * Sizes are plain ints with no unit conversion applied here.
     */
    private int textSize = 14;
    private int dotSize = 8;
    /**
     * These two hold drawable resource IDs from R, unlike the color fields above.
     */
    private int selectedDrawable = R.drawable.blue_circle;
    private int availableDrawable = R.drawable.available_circle;
    private int weekStart = 0;

    public void setRangeDates(int[] rangeDates) {
        this.rangeDates = rangeDates;
    }

    public void setHighlightDates(int[] highlightDates) {
        this.highlightDates = highlightDates;
    }

    public void setShowMonth(boolean showMonth) {
        this.showMonth = showMonth;
    }

    public void setFestivalDates(int[] festivalDates) {
        this.festivalDates = festivalDates;
    }

    public void setMarkedDates(int[] markedDates) {
        this.markedDates = markedDates;
    }

    public int getDisabledTextColor() {
        return this.disabledTextColor;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int[] getRangeDates() {
        return this.rangeDates;
    }

    public int[] getHighlightDates() {
        return this.highlightDates;
    }

    public List<int[]> getHighlightRanges() {
        return this.highlightRanges;
    }

    public int[] getFestivalDates() {
        return this.festivalDates;
    }

    public int getDotSize() {
        return this.dotSize;
    }

    public int getTextSize() {
        return this.textSize;
    }

    public Map<String, String> getExtras() {
        return this.extras;
    }

    public int[] getMarkedDates() {
        return this.markedDates;
    }

    public boolean isShowHoliday() {
        return this.showHoliday;
    }

    public boolean isShowWeek() {
        return this.showWeek;
    }

    public boolean isShowMonth() {
        return this.showMonth;
    }

    public boolean isShowDayNumber() {
        return this.showDayNumber;
    }

    public boolean isShowToday() {
        return this.showToday;
    }

    public void setShowHoliday(boolean showHoliday) {
        this.showHoliday = showHoliday;
    }

    public void setShowWeek(boolean showWeek) {
        this.showWeek = showWeek;
    }

    /**
     * Takes a color int, the same form as the Color-based defaults, not a color resource ID.
     */
    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setShowDayNumber(boolean showDayNumber) {
        this.showDayNumber = showDayNumber;
    }

    public void setShowToday(boolean showToday) {
        this.showToday = showToday;
    }

    /**
     * Takes a drawable resource ID, replacing the R.drawable default.
     */
    public void setSelectedDrawable(int selectedDrawable) {
        this.selectedDrawable = selectedDrawable;
    }

    public void setDotSize(int dotSize) {
        this.dotSize = dotSize;
    }

    public int getSelectedDrawable() {
        return this.selectedDrawable;
    }

    /**
     * Any int is accepted; no range check is done here.
     */
    public void setWeekStart(int weekStart) {
        this.weekStart = weekStart;
    }

    public void setLunarTextColor(int lunarTextColor) {
        this.lunarTextColor = lunarTextColor;
    }

    public int getWeekStart() {
        return this.weekStart;
    }

    public void setDisabledTextColor(int disabledTextColor) {
        this.disabledTextColor = disabledTextColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setSelectedRanges(List<int[]> selectedRanges) {
        this.selectedRanges = selectedRanges;
    }

    public List<int[]> getSelectedRanges() {
        return this.selectedRanges;
    }

    public int getLunarTextColor() {
        return this.lunarTextColor;
    }

    public int getSelectedColor() {
        return this.selectedColor;
    }

    public int getAvailableDrawable() {
        return this.availableDrawable;
    }

    // Does nothing.
    public void setTodayDates(int[] todayDates) {
    }
}
