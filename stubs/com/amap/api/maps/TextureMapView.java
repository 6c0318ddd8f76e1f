package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stands in for the AMap map SDK's TextureMapView: the same placeholder map as MapView.
 */
public class TextureMapView extends MapView {

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
