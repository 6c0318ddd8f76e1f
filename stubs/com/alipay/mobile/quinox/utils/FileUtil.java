package com.alipay.mobile.quinox.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the mPaaS Quinox framework's FileUtil: deletes files and folders and lists the files under
 * a folder.
 */
public final class FileUtil {

    private FileUtil() {
    }

    public static boolean deleteSingleFileImmediately(File file) {
        return file.delete() || !file.exists();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /** The regular files under dir, at any depth. */
    public static File[] listFiles(File dir) {
        List<File> files = new ArrayList<>();
        collect(dir, files);
        return files.toArray(new File[0]);
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }
}
