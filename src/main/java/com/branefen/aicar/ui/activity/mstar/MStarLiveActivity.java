/*
 * Shows the live stream from an MStar Wi-Fi dashcam with a grid of four actions: take a photo,
 * open device files, open phone files and open settings. For three factory ids onCreate first sets
 * the device clock. onResume staggers device commands through a Handler: video-record mode at 200
 * ms, recording on at 400 ms, the Wi-Fi listener at 600 ms and player options at 700 ms. Opening
 * device files or settings stops the stream and turns recording off, cancelling a pending enable
 * step, and onDestroy turns recording back on. Playback starts on the player's start request,
 * using the live URL from MStarLivePlayManager or requesting one when it is empty.
 */
package com.branefen.aicar.ui.activity.mstar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.alipay.mobile.framework.app.ui.BaseAppCompatActivity;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.ui.activity.mstar.setting.MStartSettingActivity;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.commonres.player.GlVideoPlayerView;
import com.branefen.commonres.util.ClickUtils;
import com.branefen.commonres.util.CommonUtils;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.mstar.bean.RemoteIconBean;
import com.branefen.mstar.config.WifiDvrConfig;
import com.branefen.mstar.manager.MStarConnectManager;
import com.branefen.mstar.manager.MStarLivePlayManager;
import com.branefen.mstar.manager.MStarSettingCommandManager;
import com.branefen.mstar.manager.MStarSettingManager;
import com.branefen.mstar.ui.adapter.IconGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class MStarLiveActivity extends BaseAppCompatActivity implements View.OnClickListener, View.OnLayoutChangeListener, DeviceConnectionManager.WifiListener, GlVideoPlayerView.PlayerEventListener {

    private static final String TAG = MStarLiveActivity.class.getSimpleName();

    private GlVideoPlayerView videoPlayer;
    private GridView iconGrid;
    private IconGridAdapter iconAdapter;
    private final int pollDelayMs = 5000;
    /**
     * Limit for the per-second counter in RecordingHandler: at 15 counts the counter resets and
     * onRecordTimeout runs.
     */
    private final int maxRecordSeconds = 15;
    /**
     * Carries the delayed setup steps posted in onResume; onDestroy clears every pending callback
     * and message on it.
     */
    private final RecordingHandler recordingHandler = new RecordingHandler();
    /**
     * Held as one instance so disableRecording can remove exactly this pending task with
     * removeCallbacks.
     */
    private final Runnable enableRecordingTask = MStarLiveActivity::enableRecording;
    private List<RemoteIconBean> iconList = new ArrayList<>();
    private int recordingSeconds = 0;
    /**
     * Reset each time a stream starts; onRetry reports the seconds elapsed since then.
     */
    private long liveStartTime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mstar_live_play);
        MStarLivePlayManager.instance().setContext(this);

        // The device clock is set only for these three factory ids, as a date string from
        // CommonUtils.formatDate with format code 10.
        if (WifiDvrConfig.DVR_FACTORY == WifiDvrConfig.DVR_FACTORY_ID.SHENHANG
                || WifiDvrConfig.DVR_FACTORY == WifiDvrConfig.DVR_FACTORY_ID.ANZHIXIANG
                || WifiDvrConfig.DVR_FACTORY == WifiDvrConfig.DVR_FACTORY_ID.ONEED) {
            MStarSettingManager.getInstance().setDeviceTime(CommonUtils.formatDate(System.currentTimeMillis(), 10));
        }

        initView();
    }

    private void initView() {
        StatusBarHelper.setStatusBarLightMode(this, false);
        findViewById(R.id.iv_back_mstar_live_play).setOnClickListener(this);
        videoPlayer = findViewById(R.id.video_player_mstar);
        videoPlayer.setRecordState(false);
        videoPlayer.setShowFullscreenBtn(true);
        videoPlayer.setListener(this);
        iconGrid = findViewById(R.id.gd_icon_mstar);
        initIconGrid();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MStarConnectManager.getInstance().initDvrCameraIP(this);
        // Steps run 200 ms apart in the order mode switch, recording on, Wi-Fi listener; the two
        // method references here make new objects on each post, so only enableRecordingTask can be
        // removed on its own.
        recordingHandler.postDelayed(MStarLiveActivity::switchToVideoRecordMode, 200);
        recordingHandler.postDelayed(enableRecordingTask, 400);
        recordingHandler.postDelayed(this::registerDvrListener, 600);

        // Player options are applied last, at 700 ms, after the device commands.
        if (videoPlayer != null) {
            recordingHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoPlayer.applyVideoOptions();
                }
            }, 700);
        }
    }

    private static void switchToVideoRecordMode() {
        MStarSettingCommandManager.getInstance().switch2VideoRecordMode();
    }

    private static void enableRecording() {
        MStarSettingCommandManager.getInstance().switchRecord(true);
    }

    private void registerDvrListener() {
        DeviceConnectionManager.getInstance().addWifiListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the stream stops on pause; recording and the Wi-Fi listener keep their state until
        // a grid action or onDestroy.
        stopLivePlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayer.release();
        // Recording is turned back on as the screen goes away, undoing disableRecording from the
        // files or settings actions.
        MStarSettingCommandManager.getInstance().switchRecord(true);
        // Drops any setup step still queued so none runs after the activity is destroyed.
        recordingHandler.removeCallbacksAndMessages(null);
        DeviceConnectionManager.getInstance().removeWifiListener(this);
    }

    /**
     * The add order fixes the grid positions: photo, device files, phone files, settings; clearing
     * first keeps a second call from adding duplicates.
     */
    private void initIconGrid() {
        iconList.clear();
        // 拍照
        RemoteIconBean takePhotoIcon = new RemoteIconBean();
        // toActivityType is the code handleIconAction switches on: 0 photo, 2 device files, 1
        // phone files, 4 settings.
        takePhotoIcon.toActivityType = 0;
        takePhotoIcon.icon = R.drawable.icon_remote_take_photo;
        takePhotoIcon.title = getString(R.string.public_live_operate_take_photo1);
        takePhotoIcon.showPbar = false;
        iconList.add(takePhotoIcon);
        //文件
        RemoteIconBean fileIcon = new RemoteIconBean();
        fileIcon.toActivityType = 2;
        fileIcon.icon = R.drawable.icon_device_file;
        fileIcon.title = getString(R.string.public_file_tab_remote);
        fileIcon.showPbar = false;
        iconList.add(fileIcon);
        //文件
        RemoteIconBean fileIcon2 = new RemoteIconBean();
        fileIcon2.toActivityType = 1;
        fileIcon2.icon = R.drawable.icon_local_file;
        fileIcon2.title = getString(R.string.public_file_tab_phone);
        fileIcon2.showPbar = false;
        iconList.add(fileIcon2);

        //设置
        RemoteIconBean settingIcon = new RemoteIconBean();
        settingIcon.toActivityType = 4;
        settingIcon.icon = R.drawable.icon_remote_setting;
        settingIcon.title = getString(R.string.public_live_operate_settings);
        settingIcon.showPbar = false;
        iconList.add(settingIcon);

        iconAdapter = new IconGridAdapter(this, iconList);

        iconGrid.setAdapter(iconAdapter);

        iconGrid.setOnItemClickListener((parent,view, position, id) -> onIconItemClick(parent,view,position,id));
    }

    private void onIconItemClick(AdapterView parentAdapterView,View parent, int position, long id) {
        // Maps the tapped position back to its icon's code, so grid order and action codes can
        // change separately.
        handleIconAction(iconList.get(position).toActivityType);
    }

    /**
     * Device files (2) and settings (4) stop the stream and turn recording off before opening;
     * phone files (1) only stops the stream; photo (0) keeps it playing; other codes do nothing.
     */
    private void handleIconAction(int action) {
        switch (action) {
            case 4:
                LogUtils.d(new Object[]{TAG, "startToPage SETTINGS,stopLivePlay"});
                UploadMPaaSManager.getInstance().reportDvrUseEvent("Setting", "WiFi");
                stopLivePlay();
                disableRecording();
                openSettings();
                break;

            case 1:
                LogUtils.d(new Object[]{TAG, "startToPage TAKE_RECORD,stopLivePlay"});
                UploadMPaaSManager.getInstance().reportDvrUseEvent("Record", "WiFi");
                stopLivePlay();
                openPhoneFiles();
                break;

            case 0:
                //避免快速点击
                if (ClickUtils.isFastClickShort()) {
                    return;
                }
                UploadMPaaSManager.getInstance().reportDvrUseEvent("Photo", "WiFi");
                takePhoto2();
                break;

            case 2:
                LogUtils.d(new Object[]{TAG, "startToPage PLAYBACK,stopLivePlay"});
                UploadMPaaSManager.getInstance().reportDvrUseEvent("Back", "WiFi");
                stopLivePlay();
                disableRecording();
                openDeviceFiles();
                break;
            default:
                break;
        }
    }

    private void stopLivePlay() {
        videoPlayer.stopPlayback();
    }

    private void disableRecording() {
        // Removing the pending task first keeps a queued enable step from turning recording back
        // on right after this off command.
        recordingHandler.removeCallbacks(enableRecordingTask);
        MStarSettingCommandManager.getInstance().switchRecord(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back_mstar_live_play) {
            finish();
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    @Override
    public void onStartRequested() {
        UploadMPaaSManager.getInstance().reportDvrUseEvent("Live", "WiFi");
        String url = MStarLivePlayManager.instance().getLiveStreamUrl();
        LogUtils.d(new Object[]{TAG, "onClickStartBtn,url=" + url});
        // With no URL yet the player is stopped, the user is told to try again and the URL is
        // requested; this tap does not start playback.
        if (TextUtils.isEmpty(url)) {
            videoPlayer.stopPlayback();
            Toast.makeText(this, "正在获取直播链接,请稍后再试!", Toast.LENGTH_SHORT).show();
            MStarLivePlayManager.instance().cmdGetLiveUrl();
        } else {
            // Start time is set only when a URL is available, so onRetry measures from the last
            // real start.
            liveStartTime = System.currentTimeMillis();
            videoPlayer.setLiveStreamUrlAndPlayNow(url);
        }
    }

    @Override
    public void onPreparing() {
        // No-op
    }

    @Override
    public void onRetry() {
        // Elapsed seconds as a double, e.g. 12500 ms since liveStartTime gives 12.5.
        double durTime = (System.currentTimeMillis() - liveStartTime) * 1.0 / 1000;
        UploadMPaaSManager.getInstance().reportDvrLiveVideoEvent(getDvrFactoryName(), "WiFi", String.valueOf(durTime));
    }

    @Override
    public void onPlaybackPaused() {
        // No-op
    }

    @Override
    public void onNetworkError() {
        // No-op
    }

    /**
     * Name sent with the live-video event; factory ids other than these three give an empty
     * string.
     */
    private String getDvrFactoryName() {
        switch (WifiDvrConfig.DVR_FACTORY) {
            case ONEED:
                return "ONEED";
            case SHENHANG:
                return "SHENHANG";
            case ANZHIXIANG:
                return "ANZHIXIANG";
            default:
                return "";
        }
    }

    @Override
    public void onWifiConnected() {
        // No-op
    }

    @Override
    public void onWifiDisconnected() {
        LogUtils.d(new Object[]{TAG, "onMStarDeviceDisconnect"});
        // Losing the Wi-Fi link closes the screen; onDestroy then removes the listener.
        finish();
    }

    @Override
    public void onSwitchCameraClick() {
        // No-op
    }

    private void takePhoto2() {
        MStarLivePlayManager.instance().takePhoto();
    }

    private void openSettings() {
        Intent intent = new Intent(MStarLiveActivity.this, MStartSettingActivity.class);
        startActivity(intent);
    }

    private void openPhoneFiles() {
        Intent intent = new Intent(MStarLiveActivity.this, MStarPhoneFileActivity.class);
        startActivity(intent);
    }

    private void openDeviceFiles() {
        Intent intent = new Intent(MStarLiveActivity.this, MStarDeviceFileActivity.class);
        startActivity(intent);
    }

    private void onRecordTimeout() {
    }

    /**
     * Created without a Looper argument, so it uses the Looper of the thread that constructs the
     * activity.
     */
    private final class RecordingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1012 is accepted and ignored.
                case 1012:
                    break;
                case 1006:
                    // counts recording seconds until the limit is reached
                    recordingSeconds++;
                    // Each 1006 message adds one second and reschedules itself 1000 ms later; on
                    // the 15th count the counter resets, queued 1006 messages are removed and
                    // onRecordTimeout runs.
                    if (recordingSeconds >= maxRecordSeconds) {
                        recordingSeconds = 0;
                        this.removeMessages(1006);
                        LogUtils.d(new Object[]{TAG, "mRecordingTime timeout,doClickTakeRecord"});
                        onRecordTimeout();
                    } else {
                        this.sendEmptyMessageDelayed(1006, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
