package com.branefen.aicar.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.amap.api.location.AMapLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    private static AMapLocation fix(int errorCode) {
        AMapLocation location = new AMapLocation("");
        location.setLatitude(22.54);
        location.setLongitude(114.05);
        location.setCity("Shenzhen");
        location.setErrorCode(errorCode);
        return location;
    }

    @Test
    public void failedFixesAreDroppedAndGoodOnesKeptAndHandedOn() {
        LocationHelper helper = LocationHelper.getInstance();
        List<AMapLocation> heard = new ArrayList<>();
        LocationHelper.LocationListener listener = heard::add;
        helper.addListener(listener);
        try {
            helper.onLocationChanged(fix(12));
            assertEquals(0, heard.size());

            AMapLocation good = fix(0);
            helper.onLocationChanged(good);
            assertEquals(1, heard.size());
            assertSame(good, helper.getLastLocation());
            assertEquals(22.54, helper.latitude, 0);
            assertEquals(114.05, helper.longitude, 0);
            assertEquals("Shenzhen", LocationHelper.getCurrentCity());
        } finally {
            helper.release();
        }
    }
}
