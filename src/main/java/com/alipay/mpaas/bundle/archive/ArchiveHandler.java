package com.alipay.mpaas.bundle.archive;

import android.os.RemoteException;

import com.alipay.mpaas.bundle.record.ZipFileRecord;

import java.io.File;
import java.io.IOException;

/**
 * Packs and unpacks a bundle archive, keeping a record of its entries so that it can be packed again
 * as it was.
 */
public interface ArchiveHandler {

    boolean isZipFile(File file);

    void createZip(File targetDir, ZipFileRecord zipRecord, File toFile) throws IOException;

    ZipFileRecord unzip(File zipFile, File toDir) throws RemoteException, IOException;
}
