package moe.codeest.enviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands in for ENViews' ENDownloadView (moe.codeest.enviews): a round loading indicator. In state 0 it is
 * idle (a ring with a down arrow); start() starts it turning (state 1), reset() stops it and makes it idle
 * again.
 */
public class ENDownloadView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator turning = ValueAnimator.ofFloat(0f, 360f);
    private int state;
    private float angle;

    public ENDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        turning.setDuration(1000);
        turning.setRepeatCount(ValueAnimator.INFINITE);
        turning.addUpdateListener(animation -> {
            angle = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    public int getCurrentState() {
        return state;
    }

    /** Starts the loading turn. */
    public void start() {
        state = 1;
        turning.start();
    }

    /** Stops and shows the idle look. */
    public void reset() {
        state = 0;
        turning.cancel();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        turning.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - paint.getStrokeWidth();
        if (state == 1) {
            canvas.drawArc(cx - r, cy - r, cx + r, cy + r, angle, 270, false, paint);
        } else {
            canvas.drawCircle(cx, cy, r, paint);
            canvas.drawLine(cx, cy - r / 2, cx, cy + r / 2, paint);
            canvas.drawLine(cx - r / 3, cy + r / 6, cx, cy + r / 2, paint);
            canvas.drawLine(cx + r / 3, cy + r / 6, cx, cy + r / 2, paint);
        }
    }
}
