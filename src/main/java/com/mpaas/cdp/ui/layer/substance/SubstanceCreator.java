/*
 * Picks an ILayoutContent for the resource type. Both variants cast the context to Activity, so
 * any other context throws ClassCastException. The image variant reads its bitmap cache in both
 * createView and loadImage, so setBitmapCache comes first, then createView, then loadImage with
 * the view that createView returned.
 */
package com.mpaas.cdp.ui.layer.substance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.mpaas.cdp.impl.AdContent;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.layer.AbstractLayer;
import com.mpaas.mobile.beehive.lottie.cube.CubeLottieView;

import java.util.Map;

public class SubstanceCreator {

    /**
     * The content for the resource type: an image loaded from the ad's url, or the ad's lottie
     * animation (ready at once; loop makes it play on and on).
     */
    public static ILayoutContent create(AbstractLayer.ResType resType, final boolean loop) {
        if (resType == AbstractLayer.ResType.LOTTIE) {
            return new ILayoutContent() {
                @Override
                public void setBitmapCache(Map<String, Bitmap> bitmapCache) {
                }

                @Override
                public View createView(Context context, SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo) {
                    CubeLottieView view = AdContent.getLottieView((Activity) context, spaceInfo, spaceObjectInfo);
                    // getLottieView already set -1 and started playing; this resets the count to 0
                    // when loop is false.
                    view.setRepeatCount(loop ? -1 : 0);
                    return view;
                }

                @Override
                public void loadImage(int windowWidth, int windowHeight, View view, String url,
                                      ILayoutContentLoadCallback callback) {
                    // The url and window sizes are ignored; it reports the view's current size,
                    // which is 0×0 if the view has not been laid out yet.
                    callback.onSuccess(new AbstractLayer.ContentSize(view.getWidth(), view.getHeight()));
                }
            };
        }
        return new ILayoutContent() {
            private Map<String, Bitmap> bitmapCache;

            @Override
            public void setBitmapCache(Map<String, Bitmap> bitmapCache) {
                this.bitmapCache = bitmapCache;
            }

            @Override
            public View createView(Context context, SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo) {
                // With a null url the view starts empty; the image arrives only in loadImage.
                return AdContent.getImgView((Activity) context, null, spaceObjectInfo, false, null, bitmapCache);
            }

            @Override
            public void loadImage(int windowWidth, int windowHeight, View view, String url,
                                  ILayoutContentLoadCallback callback) {
                // A bitmap cached under the url is shown at once; otherwise the image loads from
                // the network.
                AdContent.loadImage((ImageView) view, url, bitmapCache, callback);
            }
        };
    }
}
