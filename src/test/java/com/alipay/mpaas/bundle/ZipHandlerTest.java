/*
 * Exercises ZipHandler with zips built on the fly in a temporary folder. One test unzips two text
 * entries and checks the recorded types and CRC32 values against FileCrc and the JDK. It then zips
 * the folder back from the record and compares the result. The other test checks that an entry
 * whose name climbs out of the target folder makes unzip throw an IOException naming that entry.
 */
package com.alipay.mpaas.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alipay.mpaas.bundle.archive.ZipHandler;
import com.alipay.mpaas.bundle.checksum.FileCrc;
import com.alipay.mpaas.bundle.record.EntryType;
import com.alipay.mpaas.bundle.record.ZipFileRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Arguments come in pairs of entry name and UTF-8 text, so zip("a.txt", "hello") writes one
     * entry holding those five bytes.
     */
    private File zip(String... namesAndTexts) throws IOException {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void unzipRecordsEntriesAndZipsThemBackTheSame() throws Exception {
        File dir = new File(tmp.getRoot(), "out");
        ZipHandler handler = new ZipHandler();
        ZipFileRecord record = handler.unzip(zip("a.txt", "hello", "b.txt", "bundle"), dir);

        assertEquals(2, record.entries.size());
        assertEquals(EntryType.FILE, record.entries.get(0).type);
        // The expected CRC is computed separately with the JDK's CRC32 over the same bytes. The
        // file on disk, the record and the re-zipped entry are all compared against this one
        // value.
        CRC32 crc = new CRC32();
        crc.update("hello".getBytes(StandardCharsets.UTF_8));
        assertEquals(crc.getValue(), FileCrc.computeCrc(new File(dir, "a.txt")));
        assertEquals(crc.getValue(), (long) record.entries.get(0).crc);
        // A file that does not exist yields -1 from computeCrc rather than an exception.
        assertEquals(-1L, FileCrc.computeCrc(new File(dir, "missing")));

        File again = new File(tmp.getRoot(), "again.zip");
        // createZip rebuilds an archive from the unzipped folder and its record. The new archive
        // must hold both entries, with a.txt carrying the original CRC.
        handler.createZip(dir, record, again);
        try (ZipFile zipFile = new ZipFile(again)) {
            assertEquals(2, zipFile.size());
            assertEquals(crc.getValue(), zipFile.getEntry("a.txt").getCrc());
        }
        assertTrue(handler.isZipFile(again));
        assertEquals("bundle", new String(Files.readAllBytes(new File(dir, "b.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void unzipRefusesEntriesOutsideTheFolder() throws Exception {
        try {
            // "../evil.txt" resolves beside "out" rather than inside it; reaching fail() means
            // unzip accepted the entry.
            new ZipHandler().unzip(zip("../evil.txt", "x"), new File(tmp.getRoot(), "out"));
            fail();
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("../evil.txt"));
        }
    }
}
