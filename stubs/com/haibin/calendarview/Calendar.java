/*
 * key() packs a day into one int, (year × 100 + month) × 100 + day, which equality, hashing and
 * CalendarView's range checks compare. mergeScheme copies all marks of another day. of sets
 * currentDay by comparing with today, whose months count from 0.
 */
package com.haibin.calendarview;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for haibin CalendarView's Calendar: one day of the grid (month 1..12) with its marks (scheme).
 * Days are equal and keyed by "year-month-day", the key of CalendarView's scheme maps.
 */
public class Calendar {

    private int year;
    private int month;
    private int day;
    private boolean currentDay;
    private boolean currentMonth;
    private int schemeColor;
    private String scheme;
    private final List<Scheme> schemes = new ArrayList<>();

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

    public boolean isCurrentDay() {
        return currentDay;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void addScheme(Scheme scheme) {
        schemes.add(scheme);
    }

    public void addScheme(int color, String text) {
        Scheme s = new Scheme();
        s.color = color;
        s.text = text;
        schemes.add(s);
    }

    boolean hasScheme() {
        return scheme != null || !schemes.isEmpty();
    }

    /** Takes the marks of the scheme calendar of the same day. */
    void mergeScheme(Calendar other) {
        scheme = other.scheme;
        schemeColor = other.schemeColor;
        schemes.clear();
        schemes.addAll(other.schemes);
    }

    static Calendar of(int year, int month, int day, java.util.Calendar today, boolean currentMonth) {
        Calendar c = new Calendar();
        c.year = year;
        c.month = month;
        c.day = day;
        c.currentMonth = currentMonth;
        c.currentDay = year == today.get(java.util.Calendar.YEAR) && month == today.get(java.util.Calendar.MONTH) + 1
                && day == today.get(java.util.Calendar.DAY_OF_MONTH);
        return c;
    }

    int key() {
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && ((Calendar) o).key() == key();
    }

    @Override
    public int hashCode() {
        return key();
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }

    /** One mark of a day: a colour and a word. */
    public static class Scheme {
        int color;
        String text;
    }
}
