package com.branefen.aicar.ui.fragment.hc;

import static org.junit.Assert.assertEquals;

import com.branefen.libnova.device.NvtResultCallback;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.nvt.NvtCamera;

/** The commands DeviceCommandManager sends the HC camera, in order, against the Novatek camera's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCommandManagerTest {

    private NvtCamera camera;
    private final List<String> sent = new CopyOnWriteArrayList<>();

    @Before
    public void startCamera() throws Exception {
        camera = NvtCamera.start();
        // Replaces each command of the map with a logger around itself, which logs "n" for a bare
        // request or "n=arg", e.g. "2002=2", then answers as before.
        camera.commands.replaceAll((cmd, command) -> (c, n, arg) -> {
            sent.add(arg == null ? String.valueOf(n) : n + "=" + arg);
            return command.answer(c, n, arg);
        });
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    /**
     * Polls every 50 ms for up to 100 rounds (about 5 s) until count entries exist, then waits 100
     * ms more for late entries; it never fails itself, so a shortfall shows up in the assertions.
     */
    private void awaitSent(int count) throws InterruptedException {
        for (int i = 0; i < 100 && sent.size() < count; i++) Thread.sleep(50);
        Thread.sleep(100);
    }

    @Test
    public void aSettingIsSentAndAnsweredInOrder() throws Exception {
        DeviceCommandManager.getInstance().setDeviceString("2", new Results() {
            @Override
            public void onResult(boolean success) {
                sent.add("result " + success);
            }
        });
        awaitSent(2);
        assertEquals(Arrays.asList("2002=2", "result true"), sent.subList(0, 2));
        assertEquals("2", camera.settings.get(2002));
    }

    /**
     * No-op callbacks, so a test overrides only the one it checks.
     */
    private abstract static class Results implements NvtResultCallback {
        public void onResult(boolean success) {}
        public void onStringReceived(String result) {}
        public void onTextReceived(String text) {}
        public void onSizeReceived(double size) {}
        public void onErrorReceived(String error) {}
        public void onMapReceived(Map map) {}
        public void onWifiInfoReceived(String ssid, String pwd) {}
    }
}
