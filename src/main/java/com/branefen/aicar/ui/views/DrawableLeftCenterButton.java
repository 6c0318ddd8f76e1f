/*
 * Draws the button's left compound drawable, or the right one when there is no left one, together
 * with its text as one group centred across the full width. onDraw measures the group, uses right
 * padding to lay the content out at the left edge, then shifts the canvas by half the spare width
 * before the normal Button drawing runs.
 */
package com.branefen.aicar.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class DrawableLeftCenterButton extends Button {

    public DrawableLeftCenterButton(Context context) {
        super(context);
    }

    public DrawableLeftCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableLeftCenterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public DrawableLeftCenterButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft == null) {
                // Falls back to the right drawable, so a right-only icon is also centred with the
                // text.
                drawableLeft = drawables[2];
            }
            if (drawableLeft != null) {
                float textWidth = getPaint().measureText(getText().toString());//文字宽度
                int drawablePadding = getCompoundDrawablePadding();//drawable和text之间的间距
                int drawableWidth = 0;
                drawableWidth = drawableLeft.getIntrinsicWidth();//获取drawable宽度
                float bodyWidth = textWidth + drawableWidth + drawablePadding;//文字、drawable与间距的总宽度
                // A right padding equal to the spare width leaves just enough room for the text
                // and drawable, so they are laid out flush left. Example: width 300, body 200
                // gives right padding 100.
                setPadding(0, 0, (int) (getWidth() - bodyWidth), 0);//再通过canvas平移到真正的中间位置。注意是只文字加drawable的中间。
                // Shifting by half the spare width centres the group: with the numbers above, the
                // canvas moves 50 px right.
                canvas.translate((getWidth() - bodyWidth) / 2, 0);//draw前平移画布
            }
        }
        super.onDraw(canvas);
    }
}
