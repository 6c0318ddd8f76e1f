/*
 * Checks two GCJ-02 to BD-09 converters on one point. CoordinateConverter returns longitude first.
 * MapNavigator returns latitude first, takes latitude first for the way back, and round-trips
 * close to the start.
 */
package com.branefen.aicar.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoordinateConverterTest {

    @Test
    public void gcj02ToBd09TakesAndGivesLongitudeFirst() {
        // Tiananmen: AMap (GCJ-02) 116.397428, 39.90923 is Baidu (BD-09) about 116.4038, 39.9156.
        double[] bd = CoordinateConverter.gcj02ToBd09(116.397428, 39.90923);
        assertEquals(116.4038, bd[0], 1e-4);
        assertEquals(39.9156, bd[1], 1e-4);
    }

    @Test
    public void mapNavigatorRoundTripsWithLatitudeFirstOut() {
        double[] bd = MapNavigator.gcj02ToBd09(116.397428, 39.90923);
        assertEquals(39.9156, bd[0], 1e-4);
        assertEquals(116.4038, bd[1], 1e-4);
        double[] gcj = MapNavigator.bd09ToGcj02(bd[0], bd[1]);
        // The reverse conversion is approximate, so the round trip is allowed 2e-5 degrees.
        assertEquals(39.90923, gcj[0], 2e-5);
        assertEquals(116.397428, gcj[1], 2e-5);
    }
}
