/*
 * Computes the CRC-32 of a file's whole content by reading it byte by byte through a
 * CheckedInputStream that updates a CRC32. It returns -1 when the file cannot be opened or read.
 */
package com.alipay.mpaas.bundle.checksum;

import com.alipay.mobile.framework.MpaasClassInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * Compute CRC of file content.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "framework", Product = ":android-phone-mobilecommon-dynamicrelease")
public final class FileCrc {

    public static long computeCrc(File file) {
        FileInputStream fileInputStream = null;
        CheckedInputStream checkedInputStream = null;

        CRC32 crc32 = new CRC32();

        try {
            fileInputStream = new FileInputStream(file);
            checkedInputStream = new CheckedInputStream(fileInputStream, crc32);

            //noinspection StatementWithEmptyBody
            while (checkedInputStream.read() != -1) {
                // compute crc
            }

            // After read() returns -1, every byte has passed through crc32, so its value covers
            // the whole file.
            return crc32.getValue();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both the file stream and its wrapper are closed; close errors are printed, not
            // thrown.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (checkedInputStream != null) {
                try {
                    checkedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException. -1 lies outside the CRC-32 range of 0 to 2^32-1, so
        // callers can tell it apart from a real checksum.
        return -1L;
    }
}
