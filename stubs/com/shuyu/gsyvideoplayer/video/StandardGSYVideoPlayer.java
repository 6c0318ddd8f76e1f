// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer (and the
// base classes it stands on; unserved): a player view with the standard controls (start, loading,
// thumb, top bar with back and title, bottom bar with times, seek bar and fullscreen, bottom
// progress, lock) playing through GSYVideoManager on a TextureView. Its layout (getLayoutId())
// names these views with the ids surface_container, thumb, layout_top, back, title,
// layout_bottom, current, progress, total, fullscreen, start, loading, bottom_progressbar,
// lock_screen; ids a layout leaves out are skipped.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class StandardGSYVideoPlayer extends FrameLayout implements View.OnClickListener,
        TextureView.SurfaceTextureListener, SeekBar.OnSeekBarChangeListener {
    public static final int FULLSCREEN_ID = 0x7f0fff01;
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;
    private static final int DISMISS_CONTROL_MS = 2500;

    protected Context mContext;
    protected int mCurrentState = -1;
    protected String mOriginUrl = "";
    protected boolean mCache;
    protected boolean mLooping;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mNeedLockFull;
    protected boolean mLockCurScreen;
    protected boolean mChangePosition;
    protected boolean mIsTouchWiget = true;
    protected boolean mIsTouchWigetFull = true;
    protected boolean mNeedShowWifiTip = true;
    protected boolean mLockLand;
    protected boolean mReleaseWhenLossAudio = true;
    protected float mSeekRatio = 1;
    protected String mPlayTag = "";
    protected int mPlayPosition = -22;
    protected VideoAllCallBack mVideoAllCallBack;

    protected View mStartButton;
    protected View mLoadingProgressBar;
    protected View mLockScreen;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected ViewGroup mThumbImageViewLayout;
    protected ViewGroup mTextureViewContainer;
    protected ProgressBar mBottomProgressBar;
    protected SeekBar mProgressBar;
    protected TextView mTitleTextView;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected View mThumbImageView;

    private TextureView textureView;
    private Surface surface;
    private StandardGSYVideoPlayer smallPlayer;
    private StandardGSYVideoPlayer fullPlayer;
    private boolean pauseBeforePrepared;
    private float downX;
    private float downY;
    private boolean moved;
    private long seekTimePosition;
    private final Runnable progressTask = this::updateProgress;
    private final Runnable dismissControlTask = this::hideAllWidget;

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        mContext = context;
        inflate(context, getLayoutId(), this);
        mTextureViewContainer = find("surface_container");
        mThumbImageViewLayout = find("thumb");
        mTopContainer = find("layout_top");
        mBackButton = find("back");
        mTitleTextView = find("title");
        mBottomContainer = find("layout_bottom");
        mCurrentTimeTextView = find("current");
        mProgressBar = find("progress");
        mTotalTimeTextView = find("total");
        mFullscreenButton = find("fullscreen");
        mStartButton = find("start");
        mLoadingProgressBar = find("loading");
        mBottomProgressBar = find("bottom_progressbar");
        mLockScreen = find("lock_screen");
        for (View v : new View[]{mStartButton, mThumbImageViewLayout, mBackButton, mFullscreenButton, mLockScreen})
            if (v != null)
                v.setOnClickListener(this);
        if (mProgressBar != null)
            mProgressBar.setOnSeekBarChangeListener(this);
        if (mFullscreenButton != null)
            mFullscreenButton.setImageResource(mIfCurrentIsFullscreen ? getShrinkImageRes() : getEnlargeImageRes());
        if (mTextureViewContainer != null) {
            FrameLayout frame = new FrameLayout(context);
            textureView = new TextureView(context);
            textureView.setSurfaceTextureListener(this);
            frame.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            mTextureViewContainer.addView(frame, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mTextureViewContainer.setOnTouchListener(this::onSurfaceTouch);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : (T) findViewById(id);
    }

    /**
     * The layout is looked up by name in the app's own package, not shipped with this class as in
     * the library; with no such layout the id is 0 and the inflate in init fails.
     */
    public int getLayoutId() {
        return getResources().getIdentifier("video_layout_standard", "layout", getContext().getPackageName());
    }

    /**
     * Platform icons stand in here for the library's own enlarge and shrink drawables.
     */
    public int getEnlargeImageRes() {
        return android.R.drawable.ic_menu_zoom;
    }

    public int getShrinkImageRes() {
        return android.R.drawable.ic_menu_revert;
    }

    // ---- settings

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mOriginUrl = url == null ? "" : url;
        // Stored, and copied to a fullscreen player, but never read: playback never caches, unlike
        // the library with cacheWithPlay on.
        mCache = cacheWithPlay;
        if (mTitleTextView != null)
            mTitleTextView.setText(title);
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setThumbImageView(ImageView view) {
        if (mThumbImageViewLayout == null)
            return;
        mThumbImageViewLayout.removeAllViews();
        mThumbImageView = view;
        mThumbImageViewLayout.addView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void setShowFullAnimation(boolean show) {
        // the stand-in opens fullscreen without animation
    }

    public void setIsTouchWiget(boolean touch) {
        mIsTouchWiget = touch;
    }

    public void setIsTouchWigetFull(boolean touch) {
        mIsTouchWigetFull = touch;
    }

    public void setLockLand(boolean lockLand) {
        mLockLand = lockLand;
    }

    public void setNeedLockFull(boolean need) {
        mNeedLockFull = need;
    }

    public void setNeedShowWifiTip(boolean show) {
        mNeedShowWifiTip = show;
    }

    public void setSeekRatio(float ratio) {
        mSeekRatio = ratio;
    }

    public void setPlayTag(String tag) {
        mPlayTag = tag;
    }

    public void setPlayPosition(int position) {
        mPlayPosition = position;
    }

    public void setReleaseWhenLossAudio(boolean release) {
        mReleaseWhenLossAudio = release;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    public StandardGSYVideoPlayer getCurrentPlayer() {
        return fullPlayer != null ? fullPlayer : this;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public long getDuration() {
        return getGSYVideoManager().getDuration();
    }

    public void seekTo(long position) {
        getGSYVideoManager().seekTo(position);
    }

    // ---- playback

    public void startPlayLogic() {
        prepareVideo();
    }

    protected void prepareVideo() {
        if (TextUtils.isEmpty(mOriginUrl))
            return;
        pauseBeforePrepared = false;
        getGSYVideoManager().prepare(this, mOriginUrl, mLooping);
        if (surface != null)
            getGSYVideoManager().setDisplay(surface);
        setStateAndUi(CURRENT_STATE_PREPAREING);
        callBack(c -> c.onStartPrepared(mOriginUrl, this));
    }

    /** From GSYVideoManager when the media is ready. */
    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING)
            return;
        startAfterPrepared();
        if (pauseBeforePrepared)
            onVideoPause();
    }

    public void startAfterPrepared() {
        getGSYVideoManager().start();
        setStateAndUi(CURRENT_STATE_PLAYING);
        resizeTexture();
        callBack(c -> c.onPrepared(mOriginUrl, this));
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            pauseBeforePrepared = true;
        } else if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            getGSYVideoManager().pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        pauseBeforePrepared = false;
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            getGSYVideoManager().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    public void onVideoReset() {
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void release() {
        if (getGSYVideoManager().getListener() == this)
            GSYVideoManager.releaseAllVideos();
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
        getGSYVideoManager().releaseMediaPlayer();
        callBack(c -> c.onPlayError(mOriginUrl, this, what, extra));
    }

    /** From GSYVideoManager at the end of the media. */
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        callBack(c -> c.onAutoComplete(mOriginUrl, this));
    }

    /** From GSYVideoManager.releaseAllVideos. */
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
        callBack(c -> c.onComplete(mOriginUrl, this));
    }

    /** Buffering info from GSYVideoManager. */
    public void onInfo(int what) {
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START && mCurrentState == CURRENT_STATE_PLAYING)
            setStateAndUi(CURRENT_STATE_PLAYING_BUFFERING_START);
        else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END && mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START)
            setStateAndUi(CURRENT_STATE_PLAYING);
    }

    protected boolean isShowNetConfirm() {
        if (!mNeedShowWifiTip || mOriginUrl.startsWith("file"))
            return false;
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || info.getType() != ConnectivityManager.TYPE_WIFI;
    }

    protected void clickStartIcon() {
        if (TextUtils.isEmpty(mOriginUrl))
            return;
        if (mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR) {
            boolean error = mCurrentState == CURRENT_STATE_ERROR;
            if (isShowNetConfirm()) {
                // A fixed English message with the platform's OK and Cancel labels stands in for
                // the library's own dialog strings.
                new AlertDialog.Builder(getContext())
                        .setMessage("Play over mobile data?")
                        .setPositiveButton(android.R.string.ok, (d, w) -> startPlayLogic())
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return;
            }
            callBack(c -> {
                if (error)
                    c.onClickStartError(mOriginUrl, this);
                else
                    c.onClickStartIcon(mOriginUrl, this);
            });
            startPlayLogic();
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            getGSYVideoManager().pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
            callBack(c -> {
                if (mIfCurrentIsFullscreen)
                    c.onClickStopFullscreen(mOriginUrl, this);
                else
                    c.onClickStop(mOriginUrl, this);
            });
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            callBack(c -> {
                if (mIfCurrentIsFullscreen)
                    c.onClickResumeFullscreen(mOriginUrl, this);
                else
                    c.onClickResume(mOriginUrl, this);
            });
            getGSYVideoManager().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        } else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            startPlayLogic();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mLockScreen) {
            mLockCurScreen = !mLockCurScreen;
            if (mLockCurScreen)
                hideAllWidget();
        } else if (mLockCurScreen) {
            return;
        } else if (v == mStartButton) {
            clickStartIcon();
        } else if (v == mThumbImageViewLayout && mCurrentState == CURRENT_STATE_NORMAL) {
            callBack(c -> c.onClickStartThumb(mOriginUrl, this));
            clickStartIcon();
        } else if (v == mFullscreenButton) {
            if (mIfCurrentIsFullscreen)
                closeFullscreen();
            else
                startWindowFullscreen(getContext(), true, true);
        } else if (v == mBackButton && mIfCurrentIsFullscreen) {
            closeFullscreen();
        }
    }

    // ---- UI states

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        removeCallbacks(progressTask);
        removeCallbacks(dismissControlTask);
        switch (state) {
            case CURRENT_STATE_NORMAL:
                changeUiToNormal();
                break;
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                post(progressTask);
                postDelayed(dismissControlTask, DISMISS_CONTROL_MS);
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                changeUiToPlayingBufferingShow();
                post(progressTask);
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPauseShow();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                changeUiToCompleteShow();
                break;
            case CURRENT_STATE_ERROR:
                changeUiToError();
                break;
        }
    }

    /** A tap on the picture shows the controls, or clears them when they show. */
    protected void onClickUiToggle() {
        callBack(c -> {
            if (mIfCurrentIsFullscreen)
                c.onClickBlankFullscreen(mOriginUrl, this);
            else
                c.onClickBlank(mOriginUrl, this);
        });
        if (mLockCurScreen) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        boolean shown = mBottomContainer != null && mBottomContainer.getVisibility() == VISIBLE;
        switch (mCurrentState) {
            case CURRENT_STATE_PLAYING:
                if (shown) {
                    changeUiToPlayingClear();
                } else {
                    changeUiToPlayingShow();
                    removeCallbacks(dismissControlTask);
                    postDelayed(dismissControlTask, DISMISS_CONTROL_MS);
                }
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                if (shown)
                    changeUiToPlayingBufferingClear();
                else
                    changeUiToPlayingBufferingShow();
                break;
            case CURRENT_STATE_PAUSE:
                if (shown)
                    changeUiToPauseClear();
                else
                    changeUiToPauseShow();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                if (shown)
                    changeUiToCompleteClear();
                else
                    changeUiToCompleteShow();
                break;
        }
    }

    private void showControls(boolean bars, int start, int loading, int thumb, int bottomProgress) {
        setViewShowState(mTopContainer, bars ? VISIBLE : INVISIBLE);
        setViewShowState(mBottomContainer, bars ? VISIBLE : INVISIBLE);
        setViewShowState(mStartButton, start);
        setViewShowState(mLoadingProgressBar, loading);
        setViewShowState(mThumbImageViewLayout, thumb);
        setViewShowState(mBottomProgressBar, bottomProgress);
        setViewShowState(mLockScreen, bars && mIfCurrentIsFullscreen && mNeedLockFull ? VISIBLE : GONE);
        updateStartImage();
    }

    protected void changeUiToNormal() {
        showControls(true, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
    }

    protected void changeUiToPreparingShow() {
        showControls(true, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
    }

    protected void changeUiToPlayingShow() {
        showControls(true, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
    }

    protected void changeUiToPlayingClear() {
        showControls(false, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE);
    }

    protected void changeUiToPlayingBufferingShow() {
        showControls(true, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
    }

    protected void changeUiToPlayingBufferingClear() {
        showControls(false, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE);
    }

    protected void changeUiToPauseShow() {
        showControls(true, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
        updatePauseCover();
    }

    protected void changeUiToPauseClear() {
        showControls(false, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE);
    }

    protected void changeUiToCompleteShow() {
        showControls(true, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
    }

    protected void changeUiToCompleteClear() {
        showControls(false, VISIBLE, INVISIBLE, VISIBLE, VISIBLE);
    }

    protected void changeUiToError() {
        showControls(true, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
    }

    protected void hideAllWidget() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mBottomProgressBar, VISIBLE);
        setViewShowState(mLockScreen, mLockCurScreen ? VISIBLE : GONE);
    }

    /**
     * Platform play, pause and alert icons stand in for the library's start-button drawables.
     */
    protected void updateStartImage() {
        if (mStartButton instanceof ImageView)
            ((ImageView) mStartButton).setImageResource(mCurrentState == CURRENT_STATE_PLAYING
                    ? android.R.drawable.ic_media_pause : mCurrentState == CURRENT_STATE_ERROR
                    ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_media_play);
    }

    /** The paused picture stays on the TextureView, so no cover is needed. */
    protected void updatePauseCover() {
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null)
            view.setVisibility(visibility);
    }

    private void updateProgress() {
        long position = getGSYVideoManager().getCurrentPosition();
        long duration = getGSYVideoManager().getDuration();
        int percent = duration > 0 ? (int) (position * 100 / duration) : 0;
        if (mProgressBar != null && !mChangePosition)
            mProgressBar.setProgress(percent);
        if (mBottomProgressBar != null)
            mBottomProgressBar.setProgress(percent);
        if (mCurrentTimeTextView != null)
            mCurrentTimeTextView.setText(formatTime(position));
        if (mTotalTimeTextView != null)
            mTotalTimeTextView.setText(formatTime(duration));
        postDelayed(progressTask, 500);
    }

    private static String formatTime(long ms) {
        long s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    // ---- touch and seek bar

    /** Decides whether a drag seeks: horizontal drags do, where touch control is on. */
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        boolean touch = mIfCurrentIsFullscreen ? mIsTouchWigetFull : mIsTouchWiget;
        mChangePosition = touch && absDeltaX >= absDeltaY;
    }

    private boolean onSurfaceTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                mChangePosition = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - downX;
                float threshold = 40 * getResources().getDisplayMetrics().density;
                if (!moved && (Math.abs(dx) > threshold || Math.abs(y - downY) > threshold)) {
                    moved = true;
                    if (!mLockCurScreen)
                        touchSurfaceMoveFullLogic(Math.abs(dx), Math.abs(y - downY));
                }
                if (mChangePosition) {
                    long duration = getGSYVideoManager().getDuration();
                    // Each move measures from the position playing now, not from one taken at the
                    // press as the library does. Example: duration 60000 ms, view width 1000 px,
                    // dx 250, ratio 1 adds 15000 ms to the current position.
                    long position = getGSYVideoManager().getCurrentPosition()
                            + (long) (dx * duration / Math.max(1, v.getWidth()) / mSeekRatio);
                    seekTimePosition = Math.max(0, Math.min(duration, position));
                    if (mProgressBar != null && duration > 0)
                        mProgressBar.setProgress((int) (seekTimePosition * 100 / duration));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mChangePosition) {
                    seekTo(seekTimePosition);
                    callBack(c -> c.onTouchScreenSeekPosition(mOriginUrl, this));
                    mChangePosition = false;
                } else if (!moved) {
                    onClickUiToggle();
                }
                break;
        }
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        removeCallbacks(dismissControlTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        callBack(c -> {
            if (mIfCurrentIsFullscreen)
                c.onClickSeekbarFullscreen(mOriginUrl, this);
            else
                c.onClickSeekbar(mOriginUrl, this);
        });
        seekTo(getGSYVideoManager().getDuration() * seekBar.getProgress() / 100);
        if (mCurrentState == CURRENT_STATE_PLAYING)
            postDelayed(dismissControlTask, DISMISS_CONTROL_MS);
    }

    // ---- surface

    private void resizeTexture() {
        int w = getGSYVideoManager().getVideoWidth();
        int h = getGSYVideoManager().getVideoHeight();
        int cw = mTextureViewContainer == null ? 0 : mTextureViewContainer.getWidth();
        int ch = mTextureViewContainer == null ? 0 : mTextureViewContainer.getHeight();
        if (textureView == null)
            return;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Every show type except SCREEN_MATCH_FULL fits the whole picture here, including the
        // library's 16:9, 4:3 and fill types. Example: 1920x1080 video in a 1080x1920 container
        // gives scale min(0.5625, 1.78) = 0.5625, so a texture of 1080x607.
        if (GSYVideoType.getShowType() != GSYVideoType.SCREEN_MATCH_FULL && w > 0 && h > 0 && cw > 0 && ch > 0) {
            float scale = Math.min(cw / (float) w, ch / (float) h);
            lp.width = (int) (w * scale);
            lp.height = (int) (h * scale);
        }
        textureView.setLayoutParams(lp);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (getGSYVideoManager().getListener() == this)
            getGSYVideoManager().setDisplay(surface);
    }

    /**
     * Sizing happens only in startAfterPrepared, so a container that changes size later keeps the
     * old texture size. The library re-measures its render view on every layout.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (getGSYVideoManager().getListener() == this)
            getGSYVideoManager().setDisplay(null);
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    // ---- fullscreen

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity))
            context = ((ContextWrapper) context).getBaseContext();
        return (Activity) context;
    }

    /**
     * Opens a player of the same class over the activity's content, playing on. hideActionBar and
     * hideStatusBar hide those bars while it shows.
     */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean hideActionBar, boolean hideStatusBar) {
        Activity activity = activityOf(context);
        StandardGSYVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(activity, true);
        } catch (ReflectiveOperationException e) {
            full = new StandardGSYVideoPlayer(activity, true);
        }
        full.setId(FULLSCREEN_ID);
        full.smallPlayer = this;
        // Title, thumb, wifi tip and non-fullscreen touch settings are not copied, so the
        // fullscreen player shows no title. The library's clone carries the title over.
        full.mOriginUrl = mOriginUrl;
        full.mCache = mCache;
        full.mLooping = mLooping;
        full.mVideoAllCallBack = mVideoAllCallBack;
        full.mLockLand = mLockLand;
        full.mNeedLockFull = mNeedLockFull;
        full.mIsTouchWigetFull = mIsTouchWigetFull;
        full.mSeekRatio = mSeekRatio;
        fullPlayer = full;
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(full, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (hideStatusBar)
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (hideActionBar && activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null)
            ((AppCompatActivity) activity).getSupportActionBar().hide();
        if (mLockLand)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (getGSYVideoManager().getListener() == this)
            getGSYVideoManager().handOver(full);
        full.setStateAndUi(mCurrentState);
        StandardGSYVideoPlayer opened = full;
        opened.callBack(c -> c.onEnterFullscreen(mOriginUrl, opened));
        return opened;
    }

    /** Closes this fullscreen player; the small player it came from plays on. */
    public void closeFullscreen() {
        StandardGSYVideoPlayer small = smallPlayer;
        if (small == null)
            return;
        Activity activity = activityOf(getContext());
        ((ViewGroup) getParent()).removeView(this);
        // Both bars come back whatever hideActionBar and hideStatusBar were on entry, since they
        // are not remembered. The library restores only what it hid.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null)
            ((AppCompatActivity) activity).getSupportActionBar().show();
        if (mLockLand)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        small.fullPlayer = null;
        if (getGSYVideoManager().getListener() == this)
            getGSYVideoManager().handOver(small);
        small.setStateAndUi(mCurrentState);
        callBack(c -> c.onQuitFullscreen(mOriginUrl, this));
    }

    /** Called by GSYVideoManager when this view takes over the playing media. */
    public void takeDisplay() {
        getGSYVideoManager().setDisplay(surface);
    }

    public void onBackFullscreen() {
        GSYVideoManager.backFromWindowFull(getContext());
    }

    /** Landscape opens fullscreen, portrait closes it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!mIfCurrentIsFullscreen && fullPlayer == null)
                startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        } else if (fullPlayer != null) {
            fullPlayer.closeFullscreen();
        }
    }

    private void callBack(java.util.function.Consumer<VideoAllCallBack> event) {
        if (mVideoAllCallBack != null)
            event.accept(mVideoAllCallBack);
    }
}
