/*
 * onTouch moves the parent view by rewriting its margins, so the parent's layout params must be
 * MarginLayoutParams. The touched view only supplies a context and is passed on to the callbacks.
 * DOWN records the start and clears dragging, MOVE drags once past the touch slop, and UP picks
 * one of onRelease, onLongClick or onClick.
 */
package com.mpaas.cdp.ui.floatview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Drags a float view with the finger inside a border (its left and top margins stay within
 * left..right and top..bottom), and tells a tap, a long press and the release of a drag apart.
 */
public class TouchMoveDetector {

    public interface Callback {
        void onPressDown(View v, MotionEvent event);

        void onMove(View v, MotionEvent event, int x, int y);

        void onRelease(View v, MotionEvent event);

        void onClick(View v);

        void onLongClick(View v, MotionEvent e);
    }

    private final Callback callback;
    /**
     * All four borders are 0 until setBorder is called, so a drag before that pins both margins at
     * 0.
     */
    private int left, right, top, bottom;
    private float downX, downY;
    private int downLeftMargin, downTopMargin;
    private boolean dragging;

    public TouchMoveDetector(Callback callback) {
        this.callback = callback;
    }

    public void setBorder(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public boolean onTouch(View v, MotionEvent event, View parent) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used so that the view's own movement while dragging
                // does not change dx and dy.
                downX = event.getRawX();
                downY = event.getRawY();
                downLeftMargin = params.leftMargin;
                downTopMargin = params.topMargin;
                dragging = false;
                callback.onPressDown(v, event);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                // Movement inside the slop is ignored; once past it, dragging stays true until the
                // next DOWN, even if the finger comes back.
                if (!dragging && Math.hypot(dx, dy) < slop) {
                    break;
                }
                dragging = true;
                // The margin is clamped to left..right. Example: border 0..500, start margin 480,
                // dx 50 gives 530, kept at 500. If left exceeds right, the result is left.
                params.leftMargin = Math.max(left, Math.min(right, downLeftMargin + (int) dx));
                params.topMargin = Math.max(top, Math.min(bottom, downTopMargin + (int) dy));
                parent.setLayoutParams(params);
                callback.onMove(v, event, params.leftMargin, params.topMargin);
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    callback.onRelease(v, event);
                } else if (event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
                    callback.onLongClick(v, event);
                } else {
                    callback.onClick(v);
                }
                break;
            // CANCEL and pointer events do nothing, so a cancelled gesture gets neither a release
            // nor a click.
            default:
                break;
        }
        // Every event is consumed, which keeps MOVE and UP coming to this listener after DOWN.
        return true;
    }
}
