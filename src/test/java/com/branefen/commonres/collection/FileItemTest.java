/*
 * Checks type codes taken from file names (1 for JPG, 2 for mp4, 0 otherwise) and the mime type
 * for a code. Also checks that FileItem identity follows the full path, that its day key is
 * derived from the time, and the CommonUtils date helpers.
 */
package com.branefen.commonres.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.branefen.commonres.util.CommonUtils;

import org.junit.Test;

import java.util.Calendar;

public class FileItemTest {

    @Test
    public void fileTypesAndViewersFollowTheSuffix() {
        // The upper-case JPG still gives 1, so suffix matching ignores case.
        assertEquals(1, FileTypeUtil.getFileType("20240101_120000.JPG"));
        assertEquals(2, FileTypeUtil.getFileType("2024_0101_120000_MP.mp4"));
        assertEquals(0, FileTypeUtil.getFileType("log.txt"));
        assertEquals("video/*", FileTypeUtil.getMimeType(2));
        assertEquals("*/*", FileTypeUtil.getMimeType(0));
    }

    @Test
    public void itemsAreOneFileByFullPathAndGroupByDay() {
        FileItem item = new FileItem("a.mp4", false);
        item.path = "/nvt/";
        FileItem same = new FileItem("a.mp4", false);
        same.path = "/nvt/";
        FileItem locked = new FileItem("a.mp4", false);
        locked.path = "/nvt/lock/";
        // getPath joins folder and name, and equality follows it, so the same name under
        // /nvt/lock/ is a different item.
        assertEquals("/nvt/a.mp4", item.getPath());
        assertEquals(item, same);
        assertNotEquals(item, locked);

        Calendar calendar = Calendar.getInstance();
        // 23:59 still belongs to 5 March, so the key is yyyyMMdd as a long, 20240305.
        calendar.set(2024, Calendar.MARCH, 5, 23, 59);
        item.time = calendar.getTimeInMillis();
        assertEquals(20240305L, item.getDateKey());
        assertEquals("2024-03-05", CommonUtils.formatDate(calendar.getTime()));
        assertEquals(24 * 3600, CommonUtils.getTodayStartSeconds() - CommonUtils.getYesterdayStartSeconds());
    }
}
