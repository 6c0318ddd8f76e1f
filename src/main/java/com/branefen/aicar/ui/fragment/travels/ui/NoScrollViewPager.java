/*
 * A ViewPager whose swiping is off by default: until setNeedScroll(true) is called, it neither
 * handles nor intercepts touch events, so touches pass on to child views.
 */
package com.branefen.aicar.ui.fragment.travels.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    /**
     * Starts false, so a new pager ignores swipes; these overrides only filter touch input and
     * leave the rest of the ViewPager API alone.
     */
    private boolean scrollEnabled=false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled?super.onTouchEvent(ev):false;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled?super.onInterceptTouchEvent(ev):false;
    }
    public void setNeedScroll(boolean needScroll){
        this.scrollEnabled=needScroll;
    }
}
