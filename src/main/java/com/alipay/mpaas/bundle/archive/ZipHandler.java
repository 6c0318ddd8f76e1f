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

    private SevenZipChecker sevenZipChecker;

    @Override
    public final boolean isZipFile(File file) {
        boolean result = false;
        try {
            // Any failure to open counts as "not a zip", whatever the cause.
            ZipFile zf = new ZipFile(file);
            result = true;
            zf.close();
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public final void createZip(File targetDir, ZipFileRecord zipRecord, File toFile) throws IOException {
        Log.i("ZipHandler", "zip : " + targetDir + " => " + toFile);

        // An existing output file must be removed first. If it cannot be, the call aborts instead
        // of writing over it.
        if (toFile.exists() && !FileUtil.deleteSingleFileImmediately(toFile)) {
            throw new IOException("Failed to delete file: " + toFile);
        }

        writeZipEntries(targetDir, zipRecord, toFile);
    }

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

        // A non-empty record rebuilds the archive entry by entry from the metadata that
        // readZipRecord captured. Otherwise every file under targetDir is zipped with default
        // settings.
        if (zipRecord != null && zipRecord.f != null && !zipRecord.f.isEmpty()) {
            zipOutputStream.setLevel(zipRecord.e);
            if (zipRecord.d != null) {
                zipOutputStream.setComment(zipRecord.d);
            }

            for (ZipEntryRecord zipEntryRecord : zipRecord.f) {

                File srcFile = new File(targetDir, zipEntryRecord.o);

                Log.d("ZipHandler", "PutNextEntry: " + srcFile);

                ZipEntry zipEntry = new ZipEntry(zipEntryRecord.o);

                zipEntry.setTime(zipEntryRecord.q);
                // A missing method defaults to DEFLATED, and the default is written back into the
                // record.
                if (zipEntryRecord.w == null) {
                    zipEntryRecord.w = ZipEntry.DEFLATED;
                }
                zipEntry.setMethod(zipEntryRecord.w);

                // ZipOutputStream needs size, CRC and compressed size before putNextEntry for
                // STORED entries. For SEVEN_Z entries these come from the file now on disk.
                if (EntryType.SEVEN_Z == zipEntryRecord.m) {
                    zipEntry.setSize(srcFile.length());
                    if (zipEntryRecord.w == ZipEntry.STORED) {
                        zipEntry.setCrc(FileCrc.computeCrc(srcFile));
                        zipEntry.setCompressedSize(srcFile.length());
                    }
                } else {
                    // A CRC or size that is already recorded is reused; only missing ones are
                    // filled from the file and stored back. ZipOutputStream throws on closeEntry
                    // if they do not match the bytes written.
                    if (zipEntryRecord.t == null) {
                        zipEntryRecord.t = FileCrc.computeCrc(srcFile);
                    }
                    zipEntry.setCrc(zipEntryRecord.t);
                    if (zipEntryRecord.u == null) {
                        zipEntryRecord.u = srcFile.length();
                    }
                    zipEntry.setSize(zipEntryRecord.u);
                    if (zipEntryRecord.w == ZipEntry.STORED) {
                        zipEntry.setCompressedSize(zipEntryRecord.v);
                    }
                }

                if (zipEntryRecord.x != null) {
                    try {
                        // Restores the general-purpose flag bits. If reflection fails, the flag
                        // ZipOutputStream chose is kept.
                        ReflectUtil.setFieldValue(ZipEntry.class, zipEntry, "flag", zipEntryRecord.x);
                    } catch (Throwable e) {
                    }
                }

                if (zipEntryRecord.y != null) {
                    // extra标签处理
                    zipEntry.setExtra(zipEntryRecord.y.toByteArray());
                }
                if (zipEntryRecord.z != null) {
                    zipEntry.setComment(zipEntryRecord.z);
                }

                zipOutputStream.putNextEntry(zipEntry);
                // A path that is not a regular file gets an entry with no data.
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

            File[] files = FileUtil.listFiles(targetDir);
            String prefix = targetDir.getAbsolutePath() + File.separator;
            for (File aFile : files) {

                Log.d("ZipHandler", "PutNextEntry: " + aFile);
                // The name is the path relative to targetDir, e.g. /data/x/ with /data/x/a.so
                // gives "a.so".
                ZipEntry zipEntry = new ZipEntry(aFile.getAbsolutePath().replace(prefix, ""));
                zipEntry.setSize(aFile.length());
                zipEntry.setMethod(ZipEntry.DEFLATED);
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

            zipOutputStream.close();
        } finally {
            try {
                zipOutputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    private ZipFileRecord readZipRecord(File zipFile, File toDir) throws IOException {
        ZipFileRecord zipFileRecord = new ZipFileRecord();
        ZipFile zf = new ZipFile(zipFile);
        try {

        zipFileRecord.f = new ArrayList<ZipEntryRecord>();
        try {
            // getComment can be absent at runtime (NoSuchMethodError), so Throwable is caught and
            // the comment stays null.
            zipFileRecord.d = zf.getComment();
        } catch (Throwable e) {
            Log.w("ZipHandler", "java.lang.NoSuchMethodError: java.util.zip.ZipFile.getComment().");
        }
        // c is the MD5 of the whole archive. n holds the MD5 of each extracted file.
        zipFileRecord.c = Md5Verifier.genFileMd5sum(zipFile);

        // 解压缩
        Enumeration<? extends ZipEntry> e = zf.entries();
        while (e.hasMoreElements()) {
            ZipEntry entry = e.nextElement();
            String entryName = entry.getName();
            // Names must be flat, so every file lands directly in toDir. One bad name aborts the
            // unzip and leaves toDir partly filled.
            if (!isSafeEntryName(entryName)) {
                throw new IOException("pathSecurityCheck fail: " + entryName);
            }

            ZipEntryRecord zipEntryRecord = new ZipEntryRecord();
            if (entry.isDirectory()) {
                zipEntryRecord.m = EntryType.DIRECTORY;

                File dirFile = new File(toDir, entryName);

                Log.d("ZipHandler", "ExtractEntry: " + dirFile);

                if (!dirFile.exists() && !dirFile.mkdirs()) {
                    throw new IOException("Failed to mkdir: " + dirFile);
                }
            } else {
                File ff = new File(toDir, entryName);
                File d = ff.getParentFile();
                if (!d.exists() && !d.mkdirs()) {
                    throw new IOException("Failed to mkdir: " + d);
                }

                StreamUtil.streamToStream(zf.getInputStream(entry), new FileOutputStream(ff));
                Log.d("ZipHandler", "ExtractEntry: " + ff);
                zipEntryRecord.n = Md5Verifier.genFileMd5sum(ff);

                // Any extracted file that is not a zip is marked SEVEN_Z whenever a supported
                // checker is set. Its content is not inspected.
                if (isZipFile(ff)) {
                    // 判断当前文件是否是Zip
                    zipEntryRecord.m = EntryType.ZIP;
                } else {
                    // 判断当前文件是否是7z
                    if (sevenZipChecker != null && sevenZipChecker.isSupported()) {
                        zipEntryRecord.m = EntryType.SEVEN_Z;
                    } else {
                        zipEntryRecord.m = EntryType.FILE;
                    }
                }
            }

            zipEntryRecord.o = entryName;
            zipEntryRecord.q = entry.getTime();
            // The raw entry metadata is kept so that writeZipEntries can reproduce the same entry.
            // ZipEntry reports -1 for values it does not know.
            zipEntryRecord.t = entry.getCrc();
            zipEntryRecord.u = entry.getSize();
            zipEntryRecord.v = entry.getCompressedSize();
            zipEntryRecord.w = entry.getMethod();
            try {
                // x stays null if reflection fails, and writeZipEntries then leaves the flag
                // alone.
                zipEntryRecord.x = (Integer) ReflectUtil.getFieldValue(ZipEntry.class, entry, "flag");
            } catch (Throwable ignored) {
                // 反射失败时直接忽略
            }

            // extra标签处理
            byte[] extra = entry.getExtra();
            if (extra != null) {
                zipEntryRecord.y = ByteString.of(extra);
            }
            zipEntryRecord.z = entry.getComment();
            zipFileRecord.f.add(zipEntryRecord);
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
     * Rejects "..", either slash and "%". For example, "lib/a.so" fails and "a.so" passes.
     */
    private static boolean isSafeEntryName(String name) {
        return !name.contains("..") // backpath
                && !name.contains("/") // unix path
                && !name.contains("\\") // windows path
                && !name.contains("%");
    }

}
