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
}
