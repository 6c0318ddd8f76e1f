package com.androidkun.xtablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for XTabLayout (com.androidkun.xtablayout): a row of tabs made from a ViewPager's page titles. The
 * tab of the page shown is marked (coloured text, a bar under it); a tap on a tab shows its page, and the
 * OnTabSelectedListeners hear a tab selected, unselected and tapped again (reselected).
 */
public class XTabLayout extends LinearLayout {

    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private final List<Tab> tabs = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private ViewPager viewPager;
    private Tab selectedTab;

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        // The indicator colour here, and the tab text colours set below, are fixed in this stub,
        // whereas XTabLayout takes them from the layout's XML attributes.
        indicatorPaint.setColor(0xFF0077E7);
    }

    /** Adds a tab selection listener. */
    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position < tabs.size()) {
                    select(tabs.get(position));
                }
            }
        });
        removeAllViews();
        tabs.clear();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        ColorStateList textColors = new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}}, new int[]{0xFF0077E7, 0xFF666666});
        for (int i = 0; i < count; i++) {
            TextView view = new TextView(getContext());
            view.setText(adapter.getPageTitle(i));
            view.setGravity(Gravity.CENTER);
            view.setTextColor(textColors);
            Tab tab = new Tab(i, view);
            view.setOnClickListener(v -> {
                if (tab == selectedTab) {
                    select(tab);
                } else {
                    viewPager.setCurrentItem(tab.position);
                }
            });
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);
        }
        if (count > 0) {
            select(tabs.get(pager.getCurrentItem()));
        }
    }

    private void select(Tab tab) {
        if (tab == selectedTab) {
            for (OnTabSelectedListener listener : listeners) {
                listener.onTabReselected(tab);
            }
            return;
        }
        Tab old = selectedTab;
        selectedTab = tab;
        if (old != null) {
            old.view.setSelected(false);
            for (OnTabSelectedListener listener : listeners) {
                listener.onTabUnselected(old);
            }
        }
        tab.view.setSelected(true);
        invalidate();
        for (OnTabSelectedListener listener : listeners) {
            listener.onTabSelected(tab);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selectedTab != null) {
            View view = selectedTab.view;
            float bar = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(view.getLeft(), getHeight() - bar, view.getRight(), getHeight(), indicatorPaint);
        }
    }

    /** A tab selection listener: a tab selected, unselected, selected again. */
    public interface OnTabSelectedListener {

        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** A tab; getPosition() is its position. */
    public static final class Tab {

        private final int position;
        private final TextView view;

        Tab(int position, TextView view) {
            this.position = position;
            this.view = view;
        }

        public int getPosition() {
            return position;
        }
    }
}
