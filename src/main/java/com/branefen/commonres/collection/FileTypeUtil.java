package com.branefen.commonres.collection;

import java.util.Locale;

/**
 * File types by the name's suffix: 1 a picture, 2 a video, 0 anything else.
 */
public class FileTypeUtil {
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    public static int getFileType(String name) {
        if (name == null) {
            return TYPE_OTHER;
        }
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
            return TYPE_IMAGE;
        }
        if (lower.endsWith(".mp4") || lower.endsWith(".mov") || lower.endsWith(".ts") || lower.endsWith(".avi")) {
            return TYPE_VIDEO;
        }
        return TYPE_OTHER;
    }

    /**
     * The MIME type a viewer is opened with.
     */
    public static String getMimeType(int type) {
        if (type == TYPE_IMAGE) {
            return "image/*";
        }
        if (type == TYPE_VIDEO) {
            return "video/*";
        }
        return "*/*";
    }
}
