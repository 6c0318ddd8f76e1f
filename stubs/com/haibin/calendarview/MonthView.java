/*
 * onSizeChanged splits the view into cells of width / 7 by height / 6, centres the text baseline
 * in a cell, then calls onPreviewHook. onDraw walks the days in rows of seven. A selected day
 * first goes to onDrawSelected, whose result decides whether onDrawScheme runs, and onDrawText
 * always runs. A lifted finger picks index row × 7 + column, so a lift in row 2, column 1 is day
 * 15.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Stands in for haibin CalendarView's MonthView: the grid of one month (7 columns, 6 rows, days of the months
 * around it included) that a subclass draws cell by cell with the paints here. The CalendarView that shows
 * it hands it the days and takes its taps.
 */
public abstract class MonthView extends View {

    private static final int ROWS = 6;

    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;
    protected final Paint mCurMonthTextPaint = textPaint(0xFF111111);
    protected final Paint mOtherMonthTextPaint = textPaint(0xFFBBBBBB);
    protected final Paint mSchemeTextPaint = textPaint(0xFF111111);
    protected final Paint mSelectTextPaint = textPaint(Color.WHITE);
    protected final Paint mCurDayTextPaint = textPaint(0xFF0077E7);
    protected final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    CalendarView calendarView;

    public MonthView(Context context) {
        super(context);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xFF0077E7);
    }

    private Paint textPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        paint.setTextSize(14 * getContext().getResources().getDisplayMetrics().scaledDensity);
        return paint;
    }

    /** Called when the cell size is known, before drawing. */
    protected void onPreviewHook() {
    }

    /** Draws the selected day's background; returns true when the day's marks are to be drawn as well. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int row = (int) (52 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, resolveSize(row * ROWS, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mItemWidth = w / 7;
        mItemHeight = h / ROWS;
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (fm.ascent + fm.descent) / 2;
        onPreviewHook();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Calendar> days = calendarView.getCurrentMonthCalendars();
        for (int i = 0; i < days.size(); i++) {
            Calendar day = days.get(i);
            int x = i % 7 * mItemWidth;
            int y = i / 7 * mItemHeight;
            boolean hasScheme = day.hasScheme();
            boolean selected = day.equals(calendarView.selected);
            boolean drawScheme = !selected || onDrawSelected(canvas, day, x, y, hasScheme);
            if (hasScheme && drawScheme) {
                onDrawScheme(canvas, day, x, y);
            }
            onDrawText(canvas, day, x, y, hasScheme, selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mItemWidth > 0 && mItemHeight > 0) {
            int index = (int) (event.getY() / mItemHeight) * 7 + (int) (event.getX() / mItemWidth);
            List<Calendar> days = calendarView.getCurrentMonthCalendars();
            if (index >= 0 && index < days.size()) {
                calendarView.onDayTapped(days.get(index));
            }
        }
        return true;
    }
}
