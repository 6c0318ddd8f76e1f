/*
 * Plays one video URL passed in through intent extras in a GSYVideoPlayer view, with this activity
 * acting as the player's callback. onCreate reads the extras, selects the Exo2 playback kernel
 * globally through PlayerFactory and calls startVideo, which builds the player options and starts
 * playback. For URL type 3, that start is delayed. Playback errors trigger a capped series of
 * delayed retries that switch kernels, and onResume can start a URL that arrived later through
 * onNewIntent. The prepared and paused flags are set by player and lifecycle callbacks and gate
 * release and rotation handling. On destroy, a type-2 URL triggers a remote look-back request with
 * the stored time range and camera id.
 */
package com.branefen.aicar.ui.fragment.hc;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.libaccount.RemoteApiManager;
import com.branefen.libaccount.http.inface.dvr4G.RemoteLookBackVideoUrlCallBack;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.OrientationOption;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class HCVideoPlayerActivity extends AppCompatActivity
        implements
        View.OnClickListener,
        RemoteLookBackVideoUrlCallBack,
        VideoAllCallBack {



    /**
     * Intent extra keys. Callers put the URL, its type code, the begin and end times and the
     * camera id under these names, and both onCreate and onNewIntent read them back.
     */
    public static String EXTRA_VIDEO_URL = "video_url";
    public static String EXTRA_VIDEO_URL_TYPE = "video_url_type";
    public static String EXTRA_BEGIN_TIME = "video_beginTime";
    public static String EXTRA_END_TIME = "video_endTime";
    public static String EXTRA_CAMERA_ID = "video_camera_id";
    private String logTag = HCVideoPlayerActivity.class.getSimpleName();

    private String videoUrl = "";
    private int urlType = 0;
    /**
     * This is set only in onCreate, from the launch URL. onResume checks it to decide whether a
     * URL that arrived later still has to be started.
     */
    private String lastUrl = "";
    /**
     * Counts retries in onPlayError. It is reset to 0 whenever playback is started afresh, so each
     * start gets up to six retries.
     */
    private int errorCount = 0;
    /**
     * Holds the kernel choice for retries of URLs that are not type 2. It is flipped on every
     * error, so retries alternate between Ijk and Exo2.
     */
    private boolean useIjkPlayer = false;
    public String beginTime, endTime;
    public String cameraId;
    private TextView urlText;

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the fields are updated here. lastUrl and the URL label keep their old values, and
        // nothing is replayed until onResume checks them.
        if (intent != null) {
            videoUrl = intent.getStringExtra(EXTRA_VIDEO_URL);
            urlType = intent.getIntExtra(EXTRA_VIDEO_URL_TYPE, 0);
            beginTime = intent.getStringExtra(EXTRA_BEGIN_TIME);
            endTime = intent.getStringExtra(EXTRA_END_TIME);
            cameraId = intent.getStringExtra(EXTRA_CAMERA_ID);
            LogUtils.v(logTag, " videoUrl =" + videoUrl+",beginTime = "+ beginTime+",endTime = "+ endTime );
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        urlType = getIntent().getIntExtra(EXTRA_VIDEO_URL_TYPE, 0);
        beginTime = getIntent().getStringExtra(EXTRA_BEGIN_TIME);
        endTime = getIntent().getStringExtra(EXTRA_END_TIME);
        cameraId = getIntent().getStringExtra(EXTRA_CAMERA_ID);
        // Recording the launch URL here keeps the onResume replay branch off whenever the activity
        // was started with a non-empty URL.
        lastUrl = videoUrl;

        LogUtils.v(logTag, " videoUrl =" + videoUrl);
        setContentView(R.layout.activity_hcvideo_player);
        StatusBarHelper.setStatusBarLightMode(this, false);

        urlText = (TextView) findViewById(R.id.viewUrlText);
        urlText.setText(videoUrl);

        findViewById(R.id.ll_return_view).setOnClickListener(this);
        findViewById(R.id.iv_common_back).setOnClickListener(this);
        TextView textView = findViewById(R.id.tv_common_title_name);
        textView.setOnClickListener(this);
        textView.setText(R.string.my_message_media_show);

        detailPlayer = findViewById(R.id.detail_player);
        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        detailPlayer.getBackButton().setVisibility(View.GONE);
        // PlayerFactory holds the kernel globally. This choice applies to the player built in
        // startVideo and stays until onPlayError or onResume switches it.
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        startVideo();
    }

    /**
     * 配置构造GSYVideoOptionBuilder
     */
    public GSYVideoOptionBuilder createOptionBuilder() {
        // A fresh, empty thumbnail view is created for each build.
        ImageView imageView = new ImageView(this);
        return new GSYVideoOptionBuilder()
                .setThumbImageView(imageView)
                .setNeedShowWifiTip(false)
                .setUrl(videoUrl)
                .setCacheWithPlay(false)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setSeekRatio(1);
    }

    protected OrientationUtils orientationUtils;
    StandardGSYVideoPlayer detailPlayer;

    public void startVideo() {
        // This must run before the build so that orientationUtils exists when onPrepared checks
        // it; otherwise onPrepared throws.
        initOrientation();

        GSYVideoOptionBuilder gsyVideoOptionBuilder = createOptionBuilder()
                .setVideoAllCallBack(this);
        gsyVideoOptionBuilder.build(detailPlayer);
        // A new start gets the full budget of six retries again.
        errorCount = 0;

        LogUtils.v(logTag, "1 detailPlayer.startPlayLogic()" );
        // Type-3 URLs start after an 800 ms delay posted to the main looper; every other type
        // starts at once.
        if (urlType == 3) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
                public void run(){
                    detailPlayer.startPlayLogic();
                }
            }, 800);
        } else {
            detailPlayer.startPlayLogic();
        }
    }

    /**
     * 实例化监听
     */
    public void initOrientation() {
        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(this, detailPlayer, getOrientationOption());
        //初始化不打开外部的旋转
        orientationUtils.setEnable(false);

        // The fullscreen button's handler is replaced: it forces landscape and enters the
        // fullscreen window, then runs the onFullscreenToggle hook.
        if (detailPlayer.getFullscreenButton() != null) {
            detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterFullscreen();
                    onFullscreenToggle();
                }
            });
        }
    }

    /**
     * 全屏幕按键处理
     */
    public void enterFullscreen() {
        // A getIsLand value of 1 is taken as already landscape; any other value rotates by click
        // before the fullscreen window opens.
        if (orientationUtils.getIsLand() != 1) {
            //直接横屏
            orientationUtils.resolveByClick();
        }
        //第一个true是否需要隐藏actionbar
        //第二个true是否需要隐藏statusbar
        detailPlayer.startWindowFullscreen(this, isActionBarShown(), isStatusBarShown());
    }

    public void onFullscreenToggle() {
    }

    public boolean isActionBarShown() {
        return true;
    }

    public boolean isStatusBarShown() {
        return true;
    }

    public OrientationOption getOrientationOption() {
        // This null is passed straight to the OrientationUtils constructor in initOrientation.
        return null;
    }

    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (orientationUtils != null) {
            // Orientation is restored first. If the player is in its window fullscreen,
            // backFromWindowFull consumes the press and the activity stays open.
            orientationUtils.backToProtVideo();
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    //退出进入全屏显示
    @Override
    public void onQuitFullscreen(String url, Object... objects) {
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
    }

    protected boolean prepared;
    protected boolean paused;

    //开始准备播放时触发
    @Override
    public void onPrepared(String url, Object... objects) {
        if (orientationUtils == null) {
            // Enforces the call order: startVideo, through initOrientation, has to have run before
            // the player reports prepared.
            throw new NullPointerException("initVideo() or initVideoBuilderMode() first");
        }
        // Both checks return false, so the rotation helper stays disabled after preparation.
        orientationUtils.setEnable(isAutoRotateEnabled() && !isFullscreenLocked());
        // This flag gates release in onDestroy and rotation handling in onConfigurationChanged.
        prepared = true;
    }

    @Override
    public void onStartPrepared(String url, Object... objects) {
        LogUtils.v(logTag, "onResume play url=" + url + "  duration=" + detailPlayer.getDuration());
    }

    private boolean isAutoRotateEnabled() {
        return false;
    }

    public boolean isFullscreenLocked() {
        return false;
    }

    //播放异常时触发
    @Override
    public void onPlayError(String url, Object... objects) {
        LogUtils.v(logTag, "onPlayError play url=" + url + "  objects=" + objects.toString());
        // 最多重试6次，非类型2时交替切换播放内核
        if (errorCount < 6) {
            errorCount++;
            if (urlType == 2) {
                PlayerFactory.setPlayManager(IjkPlayerManager.class);
            } else {
                if (errorCount >= 1) {
                    useIjkPlayer = !useIjkPlayer;
                }
                if (useIjkPlayer) {
                    PlayerFactory.setPlayManager(IjkPlayerManager.class);
                } else {
                    PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                }
            }
            // The retry runs 300 ms later, posted on the decor view. It sets the player up again
            // with the failing URL, so the newly chosen kernel takes effect.
            getWindow().getDecorView().postDelayed(new Runnable(){
                public void run(){
                    detailPlayer.setUp(url, false, "");
                    detailPlayer.startPlayLogic();
                }
            }, 300);
        }
    }

    @Override
    public void onClickStartThumb(String url, Object... objects) {
    }

    @Override
    public void onClickBlank(String url, Object... objects) {
    }

    @Override
    public void onClickBlankFullscreen(String url, Object... objects) {
    }

    @Override
    public void onClickStartIcon(String url, Object... objects) {
    }

    @Override
    public void onClickStartError(String url, Object... objects) {
    }

    @Override
    public void onClickStop(String url, Object... objects) {
    }

    @Override
    public void onClickStopFullscreen(String url, Object... objects) {
    }

    @Override
    public void onClickResume(String url, Object... objects) {
    }

    @Override
    public void onClickResumeFullscreen(String url, Object... objects) {
    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
    }

    @Override
    public void onComplete(String url, Object... objects) {
    }

    @Override
    public void onEnterFullscreen(String url, Object... objects) {
    }

    @Override
    public void onEnterSmallWidget(String url, Object... objects) {
    }

    @Override
    public void onQuitSmallWidget(String url, Object... objects) {
    }

    @Override
    public void onClickSeekbarFullscreen(String url, Object... objects) {
    }

    @Override
    public void onClickSeekbar(String url, Object... objects) {
    }

    @Override
    public void onTouchScreenSeekLight(String url, Object... objects) {
    }

    @Override
    public void onTouchScreenSeekPosition(String url, Object... objects) {
    }

    @Override
    public void onTouchScreenSeekVolume(String url, Object... objects) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        detailPlayer.getCurrentPlayer().onVideoPause();
        if (orientationUtils != null) {
            orientationUtils.setIsPause(true);
        }
        // onConfigurationChanged reads this flag so that rotation is not applied while paused.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        detailPlayer.getCurrentPlayer().onVideoResume();
        if (orientationUtils != null) {
            orientationUtils.setIsPause(false);
        }
        paused = false;

        // Replays only when the launch carried no URL (lastUrl null or empty) but videoUrl now
        // holds one, as after onNewIntent. Type 2 selects Ijk and every other type selects Exo2.
        if (videoUrl != null && (lastUrl == null || lastUrl.isEmpty()) && !videoUrl.isEmpty()) {
            LogUtils.v(logTag, "onResume play videoUrl =" + videoUrl + "   urlType="+ urlType);
            if (urlType == 2) {
                PlayerFactory.setPlayManager(IjkPlayerManager.class);
            } else {
                PlayerFactory.setPlayManager(Exo2PlayerManager.class);
            }
            detailPlayer.setUp(videoUrl, false, "");
            errorCount = 0;
            LogUtils.v(logTag, " detailPlayer.startPlayLogic()" );
            detailPlayer.startPlayLogic();
        }
        // The label is refreshed on every resume, since onNewIntent does not update it.
        urlText.setText(videoUrl);
        // Logs the player's duration two seconds after resume.
        urlText.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.v(logTag, "onResume play duration =" + detailPlayer.getDuration());
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only after onPrepared has fired; a player that never prepared is
        // not released here.
        if (prepared) {
            detailPlayer.getCurrentPlayer().release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        if (urlType == 2) {
            // Only type-2 URLs send this request, using the stored time range and camera id. The
            // activity passes itself as both context and callback, and both callback methods are
            // empty.
            RemoteApiManager.getInstance().getRemoteLookBackVideoUrl("2", beginTime, endTime, cameraId, this, this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        if (prepared && !paused) {
            // Rotation is forwarded to the player only when it is prepared and not paused.
            detailPlayer.onConfigurationChanged(this, newConfig, orientationUtils, isActionBarShown(), isStatusBarShown());
        }
    }

    @Override
    public void onClick(View v) {
        // The back icon, the return area and the title all close the screen.
        int i = v.getId();
        if (i == R.id.iv_common_back
                || i == R.id.ll_return_view
                || i == R.id.tv_common_title_name) {
            finish();
        }
    }

    @Override
    public void onRemoteLookBackVideoUrlSuccess(String videoUrl) {

    }

    @Override
    public void onRemoteLookBackVideoUrlFailure(int type, String errorMsg) {

    }

}
