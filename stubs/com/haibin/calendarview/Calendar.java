// Stand-in for haibin CalendarView's Calendar (com.haibin.calendarview, not served): one day of the
// grid with its scheme (mark) text, colour and extra schemes.
package com.haibin.calendarview;

import java.util.ArrayList;
import java.util.List;

public class Calendar {
    private int year;
    private int month;
    private int day;
    private boolean currentMonth;
    private boolean currentDay;
    private String scheme;
    private int schemeColor;
    private final List<Scheme> schemes = new ArrayList<>();

    public static class Scheme {
        int color;
        String text;

        public Scheme() {
        }

        Scheme(int color, String text) {
            this.color = color;
            this.text = text;
        }
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public void addScheme(Scheme scheme) {
        schemes.add(scheme);
    }

    public void addScheme(int color, String text) {
        schemes.add(new Scheme(color, text));
    }

    /** The date as yyyyMMdd: the key of a scheme map. */
    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%04d%02d%02d", year, month, day);
    }
}
