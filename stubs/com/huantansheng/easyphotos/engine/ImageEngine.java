package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Stands in for EasyPhotos' image engine (com.huantansheng.easyphotos.engine.ImageEngine): how the picker
 * loads pictures, which the app gives it (its GlideImageLoader).
 */
public interface ImageEngine {

    /** Loads a photo into the view. */
    void loadPhoto(Context context, Uri uri, ImageView imageView);

    /** Loads a GIF's first frame, still, into the view. */
    void loadGifAsBitmap(Context context, Uri uri, ImageView imageView);

    /** Loads a GIF, moving, into the view. */
    void loadGif(Context context, Uri uri, ImageView imageView);

    /** Loads a photo as a bitmap of the size. */
    Bitmap getCacheBitmap(Context context, Uri uri, int width, int height) throws Exception;
}
