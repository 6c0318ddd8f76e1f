/*
 * Packs a directory into a zip and unpacks a zip into a directory. Each entry's metadata is kept
 * in a ZipFileRecord, so a later createZip can rebuild an archive with the same names, times,
 * methods, CRCs, flags, extra fields and comments. unzip clears and recreates the target
 * directory, then readZipRecord extracts every entry, rejects unsafe names, hashes each extracted
 * file and types it as ZIP, SEVEN_Z, FILE or DIRECTORY. createZip removes any existing output,
 * then writeZipEntries either replays a non-empty record or deflates the files listed under the
 * directory. The optional sevenZipChecker is consulted only during extraction.
 */
package com.alipay.mpaas.bundle.archive;

import android.os.RemoteException;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.quinox.log.Log;
import com.alipay.mobile.quinox.security.Md5Verifier;
import com.alipay.mobile.quinox.utils.FileUtil;
import com.alipay.mobile.quinox.utils.ReflectUtil;
import com.alipay.mobile.quinox.utils.StreamUtil;
import com.alipay.mpaas.bundle.checksum.FileCrc;
import com.alipay.mpaas.bundle.record.EntryType;
import com.alipay.mpaas.bundle.record.ZipEntryRecord;
import com.alipay.mpaas.bundle.record.ZipFileRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import okio.ByteString;

@MpaasClassInfo(ExportJarName = "unknown", Level = "framework", Product = ":android-phone-mobilecommon-dynamicrelease")
public class ZipHandler implements ArchiveHandler {

    /**
     * Optional; when it is null or reports unsupported, extracted files that are not zips are
     * typed FILE instead of SEVEN_Z.
     */
    private SevenZipChecker sevenZipChecker;

    /**
     * Probes by opening the file with ZipFile. Any exception, including a missing or non-zip file,
     * yields false; a successful open is closed again and yields true.
     */
    @Override
    public final boolean isZipFile(File file) {
        boolean result = false;
        try {
            ZipFile zf = new ZipFile(file);
            result = true;
            zf.close();
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * An existing output file is deleted first, and a failed delete aborts with IOException before
     * anything is written.
     */
    @Override
    public final void createZip(File targetDir, ZipFileRecord zipRecord, File toFile) throws IOException {
        Log.i("ZipHandler", "zip : " + targetDir + " => " + toFile);

        if (toFile.exists() && !FileUtil.deleteSingleFileImmediately(toFile)) {
            throw new IOException("Failed to delete file: " + toFile);
        }

        writeZipEntries(targetDir, zipRecord, toFile);
    }

    /**
     * The target directory is deleted along with its contents and then recreated. Afterwards it
     * holds only what this archive extracts, and a failed delete or mkdirs aborts with
     * IOException.
     */
    @Override
    public ZipFileRecord unzip(File zipFile, File toDir) throws RemoteException, IOException {
        Log.d("ZipHandler", "unzip : " + zipFile + " => " + toDir);

        // 删除目标文件夹
        if (toDir.exists() && !FileUtil.deleteFile(toDir)) {
            throw new IOException("Failed to delete dir: " + toDir);
        }

        // 创建目标文件夹
        if (!toDir.mkdirs()) {
            throw new IOException("Failed to mkdir: " + toDir);
        }

        return readZipRecord(zipFile, toDir);
    }

    private static void writeZipEntries(File targetDir, ZipFileRecord zipRecord, File toFile) throws IOException {
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(toFile));
        try {

        // Replays the record only when it has at least one entry. A null record, null list or
        // empty list falls through to the plain directory walk below.
        if (zipRecord != null && zipRecord.entries != null && !zipRecord.entries.isEmpty()) {
            zipOutputStream.setLevel(zipRecord.level);
            if (zipRecord.comment != null) {
                zipOutputStream.setComment(zipRecord.comment);
            }

            for (ZipEntryRecord zipEntryRecord : zipRecord.entries) {

                File srcFile = new File(targetDir, zipEntryRecord.name);

                Log.d("ZipHandler", "PutNextEntry: " + srcFile);

                ZipEntry zipEntry = new ZipEntry(zipEntryRecord.name);

                zipEntry.setTime(zipEntryRecord.time);
                // A missing method defaults to DEFLATED, and that default is written back into the
                // caller's record.
                if (zipEntryRecord.method == null) {
                    zipEntryRecord.method = ZipEntry.DEFLATED;
                }
                zipEntry.setMethod(zipEntryRecord.method);

                // For SEVEN_Z entries the size comes from the file now on disk rather than the
                // record. A STORED entry needs CRC, size and compressed size before
                // ZipOutputStream writes it, so the CRC is recomputed and the compressed size
                // equals the file length.
                if (EntryType.SEVEN_Z == zipEntryRecord.type) {
                    zipEntry.setSize(srcFile.length());
                    if (zipEntryRecord.method == ZipEntry.STORED) {
                        zipEntry.setCrc(FileCrc.computeCrc(srcFile));
                        zipEntry.setCompressedSize(srcFile.length());
                    }
                } else {
                    // For other types, the recorded CRC and size are reused when present;
                    // otherwise they are computed from the file and saved back into the record.
                    // For STORED, the recorded compressed size is used as-is.
                    if (zipEntryRecord.crc == null) {
                        zipEntryRecord.crc = FileCrc.computeCrc(srcFile);
                    }
                    zipEntry.setCrc(zipEntryRecord.crc);
                    if (zipEntryRecord.size == null) {
                        zipEntryRecord.size = srcFile.length();
                    }
                    zipEntry.setSize(zipEntryRecord.size);
                    if (zipEntryRecord.method == ZipEntry.STORED) {
                        zipEntry.setCompressedSize(zipEntryRecord.compressedSize);
                    }
                }

                // Restores the ZipEntry "flag" field by reflection; any failure is swallowed and
                // the entry keeps its default flags.
                if (zipEntryRecord.flags != null) {
                    try {
                        ReflectUtil.setFieldValue(ZipEntry.class, zipEntry, "flag", zipEntryRecord.flags);
                    } catch (Throwable e) {
                    }
                }

                if (zipEntryRecord.extra != null) {
                    // extra标签处理
                    zipEntry.setExtra(zipEntryRecord.extra.toByteArray());
                }
                if (zipEntryRecord.comment != null) {
                    zipEntry.setComment(zipEntryRecord.comment);
                }

                zipOutputStream.putNextEntry(zipEntry);
                // Entries whose source is not a regular file, such as directories or missing
                // paths, are written with no data.
                if (srcFile.isFile()) {
                    FileInputStream inputStream = new FileInputStream(srcFile);
                    try {
                        StreamUtil.copyStreamWithoutClosing(inputStream, zipOutputStream);
                    } finally {
                        StreamUtil.closeSafely(inputStream);
                    }
                }
                zipOutputStream.closeEntry();
                zipOutputStream.flush();
            }
        } else {
            zipOutputStream.setLevel(Deflater.BEST_COMPRESSION);

            // Entry names are paths relative to targetDir. With prefix "/data/x/", the file
            // "/data/x/a.txt" becomes entry "a.txt".
            File[] files = FileUtil.listFiles(targetDir);
            String prefix = targetDir.getAbsolutePath() + File.separator;
            for (File aFile : files) {

                Log.d("ZipHandler", "PutNextEntry: " + aFile);
                ZipEntry zipEntry = new ZipEntry(aFile.getAbsolutePath().replace(prefix, ""));
                zipEntry.setSize(aFile.length());
                zipEntry.setMethod(ZipEntry.DEFLATED);
                // In this branch every entry gets the current time instead of a preserved one.
                zipEntry.setTime(System.currentTimeMillis());

                zipOutputStream.putNextEntry(zipEntry);
                FileInputStream inputStream = new FileInputStream(aFile);
                try {
                    StreamUtil.copyStreamWithoutClosing(inputStream, zipOutputStream);
                } finally {
                    StreamUtil.closeSafely(inputStream);
                }
                zipOutputStream.closeEntry();
                zipOutputStream.flush();
            }
        }

            // The finally block closes again so the stream is released when an entry throws; an
            // IOException from that close is ignored.
            zipOutputStream.close();
        } finally {
            try {
                zipOutputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Extracts entries in the order ZipFile enumerates them and returns one ZipEntryRecord per
     * entry. The ZipFile is closed on every exit path.
     */
    private ZipFileRecord readZipRecord(File zipFile, File toDir) throws IOException {
        ZipFileRecord zipFileRecord = new ZipFileRecord();
        ZipFile zf = new ZipFile(zipFile);
        try {

        zipFileRecord.entries = new ArrayList<ZipEntryRecord>();
        // Throwable is caught so that a runtime without ZipFile.getComment() leaves the archive
        // comment null instead of failing the unzip.
        try {
            zipFileRecord.comment = zf.getComment();
        } catch (Throwable e) {
            Log.w("ZipHandler", "java.lang.NoSuchMethodError: java.util.zip.ZipFile.getComment().");
        }
        // md5 is the MD5 of the whole archive; each entry's md5 is that of its extracted file.
        zipFileRecord.md5 = Md5Verifier.genFileMd5sum(zipFile);

        // 解压缩
        Enumeration<? extends ZipEntry> e = zf.entries();
        while (e.hasMoreElements()) {
            ZipEntry entry = e.nextElement();
            String entryName = entry.getName();
            // The name check runs before anything is created for that entry. One bad name aborts
            // the whole extraction, but entries already extracted stay on disk.
            if (!isSafeEntryName(entryName)) {
                throw new IOException("pathSecurityCheck fail: " + entryName);
            }

            ZipEntryRecord zipEntryRecord = new ZipEntryRecord();
            if (entry.isDirectory()) {
                zipEntryRecord.type = EntryType.DIRECTORY;

                File dirFile = new File(toDir, entryName);

                Log.d("ZipHandler", "ExtractEntry: " + dirFile);

                if (!dirFile.exists() && !dirFile.mkdirs()) {
                    throw new IOException("Failed to mkdir: " + dirFile);
                }
            } else {
                // Because isSafeEntryName rejects '/' and '\\', the parent is toDir itself for
                // accepted names, and unzip has already created it.
                File ff = new File(toDir, entryName);
                File d = ff.getParentFile();
                if (!d.exists() && !d.mkdirs()) {
                    throw new IOException("Failed to mkdir: " + d);
                }

                StreamUtil.streamToStream(zf.getInputStream(entry), new FileOutputStream(ff));
                Log.d("ZipHandler", "ExtractEntry: " + ff);
                zipEntryRecord.md5 = Md5Verifier.genFileMd5sum(ff);

                // A file is typed ZIP if it opens as a zip. Otherwise it becomes SEVEN_Z whenever
                // the checker exists and is supported; its content is not examined for the 7z
                // format.
                if (isZipFile(ff)) {
                    // 判断当前文件是否是Zip
                    zipEntryRecord.type = EntryType.ZIP;
                } else {
                    // 判断当前文件是否是7z
                    if (sevenZipChecker != null && sevenZipChecker.isSupported()) {
                        zipEntryRecord.type = EntryType.SEVEN_Z;
                    } else {
                        zipEntryRecord.type = EntryType.FILE;
                    }
                }
            }

            // Metadata is copied for every entry, directories included, so writeZipEntries can
            // replay it. ZipEntry reports -1 for a size or CRC it does not know.
            zipEntryRecord.name = entryName;
            zipEntryRecord.time = entry.getTime();
            zipEntryRecord.crc = entry.getCrc();
            zipEntryRecord.size = entry.getSize();
            zipEntryRecord.compressedSize = entry.getCompressedSize();
            zipEntryRecord.method = entry.getMethod();
            try {
                // Reflection failure leaves flags null, and writeZipEntries then skips restoring
                // them.
                zipEntryRecord.flags = (Integer) ReflectUtil.getFieldValue(ZipEntry.class, entry, "flag");
            } catch (Throwable ignored) {
                // 反射失败时直接忽略
            }

            // extra标签处理
            byte[] extra = entry.getExtra();
            if (extra != null) {
                zipEntryRecord.extra = ByteString.of(extra);
            }
            zipEntryRecord.comment = entry.getComment();
            zipFileRecord.entries.add(zipEntryRecord);
        }
        return zipFileRecord;
        } finally {
            try {
                zf.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Rejects any name containing "..", '/', '\\' or '%' anywhere as a substring. "a.so" passes,
     * while "lib/a.so" and "x..y" fail, so only flat names at the archive root are accepted.
     */
    private static boolean isSafeEntryName(String name) {
        return !name.contains("..") // backpath
                && !name.contains("/") // unix path
                && !name.contains("\\") // windows path
                && !name.contains("%");
    }

}
