package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Stands in for the Baidu map SDK's BitmapDescriptor: a marker image, either a drawable resource id or a
 * bitmap drawn from a view.
 */
public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
