/*
 * Carries the data for one calendar day: its date, display text, subtext, labels, tag and an int
 * state, each a plain field with a getter and setter.
 */
package com.privaria.calendarview.style;

public class DayInfo {
    private int[] date;
    private String[] labels;
    private String subText;
    /**
     * Defaults to 0 until setState is called.
     */
    private int state;
    private String tag;
    private String text;

    /**
     * Builds a new three-element array in year, month, day order on each call; getDate returns
     * null until this has run.
     */
    public void setDate(int year, int month, int day) {
        this.date = new int[]{year, month, day};
    }

    public void setText(String text) {
        this.text = text;
    }

    public int[] getDate() {
        return this.date;
    }

    public String getText() {
        return this.text;
    }

    public String getTag() {
        return this.tag;
    }

    public int getState() {
        return this.state;
    }

    public String[] getLabels() {
        return this.labels;
    }

    public String getSubText() {
        return this.subText;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public void setState(int state) {
        this.state = state;
    }
}
