/*
 * Draws each day cell of the calendar library's month grid. A selected day gets a filled circle,
 * and an unmarked, unselected today gets an outlined ring. A marked day gets a small dot near the
 * bottom of its cell. The library calls onPreviewHook before drawing, and that hook sizes the
 * circle radius from the cell size. The draw hooks then share that radius, the dp-based padding
 * and the paints set up in the constructor.
 */
package com.branefen.aicar.ui.views.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.branefen.aicar.R;
import com.branefen.commonres.util.DensityUtils;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

public class CustomMonthView extends MonthView {

    private int mRadius;
    private Paint mPointPaint = new Paint();
    private Paint mCurDayPaint = new Paint();
    private float mPointRadius;
    private int mPadding;

    public CustomMonthView(Context context) {
        super(context);
        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setTextAlign(Paint.Align.CENTER);
        mPointPaint.setColor(getResources().getColor(R.color.public_color_D70405));

        mCurDayPaint.setAntiAlias(true);
        mCurDayPaint.setStyle(Paint.Style.STROKE);
        mCurDayPaint.setColor(getResources().getColor(R.color.public_color_0077E7));
        mCurDayPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1.0F));

        // The padding is 3dp, and the dot sits four paddings (12dp) above the bottom of the cell.
        mPadding = DensityUtils.dp2px(getContext(), 3.0F);
        mPointRadius = DensityUtils.dp2px(context, 2.0F);
    }

    @Override
    protected void onPreviewHook() {
        // The integer division runs before the doubling: a 100x80 cell gives 80/5=16, times 2 is a
        // radius of 32, so the circle spans 64 of the 80 pixels.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        mCurMonthTextPaint.setFakeBoldText(false);
        mSchemeTextPaint.setFakeBoldText(false);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, mRadius, mSelectedPaint);
        // Returning false tells MonthView not to call onDrawScheme for this selected cell, so a
        // selected marked day shows no dot.
        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        // The centre x is the middle of the cell and y is 4*mPadding (12dp) above the cell bottom,
        // with a radius of 2dp.
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight - mPadding * 4, mPointRadius, mPointPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        final float baseLine = mTextBaseLine + y;
        final int cx = x + mItemWidth / 2;
        final int cy = y + mItemHeight / 2;

        // Selection wins over marking when choosing paints. Among marked or plain cells the order
        // is today first, then days of the shown month, then days outside it.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
            canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight - mPadding * 4, mPointRadius, mPointPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine,
                    calendar.isCurrentDay() ? mCurMonthTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            // Only today, when unmarked and unselected, gets the ring; a marked today shows the
            // dot and today's text paint instead.
            if (calendar.isCurrentDay()) {
                canvas.drawCircle(cx, cy, mRadius, mCurDayPaint);
            }
        }
    }
}
