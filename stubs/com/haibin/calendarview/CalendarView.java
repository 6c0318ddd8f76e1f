package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.branefen.aicar.R;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for haibin CalendarView's CalendarView: one month at a time (weeks from Sunday, 6 rows) drawn by
 * the MonthView subclass that the layout names in app:month_view; the arrows of the caller page through the
 * months within the range, a tap selects a day of the range, and days of the scheme maps (keyed
 * "year-month-day") carry marks.
 */
public class CalendarView extends FrameLayout {

    private final java.util.Calendar today = java.util.Calendar.getInstance();
    private final Map<String, Calendar> schemes = new HashMap<>();
    private final MonthView monthView;
    private final List<Calendar> days = new ArrayList<>();
    private int year;
    private int month;
    private int minDay;
    private int maxDay = Integer.MAX_VALUE;
    private OnCalendarSelectListener selectListener;
    private OnYearChangeListener yearChangeListener;
    Calendar selected;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
        String monthViewClass = a.getString(R.styleable.CalendarView_month_view);
        a.recycle();
        try {
            monthView = (MonthView) Class.forName(monthViewClass).getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new IllegalArgumentException("app:month_view must name a MonthView with a (Context) constructor", e);
        }
        monthView.calendarView = this;
        addView(monthView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        year = getCurYear();
        month = getCurMonth();
        update();
    }

    public int getCurYear() {
        return today.get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return today.get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return today.get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Only the days from the first date to the second, both included, can be selected and paged to. */
    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        this.minDay = (minYear * 100 + minMonth) * 100 + minDay;
        this.maxDay = (maxYear * 100 + maxMonth) * 100 + maxDay;
    }

    public void scrollToPre(boolean smoothScroll) {
        if ((year * 100 + month) * 100 > minDay / 100 * 100) {
            showMonth(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1);
        }
    }

    public void scrollToNext(boolean smoothScroll) {
        if ((year * 100 + month) * 100 < maxDay / 100 * 100) {
            showMonth(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1);
        }
    }

    private void showMonth(int newYear, int newMonth) {
        boolean yearChanged = newYear != year;
        year = newYear;
        month = newMonth;
        update();
        if (yearChanged && yearChangeListener != null) {
            yearChangeListener.onYearChange(year);
        }
    }

    /** The 42 days of the grid shown, from the Sunday on or before the 1st of the month. */
    public List<Calendar> getCurrentMonthCalendars() {
        return days;
    }

    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes.clear();
        addSchemeDate(schemeDates);
    }

    public void addSchemeDate(Map<String, Calendar> schemeDates) {
        schemes.putAll(schemeDates);
        update();
    }

    /** Builds the shown month's days again with their marks and redraws them. */
    public void update() {
        days.clear();
        java.util.Calendar c = new GregorianCalendar(year, month - 1, 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - c.get(java.util.Calendar.DAY_OF_WEEK));
        for (int i = 0; i < 42; i++) {
            int m = c.get(java.util.Calendar.MONTH) + 1;
            Calendar day = Calendar.of(c.get(java.util.Calendar.YEAR), m, c.get(java.util.Calendar.DAY_OF_MONTH), today, m == month);
            Calendar scheme = schemes.get(day.toString());
            if (scheme != null) {
                day.mergeScheme(scheme);
            }
            days.add(day);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        monthView.invalidate();
    }

    void onDayTapped(Calendar day) {
        if (day.key() < minDay || day.key() > maxDay) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(day);
            }
            return;
        }
        selected = day;
        monthView.invalidate();
        if (selectListener != null) {
            selectListener.onCalendarSelect(day, true);
        }
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearChangeListener = listener;
    }

    public interface OnCalendarSelectListener {

        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {

        void onYearChange(int year);
    }
}
