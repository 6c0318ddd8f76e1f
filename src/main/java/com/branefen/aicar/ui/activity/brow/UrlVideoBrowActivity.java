/*
 * Plays one video from a URL passed in the intent, in a player view with its fullscreen button
 * hidden. The URL and related extras are read in onCreate and read again in onNewIntent, and
 * playback is started in every onResume and stopped in every onPause, so the URL held at resume
 * time is the one played. On destroy the player is released and, when the URL type is 2, a remote
 * look-back request is sent with the stored begin time, end time and camera ID, with this activity
 * receiving its success and failure callbacks.
 */
package com.branefen.aicar.ui.activity.brow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.commonres.player.GlVideoPlayerView;
import com.branefen.libaccount.RemoteApiManager;
import com.branefen.libaccount.http.inface.dvr4G.RemoteLookBackVideoUrlCallBack;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.umeng.message.PushAgent;

/**
 * UrlVideoBrowActivity 视频播放
 */
public class UrlVideoBrowActivity extends AppCompatActivity implements View.OnClickListener, RemoteLookBackVideoUrlCallBack {
    /**
     * Public so launching code can put extras under the same keys that onCreate and onNewIntent
     * read.
     */
    public static String EXTRA_VIDEO_URL = "video_url";
    public static String EXTRA_URL_TYPE = "video_url_type";
    public static String EXTRA_BEGIN_TIME = "video_beginTime";
    public static String EXTRA_END_TIME = "video_endTime";
    public static String EXTRA_CAMERA_ID = "video_camera_id";
    private String tag = UrlVideoBrowActivity.class.getSimpleName();

    private String videoUrl;
    /**
     * Falls back to 0 when the extra is absent; only the value 2 changes behaviour, in onDestroy.
     */
    private int urlType = 0; //2 4G视频
    public String beginTime;
    public String endTime;
    public String cameraId;

    private GlVideoPlayerView playerView;

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent for a running instance is delivered while the activity is paused and is
        // followed by onResume, so updating the fields here makes that onResume play the new URL.
        if (intent != null) {
            videoUrl = intent.getStringExtra(EXTRA_VIDEO_URL);
            urlType = intent.getIntExtra(EXTRA_URL_TYPE, 0);
            beginTime = intent.getStringExtra(EXTRA_BEGIN_TIME);
            endTime = intent.getStringExtra(EXTRA_END_TIME);
            cameraId = intent.getStringExtra(EXTRA_CAMERA_ID);

            LogUtils.v(new Object[]{tag, " videoUrl =" + videoUrl + ",beginTime = " + beginTime + ",endTime = " + endTime});
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_video_brows);
        StatusBarHelper.setStatusBarLightMode(this, false);
        if (getIntent() != null) {
            videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
            urlType = getIntent().getIntExtra(EXTRA_URL_TYPE, 0);
            beginTime = getIntent().getStringExtra(EXTRA_BEGIN_TIME);
            endTime = getIntent().getStringExtra(EXTRA_END_TIME);
            cameraId = getIntent().getStringExtra(EXTRA_CAMERA_ID);
        }
        initViews();

        PushAgent.getInstance(this).onAppStart();
    }

    private void initViews() {
        findViewById(R.id.ll_return_view).setOnClickListener(this);
        findViewById(R.id.iv_common_back).setOnClickListener(this);
        TextView titleView = (TextView) this.findViewById(R.id.tv_common_title_name);
        titleView.setOnClickListener(this);
        titleView.setText(R.string.my_message_media_show);

        // onPause, onResume, onBackPressed and onDestroy all use playerView without a null check,
        // so it must be found here during onCreate.
        playerView = (GlVideoPlayerView) findViewById(R.id.detail_player);

        playerView.setRecordState(false);
        //隐藏全屏切换按钮
        playerView.setShowFullscreenBtn(false);
        //默认显示比例
        GSYVideoType.setShowType(0);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_common_back:// 返回
            case R.id.ll_return_view:// 返回
            case R.id.tv_common_title_name:// 返回
                finish();
                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        playerView.stopPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(tag, "onResume,videoPlayer.setNormalUrlAndPlayNow url =\n" + videoUrl);
        playerView.setNormalUrlAndPlayNow(videoUrl);

    }

    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (playerView.backFromFullscreen(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        playerView.release();
        // The request runs during destruction with "2" as its type and this activity as both
        // context and callback.
        if (urlType == 2) {
            RemoteApiManager.getInstance().getRemoteLookBackVideoUrl("2", beginTime, endTime, cameraId, this, this);
        }
    }


    @Override
    public void onRemoteLookBackVideoUrlSuccess(String url) {
    }

    @Override
    public void onRemoteLookBackVideoUrlFailure(int code, String msg) {
    }

}
