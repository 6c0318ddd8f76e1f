package com.branefen.commonres.util;

import android.media.MediaScannerConnection;

import com.branefen.commonres.CommonResConfig;

import java.io.File;

public class FileUtils {

    /**
     * 通知媒体库扫描下载完成的文件, so that it shows in the phone's gallery.
     */
    public static void scanFile(String path) {
        MediaScannerConnection.scanFile(CommonResConfig.getContext(), new String[]{path}, null, null);
    }

    /**
     * 删除文件; false when there was no such file or it could not be removed.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
