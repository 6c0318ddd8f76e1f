package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Stands in for the AMap map SDK's BitmapDescriptor: a marker image, either a drawable resource id or a
 * bitmap drawn from a view.
 */
public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The image to draw (the stand-in's own, for the map view); null when there is none. */
    public Drawable toDrawable(Context context) {
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return resourceId != 0 ? context.getDrawable(resourceId) : null;
    }
}
