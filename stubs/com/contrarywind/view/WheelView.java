/*
 * A float position counts the wheel's turn in items. A drag adds distanceY / rowHeight, clamped to
 * 0..count-1 unless cyclic, and onDraw paints the rows around its rounded value, shifted by the
 * fraction. A release or a fling calls settle, which animates over 300 ms to the nearest item; a
 * fling adds velocity × 0.25 / rowHeight items, so an upward fling of 1600 px/s with 40 px rows
 * adds 10. Only an animation that a new touch has not cancelled wraps the index into range and
 * tells the listener.
 */
package com.contrarywind.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * Stands in for Android-PickerView's WheelView (com.contrarywind.view): a vertical wheel of the adapter's
 * items with five rows in sight. The middle row, between two lines and followed by the label, is the current
 * item. A drag or a fling turns the wheel; it comes to rest on an item and tells the listener. Cyclic (the
 * default) wraps past the last item to the first.
 */
public class WheelView extends View {

    private static final int ROWS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final float rowHeight;
    private final GestureDetector gestures;
    private ArrayWheelAdapter<?> adapter;
    private OnItemSelectedListener listener;
    private String label = "";
    private int gravity = Gravity.CENTER;
    private boolean cyclic = true;
    /** The turn of the wheel in items; the current item is its rounded value. */
    private float position;
    private ValueAnimator settling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rowHeight = 40 * density;
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(density);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (settling != null) {
                    settling.cancel();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                position = bound(position + distanceY / rowHeight);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                settle(-velocityY * 0.25f / rowHeight);
                return true;
            }
        });
    }

    /**
     * Takes only ArrayWheelAdapter, unlike the library's WheelView, which accepts any
     * WheelAdapter.
     */
    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        setCurrentItem(0);
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setCurrentItem(int index) {
        position = index;
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float bound(float p) {
        return cyclic ? p : Math.max(0, Math.min(count() - 1, p));
    }

    private int wrap(int index) {
        int n = count();
        return (index % n + n) % n;
    }

    /** Turns the wheel by extra items more and to rest on the nearest item. */
    private void settle(float extra) {
        if (count() == 0) {
            return;
        }
        float target = bound(Math.round(position + extra));
        settling = ValueAnimator.ofFloat(position, target).setDuration(300);
        settling.addUpdateListener(animation -> {
            position = (float) animation.getAnimatedValue();
            invalidate();
        });
        settling.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    position = wrap(Math.round(target));
                    if (listener != null) {
                        listener.onItemSelected((int) position);
                    }
                }
            }
        });
        settling.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flung = gestures.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP;
        if (!flung && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            settle(0);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight * ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        canvas.drawLine(0, middle - rowHeight / 2, getWidth(), middle - rowHeight / 2, linePaint);
        canvas.drawLine(0, middle + rowHeight / 2, getWidth(), middle + rowHeight / 2, linePaint);
        int n = count();
        if (n == 0) {
            return;
        }
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        float x;
        if (horizontal == Gravity.LEFT) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            x = getPaddingLeft();
        } else if (horizontal == Gravity.RIGHT) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            x = getWidth() - getPaddingRight();
        } else {
            textPaint.setTextAlign(Paint.Align.CENTER);
            x = getWidth() / 2f;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int current = Math.round(position);
        for (int index = current - ROWS / 2 - 1; index <= current + ROWS / 2 + 1; index++) {
            if (!cyclic && (index < 0 || index >= n)) {
                continue;
            }
            float y = middle + (index - position) * rowHeight - (fm.ascent + fm.descent) / 2;
            boolean centre = index == current;
            textPaint.setColor(centre ? 0xFF222222 : 0xFFAAAAAA);
            String text = String.valueOf(adapter.getItem(wrap(index)));
            canvas.drawText(centre ? text + label : text, x, y, textPaint);
        }
    }
}
