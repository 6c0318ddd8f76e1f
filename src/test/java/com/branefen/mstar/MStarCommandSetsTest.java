package com.branefen.mstar;

import static org.junit.Assert.assertEquals;

import com.branefen.mstar.config.CameraCommand;
import com.branefen.mstar.config.WifiDvrConfig;
import com.branefen.mstar.http.HttpRequestManager;
import com.branefen.mstar.manager.MStarSettingDataManager;
import com.branefen.mstar.manager.MStarSettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.dvr.MStarDvr;

@RunWith(RobolectricTestRunner.class)
public class MStarCommandSetsTest {

    private final MStarDvr dvr = new MStarDvr();

    @Before
    public void start() throws Exception {
        dvr.start();
    }

    @After
    public void stop() {
        WifiDvrConfig.switchDvrFactory(WifiDvrConfig.DVR_FACTORY_ID.ONEED);
        dvr.stop();
    }

    /** Waits until the requests queued before it on the one request thread are answered. */
    public static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A version-info request serves as a marker: its callback can only run after the requests
        // queued before it.
        HttpRequestManager.instance().requestHttp(CameraCommand.cmdGetVersionInfo(), r -> done.countDown());
        done.await(5, TimeUnit.SECONDS);
    }

    @Test
    public void eachCommandSetSetsTheKeyItsSettingsAreReadUnder() throws Exception {
        for (WifiDvrConfig.DVR_FACTORY_ID set : WifiDvrConfig.DVR_FACTORY_ID.values()) {
            WifiDvrConfig.switchDvrFactory(set);
            MStarSettingManager.getInstance().setParkingGuard(WifiDvrConfig.VALUE_PARKING_GUARD_HIGH);
            MStarSettingManager.getInstance().setGSensor(WifiDvrConfig.VALUE_GSENSOR_LOW);
            drain();
            // The set's name is the assertion message, so a failure names the command set that
            // broke.
            assertEquals(set.name(), WifiDvrConfig.VALUE_PARKING_GUARD_HIGH, dvr.setting(WifiDvrConfig.KEY_SETTING_PARKING_GUARD));
            assertEquals(set.name(), WifiDvrConfig.VALUE_GSENSOR_LOW, dvr.setting(WifiDvrConfig.KEY_SETTING_GSENSOR));
        }
    }

    @Test
    public void aChangedSettingIsReadBack() throws Exception {
        MStarSettingManager.getInstance().setVolume("3");
        // The read is queued after the write, so the reply it stores already holds the new volume.
        MStarSettingManager.getInstance().getSettingsInfo();
        drain();
        assertEquals("3", MStarSettingDataManager.getInstance().getValue(WifiDvrConfig.KEY_SETTING_VOLUME));
    }
}
