// Stand-in for libvlc's org.videolan.libvlc.interfaces.IVLCVout (see org.videolan.libvlc.LibVLC):
// a player's video output, the view it draws into and the window's size.
package org.videolan.libvlc.interfaces;

import android.view.SurfaceView;
import android.view.TextureView;

public interface IVLCVout {
    void setVideoView(SurfaceView view);

    void setVideoView(TextureView view);

    void attachViews();

    void detachViews();

    void setWindowSize(int width, int height);
}
