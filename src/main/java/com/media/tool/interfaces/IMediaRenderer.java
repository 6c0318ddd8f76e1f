/*
 * Defines a renderer that draws a photo or video frame and reacts to gestures, sensor readings and
 * surface lifecycle events. Integer constants select the media type, a rectangular or spherical
 * renderer, the view mode and the interactive mode, which callers pass as plain ints.
 */
package com.media.tool.interfaces;

import android.graphics.Bitmap;
import android.graphics.PointF;

public interface IMediaRenderer {
    static final int INTERACTIVE_MODE_MOTION = 1;  //360数据
    /**
     * Its value 3 is the bitwise OR of MOTION (1) and TOUCH (2).
     */
    static final int INTERACTIVE_MODE_MOTION_WITH_TOUCH = 3;  //360数据
    static final int INTERACTIVE_MODE_TOUCH = 2;  //随意
    public static final int MEDIA_TYPE_PHOTO = 1;
    public static final int MEDIA_TYPE_VIDEO = 0;
    static final int MODE_FISHEYE = 2;//鱼眼
    static final int MODE_PANORAMA = 0;  //球体
    static final int MODE_PLANET = 1; //小行星
    static final int RENDERER_TYPE_RECTANGULAR = 0;
    static final int RENDERER_TYPE_SPHERICAL = 1;

    public abstract void getImageTexture(Bitmap bitmap);

    public abstract void onDoubleTap(PointF pointF);

    public abstract void onDrawFrame();

    public abstract void onFling(float scrollX, float scrollY);

    public abstract void onScale(float factor, PointF pointF);

    public abstract void onScaleBegin();

    public abstract void onScaleEnd();

    public abstract void onScroll(float distanceX, float distance);

    public abstract void onSensor(int w, float x, float y, float z);

    public abstract void onSurfaceChanged(int x, int y);

    public abstract void onSurfaceCreated(int x, int y);

    public abstract void onSurfaceDestroyed();

    public abstract void setBig();

    public abstract void setCallback(RendererCallback callback);

    public abstract void setFrameSize(int x, int y);

    public abstract void setFullScreen(int i);

    public abstract void setMediaType(int mediaType);

    public abstract void setPhoto(Bitmap bitmap);
}
