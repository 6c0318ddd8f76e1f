/*
 * Checks calcDistanceText of an unattached BaiduRemoteCarPositionFragment: no fix, zero distance
 * and kilometres.
 */
package com.branefen.aicar.ui.fragment.remote.live;

import static org.junit.Assert.assertEquals;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The car position screen's distance label: the car's AMap point against the phone's Baidu fix. */
@RunWith(RobolectricTestRunner.class)
public class CarDistanceTextTest {

    @Test
    public void waitsWithoutAFixAndGivesMetresBelowAKilometreAndKilometresAbove() {
        BaiduRemoteCarPositionFragment screen = new BaiduRemoteCarPositionFragment();
        // The car's AMap (COMMON) point converted to Baidu's serves as the phone's fix, so both
        // mark one place.
        LatLng car = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
                .coord(new LatLng(39.9087, 116.3975)).convert();

        // A phone latitude of 0 counts as no fix.
        assertEquals("定位计算中，请稍等", screen.calcDistanceText(39.9087, 116.3975, 0, car.longitude));
        assertEquals("距您0.0米", screen.calcDistanceText(39.9087, 116.3975, car.latitude, car.longitude));
        // 0.1° more latitude is about 11.1 km, at 111.2 km a degree.
        assertEquals("距您11.1公里", screen.calcDistanceText(39.9087, 116.3975, car.latitude + 0.1, car.longitude));
    }
}
