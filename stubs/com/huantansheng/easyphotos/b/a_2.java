package com.huantansheng.easyphotos.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Stands in for EasyPhotos' image engine under its shrunk name (com.huantansheng.easyphotos.b.a_2): how the
 * picker loads pictures, which the app gives it (its GlideImageLoader).
 */
public interface a_2 {

    /** Loads a photo into the view. */
    void a(Context context, Uri uri, ImageView imageView);

    /** Loads a GIF's first frame, still, into the view. */
    void b(Context context, Uri uri, ImageView imageView);

    /** Loads a GIF, moving, into the view. */
    void c(Context context, Uri uri, ImageView imageView);

    /** Loads a photo as a bitmap of the size. */
    Bitmap a(Context context, Uri uri, int width, int height) throws Exception;
}
