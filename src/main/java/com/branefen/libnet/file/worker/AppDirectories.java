/*
 * Defines fixed paths for the CarAssist folder on external storage and creates any of them that
 * are missing.
 */
package com.branefen.libnet.file.worker;

import android.os.Environment;

import java.io.File;

public class AppDirectories {
    /**
     * Evaluated once when the class loads, from the external storage root at that moment; every
     * other path here is built on it.
     */
    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CarAssist";
    public static final String lockDir = rootDir + "/lock";
    public static final String captureDir = rootDir + "/capture";
    /**
     * Same path as rootDir, so createDirs needs no separate step for it.
     */
    public static final String baseDir=rootDir;
    public static final String cacheDir = rootDir + "/cache";
    public static final String adDir = rootDir + "/ad";
    public static final String shareDir = rootDir + "/share";

    /**
     * mkdirs also creates missing parents and its result is ignored, so a failed creation is not
     * reported to the caller.
     */
    public static void createDirs() {
        File f = new File(rootDir);
        if (!f.exists()) {
            f.mkdirs();
        }

        f = new File(cacheDir);
        if (!f.exists()) {
            f.mkdirs();
        }

        f = new File(adDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        f = new File(captureDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        f = new File(lockDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        f = new File(shareDir);
        if (!f.exists()) {
            f.mkdirs();
        }
    }
}
