/*
 * The whole look hangs on one value, playing, which runs from 0 for the triangle to 1 for the
 * bars; play and pause animate it from wherever it stands, and onDraw fades the two shapes in
 * opposite directions.
 */
package moe.codeest.enviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands in for ENViews' ENPlayView (moe.codeest.enviews): a round play button. play() turns it to the
 * playing look (two pause bars), pause() back to the play triangle, fading over setDuration's milliseconds.
 */
public class ENPlayView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int duration = 300;
    private float playing;
    private ValueAnimator animator;

    public ENPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Shows the playing look. */
    public void play() {
        animateTo(1f);
    }

    /** Shows the play triangle. */
    public void pause() {
        animateTo(0f);
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(playing, target).setDuration(duration);
        animator.addUpdateListener(animation -> {
            playing = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - paint.getStrokeWidth();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(255);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha((int) (255 * (1 - playing)));
        Path triangle = new Path();
        triangle.moveTo(cx - r / 3, cy - r / 2);
        triangle.lineTo(cx + r / 2, cy);
        triangle.lineTo(cx - r / 3, cy + r / 2);
        triangle.close();
        canvas.drawPath(triangle, paint);
        paint.setAlpha((int) (255 * playing));
        canvas.drawRect(cx - r / 3, cy - r / 2, cx - r / 8, cy + r / 2, paint);
        canvas.drawRect(cx + r / 8, cy - r / 2, cx + r / 3, cy + r / 2, paint);
    }
}
