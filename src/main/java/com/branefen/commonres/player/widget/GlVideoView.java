/*
 * Extends StandardGSYVideoPlayer with its own layout, icons and control visibility for preview
 * playback. A live/normal flag and the state left by the previous tap together decide what a
 * start-button tap does. When there is no source URL, the tap is turned into a request to the
 * listeners. UI-state overrides show or hide the controls, a tips panel and a record-state panel.
 * Events go to a list of VideoEventListener. Player options and timeouts are written into the
 * GSYVideoManager singleton, so they apply to every player. Stopping and releasing run through
 * setupUrl, which releases all videos and leaves the view with an empty URL.
 */
package com.branefen.commonres.player.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.R;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.commonres.util.OverdueStateCallback;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import moe.codeest.enviews.ENDownloadView;
import moe.codeest.enviews.ENPlayView;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class GlVideoView extends StandardGSYVideoPlayer {

    private String TAG = GlVideoView.class.getSimpleName();

    /**
     * Shown only while playing, and only if recordState is true. updateStartImage enforces this.
     */
    public RelativeLayout recordStateLayout;
    private boolean recordState = false;
    public LinearLayout switchCameraLayout;
    private ImageView cameraDirView;
    /**
     * Duplicates are allowed, so a listener added twice is notified twice. ArrayList.remove
     * removes only the first match.
     */
    private ArrayList<VideoEventListener> listeners = new ArrayList<>();
    /**
     * Set to true only by setLiveStreamUrlAndPlayNow. init, releaseWithListener and the two
     * normal-URL setters clear it. In clickStartIcon it selects the notify-only path.
     */
    private boolean liveStream = false;
    /**
     * Starts at -1 and is updated at the end of each clickStartIcon that gets past the empty-URL
     * check. A PAUSE value here makes the next tap into playing resume instead of restart.
     */
    private int lastState = -1;
    /**
     * Shown when the start button is tapped with no URL. The preparing, playing, pause-tap and
     * error paths hide it.
     */
    private RelativeLayout tipsLayout;
    private boolean flowCardOverdue = false;
    private OverdueStateCallback flowCardInfo;

    public interface VideoEventListener {
        void onStartRequested();
        void onPreparing();
        void onPlaybackPaused();
        void onRetry();
        void onNetworkError();
        void onSwitchCameraClick();
    }

    public GlVideoView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GlVideoView(Context context) {
        super(context);
    }

    public GlVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        liveStream = false;
        // These lookups must come after super.init, which inflates the layout given by
        // getLayoutId.
        recordStateLayout = (RelativeLayout)findViewById(R.id.rl_reord_state);
        switchCameraLayout = findViewById(R.id.layout_remote_switch_camera);
        // Hidden until setSwitchCameraVisible(true). Clicks go to notifySwitchCamera.
        switchCameraLayout.setVisibility(GONE);
        switchCameraLayout.setOnClickListener(this::onSwitchCameraClick);
        cameraDirView = findViewById(R.id.icon_camera_dir);
        tipsLayout = findViewById(R.id.ll_tvTips);

        ImageView watermark = findViewById(R.id.watermark);
        // The watermark is chosen from the global AppSrcConst.currentSource when the view is
        // created. Changing the source later does not update views that already exist.
        if(AppSrcConst.currentSource == AppSrcConst.aicarLifeSource){
            watermark.setBackgroundResource(R.drawable.public_app_watermark_aicarlife);
        }else {
            watermark.setBackgroundResource(R.drawable.public_app_watermark_aicar);
        }

        getFullscreenButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fullscreen opens only while playing, otherwise a toast is shown.
                // setFullScreenBtnClickListener can replace this handler.
                if (CURRENT_STATE_PLAYING == getCurrentState()) {
                    startWindowFullscreen(context, false, true);
                } else {
                    showToast("视频未开始播放");
                }
            }
        });
    }

    private void onSwitchCameraClick(View v){
        notifySwitchCamera();
    }

    /**
     * The view flags apply to this instance. setVideoOptionModel and GSYVideoType.setShowType are
     * static or singleton settings that affect every player.
     */
    public void configurePlayer(Context context) {
        setShowFullAnimation(false);                //设置全屏动画
        setIsTouchWiget(false);                     //设置是否可以滑动调整
        setIsTouchWigetFull(false);                 //全屏是否可以滑动调整
        setLockLand(true);                          //是否锁定横屏

        //设置播放参数
        setVideoOptionModel();

        GSYVideoType.setShowType(GSYVideoType.SCREEN_MATCH_FULL);
    }

    /**
     * 重新应用播放参数
     */
    public void applyVideoOptions() {
        setVideoOptionModel();
    }

    @Override
    public void setThumbImageView(ImageView thumbImageView) {
        super.setThumbImageView(thumbImageView);
    }
    public void stopPlayback() {
        // While fullscreen, this leaves fullscreen and calls itself again after 1500 ms on a
        // Handler bound to the calling thread's Looper. It keeps retrying while the view still
        // reports fullscreen. Once it is not fullscreen, it pauses and resets to an empty URL.
        if (isIfCurrentIsFullscreen()) {
            onBackFullscreen();
            Handler message = new Handler();
            message.postDelayed(this::stopPlayback, 1500);

        } else {
            onVideoPause();
            setupUrl("");
        }
    }

    public void releaseWithListener(VideoEventListener listener) {
        // Removes only the given listener, so other registered listeners stay. Releasing through
        // GSYVideoManager stops every player, not just this one.
        liveStream = false;
        removeListener(listener);
        setVideoAllCallBack(null);
        GSYVideoManager.releaseAllVideos();
        setupUrl("");
    }

    /**
     * 非直播流，播放器管理
     */
    public void setNormalUrlAndPlayNow(String url) {
        // The url is only tested for emptiness and is never passed to setUp. The source must
        // already be on the view, as the wrapper does by applying a builder first.
        liveStream = false;
        if (!TextUtils.isEmpty(url)) {
            startPlay();
        }
    }
    /**
     * 非直播流，播放器管理
     */
    public void setNormalUrlAndClickPlay(String url) {
        // Only clears the live flag. Playback then starts from clickStartIcon when the user taps.
        liveStream = false;
    }
    /**
     * 直播流，播放器管理
     */
    public void setLiveStreamUrlAndPlayNow(String url) {
        liveStream = true;
        if (!TextUtils.isEmpty(url)) {
            startPlay();
        }
    }
     private void setupUrl(String url) {
        // Releases in this order: all videos in the manager, then this view's media player, then a
        // UI reset, then setUp with caching on and an empty title. Called with an empty string, it
        // leaves mOriginUrl empty, so the next tap takes the no-URL branch of clickStartIcon.
        GSYVideoManager.releaseAllVideos();
        getGSYVideoManager().releaseMediaPlayer();
        super.onVideoReset();
        setUp(url, true, "");
    }
    private void startPlay() {
        // Starts playback through startPlayLogic and then calls onVideoResume.
        startPlayLogic();
        onVideoResume();
    }

    /**
     * 由全屏返回非全屏
     */
    public boolean backFromFullscreen(Context context) {
        return GSYVideoManager.backFromWindowFull(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.public_layout_remote_video_player;
    }

    @Override
    public int getEnlargeImageRes() {
        return R.drawable.video_full_open;
    }

    @Override
    public int getShrinkImageRes() {
        return R.drawable.video_full_close;
    }

    public void addListener(VideoEventListener listener) {
        // There is no duplicate check. See the listeners field.
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(VideoEventListener listener) {
        if(listeners != null){
            listeners.remove(listener);
        }
    }

    private void notifyStartRequested() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onStartRequested();
        }
    }
    private void resumeIfUrl() {
        // Resumes only when a source URL is set, otherwise it does nothing.
        if(!TextUtils.isEmpty(mOriginUrl)){
            onVideoResume();
        }
    }
    private void notifyPreparing() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPreparing();
        }
    }
    private void notifyPlaybackPaused() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPlaybackPaused();
        }
    }
    private void notifyRetry() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onRetry();
        }
    }
    private void notifyNetworkError() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onNetworkError();
        }
    }
    @Override
    protected void changeUiToPreparingShow() {
        Debuger.printfLog("changeUiToPreparingShow");
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLoadingProgressBar, VISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);
         // The retry click handler is attached only when the loading indicator is at state 0 and
         // is started here. Tapping the indicator then notifies listeners to retry.
         if (mLoadingProgressBar instanceof ENDownloadView) {
            if (((ENDownloadView) mLoadingProgressBar).getCurrentState() == 0) {
                ((ENDownloadView) mLoadingProgressBar).start();
                mLoadingProgressBar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       notifyRetry();
                    }
                });
            }
        }
        tipsLayout.setVisibility(GONE);
        // Fires on every entry into the preparing UI, so listeners may see it more than once per
        // source.
        notifyPreparing();
    }

    /**
     * 隐藏顶部、底部、loading等
     */
    @Override
    protected void hideAllWidget() {
        LogUtils.v(TAG, new Object[]{"hideAllWidget mCurrentState:"+mCurrentState});
        setViewShowState(mBottomContainer,INVISIBLE);
        setViewShowState(mTopContainer,INVISIBLE);
        setViewShowState(mBottomProgressBar,VISIBLE);
        // When mCurrentState is -1 the start button is left as it is, so the initial play button
        // stays visible while the other widgets auto-hide.
        if(mCurrentState!= -1){
            setViewShowState(mStartButton, INVISIBLE);
        }
    }
    @Override
    protected void changeUiToPauseShow() {
        Debuger.printfLog("changeUiToPauseShow");
        // Unlike the preparing and playing versions, this leaves the bottom container and tips
        // panel as they are and refreshes the pause cover.
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull)
                ? VISIBLE : GONE);
        if (mLoadingProgressBar instanceof ENDownloadView) {
            ((ENDownloadView) mLoadingProgressBar).reset();
        }
        updateStartImage();
        updatePauseCover();
    }

    @Override
    protected void changeUiToPlayingShow() {
        Debuger.printfLog("changeUiToPlayingShow");
        setViewShowState(mTopContainer, VISIBLE);
        // The bottom container is hidden and the start button kept visible, so the start button
        // works as a pause control during playback.
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLoadingProgressBar, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, (mIfCurrentIsFullscreen && mNeedLockFull)
                ? VISIBLE : GONE);
        tipsLayout.setVisibility(GONE);

        if (mLoadingProgressBar instanceof ENDownloadView) {
            ((ENDownloadView) mLoadingProgressBar).reset();
        }
        updateStartImage();
    }

    @Override
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY);
        //不给触摸快进，如果需要，屏蔽下方代码即可
        mChangePosition = false;
    }

    @Override
    public void onVideoPause() {
        super.onVideoPause();
    }

    @Override
    public void onVideoResume() {
        super.onVideoResume();
    }

    @Override
    protected void clickStartIcon() {
        // If there is no URL, no playback happens. The start button is hidden when the state is -1
        // or 0, listeners are asked to start, the tips are shown, and the method returns without
        // updating lastState. Otherwise super toggles the state first and the branches act on the
        // result. For example, a normal source tapped from PAUSE to PLAYING has lastState PAUSE
        // and calls resumeIfUrl. A normal source reaching PLAYING with any other lastState calls
        // startPlay. A live source reaching PLAYING only notifies the listeners.
        LogUtils.v(TAG, new Object[]{"mCurrentState:"+mCurrentState+",OriginUrl is = "+mOriginUrl});
        Debuger.printfLog("clickStartIcon:" + mCurrentState);
        if (TextUtils.isEmpty(mOriginUrl)) {
            if(mCurrentState== -1||mCurrentState== 0){
                setViewShowState(mStartButton, INVISIBLE);
            }
            notifyStartRequested();
            tipsLayout.setVisibility(VISIBLE);
            return;
        }
        super.clickStartIcon();
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            if (liveStream) {
                notifyStartRequested();
            } else{
                if(CURRENT_STATE_PAUSE == lastState){
                    resumeIfUrl();
                }else if(!TextUtils.isEmpty(mOriginUrl)){
                    startPlay();
                }else{
                    notifyStartRequested();
                }
            }
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            notifyPlaybackPaused();
            tipsLayout.setVisibility(GONE);
        }else if(mCurrentState == CURRENT_STATE_PREPAREING||mCurrentState == CURRENT_STATE_NORMAL){
            prepareVideo();
        }
        lastState = mCurrentState;
    }

    @Override
    protected void updateStartImage() {
        // With an ENPlayView the animation plays only in the PLAYING state, and every other state
        // shows pause.
        if (mStartButton instanceof ENPlayView) {
            ENPlayView enPlayView = (ENPlayView) mStartButton;
            enPlayView.setDuration(500);
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                enPlayView.play();
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                enPlayView.pause();
            } else {
                enPlayView.pause();
            }
        } else if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageResource(R.drawable.video_click_pause_selector);
                recordStateLayout.setVisibility(VISIBLE);
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.drawable.video_click_error_selector);
                recordStateLayout.setVisibility(GONE);
                tipsLayout.setVisibility(GONE);
                notifyRetry();
            } else {
                imageView.setImageResource(R.drawable.public_btn_preview_start);
                recordStateLayout.setVisibility(GONE);
                tipsLayout.setVisibility(GONE);
            }
            // When recordState is false the record panel stays hidden, even in the PLAYING state
            // where it was just shown.
            if(!recordState){
                recordStateLayout.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onError(int what, int extra) {
        LogUtils.e(TAG, new Object[]{"播放错误,error = " + what + "  OriginUrl is = " + mOriginUrl});
        // The tips are hidden for every error. Only the two codes checked below notify listeners,
        // and only -10000 reaches super.onError, so other codes skip the base error handling.
        tipsLayout.setVisibility(GONE);
        if (-110 == what) {
            notifyNetworkError();
        }
        if(-10000 == what){
            notifyNetworkError();
            super.onError(what, extra);
        }
    }

    public void setRecordState(boolean recordState) {
        this.recordState = recordState;
    }

    public void setShowFullscreenBtn(boolean state) {
        setViewShowState(mFullscreenButton, state ? VISIBLE : GONE);
    }

    private void showToast(String message) {
        // If mContext is null, no toast is shown.
        if (mContext != null) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void setFullScreenBtnClickListener(View.OnClickListener listener) {
        // A null listener keeps the handler from init. A non-null one replaces it, and with it the
        // playing-state check.
        if (listener != null) {
            mFullscreenButton.setOnClickListener(listener);
        }
    }
    public void setVideoOptionModel() {
        // Builds a new list on each call and installs it on the GSYVideoManager singleton,
        // replacing the previous list for all players. It also resets the timeout to 1000. For
        // example, setTimeout(5000) followed by applyVideoOptions ends with 1000.
        List<VideoOptionModel> list = new ArrayList<>();
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 2));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 0));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 30));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer"));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp"));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 1024));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzedmaxduration", 100));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 3));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1));
        GSYVideoManager.instance().setOptionModelList(list);
        GSYVideoManager.instance().setTimeOut(1000, true);
    }

    public void setShowTitle(boolean isShowTitle) {
        getTitleTextView().setVisibility(isShowTitle ? View.VISIBLE : View.GONE);
    }

    public void setShowBackBtn(boolean isShowBack) {
        getBackButton().setVisibility(isShowBack ?View.VISIBLE : View.GONE);
    }

    public void setIsTouchWidget(boolean isTouchWidget) {
        super.setIsTouchWiget(false);
    }

    public void pause3() {
        // Pauses the shared manager's player directly, with no state change or UI update in this
        // view.
        getGSYVideoManager().pause();
    }

    public boolean isPlaying3() {
       return getGSYVideoManager().isPlaying();
    }

    public void setTimeout(int timeout) {
        // Writes to the singleton manager, so it affects all players until setVideoOptionModel
        // resets it to 1000.
        GSYVideoManager.instance().setTimeOut(timeout, true);
    }

    public void setSwitchCameraVisible(boolean isVisibility) {
        switchCameraLayout.setVisibility(isVisibility ? VISIBLE : GONE);
    }

    public void setCameraFacing(boolean isFront) {
        // A true value shows the front-camera icon and false shows the back-camera icon.
        cameraDirView.setBackgroundResource(isFront ? R.drawable.icon_switch_camera_front : R.drawable.icon_switch_camera_back);
    }

    private void notifySwitchCamera() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onSwitchCameraClick();
        }
    }

    /**
     * 记录流量卡过期状态及流量卡信息
     */
    public void setFlowCardInfo(boolean overdue, OverdueStateCallback flowCardInfo) {
        // Only stores the two values.
        this.flowCardOverdue = overdue;
        this.flowCardInfo = flowCardInfo;
    }

    public void openFullscreen() {
        // startWindowFullscreen returns the fullscreen player instance, and playback is started on
        // that instance rather than on this view.
        startWindowFullscreen(mContext, false, true).startPlayLogic();

    }
}
