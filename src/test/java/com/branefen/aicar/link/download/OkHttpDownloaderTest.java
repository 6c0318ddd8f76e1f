/*
 * Checks that OkHttpDownloader, set as the FirmwareUpdater's delegate, fetches files over HTTP
 * from the NvtCamera started before each test and saves them into a temporary folder. The listener
 * added in start records each progress percent and each result as a path, exception and running
 * triple. await then polls those lists while draining the main looper, so callbacks posted there
 * are delivered. The single test runs one successful download, then queues a repeat of it together
 * with a missing file.
 */
package com.branefen.aicar.link.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.nvt.NvtCamera;

/** The firmware downloader fetching files that the camera's stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpDownloaderTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();
    private NvtCamera camera;
    private final FirmwareUpdater updater = new FirmwareUpdater();
    private final List<Integer> percents = new ArrayList<>();
    /**
     * Each entry is {path, exception, running} as passed to onResult, and the test reads them by
     * index 0, 1 and 2.
     */
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void start() throws Exception {
        camera = NvtCamera.start();
        updater.setDelegate(new OkHttpDownloader(dir.getRoot()));
        updater.addEvent(new DownloadCallback() {
            @Override public void onProgress(String id, int index, long finish, long total, int percent) { percents.add(percent); }
            @Override public void onResult(String id, String path, int index, boolean canceled, Exception ex, int running) {
                results.add(new Object[]{path, ex, running});
            }
            @Override public void onStatusChanged(String id, int index) { }
        });
    }

    @After
    public void stop() {
        camera.stop();
    }

    /**
     * Tries up to 200 rounds of 20 ms, about 4 seconds, and idles the main looper each round so
     * results posted to it arrive. It stops as soon as count results exist and then asserts
     * exactly that many, so a timeout fails here.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 200 && results.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, results.size());
    }

    @Test
    public void aFileIsWrittenUnderItsNameWithProgressUpTo100() throws Exception {
        // The single non-zero byte at index 7 makes a zero-filled file fail the content
        // comparison. The size lets the test expect more than one progress call.
        byte[] firmware = new byte[1_200_000];
        firmware[7] = 42;
        // The camera's file map is keyed by a backslash card path, and the test expects the URL
        // path /FW/FW96658A.bin below to serve this entry.
        camera.files.put("A:\\FW\\FW96658A.bin", firmware);
        String url = "http://" + camera.host() + "/FW/FW96658A.bin";
        updater.upload(url, "FW96658A.bin");
        await(1);
        File saved = new File(dir.getRoot(), "FW96658A.bin");
        assertEquals(saved.getAbsolutePath(), results.get(0)[0]);
        assertNull(results.get(0)[1]);
        assertArrayEquals(firmware, Files.readAllBytes(saved.toPath()));
        assertEquals(Integer.valueOf(100), percents.get(percents.size() - 1));
        assertTrue(percents.size() > 1);

        // Results keep accumulating across rounds. await(2) ends once one more result arrives, and
        // that second result must be the missing file's failure, reported with running 0.
        updater.upload(url, "FW96658A.bin");
        updater.upload("http://" + camera.host() + "/FW/missing.bin", "missing.bin");
        await(2);
        assertTrue(results.get(1)[1] instanceof Exception);
        assertEquals(0, results.get(1)[2]);
        // A failed download must leave no partial file with the .temp suffix in the target folder.
        assertFalse(new File(dir.getRoot(), "missing.bin.temp").exists());
    }
}
