/*
 * Gets a space by code through the advertisement service and rebuilds the layout for it on the
 * main thread. The space, the pager and the rotation runnable are state shared by show, the page
 * and tap handlers and the window callbacks. show clears the previous content and pending rotation
 * before building new content, and attaching or detaching restarts or stops the rotation.
 */
package com.mpaas.cdp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.alipay.mobile.antui.basic.AUFrameLayout;
import com.alipay.mobile.antui.basic.banner.BannerView;
import com.mpaas.cdp.api.MCdpApi;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.biz.transport.AdExecutorService;
import com.mpaas.cdp.impl.AdSpaceBehaviorManager;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.banner.AdBannerPagerAdapter;
import com.mpaas.cdp.ui.floatview.AdFloatView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the ads of a space: a buoy space (a first-screen position) as a float view over the page,
 * any other as a banner of its ads, turning every rotationTime seconds. A tap runs the ad's action.
 */
public class CdpAdvertisementView extends AUFrameLayout {
    /**
     * Moves one page on and wraps after the last page, so with 3 ads page 2 goes to (2+1)%3 = 0.
     * It reposts itself only while the pager has more than one page, so the chain ends if the
     * banner is replaced.
     */
    private final Runnable rotation = new Runnable() {
        @Override
        public void run() {
            if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % viewPager.getAdapter().getCount());
                postDelayed(this, spaceInfo.rotationTime * 1000L);
            }
        }
    };
    /**
     * Stays null for a buoy or an empty space, which keeps the rotation and the attach restart
     * from running.
     */
    private ViewPager viewPager;
    private SpaceInfo spaceInfo;

    public CdpAdvertisementView(Context context) {
        super(context);
    }

    public CdpAdvertisementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The lookup and its callback run on the ads executor thread, so show is posted to the main
     * thread because it touches views; on failure the current content stays as it is.
     */
    public void updateSpaceCode(String spaceCode) {
        MCdpApi.API.api().getCdpAdvertisementService().getSpaceInfoByCode(spaceCode,
                new CdpAdvertisementService.IAdGetSingleSpaceInfoCallBack() {
                    @Override
                    public void onSuccess(final SpaceInfo spaceInfo) {
                        AdExecutorService.getInstance().excuteOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                show(spaceInfo);
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                    }
                });
    }

    /**
     * Cancelling the pending rotation first stops a second rotation chain from starting when a new
     * space replaces a banner that is still rotating.
     */
    private void show(SpaceInfo spaceInfo) {
        this.spaceInfo = spaceInfo;
        removeCallbacks(rotation);
        removeAllViews();
        viewPager = null;
        if (spaceInfo.spaceObjectList.isEmpty()) {
            return;
        }
        // A buoy uses only the first ad, keyed by the space code plus the current time, so each
        // show gets a different key.
        if (CdpAdPosition.isBUOY(spaceInfo.location)) {
            AdFloatView floatView = new AdFloatView(getContext());
            floatView.init(spaceInfo.spaceCode + "_" + System.currentTimeMillis(), spaceInfo,
                    spaceInfo.spaceObjectList.get(0), null);
            return;
        }
        BannerView bannerView = new BannerView(getContext(), null);
        List<BannerView.BannerItem> items = new ArrayList<>();
        // Items are built in the order of spaceObjectList, so a pager position indexes that list
        // directly in onShow and onTap.
        for (SpaceObjectInfo objectInfo : spaceInfo.spaceObjectList) {
            BannerView.BannerItem item = new BannerView.BannerItem();
            item.param = objectInfo;
            item.contentDesc = objectInfo.objectId;
            items.add(item);
        }
        AdBannerPagerAdapter adapter = new AdBannerPagerAdapter(bannerView, items);
        adapter.setSpaceInfo(spaceInfo);
        viewPager = new ViewPager(getContext());
        viewPager.setAdapter(adapter);
        // Reports a show for each page reached by a swipe or by the rotation; setting the adapter
        // selects no page, so the first page is reported by the onShow(0) call below.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onShow(position);
            }
        });
        // The detector only watches touches: the listener returns false, so the pager still gets
        // every event and swiping keeps working.
        final GestureDetector tapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(viewPager.getCurrentItem());
                return false;
            }
        });
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapDetector.onTouchEvent(event);
                return false;
            }
        });
        // Uses the space's height when it is positive, otherwise fills the parent.
        bannerView.addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                spaceInfo.height > 0 ? spaceInfo.height : ViewGroup.LayoutParams.MATCH_PARENT));
        addView(bannerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        onShow(0);
        // A rotationTime of 0 or less turns automatic turning off; for example 5 gives a 5000 ms
        // interval.
        if (spaceInfo.rotationTime > 0) {
            postDelayed(rotation, spaceInfo.rotationTime * 1000L);
        }
    }

    private void onShow(int position) {
        AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdShow", spaceInfo.spaceCode,
                spaceInfo.spaceObjectList.get(position).objectId);
    }

    private void onTap(int position) {
        SpaceObjectInfo objectInfo = spaceInfo.spaceObjectList.get(position);
        AdMisc.executeAction(spaceInfo, objectInfo, objectInfo.actionUrl);
        AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdClick", spaceInfo.spaceCode, objectInfo.objectId);
    }

    /**
     * Removing before posting keeps one rotation chain per view after repeated attaches; only a
     * banner with a positive rotationTime restarts.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(rotation);
        if (viewPager != null && spaceInfo != null && spaceInfo.rotationTime > 0) {
            postDelayed(rotation, spaceInfo.rotationTime * 1000L);
        }
    }

    /**
     * Without this the rotation would keep reposting itself while the view is off the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(rotation);
        super.onDetachedFromWindow();
    }
}
