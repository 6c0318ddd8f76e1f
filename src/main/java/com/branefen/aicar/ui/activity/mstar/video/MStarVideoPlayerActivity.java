/*
 * A full-screen activity that plays one dashcam video whose address comes from the "url" intent
 * extra. onCreate sets the layout, then initViews finds the player and applies global GSY
 * settings, and only after that startPlayback calls setUp and startPlayLogic, so this order must
 * be kept. Pause, resume and destroy are forwarded to the player. Back first leaves landscape, and
 * only after that clears callbacks and closes.
 */
package com.branefen.aicar.ui.activity.mstar.video;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.mobile.framework.app.ui.BaseAppCompatActivity;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.mstar.config.WifiDvrConfig;
import com.branefen.mstar.config.shenhang.SHDvrCmdConfig;
import com.branefen.mstar.manager.MStarSettingDataManager;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 功能描述： 中控记录仪视频播放
 */

public class MStarVideoPlayerActivity extends BaseAppCompatActivity implements View.OnClickListener{


    private static String TAG = MStarVideoPlayerActivity.class.getSimpleName();

    private MStarVideoPlayer videoPlayer;
    private OrientationUtils orientationUtils;
    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mstar_player);

        if(getIntent()==null){
            finish();
            return;
        }

        StatusBarHelper.setStatusBarLightMode(this, false);

        // initViews must run before startPlayback, since startPlayback uses videoPlayer and
        // expects the player options to be in place before setUp.
        initViews();

        startPlayback();
    }

    private void startPlayback(){

        videoUrl = getIntent().getStringExtra("url");

        // A missing or empty url closes the screen before orientationUtils is created, which is
        // why onDestroy checks it for null.
        if(TextUtils.isEmpty(videoUrl)){
            finish();
            return;
        }

        //除 ONEED 和 ANZHIXIANG 方案外，边播边缓存
        boolean memoryEnough = ((WifiDvrConfig.DVR_FACTORY!=WifiDvrConfig.DVR_FACTORY_ID.ONEED)
                                 &&(WifiDvrConfig.DVR_FACTORY!=WifiDvrConfig.DVR_FACTORY_ID.ANZHIXIANG));

        LogUtils.d(new Object[]{"MStarVideoPlayerActivity","当前记录仪方案属于:"+WifiDvrConfig.DVR_FACTORY});
        // The flag is the cache-while-playing argument of setUp, and the title is empty. For
        // example, an ONEED or ANZHIXIANG recorder gives false, so playback streams without
        // caching.
        videoPlayer.setUp(videoUrl, memoryEnough, "");

        LogUtils.d(new Object[]{"MStarVideoPlayerActivity","播放地址为:"+videoUrl});

        // Created after setUp so it is bound to the configured player. onBackPressed reads its
        // screen type.
        orientationUtils = new OrientationUtils(this, videoPlayer);

        videoPlayer.startPlayLogic();
    }

    private void initViews(){

        MStarSettingDataManager.getInstance().getValue(SHDvrCmdConfig.PROPERTY_IC_TYPE);

        videoPlayer = findViewById(R.id.video_player);

        setPlayerOptions();

        findViewById(R.id.ll_return_view).setOnClickListener(this);
        findViewById(R.id.iv_common_back).setOnClickListener(this);
        TextView titleView = findViewById(R.id.tv_common_title_name);
        titleView.setOnClickListener(this);
        titleView.setText(getResources().getString(R.string.my_message_media_show));
    }

    /**
     * 播放器一些参数设置，具体含义参考exoplayer和ijkplayer官方
     */
    public void setPlayerOptions(){

        // These options go to the global GSYVideoManager instance, so they affect every player
        // created later in the process, not only this one.
        List<VideoOptionModel> list = new ArrayList<>();

        //支持http
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "http"));
        //最大帧率
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 30));
        //立即启动解码
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "render-wait-start", 1));
        //最大缓冲区字节数
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 2*1024*1024));

        GSYVideoManager.instance().setOptionModelList(list);

        //硬解码
        GSYVideoType.enableMediaCodecTexture();
        GSYVideoType.enableMediaCodec();

        //切换为系统播放内核
        PlayerFactory.setPlayManager(SystemPlayerManager.class);

        //显示比例,显示完整的
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        //不循环播放
        videoPlayer.setLooping(false);
        //渲染模式
        GSYVideoType.setRenderType(GSYVideoType.TEXTURE);

        // 设置超时时间
        GSYVideoManager.instance().setTimeOut(15*1000, true);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The back icon, its container and the title all close the screen the same way.
        if (id == R.id.iv_common_back || id == R.id.ll_return_view || id == R.id.tv_common_title_name) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps playback in step with the activity lifecycle, pausing while in the background and
        // resuming on return.
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every player held by the global manager. The orientation listener is also
        // released so it no longer refers to this activity.
        GSYVideoManager.releaseAllVideos();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }

    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            videoPlayer.getFullscreenButton().performClick();
            return;
        }
        //移除回调
        videoPlayer.setVideoAllCallBack(null);
        super.onBackPressed();
    }

}
