/*
 * Checks CdpAdvertisementView with the banner space yuzhi_01. showBanner() puts the view into a
 * bare activity and waits, through LoginActivityTest.await, until its ViewPager exists. The tests
 * then check that the space was stored in the ad database and shown as two pages, and that
 * rotation still runs after the view is detached and reattached.
 */
package com.mpaas.cdp;

import static com.branefen.aicar.ui.activity.login.LoginActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.mpaas.cdp.biz.dao.impl.AdDaoImpl;
import com.mpaas.cdp.biz.db.bean.SpaceInfoTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class AdSpaceJobTest {

    /**
     * Searches depth first in child order and returns the first ViewPager found, or null if there
     * is none.
     */
    static ViewPager findPager(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewPager) {
                return (ViewPager) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                ViewPager pager = findPager((ViewGroup) group.getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    /** Shows the banner space yuzhi_01 on a page, once its pager is up. */
    private static CdpAdvertisementView showBanner() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CdpAdvertisementView adView = new CdpAdvertisementView(activity);
        activity.setContentView(adView);
        adView.updateSpaceCode("yuzhi_01");
        // The pager appears only after the space has been loaded, so the test waits for it.
        await(() -> findPager(adView) != null);
        return adView;
    }

    @Test
    public void bannerSpaceIsFetchedCachedAndShown() throws Exception {
        ViewPager pager = findPager(showBanner());

        boolean cached = false;
        for (SpaceInfoTable table : AdDaoImpl.getInstance().getSpaceInfoList()) {
            // The row counts as cached if it belongs to yuzhi_01 and its stored object list
            // mentions the second banner b2.
            cached |= "yuzhi_01".equals(table.spaceCode) && table.spaceObjectList.contains("b2");
        }
        assertTrue(cached);
        assertEquals(2, pager.getAdapter().getCount());
        ImageView first = (ImageView) pager.getChildAt(0);
        // Each page's content description is the ad's object id, so the first page shows b1.
        assertEquals("b1", first.getContentDescription());
        assertTrue(first.getParent() == pager);
    }

    /** A banner taken out of its list and put back keeps turning every rotationTime seconds. */
    @Test
    public void bannerKeepsTurningAfterItIsReattached() throws Exception {
        CdpAdvertisementView adView = showBanner();
        // The parent is the activity's content container; removing and re-adding the view sends it
        // through detach and attach.
        ViewGroup list = (ViewGroup) adView.getParent();
        list.removeView(adView);
        list.addView(adView);
        // Runs the main looper 3 s ahead. If detaching had stopped the rotation, the pager would
        // stay on item 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, findPager(adView).getCurrentItem());
    }
}
