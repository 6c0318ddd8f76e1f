package com.branefen.aicar.ui.fragment.hc.live;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.branefen.aicar.map.model.LocationPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The remote live map's own position: a fix near 0,0 on both axes is dropped, one off zero on either axis is taken. */
@RunWith(RobolectricTestRunner.class)
public class HCMapTrackViewTest {

    @Test
    public void aFixNearZeroOnBothAxesIsIgnored() throws Exception {
        HCMapTrackView map = HCMapTrackView.create(Robolectric.buildActivity(Activity.class).setup().get(), null);
        map.updateMyLocation(new LocationPoint(0, 0.05, 0.08));
        assertEquals(0, map.getMyLocationLng(), 0);
        map.updateMyLocation(new LocationPoint(0, 0.05, 113.9));
        assertEquals(113.9, map.getMyLocationLng(), 0);
    }
}
