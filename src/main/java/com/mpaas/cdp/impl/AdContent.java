package com.mpaas.cdp.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mpaas.cdp.biz.model.DrawItem;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.adcontent.TextTemplateImageView;
import com.mpaas.cdp.ui.layer.AbstractLayer;
import com.mpaas.cdp.ui.layer.substance.ILayoutContentLoadCallback;
import com.mpaas.mobile.beehive.lottie.cube.CubeLottieView;
import com.mpaas.mobile.beehive.lottie.player.AnimationParams;

import java.util.List;
import java.util.Map;

/**
 * Builds the view of an ad's content: an image (with template text drawn over it), a lottie animation
 * or a web page.
 */
public class AdContent {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * An image view of the ad, loading url (a bitmap already drawn for it in drawMap first); fullScreen
     * crops the image to fill the view, else it is stretched to the view.
     */
    public static ImageView getImgView(Activity activity, String url, SpaceObjectInfo objectInfo, boolean fullScreen,
                                       List<DrawItem> drawItems, Map<String, Bitmap> drawMap) {
        TextTemplateImageView imageView = new TextTemplateImageView(activity, drawItems);
        imageView.setScaleType(fullScreen ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY);
        imageView.setContentDescription(objectInfo.objectId);
        if (url != null) {
            loadImage(imageView, url, drawMap, null);
        }
        return imageView;
    }

    /**
     * Loads the image into the view; the callback hears of it once it shows.
     */
    public static void loadImage(final ImageView imageView, String url, Map<String, Bitmap> drawMap,
                                 final ILayoutContentLoadCallback callback) {
        Bitmap drawn = drawMap == null ? null : drawMap.get(url);
        if (drawn != null) {
            imageView.setImageBitmap(drawn);
            if (callback != null) {
                callback.onSuccess(new AbstractLayer.ContentSize(drawn.getWidth(), drawn.getHeight()));
            }
            return;
        }
        // Loaded at its own size: a float view's image loads before the view is laid out.
        Glide.with(imageView).load(url).override(Target.SIZE_ORIGINAL).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                if (callback != null) {
                    callback.onSuccess(new AbstractLayer.ContentSize(resource.getIntrinsicWidth(),
                            resource.getIntrinsicHeight()));
                }
                return false;
            }
        }).into(imageView);
    }

    /**
     * The ad's lottie animation (its JSON is the ad's content), playing in a loop.
     */
    public static CubeLottieView getLottieView(Activity activity, SpaceInfo spaceInfo, SpaceObjectInfo objectInfo) {
        CubeLottieView lottieView = new CubeLottieView(activity);
        lottieView.setContentDescription(objectInfo.objectId);
        AnimationParams params = new AnimationParams();
        params.setJson(objectInfo.content);
        lottieView.loadData(params);
        lottieView.setRepeatCount(-1);
        lottieView.play2();
        return lottieView;
    }

    /**
     * A web view of the ad's page; in a banner it does not scroll.
     */
    public static WebView getWebViewByURL(Activity activity, String url, SpaceObjectInfo objectInfo, SpaceInfo spaceInfo,
                                          boolean inBanner) {
        WebView webView = new WebView(activity);
        webView.setContentDescription(objectInfo.objectId);
        webView.setVerticalScrollBarEnabled(!inBanner);
        webView.setHorizontalScrollBarEnabled(!inBanner);
        if (inBanner) {
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                }
            });
        }
        webView.loadUrl(url);
        return webView;
    }
}
