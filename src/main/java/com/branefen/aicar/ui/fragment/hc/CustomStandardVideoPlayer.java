/*
 * A StandardGSYVideoPlayer variant that only overrides isShowNetConfirm to return false, so the
 * library's network-type confirmation is skipped before playback.
 */
package com.branefen.aicar.ui.fragment.hc;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class CustomStandardVideoPlayer extends StandardGSYVideoPlayer {

    public CustomStandardVideoPlayer(Context context) {
        super(context);
    }

    public CustomStandardVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected boolean isShowNetConfirm() {
        return false;
    }
}
