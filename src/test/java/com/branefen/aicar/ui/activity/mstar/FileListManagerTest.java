/*
 * Checks how FileListManager sorts the files an MStarDvr reports. After refresh, and after
 * draining the queued camera commands, the Normal folder's videos come out newest first, each with
 * a day key. The Photo folder's picture lands in the photo list, and there are no lock files. The
 * .TXT file added to Normal is left out, since the loop list holds just the three MP4 files.
 */
package com.branefen.aicar.ui.activity.mstar;

import static org.junit.Assert.assertEquals;

import com.branefen.commonres.collection.FileItem;
import com.branefen.mstar.MStarCommandSetsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.dvr.MStarDvr;

@RunWith(RobolectricTestRunner.class)
public class FileListManagerTest {

    @Test
    public void filesAreListedByTypeNewestFirstUnderTheirDay() throws Exception {
        MStarDvr dvr = new MStarDvr();
        dvr.start();
        dvr.addFile("Normal", "/SD/Normal/F/A.MP4", new byte[10], "2024-05-01 08:30:00");
        dvr.addFile("Normal", "/SD/Normal/F/B.MP4", new byte[10], "2024-05-02 07:00:00");
        dvr.addFile("Normal", "/SD/Normal/F/C.MP4", new byte[10], "2024-05-01 21:00:00");
        dvr.addFile("Normal", "/SD/Normal/F/D.TXT", new byte[10], "2024-05-01 21:00:00");
        dvr.addFile("Photo", "/SD/Photo/F/P.JPG", new byte[10], "2024-05-01 09:00:00");
        FileListManager files = FileListManager.getInstance();
        files.refresh();
        MStarCommandSetsTest.drain();
        // The device is stopped only after the drain, once the commands issued by the refresh have
        // been handled.
        dvr.stop();

        List<FileItem> loop = files.getLoopFiles();
        assertEquals(Arrays.asList("B.MP4", "C.MP4", "A.MP4"), Arrays.asList(loop.get(0).name, loop.get(1).name, loop.get(2).name));
        assertEquals(3, loop.size());
        // getDateKey gives the day as a yyyymmdd number, so the two files of the same earlier day
        // share a key while their order still follows the time of day, evening before morning.
        assertEquals(Arrays.asList(20240502L, 20240501L, 20240501L),
                Arrays.asList(loop.get(0).getDateKey(), loop.get(1).getDateKey(), loop.get(2).getDateKey()));
        assertEquals(2, loop.get(0).type);
        assertEquals("P.JPG", files.getPhotoFiles().get(0).name);
        assertEquals(1, files.getPhotoFiles().get(0).type);
        assertEquals(0, files.getLockFiles().size());
    }
}
