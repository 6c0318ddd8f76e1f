package com.alipay.mobile.antui.basic.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Stands in for the mPaaS AntUI banner: the banner items (each with the caller's data and a description)
 * and the base pager adapter that shows one view per item, built by getView.
 */
public class BannerView extends FrameLayout {

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class BannerItem {
        public Object param;
        public String contentDesc;
    }

    public abstract static class BaseBannerPagerAdapter extends PagerAdapter {
        protected final List<BannerItem> items;

        public BaseBannerPagerAdapter(BannerView bannerView, List<BannerItem> items) {
            this.items = items;
        }

        public abstract View getView(ViewGroup container, int position);

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return getView(container, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
