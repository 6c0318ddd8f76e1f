/*
 * Checks that a WPS failure with timeout reason is reported to the logger given to WpsConnector.
 */
package com.tortetec.wifi.util;

import static org.junit.Assert.assertEquals;

import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WpsConnectorTest {

    /** WPS that times out (no router button pressed) tells its logger before it starts again. */
    @Test
    public void aTimedOutWpsIsLogged() throws Exception {
        List<String> logged = new ArrayList<>();
        // Constructing the connector is what stores the callback in its static field.
        new WpsConnector(RuntimeEnvironment.getApplication(), logged::add);
        // The callback is private and static, so it is read through reflection with get(null).
        Field callback = WpsConnector.class.getDeclaredField("wpsCallback");
        callback.setAccessible(true);
        ((WifiManager.WpsCallback) callback.get(null)).onFailed(WifiManager.WPS_TIMED_OUT);
        // The logged reason is WifiManager.WPS_TIMED_OUT, whose value is 7.
        assertEquals("wifi_wps_failed_generic , reason = 7", logged.get(0));
    }
}
