/*
 * A circular countdown or count-up indicator drawn on top of a text view: it fills an inner
 * circle, sweeps an arc from 12 o'clock in proportion to progress over totalSeconds, and draws the
 * number with an "s" or "%" suffix. start() posts tickRunnable on the view's message queue. Each
 * run steps progress by one according to progressType, reports it to the listener, redraws and
 * reposts itself one second later. The chain ends when a step would leave the range
 * 0..totalSeconds, or when stop() removes it. The setters share fields with onDraw and onMeasure
 * and call invalidate() so the next frame picks up the change.
 */
package com.branefen.commonres.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.branefen.commonres.R;

public class CircleProgressbar extends AppCompatTextView {
    /**
     * Receives the tag given to setCountdownProgressListener as what, plus the progress value
     * after each tick that stays in range.
     */
    public interface CountdownProgressListener {
        void onProgress(int what, int progress);
    }

    /**
     * COUNT steps up from 0 and COUNT_BACK steps down from totalSeconds. UDPATE is neither stepped
     * nor reset, so its ticks report the same value each second.
     */
    public enum ProgressType {
        COUNT, COUNT_BACK, UDPATE
    }

    /**
     * Upper bound for progress and divisor for the arc sweep. setTimeMillis replaces it with whole
     * seconds.
     */
    private int totalSeconds = 15;
    private int outLineColor = Color.BLACK;
    private int outLineWidth = 8;
    private ColorStateList inCircleColor = ColorStateList.valueOf(Color.TRANSPARENT);
    /**
     * Cache of the inner color for the current drawable state, used only to decide whether a state
     * change needs a redraw.
     */
    private int resolvedInCircleColor;
    private int progressColor = Color.BLUE;
    private int progressLineWidth = 20;

    private Paint paint = new Paint();
    private RectF arcRect = new RectF();

    /**
     * Field initializers run top to bottom, so this and timeMillis see totalSeconds = 15, giving
     * 15 and 15000. That matches the COUNT_BACK default.
     */
    private int progress = totalSeconds;
    private ProgressType progressType = ProgressType.COUNT_BACK;
    private long timeMillis = totalSeconds * 1000;

    /**
     * Reused by every onDraw so no Rect is allocated per frame.
     */
    final Rect drawingRect = new Rect();

    private CountdownProgressListener progressListener;
    private int progressTag = 0;

    public CircleProgressbar(Context context) {
        this(context, null);
    }

    public CircleProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        paint.setAntiAlias(true);

        // Only in_circle_color is read from XML. Every other setting keeps its field default until
        // a setter changes it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressbar);
        if (a.hasValue(R.styleable.CircleProgressbar_in_circle_color)) {
            inCircleColor = a.getColorStateList(R.styleable.CircleProgressbar_in_circle_color);
        } else {
            inCircleColor = ColorStateList.valueOf(Color.TRANSPARENT);
        }
        // Resolved against the drawable state current at construction. drawableStateChanged keeps
        // it in step afterwards.
        resolvedInCircleColor = inCircleColor.getColorForState(getDrawableState(), Color.TRANSPARENT);

        a.recycle();
    }

    public void setOutLineColor(int outLineColor) {
        this.outLineColor = outLineColor;
        invalidate();
    }

    public void setOutLineWidth(int outLineWidth) {
        this.outLineWidth = outLineWidth;
        invalidate();
    }

    /**
     * Replaces the state list with a single color. onDraw resolves the list itself, so the new
     * color shows on the next draw.
     */
    public void setInCircleColor(int inCircleColor) {
        this.inCircleColor = ColorStateList.valueOf(inCircleColor);
        invalidate();
    }

    private void refreshInCircleColor() {
        int newColor = inCircleColor.getColorForState(getDrawableState(), Color.TRANSPARENT);

        // Redraws only when the state change actually changes the color.
        if (resolvedInCircleColor != newColor) {
            resolvedInCircleColor = newColor;
            invalidate();
        }
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setProgressLineWidth(int progressLineWidth) {
        this.progressLineWidth = progressLineWidth;
        invalidate();
    }

    /**
     * 设置进度值
     *
     * @param progress
     */
    public void setProgress(int progress) {
        this.progress = clampProgress(progress);
        invalidate();
    }

    /**
     * Keeps progress within 0..totalSeconds. With a total of 15, 20 becomes 15 and -3 becomes 0.
     */
    private int clampProgress(int progress) {
        if (progress > totalSeconds) {
            progress = totalSeconds;
        } else if (progress < 0) {
            progress = 0;
        }
        return progress;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 设置总时长
     *
     * @param timeMillis
     */
    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
        // Integer division drops the remainder: 7500 ms gives 7 seconds, and anything under 1000
        // gives 0, which the arc code treats as no sweep.
        this.totalSeconds = (int) (timeMillis / 1000);
        invalidate();
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public void setProgressType(ProgressType type) {
        this.progressType = type;
        // The type change also moves progress back to the start value for that type.
        resetProgress();
        invalidate();
    }

    private void resetProgress() {
        // UDPATE has no case, so it keeps the current progress.
        switch (progressType) {
            case COUNT: {
                progress = 0;
                break;
            }
            case COUNT_BACK: {
                progress = totalSeconds;
                break;
            }
        }
    }

    public ProgressType getProgressType() {
        return progressType;
    }

    public void setCountdownProgressListener(int what, CountdownProgressListener progressListener) {
        this.progressTag = what;
        this.progressListener = progressListener;
    }

    public void start() {
        // Removing any pending tick first keeps only one tick chain running, even if start() is
        // called twice.
        stop();
        // The first tick runs as soon as the queue reaches it, so the first step happens right
        // away rather than after one second.
        post(tickRunnable);
    }

    public void restart() {
        // Unlike start(), this rewinds progress to the type's start value first.
        resetProgress();
        start();
    }

    public void stop() {
        removeCallbacks(tickRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x = getWidth() / 2;

        // 获取绘制区域
        getDrawingRect(drawingRect);

        // Half the smaller side, so the circle fits inside the drawing rect.
        float radius = (float) Math.min(drawingRect.height(), drawingRect.width()) / 2;
        //圆 背景设置
        int circleColor = inCircleColor.getColorForState(getDrawableState(), Color.TRANSPARENT);
        // The inner fill uses radius - 20 so it sits inside the arc stroke.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circleColor);

        //通过画圆来进行内容区域的背景色填充
        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), radius - 20, paint);

        //圆弧进度条颜色设置
        paint.setColor(R.color.public_color_grey);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressLineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // The arc's oval is inset 10 px horizontally and 30 px vertically.
        arcRect.set(drawingRect.left + 10, drawingRect.top + 30,
                drawingRect.right - 10, drawingRect.bottom - 30);
        paint.setColor(progressColor);
        // Starts at 12 o'clock. A negative sweep runs counter-clockwise: progress 5 of 15 gives 5
        // * -360 / 15 = -120 degrees. When totalSeconds is 0 no arc is swept.
        canvas.drawArc(arcRect, -90, totalSeconds > 0 ? progress * -360 / totalSeconds : 0, false, paint);

        Paint p = getPaint();
        p.setColor(getCurrentTextColor());
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.CENTER);

        // ascent is negative, so this moves the baseline down to centre the glyphs. For example,
        // ascent -30 and descent 8 put the baseline 11 px below centre.
        float textY = drawingRect.centerY() - (p.descent() + p.ascent()) / 2;

        if (ProgressType.UDPATE == progressType) {
            canvas.drawText(progress + "%", drawingRect.centerX(), textY, p);
        } else {
            canvas.drawText(progress + "s", drawingRect.centerX(), textY, p);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With the default widths 8 and 20, this adds (8 + 20) * 4 = 112 px.
        int addonPadding = (outLineWidth + progressLineWidth) * 4;
        // The view is forced square from the larger measured side. For example, text measuring 60
        // x 40 gives 60 + 112 - 10 = 162 for both sides.
        int s = Math.max(getMeasuredWidth(), getMeasuredHeight()) + addonPadding -10; // 将padding加入到尺寸中
        setMeasuredDimension(s, s);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        refreshInCircleColor();
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears any other queued copy, so each run leaves at most the one it reposts.
            removeCallbacks(this);

            switch (progressType) {
                case COUNT_BACK: {
                    progress--;
                    break;
                }
                case COUNT: {
                    progress++;
                    break;
                }
            }

            // An out-of-range step is undone by clamping and ends the chain without a callback.
            // Counting back from 1, the listener gets 0, and one second later the step to -1 is
            // clamped back to 0 and the chain stops.
            if (progress < 0 || progress > totalSeconds) {
                progress = clampProgress(progress);
                return;
            }

            if (progressListener != null) {
                progressListener.onProgress(progressTag, progress);
            }

            invalidate();

            // Reposting the same runnable one second later is what keeps the countdown going.
            postDelayed(tickRunnable, 1000);
        }
    };
}
