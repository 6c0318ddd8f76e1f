/*
 * Checks both outcomes of CdpDetailListActivity. Opened through ActionRouter.openCdpList from a
 * plain host activity, its list fills with ads, the scroll view shows and the no-data layout is
 * gone. Opened with a spaceId of no_such_space, the no-data layout becomes visible and the scroll
 * view is gone.
 */
package com.branefen.aicar.ui.activity.mpaas;

import static com.branefen.aicar.ui.activity.login.LoginActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.branefen.aicar.R;
import com.branefen.aicar.c.cdp.ActionRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CdpDetailListActivityTest {

    /** An ad's list action opens the detail list's ads; a space that has none shows the empty page. */
    @Test
    public void theListShowsItsSpacesAdsOrTheEmptyPage() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // openCdpList starts an activity from the host; the intent it recorded is taken from the
        // host's shadow and used to build the list page.
        ActionRouter.getInstance().openCdpList(host);
        CdpDetailListActivity list = Robolectric.buildActivity(CdpDetailListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ViewGroup ads = list.findViewById(R.id.cdp_detail_list);
        // The ads are not yet there right after setup, so the test waits for the first child view
        // before reading visibility.
        await(() -> ads.getChildCount() > 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.cdp_scrollview).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.layout_no_data).getVisibility());

        CdpDetailListActivity unknown = Robolectric.buildActivity(CdpDetailListActivity.class,
                new Intent(host, CdpDetailListActivity.class).putExtra("spaceId", "no_such_space")).setup().get();
        await(() -> unknown.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unknown.findViewById(R.id.cdp_scrollview).getVisibility());
    }
}
