package com.media.tool.interfaces;

import android.graphics.Bitmap;

/**
 * Progress and thumbnails of a MediaProcess, called on the main thread.
 */
public interface MediaProcessListener {
    void MediaProcessCallback(int what, int arg1, Bitmap bitmap);
}
