// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.utils.GSYVideoType (unserved): the
// global show type, which StandardGSYVideoPlayer sizes its picture by. android.media decodes in
// hardware and the stand-in always renders on a TextureView, so the codec and render switches
// change nothing.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    /** Fit the whole picture, keeping its aspect ratio. */
    public static final int SCREEN_TYPE_DEFAULT = 0;
    /** Fill the view, stretching the picture. */
    public static final int SCREEN_MATCH_FULL = -4;
    public static final int TEXTURE = 1;

    private static int showType = SCREEN_TYPE_DEFAULT;

    public static void setShowType(int type) {
        showType = type;
    }

    public static int getShowType() {
        return showType;
    }

    public static void enableMediaCodec() {
    }

    public static void enableMediaCodecTexture() {
    }

    public static void setRenderType(int type) {
    }
}
