/*
 * Runs the Wi-Fi dashcam live preview screen. The user starts and stops a stream through
 * LivePlayManager, which draws into the layout's video frame and texture view. A four-icon grid
 * leads to photo capture, file lists and settings. LivePlayManager callbacks may arrive on other
 * threads, so every view change is posted to the activity's UI thread. One handler drives both the
 * auto-hide of the stop button and a one-second recording counter that toggles recording after
 * fifteen ticks. Connection events are heard only between onResume and onPause, and losing the DVR
 * Wi-Fi closes the screen.
 */
package com.branefen.aicar.ui.fragment.nvt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.helper.WifiDvrManager;
import com.branefen.aicar.model.ItemMeta;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.nvt.adapter.NvtIconAdapter;
import com.branefen.aicar.ui.fragment.nvt.setting.NovaSettingFragment;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.commonres.util.ClickUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.inface.account.ILoginBaseObserver;
import com.branefen.libnova.LivePlayManager;
import com.branefen.libnova.LocalFileManager;
import com.branefen.libnova.NovaSession;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportActivity;

public class NvtLivePlayFragment extends BaseFragment implements View.OnClickListener
        , View.OnLayoutChangeListener, DeviceConnectionManager.CarListener
        , ILoginBaseObserver {
    private String TAG = NvtLivePlayFragment.class.getSimpleName();

    private Context context;
    private FrameLayout videoFrame;
    private TextureView textureView;
    private ImageView startButton;
    private ImageView stopButton;
    private ImageView recordRedDot;
    private TextView recordTimeText;
    private RelativeLayout tipsLayout;
    private GridView iconGrid;
    private NvtIconAdapter menuAdapter;

    /**
     * Delay before the stop button hides itself after a tap on the preview reveals it.
     */
    private final int timeoutMs = 5000;
    /**
     * Tick count at which the recording counter stops and calls startRecording, which toggles
     * recording.
     */
    private final int maxRecordSeconds = 15;
    /**
     * Created with the fragment, so it posts to the looper of the thread that builds the fragment;
     * both the stop-button timeout and the recording counter use it.
     */
    private final RecordTimerHandler handler = new RecordTimerHandler();
    private List<ItemMeta> menuItems = new ArrayList<>();
    /**
     * Incremented once per recording tick, and reset to 0 when recording starts or when the limit
     * is reached.
     */
    private int recordTicks = 0;
    /**
     * Set again on each preview start; the stop click reports the time elapsed since this value.
     */
    private long previewStartTime = System.currentTimeMillis();

    public static NvtLivePlayFragment newInstance() {
        NvtLivePlayFragment fragment = new NvtLivePlayFragment();

        // The arguments bundle is empty; nothing in this fragment reads arguments.
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_nvt_live_play, container, false);
        // Kept so initMenuItems, which runs inside initViews, can build the grid adapter.
        context = getActivity();

        initViews(view);

        return view;
    }

    private void initViews(View view) {

        tipsLayout = view.findViewById(R.id.ll_tvTips);
        // Tips stay hidden until a preview is requested, and hide again on ready or on failure.
        tipsLayout.setVisibility(View.GONE);
        view.findViewById(R.id.iv_back_nvt_live_play).setOnClickListener(this);
        view.findViewById(R.id.iv_nvt_live_fullscreen).setOnClickListener(this);
        videoFrame = view.findViewById(R.id.video_surface_frame);
        textureView = view.findViewById(R.id.texture_view_nvt_live);
        view.findViewById(R.id.preview_container).setOnClickListener(this);
        startButton = view.findViewById(R.id.iv_nvt_live_preview_start);
        startButton.setOnClickListener(this);
        stopButton = view.findViewById(R.id.preview_stop);
        stopButton.setOnClickListener(this);
        recordRedDot = view.findViewById(R.id.record_redpoint);
        recordTimeText = view.findViewById(R.id.record_redpoint_tv);
        iconGrid = view.findViewById(R.id.gd_icon_nvt);
        ImageView watermarkView = view.findViewById(R.id.watermark);
        // The watermark drawable depends on which app source is configured at build or launch
        // time.
        if (AppSrcConst.currentSource == AppSrcConst.aicarLifeSource) {
            watermarkView.setBackgroundResource(R.drawable.public_app_watermark_aicarlife);
        } else {
            watermarkView.setBackgroundResource(R.drawable.public_app_watermark_aicar);
        }

        // Must run after iconGrid is bound, because it attaches the adapter to that grid.
        initMenuItems();

        // Runs 200 ms later on the thread that created the view and asks LocalFileManager to
        // refresh its file list.
        new Handler().postDelayed(() -> releaseNovaDevice(), 200);
    }

    private static void releaseNovaDevice() {
        LocalFileManager.getInstance().refreshFileList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so connection events reach this screen only while it
        // is resumed.
        DeviceConnectionManager.getInstance().addCarListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceConnectionManager.getInstance().removeCarListener(this);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        // Calls LivePlayManager.startRecord each time the fragment becomes visible in the fragment
        // stack.
        LivePlayManager.getInstance().startRecord();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();

        LogUtils.d(TAG,"onSupportInvisible,stopLivePlay");

        // Leaving the screen stops the stream and restores the start button.
        stopLivePlay();
    }


    private void initMenuItems() {
        // Clearing first prevents duplicate entries if this runs again.
        menuItems.clear();
        ItemMeta photoMeta = new ItemMeta();
        // The width field carries the action code read by onMenuAction, and height carries the
        // icon drawable. List order is grid order, so index 1 is the device-file entry that is
        // toggled while recording.
        photoMeta.width = 0;
        photoMeta.height = R.drawable.icon_remote_take_photo;
        photoMeta.format = getActivity().getString(R.string.public_live_operate_take_photo1);
        photoMeta.hidden = false;
        menuItems.add(photoMeta);

        ItemMeta novaFileMeta = new ItemMeta();
        novaFileMeta.width = 2;
        novaFileMeta.height = R.drawable.icon_nvt_device_file;
        novaFileMeta.format = getActivity().getString(R.string.public_file_tab_remote);
        novaFileMeta.hidden = false;
        menuItems.add(novaFileMeta);

        ItemMeta localFileMeta = new ItemMeta();
        localFileMeta.width = 1;
        localFileMeta.height = R.drawable.icon_nvt_local_file;
        localFileMeta.format = getActivity().getString(R.string.public_file_tab_phone);
        localFileMeta.hidden = false;
        menuItems.add(localFileMeta);

        ItemMeta settingMeta = new ItemMeta();
        settingMeta.width = 4;
        settingMeta.height = R.drawable.icon_remote_setting;
        settingMeta.format = getActivity().getString(R.string.public_live_operate_settings);
        settingMeta.hidden = false;
        menuItems.add(settingMeta);

        menuAdapter = new NvtIconAdapter(context, menuItems);
        iconGrid.setAdapter(menuAdapter);

        iconGrid.setOnItemClickListener((parent,view,position,id)->{
            onMenuItemClick(parent,view,position,id);
        });
    }

    private void onMenuItemClick(AdapterView parent, View view, int position, long id) {

        // Maps the tapped position to that item's action code, so grid order and codes can differ;
        // for example, position 1 yields code 2, device files.
        onMenuAction(menuItems.get(position).width);
    }

    // 0: take photo, 1: phone files, 2: device files, 4: settings
    private void onMenuAction(int width) {

        switch (width) {
            case 0:
                // Rapid repeat taps are dropped, so only one capture request goes out.
                if (ClickUtils.isFastClickShort()) {
                    return;
                }
                UploadMPaaSManager.getInstance().reportDvrUseEvent("Photo", "WiFi");
                takePhoto();
                break;
            case 1:
                LogUtils.d(TAG,"startToPage TAKE_RECORD,stopLivePlay");
                UploadMPaaSManager.getInstance().reportDvrUseEvent("Record", "WiFi");
                // Each navigation stops the stream before the next page is pushed.
                stopLivePlay();
                startPhoneFiles();
                break;
            case 2:
                LogUtils.d(TAG,"startToPage PLAYBACK,stopLivePlay");
                UploadMPaaSManager.getInstance().reportDvrUseEvent("Back", "WiFi");
                stopLivePlay();
                startDeviceFiles();
                break;
            case 4:
                LogUtils.d(TAG,"startToPage SETTINGS,stopLivePlay");
                UploadMPaaSManager.getInstance().reportDvrUseEvent("Setting", "WiFi");
                stopLivePlay();
                // Settings also sends a NovaSession heartbeat before the page opens.
                stopNovaPlayback();
                startSettingPage();
                break;
            // Code 3, or any code not listed, does nothing.
            default:
                break;
        }
    }

    @Override
    public void onClick( View view) {
        switch (view.getId()) {
            case R.id.iv_back_nvt_live_play:
                // The activity can be null after detach; back is routed through ISupportActivity
                // so the fragment stack handles it.
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            case R.id.iv_nvt_live_fullscreen:
                LogUtils.d(TAG,"onClick fullscreen,stopLivePlay");
                // The inline stream is stopped before the fullscreen activity is launched.
                stopLivePlay();
                if (getContext() != null) {
                    Intent viewIntent = new Intent(getContext(), NvtLiveFullscreenActivity.class);
                    getContext().startActivity(viewIntent);
                }
                break;
            case R.id.iv_nvt_live_preview_start:
                UploadMPaaSManager.getInstance().reportDvrUseEvent("Live", "WiFi");
                previewStartTime = System.currentTimeMillis();
                startLivePreview();
                break;
            case R.id.preview_container:
                // Shows or hides the stop button only while a preview is running.
                togglePreviewControls();
                break;
            case R.id.preview_stop:
                LogUtils.d(TAG,"onClick preview_stop,stopLivePlay");
                // Elapsed seconds as a fraction; for example, 12,345 ms after previewStartTime is
                // reported as "12.345".
                double duration = (System.currentTimeMillis() - previewStartTime) / 1000.0;
                UploadMPaaSManager.getInstance().reportDvrLiveVideoEvent("NVT", "WiFi", String.valueOf(duration));

                stopLivePlay();
                break;
            default:
                break;
        }
    }

    private void stopNovaPlayback() {
        // Sends a NovaSession heartbeat and does nothing else.
        NovaSession.getInstance().sendHeartbeat();
    }

    @Override
    public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5,
        int i6, int i7) {

    }


    private void stopLivePlay() {
        // Stop is hidden before the manager call and start is shown after it, so the controls
        // return to the idle state whatever the stream was doing.
        stopButton.setVisibility(View.GONE);
        LivePlayManager.getInstance().stopLivePlay();
        startButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCarConnected() {

    }

    @Override
    public void onCarDisconnected() {
        // A car-disconnect event alone is not enough; the screen closes only when WifiDvrManager
        // also reports the DVR Wi-Fi as down.
        if (!WifiDvrManager.getInstance().isWifiDvrConnected()) {
            ToastHelper.showCenteredText("记录仪WiFi已断开.");
            if (getActivity() != null) {
                ((ISupportActivity) getActivity()).onBackPressed();
            }
        }
    }

    private void togglePreviewControls() {
        // Acts only while the start button is hidden, meaning a preview is running. The first tap
        // shows stop and schedules its hide after timeoutMs; a second tap hides it and cancels
        // that message.
        if (startButton.getVisibility() == View.GONE) {
            if (stopButton.getVisibility() == View.GONE) {
                stopButton.setVisibility(View.VISIBLE);
                // Removing first leaves only one pending hide, so each reveal restarts the 5000 ms
                // countdown.
                handler.removeMessages(1012);
                handler.sendEmptyMessageDelayed(1012, timeoutMs);
            } else {
                handler.removeMessages(1012);
                stopButton.setVisibility(View.GONE);
            }
        }
    }

    private void startLivePreview(){
        // Tips show while the stream is being requested.
        tipsLayout.setVisibility(View.VISIBLE);
        LivePlayManager.getInstance().startLivePlay(getActivity(),
                getContext(), videoFrame, textureView, this
                , new LivePlayManager.LiveViewCallback() {
            @Override
            public void onLiveViewFailed(){

                if (getActivity() != null) {
                    // The callback may run off the main thread, so view changes are posted to the
                    // UI thread; nothing runs if the fragment has detached.
                    getActivity().runOnUiThread(() -> handleLiveFailed());
                }

            }
            private void handleLiveFailed() {
                showMessage("请求直播失败,请稍后重试");

                tipsLayout.setVisibility(View.GONE);
                // On failure the start button comes back so the user can retry.
                startButton.setVisibility(View.VISIBLE);
            }
            @Override
            public void onLiveViewReady(){

                if (getActivity() != null) {
                    getActivity().runOnUiThread(()->handleLiveReady());
                }

            }

            private void handleLiveReady(){
                tipsLayout.setVisibility(View.GONE);
                startButton.setVisibility(View.GONE);
            }
        });
        // Hidden right after the request, before either callback fires, which also makes
        // togglePreviewControls active.
        startButton.setVisibility(View.GONE);
    }



    private void startRecording(){

        // Cancels any pending tick so the counter cannot fire again while the toggle is in flight.
        handler.removeMessages(1006);

        // toggleRecording reports the outcome through these callbacks; a start or stop success
        // updates the indicator through onRecordStarted or onRecordStopped.
        LivePlayManager.getInstance().toggleRecording(new LivePlayManager.RecordCallback() {
            @Override
            public void onStopFailed(){
                showMessage("停止录像失败");
            }
            @Override
            public void onStopped(){
                showMessage("停止录像成功");
                onRecordStopped();

            }
            @Override
            public void onStartFailed(){
                showMessage("开始录像失败");
            }
            @Override
            public void onStarted(){
                showMessage("开始录像成功");

                onRecordStarted();
            }
            @Override
            public void onNotReady(){
                showMessage("存储卡异常");
            }
        });


    }

    private void onRecordStarted() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showRecordIndicator());
        }
    }

    private void showRecordIndicator() {
        if (recordRedDot.getVisibility() != View.VISIBLE) {
            recordRedDot.setVisibility(View.VISIBLE);
            recordTimeText.setVisibility(View.VISIBLE);
        }
        // The counter restarts at 0 and the first tick is sent at once. With maxRecordSeconds at
        // 15, the fifteenth tick, about 14 seconds later, calls startRecording.
        recordTicks = 0;

        handler.sendEmptyMessage(1006);
        // Index 1 is the device-file entry, flagged hidden for the adapter while recording.
        menuItems.get(1).hidden = true;
        menuAdapter.notifyDataSetChanged();
    }

    private void onRecordStopped() {

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> hideRecordIndicator());
        }
    }

    private void hideRecordIndicator() {

        if (recordRedDot.getVisibility() == View.VISIBLE) {
            recordRedDot.setVisibility(View.GONE);
            recordTimeText.setVisibility(View.GONE);
        }
        // Unflags the device-file entry and stops the tick loop.
        menuItems.get(1).hidden = false;
        menuAdapter.notifyDataSetChanged();
        handler.removeMessages(1006);
    }

    private void takePhoto(){


        // Each outcome is shown as a toast through showMessage.
        LivePlayManager.getInstance().takePhoto(new LivePlayManager.PhotoCallback() {
            @Override
            public void onPhotoFailed() {
                showMessage("抓拍图片失败");
            }

            @Override
            public void onPhotoTaken() {
                showMessage("抓拍图片成功");
            }

            @Override
            public void onPhotoUnavailable() {

                showMessage("存储卡异常");
            }
        });
    }


    private void startSettingPage() {
        LivePlayManager.getInstance().stopLivePlay();
        start(NovaSettingFragment.newInstance());
    }

    private void startPhoneFiles() {
        LivePlayManager.getInstance().stopLivePlay();
        start(NvtPhoneFileListFragment.newInstance());
    }


    private void startDeviceFiles() {
        LivePlayManager.getInstance().stopLivePlay();
        start(NvtDeviceFileListFragment.newInstance());
    }


    @Override
    public void loginSuccess() {

    }

    @Override
    public void loginFailure() {

    }

    @Override
    public void logout() {


    }


    private void showMessage(String message){
        // Posts to the UI thread because callers include LivePlayManager callbacks; the message is
        // dropped when no activity is attached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(()->showToast(message));
        }
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

    }

    // 1012: hide the stop button; 1006: one-second recording tick
    private  final class RecordTimerHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1012) {
                stopButton.setVisibility(View.GONE);
            } else if (message.what == 1006) {
                recordTicks++;
                // Once the limit is reached, the loop stops and recording is toggled; otherwise
                // the next tick is scheduled one second later.
                if (recordTicks >= maxRecordSeconds) {

                    recordTicks = 0;
                    handler.removeMessages(1006);

                    LogUtils.d(LivePlayManager.TAG,"mRecordingTime timeout,doClickTakeRecord");

                    startRecording();
                } else {

                    handler.sendEmptyMessageDelayed(1006,1000);
                }
            }

        }
    }
}
