/*
 * Draws a horizontal row of filled dots centred in the view, with the dot at currentIndex in the
 * theme colour and the rest in a light colour. onMeasure turns the width, count and distance into
 * a starting x, and onDraw steps one distance per dot from there. The starting x is only
 * recomputed in onMeasure, so setIndicatorCount and setDistance take effect at the next measure,
 * while setCurIndicatorIndex redraws at once.
 */
package com.branefen.aicar.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.branefen.aicar.R;

/**
 * Description ： 自定义指示器
 */

public class IndicatorView extends View {

    private static final String LOG_TAG = IndicatorView.class.getName();

    private int currentIndex = 0; //当前选中位置
    private int count = 0;//指示器总个数
    private int x;//x 坐标
    private int y;//y 坐标
    /**
     * Centre-to-centre spacing in pixels; it is also used for the gap before the first dot.
     */
    private int distance = 60;//按钮与按钮之间的间距
    private int circleRadius = 12;//按钮半径
    private Paint paint;

    //构造函数
    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int x1 = MeasureSpec.getSize(widthMeasureSpec);
        int y1 = MeasureSpec.getSize(heightMeasureSpec);
        // Using count + 1 spacings centres the row. Example: width 400, count 3, distance 60 gives
        // x = 80, so the dots sit at 140, 200 and 260, which are symmetric about 200.
        x = (x1 - (count + 1) * distance) / 2;
        y = y1 / 2;
        setMeasuredDimension(x1, y1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = (float) x;
        for (int i = 0; i < count; i++) {
            // Each dot is one distance further right, so the first centre is x + distance, not x.
            left = left + distance;
            // An index outside 0..count-1 leaves every dot in the normal colour.
            if (i == currentIndex) {
                paint.setColor(getResources().getColor(R.color.public_color_theme));//高亮颜色
            } else {
                paint.setColor(getResources().getColor(R.color.public_color_E7F5FF));//普通颜色
            }
            canvas.drawCircle(left, y, circleRadius, paint);
        }
    }

    /**
     * 切换时更新指示器
     */
    public void setCurIndicatorIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        invalidate();
    }

    /**
     * 初始化指示器按钮数量
     */
    public void setIndicatorCount(int count) {
        // Does not invalidate or request layout, so the new count is not used for positions until
        // the view is measured again.
        this.count = count;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDotRadio(int radius) {
        this.circleRadius = radius;
    }

}
