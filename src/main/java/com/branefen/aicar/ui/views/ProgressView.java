/*
 * Draws a circular progress indicator: a gray full ring, a theme-coloured arc starting at 12
 * o'clock, and text centred inside it. setContent replaces the text and progress and redraws.
 * onMeasure caches the size that onDraw uses for the radius and arc bounds. test drives setContent
 * from 0 to 100 over five seconds, repeating endlessly.
 */
package com.branefen.aicar.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.branefen.aicar.R;

public class ProgressView extends View {
    private Context mContext;
    private Paint mTextPaint;
    private Paint mProgressPaint;
    private Paint mGrayCirclePaint;

    private String mText = "0%";
    /**
     * Percent value; onDraw multiplies it by 3.6, so 100 is a full 360-degree sweep.
     */
    private double mProgress = 0d;

    private int mWidth;
    private int mHeight;
    /**
     * Arc bounds are built on the first draw and then reused, so a size change after that keeps
     * the first bounds.
     */
    private RectF mRectF;
    /**
     * Inset that keeps the stroked arc inside the view; it is the same 4dp used for the gray
     * circle's radius.
     */
    private int mPad;


    public ProgressView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mContext.getResources().getColor(R.color.public_color_333333));
        mTextPaint.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.common_12dp));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setStyle(Paint.Style.FILL);

        mProgressPaint = new Paint();
        mProgressPaint.setColor(mContext.getResources().getColor(R.color.public_color_theme));
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mContext.getResources().getDimensionPixelSize(R.dimen.common_2dp));

        mGrayCirclePaint = new Paint();
        mGrayCirclePaint.setColor(mContext.getResources().getColor(R.color.public_color_D5D9E1));
        mGrayCirclePaint.setAntiAlias(true);
        mGrayCirclePaint.setStyle(Paint.Style.STROKE);
        mGrayCirclePaint.setStrokeWidth(mContext.getResources().getDimensionPixelSize(R.dimen.common_2dp));

        mPad = mContext.getResources().getDimensionPixelSize(R.dimen.common_4dp);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetricsInt fontMetricsInt = mTextPaint.getFontMetricsInt();
        int top = fontMetricsInt.top;
        int bottom = fontMetricsInt.bottom;
        // drawText's y is the baseline, so adding a third of the font's top-to-bottom height moves
        // the text down to sit roughly on the vertical centre.
        canvas.drawText(mText, getPivotX(), getPivotY() + (bottom - top) / 3, mTextPaint);
        // The radius comes from the width only, so a view taller than it is wide still draws a
        // circle sized by its width.
        canvas.drawCircle(getPivotX(), getPivotY(), mWidth / 2 - mContext.getResources().getDimensionPixelSize(R.dimen.common_4dp), mGrayCirclePaint);

        if(mRectF == null){
            mRectF = new RectF(getPivotX() - mWidth / 2 + mPad, getPivotY() - mHeight / 2 + mPad,
                    getPivotX() + mWidth / 2 - mPad, getPivotY() + mHeight / 2 - mPad);
        }
        // A start angle of -90 begins at the top, and the arc sweeps clockwise. Example: progress
        // 25 sweeps 90 degrees, a quarter ring.
        canvas.drawArc(mRectF, -90, (float)(mProgress * 3.6), false, mProgressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    public void setContent(String text, double progress) {
        // Null or empty text ignores the call entirely, so the progress is not updated either.
        if (!TextUtils.isEmpty(text) && text.length() > 0) {
            this.mText = text;
            // A negative progress is drawn as its absolute value; values above 100 sweep past a
            // full circle.
            this.mProgress = Math.abs(progress);
            invalidate();
        }
    }

    public void test() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 100.0f);
        valueAnimator.setDuration(5 * 1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // The float is concatenated directly, so the text shows values such as "42.5%".
                setContent(value + "%", value);
            }
        });
        valueAnimator.start();
    }
}
