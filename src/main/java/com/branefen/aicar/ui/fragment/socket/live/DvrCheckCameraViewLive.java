/*
 * Shows a live camera preview streamed from a connected dashcam over a WebSocket and lets the user
 * record short clips, switch cameras and fetch captured photos. Text frames from the device carry
 * camera count, camera names and the current camera, while binary frames carry video and GPS data
 * tagged with a request cookie; those frames are fed into the GLMediaPlayer under a shared lock.
 * Socket and player callbacks arrive on other threads and are forwarded as numbered messages to a
 * handler that updates views. Recording runs on a one-second tick and stops on its own after a
 * fixed limit, after which preview mode is requested again.
 */
package com.branefen.aicar.ui.fragment.socket.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.helper.CaptureDialogHelper;
import com.branefen.aicar.ui.fragment.socket.setting.SettingDvrCheckFragment;
import com.branefen.commonres.collection.FileItem;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libnet.connect.manager.ConnectManager;
import com.branefen.libnet.file.callback.FileCallback;
import com.branefen.libnet.file.task.DownloadTask;
import com.branefen.libnet.file.manager.DownloadManager;
import com.branefen.libnet.file.manager.FileListManager;
import com.branefen.libnet.file.worker.AppDirectories;
import com.branefen.libnet.protocol.client.DeviceCommander;
import com.branefen.libnet.protocol.client.DeviceStatus;
import com.media.tool.GLMediaPlayer;
import com.media.tool.GPSData;
import com.media.tool.interfaces.Callback;
import com.media.tool.utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.framing.Framedata;
import org.json.JSONArray;

public class DvrCheckCameraViewLive extends FrameLayout implements
        View.OnClickListener, FileCallback, Callback {

    private static final String logTag = DvrCheckCameraViewLive.class.getSimpleName();

    /**
     * Seek mode sent with every camera switch; seekMode is reset to this value at the same time.
     */
    private final int initialSeekMode = 1;
    private final int connectTimeoutMs = 5000;
    /**
     * How long the stop button stays visible after a tap before message 1012 hides it again.
     */
    private final int controlDelayMs = 2000;
    /**
     * Number of 1006 ticks after which a local recording is ended on its own.
     */
    protected final int maxRecordSeconds = 15;
    /**
     * Guards mediaPlayer, seekCookie and the camera fields, which both the WebSocket thread and
     * the UI thread change.
     */
    private final Object syncLock = new Object();
    /**
     * Created with the default Handler constructor, so it runs on the looper of the thread that
     * builds this view; every view update from socket or player callbacks goes through it.
     */
    private final PreviewHandler handler = new PreviewHandler(this);

    private ImageView previewImage;
    private View previewContainer;
    private View controlBar;
    private GLMediaPlayer mediaPlayer;
    /**
     * Set only when restartMediaPlayer starts the player, and cleared by stopPreview.
     */
    private boolean isPreviewing = false;
    private ImageView previewStartButton;
    private ImageView previewStopButton;
    private ImageView recordRedPoint;
    private TextView recordRedPointText;
    private LinearLayout switchCameraLayout;
    private ImageView switchCameraIcon;
    private RecordStateCallback recordStateCallback;
    private LiveSocketClient webSocketClient;
    private Context context;
    private String deviceType;
    private ImageView fullscreenButton;

    /**
     * Name of the camera being streamed; reset to "F" whenever the connection drops and replaced
     * by the device's cameraCur value.
     */
    private String cameraDir = "F";
    private int cameraCount = 0;
    /**
     * Camera names in the order the device lists them; switchCamera cycles through this list.
     */
    private List<String> cameraDirs = new ArrayList<>(4);
    /**
     * Value 1 is the preview mode: it mutes the player once media is prepared and sets the
     * "video-need-buffer" parameter to "0".
     */
    private int seekMode = 1;
    /**
     * Incremented for each command sent through setCameraSeekMode; binary frames whose leading int
     * differs from it are dropped.
     */
    private int seekCookie = 0;
    private boolean isFullscreen = false;
    private boolean isRecording = false;
    /**
     * When true, onPreviewReady calls onRecordClick again after the preview has had 500 ms to
     * start.
     */
    private boolean requestTakeRecorder = false;
    private int recordingTime = 0;
    /**
     * Path of the recording in progress, ending in ".tmp"; non-null exactly while the player is
     * recording, which makes stopLocalRecord3 a no-op otherwise.
     */
    private String recordFilePath = null;

    /**
     * Set to false after a successful take-photo report; the next file list result is used only
     * while it is false and then sets it back to true, so one photo leads to at most one download.
     */
    private boolean canSyncPhoto = true;
    private SettingDvrCheckFragment settingFragment;
    private boolean initialized = true;
    /**
     * Set just before the fullscreen activity is launched, so the host can tell whether fullscreen
     * mode was requested.
     */
    private boolean isStartFullMode = false;

    public DvrCheckCameraViewLive(Context context) {
        super(context);
        initView(context);
    }

    public DvrCheckCameraViewLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DvrCheckCameraViewLive(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void showConnecting() {
        previewStartButton.setVisibility(VISIBLE);
        previewImage.setImageResource(R.drawable.public_color_434343);
        previewImage.setVisibility(VISIBLE);
    }

    /**
     * Besides the views, clears all camera data, so a later connection starts from camera "F" with
     * no list until the device sends cameraNum again.
     */
    public void showNoConnection() {
        previewStartButton.setVisibility(INVISIBLE);
        previewImage.setImageResource(R.drawable.no_connect);
        previewImage.setVisibility(VISIBLE);
        stopPreview();
        cameraCount = 0;
        cameraDir = "F";
        cameraDirs.clear();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.i(logTag, "onAttachedToWindow()");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.i(logTag, "onDetachedFromWindow()");
        // Closes the socket and, when the server is busy, stops the player, so frames are not
        // written into a detached view.
        stopPreview();
        DeviceStatus.getInstance().removeFileListener(this);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        LogUtils.i(logTag, "drawableStateChanged()");
    }

    /**
     * Only acts while the socket is open. In fullscreen with the control bar hidden, a tap first
     * brings the bar back; otherwise each tap either shows the stop button for controlDelayMs or
     * hides it at once.
     */
    private void toggleStopButton() {
        if (isFullscreen) {
            if (controlBar.getVisibility() == VISIBLE) {
                if (webSocketClient != null && webSocketClient.isOpen()) {
                    if (previewStopButton.getVisibility() == GONE) {
                        previewStopButton.setVisibility(VISIBLE);
                        // Drops an older hide request so the 2 s delay counts from this tap.
                        handler.removeMessages(1012);
                        handler.sendEmptyMessageDelayed(1012, controlDelayMs);
                    } else {
                        handler.removeMessages(1012);
                        previewStopButton.setVisibility(GONE);
                    }
                }
            } else {
                showControlBar();
            }
        } else {
            if (webSocketClient != null && webSocketClient.isOpen()) {
                if (previewStopButton.getVisibility() == GONE) {
                    previewStopButton.setVisibility(VISIBLE);
                    handler.removeMessages(1012);
                    handler.sendEmptyMessageDelayed(1012, controlDelayMs);
                } else {
                    handler.removeMessages(1012);
                    previewStopButton.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A tap with an open socket stops the preview; without one it starts a new connection.
        if (id == R.id.preview_start) {
            if (webSocketClient != null && webSocketClient.isOpen()) {
                AnalyticsCollector.getInstance().trackEvent("wifi_start_live");
                stopPreview();
            } else {
                AnalyticsCollector.getInstance().trackEvent("wifi_stop_live");
                startPreview3();
            }
        } else if (id == R.id.preview_container) {
            toggleStopButton();
        } else if (id == R.id.preview_stop) {
            stopPreview();
        } else if (id == R.id.layout_switch_camera) {
            ToastHelper.showCenteredResId(R.string.public_live_operate_switch_camera);
            switchCamera();
        }
    }

    private void sendTakeVideoCommand() {
        LogUtils.d(logTag, "sendTakeVideoCmdToDvr()");
        DeviceCommander.getInstance().takeVideo();
    }

    public void setRecordStateCallback(RecordStateCallback recordStateCallback) {
        this.recordStateCallback = recordStateCallback;
    }

    @Override
    public void onInfo(int type, int t, int t1, Object info) {
        // 20: GPS data from the player, 31: recorder done
        if (type == 20) {
            if (info != null) {
                GPSData data = utils.createGPSData((byte[]) info);
                Message message = handler.obtainMessage(1011, data);
                handler.sendMessage(message);
            }
        } else if (type == 31) {
            LogUtils.d(logTag, "onInfo(),GLMediaPlayer.MEDIAPLAYER_INFO_RECORDER_DONE");
            onLocalRecorderDone3();
        }
    }

    @Override
    public void onMediaPrepared() {
        // Resized on each prepare because the container may have changed size since the last
        // start, for example after switching to fullscreen.
        adjustPreviewSize();
        // A player restart during a recording (camera switch or seek mode change) starts a new
        // local file here.
        if (isRecording) {
            startLocalRecord3();
        }
        if (seekMode == 1) {
            mediaPlayer.mute(true);
        }
    }

    private void adjustPreviewSize() {
        RelativeLayout layout = findViewById(R.id.preview_container);
        int width = layout.getWidth();
        int height = layout.getHeight();
        // Fits a 16:9 frame to the container width, rounded up: a 1080 px wide container gives
        // ceil(607.5) = 608 px; a 500 px tall container clamps it to 500.
        int adjustedHeight = (int) Math.ceil(9.0 * width / 16); //wid*9/16
        if (adjustedHeight > height) {
            adjustedHeight = height;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, adjustedHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mediaPlayer.setLayoutParams(params);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflates the layout into this view itself, so every findViewById below depends on the
        // inflate having run.
        final LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            layoutInflater.inflate(R.layout.camera_view_live, this);
        }
        ImageView watermark = findViewById(R.id.watermark);
        if (AppSrcConst.currentSource == AppSrcConst.aicarLifeSource) {
            watermark.setBackgroundResource(R.drawable.public_app_watermark_aicarlife);
        } else {
            watermark.setBackgroundResource(R.drawable.public_app_watermark_aicar);
        }
        previewContainer = findViewById(R.id.preview_container);
        previewContainer.setOnClickListener(this);
        controlBar = findViewById(R.id.control_bar);
        previewImage = findViewById(R.id.preview_image);
        mediaPlayer = findViewById(R.id.preview_surface);
        mediaPlayer.registerCallback(this);
        previewStartButton = findViewById(R.id.preview_start);
        previewStartButton.setOnClickListener(this);
        previewStopButton = findViewById(R.id.preview_stop);
        previewStopButton.setOnClickListener(this);
        findViewById(R.id.take_picture).setOnClickListener(this);
        fullscreenButton = findViewById(R.id.iv_switch_video_fullscreen);
        fullscreenButton.setOnClickListener(this::onFullscreenClick);
        this.switchCameraLayout = findViewById(R.id.layout_switch_camera);
        this.switchCameraLayout.setOnClickListener(this);
        // The switch camera control starts hidden; it only appears after a preview starts and more
        // than one camera is reported.
        updateSwitchCameraVisibility(false);
        this.switchCameraIcon = findViewById(R.id.icon_switch_camera_id);
        this.recordRedPoint = findViewById(R.id.record_redpoint);
        this.recordRedPointText = findViewById(R.id.record_redpoint_tv);
        // Creates the capture directory so recordings and downloaded photos have a place to go
        // before the first capture.
        File file = new File(AppDirectories.captureDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (FileListManager.getInstance() != null) {
            // Registers this view as a file callback so photo list results and take-photo status
            // reach onFilesLoaded and onStateChanged.
            FileListManager.getInstance().addTask(this);
        }
    }

    private void onFullscreenClick(View view) {
        // When already shown inside the fullscreen activity the same button leaves it; otherwise
        // it opens that activity.
        if (getContext() instanceof CameraFullscreenActivity) {
            ((CameraFullscreenActivity) getContext()).onBackPressed();
        } else {
            AnalyticsCollector.getInstance().trackEvent("wifi_fullscreen");
            setStartFullMode(true);
            Intent intent = new Intent(getContext(), CameraFullscreenActivity.class);
            getContext().startActivity(intent);
        }
    }

    private void restartMediaPlayer() {
        // Runs under the lock so binary frames cannot be written while the player is stopped and
        // given a new data source; any open recording is finalized first.
        synchronized (syncLock) {
            if (mediaPlayer != null) {
                stopLocalRecord3();
                mediaPlayer.stop();
                mediaPlayer.unregisterCallback(this);
                // Seek modes 1 and 2 turn the player's video buffering off ("0"); every other mode
                // turns it on ("1").
                mediaPlayer.setParameter("video-need-buffer", seekMode == 1 || seekMode == 2 ? "0" : "1");
                mediaPlayer.setDataSource(0, false);
                mediaPlayer.registerCallback(this);
                mediaPlayer.start();
                isPreviewing = true;
            } else {
                LogUtils.e(logTag, "startMediaPlayer MediaPlayer is null");
            }
        }
    }

    public void startPreview3() {
        try {
            // Only one socket is kept: the previous one is closed before a new one is made; a
            // failure to close is logged and ignored.
            if (webSocketClient != null) {
                webSocketClient.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String uri;
        // When the server is busy the high stream is used, the cover image is hidden and seek mode
        // is forced back to 1; the same busy flag decides whether the new client accepts binary
        // frames.
        if (ConnectManager.isServerBusy()) {
            previewImage.setVisibility(GONE);
            seekMode = 1;
            uri = "ws://" + ConnectManager.deviceName + ":8129/webcam_preview_high";
        } else {
            previewImage.setVisibility(VISIBLE);
            uri = "ws://" + ConnectManager.deviceName + ":8129/webcam_preview";
        }
        LogUtils.i(logTag, "preview uri = " + uri);
        try {
            webSocketClient = new LiveSocketClient(new URI(uri), ConnectManager.isServerBusy());
            webSocketClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The record indicator and switch camera control are shown only on the transition from
        // hidden, so repeated starts do not change them twice.
        if (recordRedPoint.getVisibility() != VISIBLE) {
            recordRedPoint.setVisibility(VISIBLE);
            recordRedPointText.setVisibility(VISIBLE);
            updateSwitchCameraVisibility(true);
        }
        // The 500 ms delay gives the connection time to open before a pending record request is
        // handled.
        handler.postDelayed(this::onPreviewReady, 500);
    }

    private void onPreviewReady() {
        LogUtils.d(logTag, "startPreview(),mRequestTakeRecorder =" + requestTakeRecorder);
        if (requestTakeRecorder) {
            onRecordClick();
        }
    }

    public void stopPreview() {
        // Closing the client triggers onClose, which posts 1001 and resets the camera state on the
        // UI thread.
        if (webSocketClient != null) {
            webSocketClient.close();
            webSocketClient = null;
        }
        // Only the busy-server path stops the player here; the other path just switches the cover
        // image.
        if (ConnectManager.isServerBusy()) {
            previewImage.setImageResource(R.drawable.public_color_434343);
            synchronized (syncLock) {
                if (mediaPlayer != null) {
                    stopLocalRecord3();
                    mediaPlayer.stop();
                    mediaPlayer.unregisterCallback(this);
                }
            }
        } else {
            previewImage.setImageResource(R.drawable.no_connect);
        }
        previewStopButton.setVisibility(GONE);
        previewImage.setVisibility(VISIBLE);
        isPreviewing = false;
        // Cancels a pending return to preview mode so it cannot restart the player after the
        // preview has stopped.
        handler.removeMessages(1005);
        if (recordRedPoint.getVisibility() == VISIBLE) {
            recordRedPoint.setVisibility(GONE);
            recordRedPointText.setVisibility(GONE);
            updateSwitchCameraVisibility(false);
        }
    }

    private void updateSwitchCameraVisibility(boolean shouldShow) {
        // Showing needs both a request and more than one known camera; with zero or one camera the
        // control stays hidden.
        if (shouldShow && cameraCount > 1) {
            switchCameraLayout.setVisibility(VISIBLE);
        } else {
            switchCameraLayout.setVisibility(GONE);
        }
    }

    /**
     * With no cameras known the current name is resent unchanged. Otherwise it finds the current
     * name in cameraDirs and takes the next one, wrapping: with [F, B] and current B the index 1
     * becomes (1 + 1) % 2 = 0, giving F. A name missing from the list leaves index at cameraCount,
     * so the result is entry 1 % cameraCount.
     */
    public void switchCamera() {
        String newCameraDir = cameraDir;
        if (cameraCount != 0) {
            synchronized (syncLock) {
                int index = 0;
                while (index < cameraCount) {
                    if (cameraDir.equals(cameraDirs.get(index))) {
                        break;
                    }
                    index++;
                }
                index = (index + 1) % cameraCount;
                newCameraDir = cameraDirs.get(index);
            }
        }
        LogUtils.d(logTag, "Switch From Camera " + cameraDir + " to " + newCameraDir);
        cameraDir = newCameraDir;
        // A switch always goes back to initialSeekMode, so the command is like
        // "seekmode:1,cameraDir:B".
        String cmd = "seekmode:" + initialSeekMode + ",cameraDir:" + cameraDir;
        seekMode = initialSeekMode;
        setCameraSeekMode(cmd);
    }

    private void updateSwitchCameraIcon() {
        if ("F".equalsIgnoreCase(cameraDir)) {
            switchCameraIcon.setBackgroundResource(R.drawable.icon_switch_camera_front);
        } else if ("B".equalsIgnoreCase(cameraDir)) {
            switchCameraIcon.setBackgroundResource(R.drawable.icon_switch_camera_back);
        } else {
            switchCameraIcon.setBackgroundResource(R.drawable.icon_switch_camera);
        }
    }

    /**
     * Increments the cookie and restarts the player inside one lock, so frames tagged with the old
     * cookie are skipped by the binary handler once the new player is running. With cookie 3 and
     * cmd "seekmode:1", the text sent is "{seekcookie:4,appVerion:4,seekmode:1}". The command is
     * dropped without notice when the socket is not open.
     */
    private void setCameraSeekMode(String cmd) {
        String command;
        synchronized (syncLock) {
            seekCookie++;
            command = "{seekcookie:" + seekCookie + ",appVerion:4," + cmd + "}";
            restartMediaPlayer();
        }
        LogUtils.d(logTag, "setCameraSeekMode WebSocket Send command " + command);
        if (webSocketClient != null && webSocketClient.isOpen()) {
            webSocketClient.send(command);
        }
    }

    /**
     * Runs on the handler thread; each case handles one message code sent from elsewhere in this
     * view or from the socket client.
     */
    private void dispatchMessage(Message msg) {
        if (msg.what == 1001) {
            // websocket closed or failed
            if (ConnectManager.getCurrentServer() != null) {
                previewStartButton.setVisibility(VISIBLE);
                previewImage.setImageResource(R.drawable.public_color_434343);
            } else {
                previewStartButton.setVisibility(INVISIBLE);
                previewImage.setImageResource(R.drawable.no_connect);
            }
            recordRedPoint.setVisibility(View.GONE);
            recordRedPointText.setVisibility(GONE);
            cameraCount = 0;
            cameraDir = "F";
            cameraDirs.clear();
            updateSwitchCameraVisibility(false);
        } else if (msg.what == 1002) {
            // websocket opened or camera count received
            previewStartButton.setVisibility(INVISIBLE);
            // Called again after every cameraNum update, so the switch control tracks the count
            // the device last reported.
            updateSwitchCameraVisibility((cameraCount > 1));
        } else if (msg.what == 1003) {
            hideControlBar();
        } else if (msg.what == 1012) {
            previewStopButton.setVisibility(GONE);
        } else if (msg.what == 1005) {
            // back to preview mode
            seekMode = 1;
            String cmd = "seekmode:" + seekMode;
            setCameraSeekMode(cmd);
            ToastHelper.showCenteredResId(R.string.seek_switch_preview);
        } else if (msg.what == 1006) {
            // recording tick, once per second
            recordingTime++;
            if (recordingTime >= maxRecordSeconds) {
                recordingTime = 0;
                handler.removeMessages(1006);
                LogUtils.d(logTag, "mRecordingTime timeout");
                onLocalRecorderDone3();
            } else {
                handler.sendEmptyMessageDelayed(1006, 1000);
            }
        } else if (msg.what == 1011) {
            LogUtils.i(logTag, "MSG_UPDATE_LOCATION:");
            GPSData data = (GPSData) msg.obj;
            updateGpsLocation(data);
        }
    }

    /**
     * Holds the view only weakly, so delayed messages do not keep a detached view in memory;
     * messages that arrive after it is collected are dropped.
     */
    private static final class PreviewHandler extends Handler {
        private final WeakReference<DvrCheckCameraViewLive> reference;

        public PreviewHandler(DvrCheckCameraViewLive view) {
            reference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            DvrCheckCameraViewLive view = reference.get();
            if (view != null) {
                view.dispatchMessage(msg);
            }
        }
    }

    public void updateGpsLocation(GPSData data) {
        if (settingFragment != null) {
            settingFragment.setVideoLocation(data);
        }
    }

    /**
     * With no server a toast is shown; with no preview this call only starts one and does not
     * record; otherwise it toggles recording on or off.
     */
    public void onRecordClick() {
        LogUtils.d(logTag, "onClickStartLocalRecord()");
        if (ConnectManager.getCurrentServer() == null) {
            ToastHelper.showCenteredResId(R.string.no_connect);
        } else if (!isPreviewing) {
            LogUtils.d(logTag, "onClickStartLocalRecord(),isPreview =false");
            startPreview3();
        } else {
            LogUtils.d(logTag, "onClickStartLocalRecord(),mRequestTakeRecorder =false");
            requestTakeRecorder = false;
            if (isRecording) {
                LogUtils.d(logTag, "onClickStartLocalRecord(),stop recorder");
                onLocalRecorderDone3();
            } else {
                startLocalRecord3();
                isRecording = true;
                recordingTime = 0;
                // Starts the one-second tick that stops the recording at maxRecordSeconds.
                handler.sendEmptyMessage(1006);
                ToastHelper.showCenteredResId(R.string.take_video_start);
            }
        }
    }

    private void startLocalRecord3() {
        // Asks the device to record a video as well, and then records the live stream locally.
        sendTakeVideoCommand();
        LogUtils.d(logTag, "startLocalRecord()");
        // The name comes from the current time, for example "C20240101120000.mp4", and ".tmp" is
        // appended until the recording is finished.
        String recordFileStr = AppDirectories.captureDir + "/C" + DateFormat.format("yyyyMMddHHmmss", new Date()).toString() + ".mp4";
        recordFilePath = recordFileStr + ".tmp";
        mediaPlayer.startRecord(recordFilePath, 5, 15);
        LogUtils.d(logTag, "startLocalRecord, mRecordFile:" + recordFilePath);
        if (recordStateCallback != null) {
            recordStateCallback.onRecordStarted();
        }
    }

    /**
     * Stops the player's recorder, renames the ".tmp" file to its final name by cutting the path
     * at ".tmp", cancels the tick and shows the capture dialog. The record callback is told once
     * and then cleared, so it must be set again before the next recording.
     */
    private void stopLocalRecord3() {
        if (recordFilePath != null) {
            LogUtils.d(logTag, "stopLocalRecord()");
            mediaPlayer.stopRecord();
            isRecording = false;
            ToastHelper.showCenteredResId(R.string.take_video_end);
            if (recordStateCallback != null) {
                recordStateCallback.onRecordStopped();
                recordStateCallback = null;
            }
            File recordFile = new File(recordFilePath);
            String recorderFile = recordFilePath.substring(0, recordFilePath.indexOf(".tmp"));
            recordFile.renameTo(new File(recorderFile));
            recordFilePath = null;
            handler.removeMessages(1006);

            CaptureDialogHelper.getInstance().showCaptureDialogInContext(context, recorderFile, false, deviceType);
        }
    }

    /**
     * Guarded by isRecording so the timeout, a second tap and the player's done event end a
     * recording only once.
     */
    public void onLocalRecorderDone3() {
        LogUtils.d(logTag, "onLocalRecorderDone()");
        if (isRecording) {
            isRecording = false;
            // Preview mode is requested one second later, after the file has been finalized by the
            // posted onCaptureComplete.
            handler.sendEmptyMessageDelayed(1005, 1000);
            handler.post(this::onCaptureComplete);
        }
    }

    private void onCaptureComplete() {
        stopLocalRecord3();
        ToastHelper.showCenteredResId(R.string.public_file_tab_capture_success);
        // In fullscreen the control bar is set to hide 5 s after the capture.
        if (isFullscreen) {
            handler.removeMessages(1003);
            handler.sendEmptyMessageDelayed(1003, 5000);
        }
    }

    public void setFullscreenMode() {
        // Removes the container's bottom margin so the preview fills the screen.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) previewContainer.getLayoutParams();
        params.bottomMargin = 0;
        previewContainer.setLayoutParams(params);
        isFullscreen = true;
        fullscreenButton.setImageResource(R.drawable.video_full_close);
    }

    /**
     * Casts the context to Activity, so this view must be hosted directly by an activity.
     */
    public void hideControlBar() {
        Activity activity = (Activity) context;
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        controlBar.setVisibility(GONE);
        handler.removeMessages(1003);
    }

    /**
     * The immersive flag is left out here so the system bars can be used while the bar is visible;
     * the bar hides again 5 s later through message 1003.
     */
    public void showControlBar() {
        if (isFullscreen) {
            Activity activity = (Activity) context;
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        controlBar.bringToFront();
        controlBar.setVisibility(VISIBLE);
        handler.removeMessages(1003);
        handler.sendEmptyMessageDelayed(1003, 5000);
    }

    public void setFragment(SettingDvrCheckFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    public void onFilesLoaded(String path, String type, List<FileItem> items) {
        LogUtils.i(logTag, "onSyncFile : path = " + path + ",type = " + type);
        // Moved to the handler thread because the file list callback can arrive on another thread.
        handler.post(() -> syncPhotoFile(path, type, items));
    }

    @Override
    public void onJsonLoaded(String path, JSONArray jsonArray) {
    }

    /**
     * Proceeds only after a successful take-photo report has cleared canSyncPhoto; any other file
     * list result is ignored.
     */
    private void syncPhotoFile(String path, String type, List list) {
        if (!canSyncPhoto) {
            canSyncPhoto = true;
            setSyncFilePhoto(path, type, list);
        }
    }

    @Override
    public void onStateChanged(boolean obj) {
        LogUtils.i(logTag, "onTakePicture : success = " + obj);
        handler.post(() -> onTakePhotoResult(obj));
    }

    private void onTakePhotoResult(boolean success) {
        if (success) {
            canSyncPhoto = false;
            // On success the device is asked to resend its file list, which comes back through
            // onFilesLoaded.
            DeviceCommander.getInstance().syncFile();
        } else {
            ToastHelper.showCenteredResId(R.string.public_live_operate_take_photo_failed);
        }
    }

    @Override
    public void onError(boolean b) {
        LogUtils.i(logTag, "onTakeVideo : success = " + b);
    }

    /**
     * Only lists whose path contains "capture" are used, and only the first item not yet
     * downloaded is fetched; a null or empty list shows an error toast instead.
     */
    public void setSyncFilePhoto(String path, String type, List<FileItem> takePhotoList) {
        LogUtils.i(logTag, "setSyncFilePhoto : path = " + path + ",type = " + type + ",list = " + takePhotoList);
        if (path.contains("capture")) {
            if (takePhotoList != null && takePhotoList.size() >= 1) {
                for (FileItem item : takePhotoList) {
                    if (!item.downloaded) {
                        downloadCaptureFile(item);
                        break;
                    }
                }
            } else {
                handler.post(this::showTakePhotoError);
            }
        }
    }

    private void showTakePhotoError() {
        if (isStorageUnavailable()) {
            ToastHelper.showCenteredResId(R.string.public_live_operate_take_photo_no_space);
        } else {
            ToastHelper.showCenteredResId(R.string.public_live_operate_take_photo_failed);
        }
    }

    /**
     * All three device storage values being zero is read as no usable storage, which shows the no
     * space toast rather than the general failure toast.
     */
    private boolean isStorageUnavailable() {
        long sdTotal = DeviceStatus.getInstance().getSdcardTotal();
        long sdLeft = DeviceStatus.getInstance().getSdcardLeft();
        long folderUsed = DeviceStatus.getInstance().getDvrDirSize();
        return sdTotal == 0 && sdLeft == 0 && folderUsed == 0;
    }

    private void downloadCaptureFile(final FileItem item) {
        LogUtils.i(logTag, "downloadCaptureFile ");
        if (!item.downloaded) {
            try {
                final String filePath = AppDirectories.captureDir + "/" + item.name;
                // Refuses names that would resolve outside the capture directory, such as
                // "../x.jpg".
                if (!isInsideDir(new File(AppDirectories.captureDir), new File(filePath))) {
                    LogUtils.e(logTag, "downloadCaptureFile, invalid file name: " + item.name);
                    return;
                }
                // The device path is URL-encoded with UTF-8 before it goes into the download URL;
                // the encoding exception is only caught and logged.
                String str = "http://" + ConnectManager.deviceName
                        + ":" + ConnectManager.port
                        + "/cgi-bin/DvrConfig.cgi?action=download&property="
                        + "path" + "&" + "value="
                        + URLEncoder.encode(item.getPath(), "UTF-8");
                LogUtils.i(logTag, "downloadCaptureFile," + "filePath= " + filePath + ",downloadUrl=\n" + str);
                // Any earlier task for the same local file is removed so only one download writes
                // it.
                DownloadTask task = DownloadManager.getInstance().findTask(filePath);
                if (task != null) {
                    DownloadManager.getInstance().removeTask(task);
                }
                DownloadTask httpDownloader = new DownloadTask(filePath, new DownloadManager.DownloadListener() {
                    @Override
                    public void onStart(DownloadTask task) {
                    }

                    @Override
                    public void onProgress(DownloadTask task, int progress) {
                    }

                    @Override
                    public void onFinish(DownloadTask task, boolean isSuccess) {
                        LogUtils.i(logTag, "downloadCaptureFile," + "onDownloadEnd= " + isSuccess);
                        if (isSuccess) {
                            // The finished file is opened in the capture dialog as a file URI.
                            CaptureDialogHelper.getInstance().showCaptureDialogInContext(context, "file://" + filePath, true, deviceType);
                        }
                    }

                    @Override
                    public void onError(DownloadTask task) {
                    }
                }, str);
                DownloadManager.getInstance().addTask(httpDownloader);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares canonical paths, so "." and ".." parts and links are resolved first. The directory
     * prefix always ends with a separator, so a sibling such as "/data/capture2" does not match
     * "/data/capture"; an IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onCompleted(boolean b) {

    }

    @Override
    public void onBuffering(boolean b, int i) {

    }

    @Override
    public void onClick() {

    }

    @Override
    public void onDoubleClick() {

    }

    @Override
    public void onFirstFrame() {

    }

    @Override
    public void onMediaSeekComplete() {
    }

    @Override
    public void onPlaybackComplete() {
    }

    public boolean isPreviewing() {
        return isPreviewing;
    }

    public boolean isStartFullMode() {
        return this.isStartFullMode;
    }

    public void setStartFullMode(boolean b) {
        this.isStartFullMode = b;
    }

    /*
     * webSocket client inner class
     */
    class LiveSocketClient extends org.java_websocket.client.WebSocketClient {
        /**
         * Copied from the server busy state when the client is made; when false every binary frame
         * is ignored.
         */
        boolean enableFrames;

        public LiveSocketClient(URI serverUri, boolean enableFrames) {
            super(serverUri);
            this.enableFrames = enableFrames;
        }

        /**
         * Runs on the socket thread: it posts 1002 for the views and calls switchCamera directly,
         * which with no cameras yet known resends the current camera and restarts the player.
         */
        @Override
        public void onOpen(ServerHandshake handshakedata) {
            LogUtils.i(logTag, "onOpen");
            handler.sendEmptyMessage(1002);
            switchCamera();
        }

        /**
         * The first four characters are skipped, then the rest is split into comma-separated
         * key:value pairs. For "cameraNum:2,cameraDir:F,cameraDir:B,cameraCur:F" the count becomes
         * 2, the list [F, B] and the current camera F. cameraNum clears the list, so the device
         * must send it before the cameraDir entries.
         */
        @Override
        public void onMessage(String s) {
            String msg = null;
            int sMode = -1;
            int sError = -1;
            synchronized (syncLock) {
                msg = s.substring(4);
                LogUtils.i(logTag, "onMessage command:" + msg);
                String[] keys = msg.split(",");
                for (String key : keys) {
                    String[] item = key.split(":");
                    if (item[0].contains("seekmode")) {
                        sMode = Integer.parseInt(item[1]);
                    } else if (item[0].contains("seekError")) {
                        sError = Integer.parseInt(item[1]);
                    } else if (item[0].contains("cameraNum")) {
                        cameraCount = Integer.parseInt(item[1]);
                        cameraDirs.clear();
                        LogUtils.i(logTag, "onMessage cameraNum=" + cameraCount);
                        handler.sendEmptyMessage(1002);
                    } else if (item[0].contains("cameraDir")) {
                        cameraDirs.add(item[1]);
                    } else if (item[0].contains("cameraCur")) {
                        cameraDir = item[1];
                        updateSwitchCameraIcon();
                    }
                }
            }

            // Message 1004 is posted only when a message carries both a seek mode and a seek
            // error.
            if (sMode != -1 && sError != -1) {
                Message message = handler.obtainMessage(1004, sMode, sError);
                handler.sendMessage(message);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            LogUtils.i(logTag, "onClose");
            handler.sendEmptyMessage(1001);
        }

        @Override
        public void onError(Exception ex) {
            LogUtils.i(logTag, "WebSocket onError: " + ex);
            handler.sendEmptyMessage(1001);
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            if (!enableFrames) {
                return;
            }
            synchronized (syncLock) {
                int index = bytes.getInt();
                if (index != seekCookie) {
                    LogUtils.d(logTag, "skip this WebSocket Msg mSeekCookie = " + seekCookie + " receive seekIndex = " + index);
                    return;
                }
                try {
                    int pos = bytes.position();
                    byte[] data = new byte[bytes.array().length - 4];
                    bytes.get(data, 0, data.length);
                    if (mediaPlayer != null && utils.isValidVideoFrame(data)) {
                        mediaPlayer.writeBuffer(data);
                    }

                    if (utils.isGPSFrame(data)) {
                        GPSData gpsData = utils.createGPSData(data);
                        Message message = handler.obtainMessage(1011, gpsData);
                        handler.sendMessage(message);
                    }
                    ((Buffer) bytes).position(pos);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    // When the payload cannot be allocated the frame is dropped and the stop
                    // button is toggled on the handler thread.
                    handler.post(DvrCheckCameraViewLive.this::toggleStopButton);
                }
            }
        }

        public void onFragment(Framedata frameData) {
        }
    }

    /**
     * Told when a local recording starts and once when it stops; the view forgets the callback
     * after the stop.
     */
    public interface RecordStateCallback {
        void onRecordStarted();

        void onRecordStopped();
    }
}
