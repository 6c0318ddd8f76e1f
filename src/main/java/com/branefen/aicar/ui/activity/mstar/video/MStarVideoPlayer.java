/*
 * A StandardGSYVideoPlayer variant that loads its own layout, sets a watermark drawable chosen by
 * the app source, and keeps the bottom progress bar hidden. Each state-change override calls the
 * base implementation first and then forces mBottomProgressBar to INVISIBLE, so this class has the
 * last word on the bar's visibility in every playing, paused, buffering and completed "clear" or
 * "show" state. Adding a new UI-state override without the same hide step would let the bar appear
 * in that state.
 */
package com.branefen.aicar.ui.activity.mstar.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.commonres.config.AppSrcConst;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class MStarVideoPlayer extends StandardGSYVideoPlayer {


    public MStarVideoPlayer(Context context, Boolean fullFlag){
        super(context, fullFlag);
    }

    public MStarVideoPlayer(Context context) {
        super(context);
    }

    public MStarVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        // The layout must contain a view with id watermark, because init looks it up and sets its
        // background with no null check.
        return R.layout.layout_mstar_video_player;
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        final ImageView watermarkBg = findViewById(R.id.watermark);

        // Only the aicarLifeSource value gets the life-branded watermark. Every other source,
        // including one that was never set, falls back to the default watermark.
        if(AppSrcConst.currentSource==AppSrcConst.aicarLifeSource){
            watermarkBg.setBackgroundResource(R.drawable.public_app_watermark_aicarlife);
        }else {
            watermarkBg.setBackgroundResource(R.drawable.public_app_watermark_aicar);
        }
    }

    @Override
    protected void changeUiToCompleteClear() {
        super.changeUiToCompleteClear();

        LogUtils.d(new Object[]{"MStarVideoPlayer", "changeUiToCompleteClear()"});
        // The hide runs after super so the bar stays hidden even if the base class changed its
        // visibility for this state; the same pattern repeats in the overrides below.
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    @Override
    protected void changeUiToPauseClear() {
        super.changeUiToPauseClear();

        LogUtils.d(new Object[]{"MStarVideoPlayer", "changeUiToPauseClear()"});
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();

        LogUtils.d(new Object[]{"MStarVideoPlayer", "changeUiToPauseShow()"});
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    @Override
    protected void changeUiToPlayingBufferingClear() {
        super.changeUiToPlayingBufferingClear();

        LogUtils.d(new Object[]{"MStarVideoPlayer", "changeUiToPlayingBufferingClear()"});
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    @Override
    protected void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();

        LogUtils.d(new Object[]{"MStarVideoPlayer", "changeUiToPlayingClear()"});
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();

        LogUtils.d(new Object[]{"MStarVideoPlayer", "changeUiToPlayingShow()"});
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    @Override
    protected void hideAllWidget() {
        super.hideAllWidget();

        // Keeps hideAllWidget consistent with the state changes above, so the bar is also hidden
        // when every control is hidden.
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }


    @Override
    public void startAfterPrepared() {
        super.startAfterPrepared();

        // Hides the bar again once playback starts after preparation.
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);

        // Keeps the base error handling and only logs the two player error codes, joined with " --
        // ".
        LogUtils.i(new Object[]{"testInfo", what + " -- " + extra});
    }
}
