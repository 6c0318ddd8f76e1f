/*
 * Exercises the LyService singleton against a local NvtCamera that is started before and stopped
 * after each test. The tests cover deleting card files with per-item reports, applying a setting
 * and reading it back in the parameter map, and deleting when nothing accepts connections at the
 * address set in the nvt.host system property.
 */
package com.branefen.aicar.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branefen.libnova.media.MediaItem;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.nvt.NvtCamera;

/** LyService against the Novatek camera's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LyServiceTest {

    private NvtCamera camera;

    @Before
    public void startCamera() throws Exception {
        camera = NvtCamera.start();
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    @Test
    public void deletingFilesRemovesThemFromTheCard() throws Exception {
        // Only this path is put on the card. The second item's path has no file, so its delete is
        // expected to be reported as failed.
        String movie = "A:\\CARDV\\MOVIE\\2026_1215_101500_001.MP4";
        camera.files.put(movie, new byte[10]);
        MediaItem kept = new MediaItem(), gone = new MediaItem();
        kept.setFilePath(movie);
        gone.setFilePath("A:\\CARDV\\MOVIE\\2026_1215_101600_002.MP4");
        Map<Integer, Boolean> results = new ConcurrentHashMap<>();
        // deleteFiles reports each item by its list index, here 0 for kept and 1 for gone. The map
        // is keyed by that index, so the order of the reports does not matter.
        LyService.getInstance().deleteFiles(Arrays.asList(kept, gone), (i, item, ok) -> results.put(i, ok));
        // Waits up to 100 rounds of 50 ms, 5 seconds, for both reports. This test never idles the
        // main looper.
        for (int i = 0; i < 100 && results.size() < 2; i++) Thread.sleep(50);
        assertTrue(results.get(0));
        assertFalse(results.get(1));
        // The camera's file map is empty afterwards, so the one existing file was actually
        // removed, not just reported as removed.
        assertTrue(camera.files.isEmpty());
    }

    @Test
    public void aSettingAppliedIsListedWithTheOthers() {
        // Applying value "2" must return "0", and status index 1 and the mode's Value tag are then
        // read back. The parameter map lists the new value under key 2002 beside the other keys,
        // such as 3001.
        assertEquals("0", LyService.getInstance().applySetting("2"));
        assertEquals("0", LyService.getInstance().getStatusAt(1));
        assertEquals("1", LyService.getInstance().getMode().getTagValue("Value"));
        Map<String, String> settings = LyService.getInstance().getParamMap();
        assertEquals("2", settings.get("2002"));
        assertEquals("1", settings.get("3001"));
    }

    /** A file whose delete request cannot reach the camera is still reported, as not deleted. */
    @Test
    public void aDeleteThatCannotReachTheCameraIsReportedAsFailed() throws Exception {
        // Port 0 lets the system pick a free loopback port. The socket closes at the end of the
        // try block, so the address written to nvt.host has no listener.
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("nvt.host", "127.0.0.1:" + gone.getLocalPort());
        }
        MediaItem item = new MediaItem();
        item.setFilePath("A:\\CARDV\\MOVIE\\2026_1215_101500_001.MP4");
        Map<Integer, Boolean> results = new ConcurrentHashMap<>();
        LyService.getInstance().deleteFiles(Arrays.asList(item), (i, file, ok) -> results.put(i, ok));
        for (int i = 0; i < 100 && results.isEmpty(); i++) Thread.sleep(50);
        // Map.of(0, false) asserts that exactly one report came, for index 0, as a failure rather
        // than no report at all.
        assertEquals(Map.of(0, false), results);
    }
}
