/*
 * Wraps a GlVideoView in a RelativeLayout and passes control and configuration calls through to
 * it. Construction inflates the layout, finds the inner view, creates an OrientationUtils with
 * rotation disabled, installs the player options and registers this view as the inner view's event
 * listener. Each URL entry point first builds a GSYVideoOptionBuilder and applies it to the inner
 * view, then hands the URL over. Normal sources cache while playing and live sources do not.
 * Events from the inner view are relayed to at most one PlayerEventListener. After release() the
 * orientation helper is null, so backFromFullscreen checks it first.
 */
package com.branefen.commonres.player;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.branefen.commonres.R;
import com.branefen.commonres.util.OverdueStateCallback;
import com.branefen.commonres.player.widget.GlVideoView;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * Implements VideoEventListener so the inner view's events arrive here first and can be relayed to
 * the single outer listener.
 */
public class GlVideoPlayerView extends RelativeLayout implements GlVideoView.VideoEventListener{

    public interface PlayerEventListener {
        void onStartRequested();
        void onPreparing();
        void onPlaybackPaused();
        void onRetry();
        void onNetworkError();
        void onSwitchCameraClick();
    }

    /**
     * Assigned once in initView from the inflated layout. Most public methods forward to it with
     * no null check, so they depend on initView having run.
     */
    private GlVideoView videoView;
    private Context context;
    /**
     * Created in initView and set to null by release(). Methods that use it after construction
     * check for null first.
     */
    private OrientationUtils orientationUtils;

    public GlVideoPlayerView(Context context) {
        super(context);
        initView(context);
    }

    public GlVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GlVideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Every constructor calls this. The layout must be inflated before findViewById can find the
     * inner view. The options are installed before the listener is added, so the view is
     * configured before any event can reach this class.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.public_layout_video_player, this);

        videoView = findViewById(R.id.gl_video_view);

        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils((Activity) context, videoView);
        // The cast on the line above requires the context to be an Activity, otherwise
        // construction throws ClassCastException. The helper is disabled so it does not react to
        // device rotation, and fullscreen changes come only from explicit calls.
        orientationUtils.setEnable(false);

        videoView.configurePlayer(context);
        videoView.addListener(this);
    }

    public int getCurrentState() {
        return videoView.getCurrentState();
    }
    public void setThumbImageView(ImageView imageView) {
        videoView.setThumbImageView(imageView);
    }

    public void setRecordState(boolean state) {
        videoView.setRecordState(state);
    }

    /**
     * 设置是否显示全屏按钮
     */
    public void setShowFullscreenBtn(boolean state) {
        videoView.setShowFullscreenBtn(state);
    }

    /**
     * 设置全屏按钮点击事件监听
     */
    public void setFullScreenBtnClickListener(View.OnClickListener listener) {
        // A null listener is ignored, so the handler already on the button stays in place.
        if (listener != null) {
            videoView.setFullScreenBtnClickListener(listener);
        }
    }

    public void setShowTitle(boolean isShowTitle) {
        videoView.setShowTitle(isShowTitle);
    }

    public void setShowBackBtn(boolean isShowBack) {
        videoView.setShowBackBtn(isShowBack);
    }

    public void setIsTouchWidget(boolean isTouchWidget) {
        videoView.setIsTouchWidget(isTouchWidget);
    }
    /**
     * 暂停播放
     */
    public void pause2() {
        // Pauses the media player directly through the inner view's video manager by way of
        // pause3.
        videoView.pause3();
    }
    public boolean isPlaying2() {
       return videoView.isPlaying3();
    }
    public void seekTo(int offset) {
        videoView.seekTo(offset);
    }
    /**
     * 非直播流地址播放器管理
     */
    public void setNormalUrlAndPlayNow(String url) {
        // A null or empty url does nothing and leaves the current playback untouched. The builder
        // is applied before the URL is handed over, so the options and source are on the view when
        // playback starts.
        if (!TextUtils.isEmpty(url)) {
            buildNormalOptions(url).build(videoView);
            videoView.setLiveStreamUrlAndPlayNow(url);
        }
    }

    /**
     * 非直播流地址播放器管理
     */
    public void setNormalUrlAndClickPlay(String url) {
        // Only applies the options. The inner view's setNormalUrlAndClickPlay just clears its live
        // flag, so playback waits for a tap on the start button.
        if (!TextUtils.isEmpty(url)) {
            buildNormalOptions(url).build(videoView);
            videoView.setNormalUrlAndClickPlay(url);
        }
    }
    /**
     * 直播流地址播放器管理
     */
    public void setLiveStreamUrlAndPlayNow(String url) {
        if (!TextUtils.isEmpty(url)) {
            buildLiveOptions(url).build(videoView);
            videoView.setLiveStreamUrlAndPlayNow(url);
        }
    }

    /**
     * 构建直播播放器参数
     */
    private GSYVideoOptionBuilder buildLiveOptions(String url) {
        // Turns off touch gestures in both window modes, locks landscape and disables caching
        // while playing.
        GSYVideoOptionBuilder builder = new GSYVideoOptionBuilder();
        builder.setShowFullAnimation(false)
                .setIsTouchWiget(false)
                .setIsTouchWigetFull(false)
                .setLockLand(true)
                .setCacheWithPlay(false)
                .setUrl(url);
        return builder;
    }
     /**
     * 构建普通播放器参数
     */
    private GSYVideoOptionBuilder buildNormalOptions(String url) {
        GSYVideoOptionBuilder builder = new GSYVideoOptionBuilder();
        // Same settings as buildLiveOptions except for setCacheWithPlay(true).
        builder.setShowFullAnimation(false)
                .setIsTouchWiget(false)
                .setIsTouchWigetFull(false)//横屏是否可以触摸
                .setLockLand(true)//是否锁定横屏
                .setCacheWithPlay(true)//true 边播边缓存
                .setUrl(url);
        return builder;
    }

    /**
     * 由全屏返回非全屏
     */
    public boolean backFromFullscreen(Context context) {
        // The orientation reset is skipped once release() has cleared the helper. The return value
        // comes from GSYVideoManager.backFromWindowFull.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        return videoView.backFromFullscreen(context);
    }

    public void stopPlayback() {
        videoView.stopPlayback();
    }

    public void release() {
        // This view's listener is removed first, so it receives no events during teardown.
        // releaseWithListener also releases every video held by the shared GSYVideoManager.
        videoView.releaseWithListener(this);
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        orientationUtils = null;
    }

    /**
     * Holds a single listener that can be replaced. It may be null, and every relay below checks
     * for that.
     */
    private PlayerEventListener listener;

    public void setListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback from here to onSwitchCameraClick forwards to the outer listener when one is
     * set and is dropped otherwise.
     */
    @Override
    public void onStartRequested() {
        if(listener != null) {
            listener.onStartRequested();
        }
    }

    @Override
    public void onPreparing() {
        if(listener != null) {
            listener.onPreparing();
        }
    }

    @Override
    public void onPlaybackPaused() {
        if(listener != null) {
            listener.onPlaybackPaused();
        }
    }

    @Override
    public void onRetry() {
        if(listener != null) {
            listener.onRetry();
        }
    }

    @Override
    public void onNetworkError() {
        if(listener != null) {
            listener.onNetworkError();
        }
    }

    @Override
    public void onSwitchCameraClick() {
        if(listener != null) {
            listener.onSwitchCameraClick();
        }
    }
    public void setPlayTag(String tag) {
        videoView.setPlayTag(tag);
    }
    public void setPlayPosition(int position) {
        videoView.setPlayPosition(position);
    }
    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        videoView.setReleaseWhenLossAudio(releaseWhenLossAudio);
    }
     
    public void setPlaceholder(Context context ,String bitmap) {
        // Builds an ImageView in the given context that wraps its content and installs it as the
        // thumbnail through setThumbImageView.
        ImageView view=new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setThumbImageView(view);
    }
    public void setTimeout(int timeout) {
        videoView.setTimeout(timeout);
    }
     public void forwardError(int code, int arg) {
        // Sends the code to GlVideoView.onError, which may notify network-error listeners and the
        // base error handling depending on the code.
        videoView.onError(code, arg);
    }
    /**
     * 换成ExoPlayer内核
     */
    public void useExoPlayer() {
        // PlayerFactory.setPlayManager is a static setting, so the chosen player core applies to
        // every player in the process, not only this view.
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
    }
    /**
     * 换成IjkPlayer内核
     */
    public void useIjkPlayer() {
        PlayerFactory.setPlayManager(IjkPlayerManager.class);
    }
    public void setSwitchCameraVisible(boolean isVisibility) {
        videoView.setSwitchCameraVisible(isVisibility);
    }

    public void setCameraFacing(boolean isFront) {
        videoView.setCameraFacing(isFront);
    }

    /**
     * 重新应用播放器参数
     */
    public void applyVideoOptions() {
        if (videoView != null) {
            videoView.applyVideoOptions();
        }
    }

    /**
     * 设置流量卡过期状态及流量卡信息
     */
    public void setFlowCardOverdueState(boolean overdue, OverdueStateCallback flowCardInfo) {
        if (videoView != null) {
            // Only stores the values on the inner view.
            videoView.setFlowCardInfo(overdue, flowCardInfo);
        }
    }

    /**
     * 外部触发全屏
     */
    public void openFullscreen() {
        if(videoView != null){
            // The inner view opens a fullscreen window and starts playback in it.
            videoView.openFullscreen();
        }

    }

    /**
     * 空实现
     */
    public static void onHostPause() {}

    /**
     * 空实现
     */
    public static void onHostResume() {}
}
