package com.mpaas.cdp.ui.layer.substance;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;

import java.util.Map;

/**
 * The content of a layer ad: creates its view, then loads it (the callback hears once it can show).
 */
public interface ILayoutContent {

    void setBitmapCache(Map<String, Bitmap> bitmapCache);

    View createView(Context context, SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo);

    void loadImage(int windowWidth, int windowHeight, View view, String url, ILayoutContentLoadCallback callback);
}
