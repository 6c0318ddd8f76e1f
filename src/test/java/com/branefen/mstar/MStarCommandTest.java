package com.branefen.mstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.branefen.mstar.config.CameraCommand;
import com.branefen.mstar.config.WifiDvrConfig;
import com.branefen.mstar.manager.MStarSettingDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MStarCommandTest {

    @Test
    public void settingsCommandIsEncodedAndItsReplyStored() {
        WifiDvrConfig.DVR_WIFI_IP = "127.0.0.1";
        String url = CameraCommand.cmdGetDeviceSettings().toString();
        assertEquals("http://127.0.0.1/cgi-bin/Config.cgi?action=get", url.substring(0, url.indexOf("action=get") + 10));

        MStarSettingDataManager data = MStarSettingDataManager.getInstance();
        data.setSettingInfo("0\r\nOK\r\n" + WifiDvrConfig.KEY_SETTING_VOLUME + "=3\r\nCamera.Menu.Unknown=1\r\n");
        assertEquals("3", data.getValue(WifiDvrConfig.KEY_SETTING_VOLUME));
        assertNull(data.getValue("Camera.Menu.Unknown"));
    }
}
