// Stand-in for haibin CalendarView (com.haibin.calendarview, not served): a month grid of 6 weeks
// from Sunday, paged within a date range, with scheme marks and day selection by tap. It draws a
// plain grid of day numbers with a dot under marked days.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends View {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private final int curYear;
    private final int curMonth;
    private final int curDay;
    private int shownYear;
    private int shownMonth;
    private int minKey = 0;
    private int maxKey = Integer.MAX_VALUE;
    private final Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnYearChangeListener yearListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar today = java.util.Calendar.getInstance();
        curYear = today.get(java.util.Calendar.YEAR);
        curMonth = today.get(java.util.Calendar.MONTH) + 1;
        curDay = today.get(java.util.Calendar.DAY_OF_MONTH);
        shownYear = curYear;
        shownMonth = curMonth;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        minKey = minYear * 10000 + minMonth * 100 + minDay;
        maxKey = maxYear * 10000 + maxMonth * 100 + maxDay;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearListener = listener;
    }

    public void setSchemeDate(Map<String, Calendar> map) {
        schemes.clear();
        addSchemeDate(map);
    }

    public void addSchemeDate(Map<String, Calendar> map) {
        schemes.putAll(map);
        invalidate();
    }

    public void update() {
        invalidate();
    }

    /** The month before, unless it lies wholly before the range. */
    public void scrollToPre(boolean smooth) {
        int year = shownMonth == 1 ? shownYear - 1 : shownYear;
        int month = shownMonth == 1 ? 12 : shownMonth - 1;
        if (year * 10000 + month * 100 + 31 >= minKey) {
            show(year, month);
        }
    }

    /** The month after, unless it lies wholly after the range. */
    public void scrollToNext(boolean smooth) {
        int year = shownMonth == 12 ? shownYear + 1 : shownYear;
        int month = shownMonth == 12 ? 1 : shownMonth + 1;
        if (year * 10000 + month * 100 + 1 <= maxKey) {
            show(year, month);
        }
    }

    private void show(int year, int month) {
        if (year != shownYear && yearListener != null) {
            yearListener.onYearChange(year);
        }
        shownYear = year;
        shownMonth = month;
        invalidate();
    }

    /** The 42 days of the shown page, from the Sunday on or before the 1st, with their schemes. */
    public List<Calendar> getCurrentMonthCalendars() {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.clear();
        day.set(shownYear, shownMonth - 1, 1);
        day.add(java.util.Calendar.DAY_OF_MONTH, 1 - day.get(java.util.Calendar.DAY_OF_WEEK));
        List<Calendar> page = new ArrayList<>();
        for (int i = 0; i < 42; i++) {
            Calendar c = new Calendar();
            c.setYear(day.get(java.util.Calendar.YEAR));
            c.setMonth(day.get(java.util.Calendar.MONTH) + 1);
            c.setDay(day.get(java.util.Calendar.DAY_OF_MONTH));
            c.setCurrentMonth(c.getMonth() == shownMonth);
            c.setCurrentDay(c.getYear() == curYear && c.getMonth() == curMonth && c.getDay() == curDay);
            Calendar marked = schemes.get(c.toString());
            if (marked != null) {
                c.setScheme(marked.getScheme());
            }
            page.add(c);
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return page;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 7f;
        float h = getHeight() / 6f;
        paint.setTextSize(h / 3);
        List<Calendar> page = getCurrentMonthCalendars();
        for (int i = 0; i < page.size(); i++) {
            Calendar c = page.get(i);
            float cx = (i % 7 + 0.5f) * w;
            float cy = (i / 7 + 0.5f) * h;
            paint.setColor(c.isCurrentMonth() ? Color.BLACK : Color.LTGRAY);
            canvas.drawText(String.valueOf(c.getDay()), cx, cy, paint);
            if (c.getScheme() != null) {
                paint.setColor(Color.RED);
                canvas.drawCircle(cx, cy + h / 4, h / 12, paint);
            }
        }
    }

    /** A tap selects the day under it, or reports it out of range. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && selectListener != null && getWidth() > 0 && getHeight() > 0) {
            int col = Math.min(6, (int) (event.getX() * 7 / getWidth()));
            int row = Math.min(5, (int) (event.getY() * 6 / getHeight()));
            Calendar c = getCurrentMonthCalendars().get(row * 7 + col);
            int key = c.getYear() * 10000 + c.getMonth() * 100 + c.getDay();
            if (key < minKey || key > maxKey) {
                selectListener.onCalendarOutOfRange(c);
            } else {
                selectListener.onCalendarSelect(c, true);
            }
        }
        return true;
    }
}
