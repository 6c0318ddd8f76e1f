/*
 * Draws a filled strip along the view's bottom edge whose width follows a value from 0 to 100.
 */
package com.branefen.libnet.file.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download's progress over a file's cell: a bar along the cell's bottom edge, filled by percent.
 */
public class SquareProgressBar extends View {

    private final Paint paint = new Paint();
    private int progress;

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x2e, 0x9c, 0xf0));
    }

    public void setProgress(int progress) {
        // Input out of range is clamped, so 150 draws as 100 and -5 as 0; invalidate schedules the
        // redraw.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The strip is an eighth of the height but at least 6 px: at 80 px tall it is 10 px, and
        // at width 200 and 45 percent it ends at 90.
        int h = Math.max(6, getHeight() / 8);
        canvas.drawRect(0, getHeight() - h, getWidth() * progress / 100f, getHeight(), paint);
    }
}
