/*
 * Fetches the live-view links from the device, stores them in NetUtils, and starts the movie
 * stream through VideoEngine.createPlayer only if a heartbeat query gets an answer.
 */
package com.tortetec.nvtkit;

import android.os.Handler;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

import com.tortetec.wifi.util.NetUtils;

/**
 * The view, handler and layout listener are kept only so run can pass them to createPlayer;
 * NvtKitFacade.startPlayer runs this on a new thread.
 */
final class LiveViewStarter implements Runnable{
    private final FrameLayout layout;
    private final Handler handler;
    private final TextureView textureView;
    private final View.OnLayoutChangeListener listener;

    LiveViewStarter(FrameLayout frameLayout,Handler eventHandler,TextureView mTextureView,
                    View.OnLayoutChangeListener onLayoutChangeListener) {
        layout = frameLayout;
        handler = eventHandler;
        textureView = mTextureView;
        listener = onLayoutChangeListener;
    }

    @Override
    public final void run() {
        // Each link is copied only when present, so a null map or a missing key leaves the
        // NetUtils value from an earlier run.
        Map map = NvtKitFacade.queryLinkMap();
        if (map != null && map.get("MovieLiveViewLink") != null)
            NetUtils.movieLiveViewLink = map.get("MovieLiveViewLink").toString();
        if (map != null && map.get("PhotoLiveViewLink") != null)
            NetUtils.photoLiveViewLink = map.get("PhotoLiveViewLink").toString();

        Log.e("MovieLiveViewLink", NetUtils.movieLiveViewLink + "  " + NetUtils.photoLiveViewLink);
        // A null heartbeat reply counts as failure, and in that case no player is created.
        if (NvtKitFacade.queryHeartbeat() == null) {
            Log.e(NvtKitFacade.logTag, "devHeartBeat fail");
        } else {
            VideoEngine.createPlayer(NetUtils.movieLiveViewLink, layout,
                    true, handler, null, textureView, listener);
        }
    }
}
