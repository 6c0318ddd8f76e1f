// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
// (unserved): collects a player's settings and applies them in build().
package com.shuyu.gsyvideoplayer.builder;

import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoOptionBuilder {
    private ImageView thumbImageView;
    private boolean needShowWifiTip = true;
    private String url;
    private boolean cacheWithPlay;
    private boolean isTouchWiget = true;
    private boolean isTouchWigetFull = true;
    private boolean lockLand;
    private boolean needLockFull;
    private float seekRatio = 1;
    private VideoAllCallBack videoAllCallBack;

    public GSYVideoOptionBuilder setThumbImageView(ImageView view) {
        thumbImageView = view;
        return this;
    }

    public GSYVideoOptionBuilder setNeedShowWifiTip(boolean show) {
        needShowWifiTip = show;
        return this;
    }

    public GSYVideoOptionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cache) {
        cacheWithPlay = cache;
        return this;
    }

    public GSYVideoOptionBuilder setIsTouchWiget(boolean touch) {
        isTouchWiget = touch;
        return this;
    }

    public GSYVideoOptionBuilder setIsTouchWigetFull(boolean touch) {
        isTouchWigetFull = touch;
        return this;
    }

    public GSYVideoOptionBuilder setRotateViewAuto(boolean auto) {
        // the stand-in turns the screen only through OrientationUtils
        return this;
    }

    public GSYVideoOptionBuilder setLockLand(boolean lock) {
        lockLand = lock;
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean show) {
        // the stand-in opens fullscreen without animation
        return this;
    }

    public GSYVideoOptionBuilder setNeedLockFull(boolean need) {
        needLockFull = need;
        return this;
    }

    public GSYVideoOptionBuilder setSeekRatio(float ratio) {
        seekRatio = ratio;
        return this;
    }

    public GSYVideoOptionBuilder setVideoAllCallBack(VideoAllCallBack callBack) {
        videoAllCallBack = callBack;
        return this;
    }

    public void build(StandardGSYVideoPlayer player) {
        if (thumbImageView != null)
            player.setThumbImageView(thumbImageView);
        player.setNeedShowWifiTip(needShowWifiTip);
        player.setIsTouchWiget(isTouchWiget);
        player.setIsTouchWigetFull(isTouchWigetFull);
        player.setLockLand(lockLand);
        player.setNeedLockFull(needLockFull);
        player.setSeekRatio(seekRatio);
        player.setVideoAllCallBack(videoAllCallBack);
        if (url != null)
            player.setUp(url, cacheWithPlay, "");
    }
}
