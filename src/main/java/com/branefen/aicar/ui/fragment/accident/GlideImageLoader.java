/*
 * Provides a singleton image engine for the EasyPhotos picker, backed by Glide. getInstance
 * creates the single instance lazily with double-checked locking. Still images and animated GIFs
 * fade in, loadGifAsBitmap shows only a static frame, and getCacheBitmap fetches a sized Bitmap
 * synchronously.
 */
package com.branefen.aicar.ui.fragment.accident;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * 使用Glide实现的图片加载引擎（单例）
 */
public class GlideImageLoader implements ImageEngine {
    private static GlideImageLoader instance;

    private GlideImageLoader() {
    }

    public static GlideImageLoader getInstance() {
        if (instance == null) {
            synchronized (GlideImageLoader.class) {
                if (instance == null) {
                    instance = new GlideImageLoader();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadPhoto(Context context, Uri uri, ImageView imageView) {
        Glide.with(context).load(uri).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    @Override
    public void loadGifAsBitmap(Context context, Uri uri, ImageView imageView) {
        // asBitmap decodes the GIF as a single still frame.
        Glide.with(context).asBitmap().load(uri).into(imageView);
    }

    @Override
    public void loadGif(Context context, Uri uri, ImageView imageView) {
        Glide.with(context).asGif().load(uri).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    @Override
    public Bitmap getCacheBitmap(Context context, Uri uri, int width, int height) throws Exception {
        // Blocks the calling thread until Glide has decoded the bitmap at width by height, so it
        // must not be called on the main thread.
        return Glide.with(context).asBitmap().load(uri).submit(width, height).get();
    }
}
