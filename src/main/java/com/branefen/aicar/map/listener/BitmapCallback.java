/*
 * Callback that receives a Bitmap once one has been produced.
 */
package com.branefen.aicar.map.listener;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
}
