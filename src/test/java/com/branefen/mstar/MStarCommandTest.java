package com.branefen.mstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.branefen.mstar.config.CameraCommand;
import com.branefen.mstar.config.WifiDvrConfig;
import com.branefen.mstar.manager.MStarSettingDataManager;
import com.branefen.mstar.manager.MStarSettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

import standin.dvr.MStarDvr;

@RunWith(RobolectricTestRunner.class)
public class MStarCommandTest {

    @Test
    public void settingsCommandIsEncodedAndItsReplyStored() {
        // The command URL is built from this static address at call time.
        WifiDvrConfig.DVR_WIFI_IP = "127.0.0.1";
        String url = CameraCommand.cmdGetDeviceSettings().toString();
        // Only the prefix up to and including "action=get" (its index plus the 10 characters of
        // that text) is compared, so anything after it is free to change.
        assertEquals("http://127.0.0.1/cgi-bin/Config.cgi?action=get", url.substring(0, url.indexOf("action=get") + 10));

        MStarSettingDataManager data = MStarSettingDataManager.getInstance();
        // The reply is a status line "0", then "OK", then key=value lines, all separated by CRLF.
        // Known keys are stored and the unknown key is dropped, as the next assertion checks.
        data.setSettingInfo("0\r\nOK\r\n" + WifiDvrConfig.KEY_SETTING_VOLUME + "=3\r\nCamera.Menu.Unknown=1\r\n");
        assertEquals("3", data.getValue(WifiDvrConfig.KEY_SETTING_VOLUME));
        assertNull(data.getValue("Camera.Menu.Unknown"));
    }

    /** With the factory the app starts with, the card page's query reads the card's figures. */
    @Test
    public void theCardQueryReadsTheCardsFigures() throws Exception {
        MStarDvr dvr = new MStarDvr();
        dvr.start();
        new URL(CameraCommand.buildRequestUrl(WifiDvrConfig.CGI_PATH, "set", "&property="
                + WifiDvrConfig.KEY_SETTING_SDCARD_TOTAL + "&value=7800").toString()).openStream().close();
        MStarSettingManager.getInstance().getSdCardInfo();
        MStarCommandSetsTest.drain();
        // Stopping before the assertion is harmless, because the value is already held by the data
        // manager.
        dvr.stop();
        assertEquals("7800", MStarSettingDataManager.getInstance().getValue(WifiDvrConfig.KEY_SETTING_SDCARD_TOTAL));
    }
}
