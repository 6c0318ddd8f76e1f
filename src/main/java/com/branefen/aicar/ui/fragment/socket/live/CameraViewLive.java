/*
 * Shows a connected device's live video inside this layout and drives local recording and photo
 * capture from it. startPreview2 opens a WebSocket to the device. Text replies fill in the camera
 * list and the current camera, binary frames tagged with the current seek cookie go to the
 * GLMediaPlayer, and GPS frames are posted for display. switchCamera and setCameraSeekMode
 * increment the cookie, restart the player and send a command, so frames from the previous request
 * are dropped. Socket and player callbacks reach the UI through PreviewHandler, while previewLock
 * guards the camera list, the cookie and player restarts; local recordings go to a .tmp file that
 * is renamed on stop, and device photos are synced and downloaded into the capture directory.
 */
package com.branefen.aicar.ui.fragment.socket.live;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.branefen.commonres.collection.FileItem;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.commonres.file.Permissions;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.UploadMPaaSManager;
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
import com.media.tool.utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.framing.Framedata;
import org.json.JSONArray;

/**
 * Serves as its own click listener, file-sync callback and player callback; all three roles share
 * the handler and the previewLock state below.
 */
public class CameraViewLive extends FrameLayout implements View.OnClickListener, FileCallback,
        com.media.tool.interfaces.Callback {
    private static final String TAG = CameraViewLive.class.getSimpleName();

    /**
     * Told when local recording starts and stops; stopLocalRecord2 clears the listener after the
     * first stop, so a caller must set it again for each recording.
     */
    public interface RecordStateListener {
        void onRecordStarted();
        void onRecordStopped();
    }

    private RecordStateListener recordStateCallback;

    //预览socket
    private PreviewSocket mPreviewSocket;

    private View preview_container;
    private View control_bar;
    private ImageView iv_switch_video_fullscreen;
    private ImageView preview_image;
    private ImageView preview_start;
    private ImageView preview_stop;

    private LinearLayout layout_switch_camera;
    private ImageView icon_switch_camera_id;
    private ImageView record_redpoint;
    private TextView record_redpoint_tv;

    private static final int MSG_CONNECTED = 1001;
    private static final int MSG_START_PREVIEW = 1002;
    private static final int MSG_STATUS_BAR = 1003;
    private static final int MSG_SEEKMODE_CHANGED = 1004;
    private static final int MSG_SEEKMODE_SWITCH_PREVIEW = 1005;
    private static final int MSG_RECORD_TIMER = 1006;
    private static final int MSG_HIDE_STOP_BUTTON = 1012;
    private static final int MSG_REFRESH_GPS_INFO = 1011;
    /**
     * Every delayed UI step (auto-hide timers, record ticks, seek mode reset) runs through this
     * handler, and most senders remove a pending message before posting again, so only one of each
     * is queued.
     */
    private final PreviewHandler mHandler = new PreviewHandler(this);

    /**
     * Holds the view only weakly, so a message still queued, such as a 5-second hide, does not
     * keep a detached view alive; once the view is collected the message is dropped.
     */
    private static final class PreviewHandler extends Handler {
        private final WeakReference<CameraViewLive> mOuter;
        public PreviewHandler (CameraViewLive previewFragment) {
            mOuter = new WeakReference<CameraViewLive>(previewFragment);
        }

        public void handleMessage(Message msg) {
            CameraViewLive previewFragment = mOuter.get();
            if (previewFragment != null) {
                previewFragment.dispatchMessage(msg);
            }
        }
    }

    private final int DEFAULT_SEEKMODE = 1;
    private final int DELAY_TIME = 5000;
    private final int HIDE_STOP_BUTTON_DELAY_TIME = 2000;
    protected final int MAX_RECORD_TIME = 15;
    private String mCurrentDeviceTypeId;

    private GLMediaPlayer mPlayer;
    /**
     * Current camera direction; "F" and "B" select the front and back icons in updateCameraIcon,
     * and dispatchMessage resets it to "F" when the socket closes or fails.
     */
    private String mCameraDir = "F";
    /**
     * Number of cameras the device reported; 0 means none reported yet, in which case switchCamera
     * resends the current direction and the switch button stays hidden.
     */
    private int mCameraNum = 0;
    /**
     * Filled from cameraDir entries in socket replies, in the order they arrive, and walked by
     * switchCamera to pick the next camera.
     */
    private List<String> mListCameraDir =
            new ArrayList<String>(4);
    /**
     * Seek mode sent to the device; preview uses 1, and startMediaPlayer turns player buffering
     * off for modes 1 and 2.
     */
    private int mSeekMode = 1;      //当前拉流模式
    /**
     * Incremented for each command sent; every binary frame starts with the cookie of the request
     * it answers, and only frames matching this value are played.
     */
    private int mSeekCookie = 0;
    private boolean mFullScreen = false;
    private boolean isRecording = false;
    /**
     * Set when recording is requested before preview is running; startPendingRecord uses it to
     * start recording once the player is up.
     */
    private boolean mRequestTakeRecorder = false;
    /**
     * Seconds counted by MSG_RECORD_TIMER ticks; reaching MAX_RECORD_TIME ends the recording.
     */
    private int mRecordTime = 0;
    /**
     * Path of the recording in progress, ending in .tmp; null when no recording file is open,
     * which makes stopLocalRecord2 return at once.
     */
    private String mRecordFile = null;


    private boolean mIsSocketConnected = true;
    /**
     * True once startMediaPlayer has restarted the player, false after stopPreview; while it is
     * false, toggleLocalRecord starts preview instead of recording.
     */
    private boolean isPreview = false;
    /**
     * Guards the camera count and list, the seek cookie and player restarts, which are touched
     * from both WebSocket threads and the main thread.
     */
    private final Object previewLock = new Object();

    private String mDeviceType;
    private Context mContext;
    public String getmCurrentDeviceTypeId() {
        return mCurrentDeviceTypeId;
    }

    public void setmCurrentDeviceTypeId(String mCurrentDeviceTypeId) {
        this.mCurrentDeviceTypeId = mCurrentDeviceTypeId;
    }

    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public void showPreviewStartButton() {
        preview_start.setVisibility(VISIBLE);
        preview_image.setImageResource(R.drawable.public_color_434343);
        preview_image.setVisibility(VISIBLE);
    }

    public CameraViewLive(Context context) {
        super(context);
        initView(context);
    }

    public CameraViewLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraViewLive(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.i(TAG, "onAttachedToWindow()");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.i(TAG, "onDetachedFromWindow()");
        // Stopping preview here closes the socket, so frames stop arriving once the view leaves
        // the window.
        stopPreview();
        DeviceStatus.getInstance().removeFileListener(this);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        LogUtils.i(TAG, "drawableStateChanged()");
    }

    //显示或者隐藏stop按钮
    private void toggleStopButton() {
        // In fullscreen with the control bar hidden, a tap only brings the controls back.
        // Otherwise, while the socket is open, a tap shows the stop button and schedules it to
        // hide after 2000 ms, or hides it at once if it is already shown.
        if (mFullScreen) {
            if (control_bar.getVisibility() == VISIBLE) {    //控制栏能显示才显示或者隐藏stop按钮
                if (mPreviewSocket != null && mPreviewSocket.isOpen()) {
                    if (preview_stop.getVisibility() == GONE) {
                        preview_stop.setVisibility(VISIBLE);
                        mHandler.removeMessages(MSG_HIDE_STOP_BUTTON);
                        mHandler.sendEmptyMessageDelayed(MSG_HIDE_STOP_BUTTON, HIDE_STOP_BUTTON_DELAY_TIME);
                    } else {
                        mHandler.removeMessages(MSG_HIDE_STOP_BUTTON);
                        preview_stop.setVisibility(GONE);
                    }
                }
            } else {
                showControls();
            }
        } else {
            if (mPreviewSocket != null && mPreviewSocket.isOpen()) {
                if (preview_stop.getVisibility() == GONE) {
                    preview_stop.setVisibility(VISIBLE);
                    mHandler.removeMessages(MSG_HIDE_STOP_BUTTON);
                    mHandler.sendEmptyMessageDelayed(MSG_HIDE_STOP_BUTTON, HIDE_STOP_BUTTON_DELAY_TIME);
                } else {
                    mHandler.removeMessages(MSG_HIDE_STOP_BUTTON);
                    preview_stop.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_start:
                // The start button toggles. With the socket open it stops preview; otherwise it
                // records the start time used later for the live-duration report and opens a new
                // preview.
                if (mPreviewSocket != null && mPreviewSocket.isOpen()) {
                    AnalyticsCollector.getInstance().trackEvent("wifi_stop_live");
                    stopPreview();
                } else {
                    UploadMPaaSManager.getInstance().reportDvrUseEvent("Live", "WiFi");
                    AnalyticsCollector.getInstance().trackEvent("wifi_start_live");
                    mStartTime = System.currentTimeMillis();
                    startPreview2();
                }
                break;

            case R.id.preview_container:
                toggleStopButton();

                break;

            // The reported duration is in seconds with a fraction; for example, 90500 ms since the
            // start becomes 90.5.
            case R.id.preview_stop:
                //设备上点击实时视频次数，直播时长上传到服务器   --（设备名字，设备厂商，直播时长）
                double liveTime = (System.currentTimeMillis() - mStartTime) / 1000.0;
                UploadMPaaSManager.getInstance().reportDvrLiveVideoEvent(getmCurrentDeviceTypeId(), "WiFi", String.valueOf(liveTime));
                stopPreview();
                break;
            case R.id.layout_switch_camera:
                ToastHelper.showCenteredResId(R.string.public_live_operate_switch_camera);
                switchCamera();
                break;
        }
    }

    public void requestStoragePermission() {
        Permissions.requestStoragePermissions(getContext());
    }

    /**
     * Both read and write external storage must be granted; with no context the check is skipped
     * and reports granted.
     */
    private boolean hasStoragePermission() {
        Context ctx = getContext();
        if (ctx == null) return true;

        int readPerm = androidx.core.content.ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePerm = androidx.core.content.ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return readPerm == PackageManager.PERMISSION_GRANTED &&
                writePerm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sends the photo command only with storage permission and a connected server; the result
     * arrives later through onStateChanged, which starts the file sync that downloads the picture.
     */
    public void takePhoto3() {
        LogUtils.d(TAG, "takePhoto()");
        if (!hasStoragePermission()) {
            requestStoragePermission();
            return;
        }
        if (ConnectManager.getCurrentServer() == null) {
            ToastHelper.showCenteredResId(R.string.no_connect);
            return;
        }
        ToastHelper.showCenteredResId(R.string.take_photo_cmd);
        DeviceCommander.getInstance().takePhoto();
    }

    /**
     * Returns false when permission is missing; the request then runs requestLocalRecord if
     * granted, or shows a toast if denied. With permission it marks a pending record and toggles
     * recording at once, which may first start preview.
     */
    public boolean takeLocalRecord2() {
        LogUtils.d(TAG, "takeLocalRecord()");
        if (!hasStoragePermission()) {
            // 使用封装的 Permissions 请求权限
            // 使用工具类的方法来处理权限请求
            Permissions.requestStoragePermissionsOrRun(getContext(), () -> requestLocalRecord(), () -> showStoragePermissionDenied());
            return false;
        }
        mRequestTakeRecorder = true;
        toggleLocalRecord();
        return true;
    }

    private void requestLocalRecord() {
        mRequestTakeRecorder = true;
        toggleLocalRecord();
    }

    private static void showStoragePermissionDenied() {
        ToastHelper.showCenteredText("未授权存储权限，无法本地录像");
    }

    /**
     * Called by startLocalRecord2 before the local file is opened, so the device command goes out
     * with every local recording.
     */
    private void sendTakeVideoCmdToDvr2() {
        LogUtils.d(TAG, "sendTakeVideoCmdToDvr()");
        DeviceCommander.getInstance().takeVideo();
    }

    public void setRecordStateCallback(RecordStateListener recordStateCallback) {
        this.recordStateCallback = recordStateCallback;
    }

    @Override
    public void onInfo(int arg1, int arg2, int arg3, Object what) {
        // Code 31 is logged as the player's recorder-done event and ends recording through
        // onLocalRecorderDone2. Code 20 carries a GPS frame as a byte array, which is parsed here
        // and posted to the main thread.
        switch (arg1){
            case 31:
                LogUtils.d(TAG, "onInfo(),GLMediaPlayer.MEDIAPLAYER_INFO_RECORDER_DONE");
                onLocalRecorderDone2();
                break;
            // 接收视频中，解析gpsFrame
            case 20:
                if (what != null) {
                    byte[] data = (byte[]) what;
                    GPSData gpsData = utils.createGPSData(data);
                    Message msg = mHandler.obtainMessage(MSG_REFRESH_GPS_INFO, gpsData);
                    mHandler.sendMessage(msg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFirstFrame() {

    }

    @Override
    public void onCompleted(boolean complete) {

    }

    @Override
    public void onPlaybackComplete() {

    }

    @Override
    public void onBuffering(boolean start, int percent) {

    }

    @Override
    public void onMediaSeekComplete() {

    }

    @Override
    public void onMediaPrepared() {

        // Resizes the player for the new stream and resumes local recording if a recording was
        // running when the player restarted. In seek mode 1 the audio is muted.
        adjustPlayerLayout();
        if (isRecording) {
            startLocalRecord2();
        }
        if (mSeekMode == 1) {
            mPlayer.mute(true);
        }

    }

    @Override
    public void onClick() {

    }

    @Override
    public void onDoubleClick() {

    }

    /**
     * WebSocket to the device's preview endpoint. Its callbacks run on the client's own thread, so
     * UI work goes through mHandler and shared state through previewLock.
     */
    class PreviewSocket extends org.java_websocket.client.WebSocketClient {

        /**
         * Set from the server-busy flag at construction, and binary frames are processed only when
         * it is true. It is separate from the client's isOpen() method, which reports the
         * connection state.
         */
        boolean isOpen = false;

        public PreviewSocket(URI uri, boolean open) {
            super(uri);
            isOpen = open;
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            LogUtils.i(TAG, "onOpen");
            // On connect, hides the start button, sends the first seek command for the current
            // camera through switchCamera, and then tries any recording that was requested before
            // preview was up.
            mHandler.sendEmptyMessage(MSG_START_PREVIEW);
            switchCamera();
            mHandler.post(() -> startPendingRecord());
        }

        @Override
        public void onMessage(String message) {
            int seekmode = -1;
            int seekerr = -1;
            //应答的消息
            synchronized (previewLock) {
                // Drops the first four characters, then reads comma-separated key:value pairs,
                // matching keys by substring. For the remainder
                // "seekmode:1,seekError:0,cameraNum:2,cameraDir:F,cameraDir:B,cameraCur:F" it sets
                // two cameras, the list [F, B] and current camera F. cameraNum clears the list, so
                // it must come before the cameraDir entries.
                String substr = message.substring(4);
                LogUtils.i(TAG,"onMessage command:"+ substr);
                String [] items = substr.split(",");
                for (String temp : items) {
                    String[] temp2 = temp.split(":");
                    if (temp2[0].contains("seekmode")) {
                        seekmode = Integer.parseInt(temp2[1]);
                    } else if (temp2[0].contains("seekError")) {
                        seekerr = Integer.parseInt(temp2[1]);
                    } else if (temp2[0].contains("cameraNum")) {
                        mCameraNum = Integer.parseInt(temp2[1]);
                        mListCameraDir.clear();
                        LogUtils.i(TAG,"onMessage cameraNum=" + mCameraNum);
                        mHandler.sendEmptyMessage(MSG_START_PREVIEW);
                    } else if (temp2[0].contains("cameraDir")) {
                        mListCameraDir.add(temp2[1]);
                    } else if (temp2[0].contains("cameraCur")) {
                        mCameraDir = temp2[1];
                        mHandler.post(() -> updateCameraIcon());

                    }
                }
            }

            // A seek mode change is posted only when the reply carries both seekmode and
            // seekError, with the mode as arg1 and the error as arg2.
            if (seekmode != -1 && seekerr != -1) {
                Message msg = mHandler.obtainMessage(MSG_SEEKMODE_CHANGED, seekmode, seekerr);
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            LogUtils.i(TAG, "onClose");
            // Both a close and an error reset the camera list and the start button on the main
            // thread through MSG_CONNECTED.
            mHandler.sendEmptyMessage(MSG_CONNECTED);
        }


        @Override
        public void onError(Exception ex) {
            LogUtils.i(TAG,"WebSocket onError: "+ex);
            mHandler.sendEmptyMessage(MSG_CONNECTED);
        }

        public void onFragment(Framedata framedata) {
        }

        @Override
        public void onMessage(ByteBuffer bytes) {

            //收到码流，每次收到的buffer里面多了四个字节的标识seekcookie，需要去除这四个字节后再送播放器
            if (isOpen) {
                synchronized (previewLock) {
                    // getInt reads the leading four-byte cookie and moves the position past it;
                    // frames tagged with an older cookie, from before the last seek command, are
                    // skipped.
                    int cookie = bytes.getInt();
                    if (cookie != mSeekCookie) {
                        LogUtils.d(TAG,"skip this WebSocket Msg mSeekCookie = " + mSeekCookie + " receive seekIndex = " + cookie);
                        return;
                    }
                    try {
                        // Copies the payload after the cookie into its own array and restores the
                        // position afterwards. Valid video frames go to the player, and GPS frames
                        // are parsed and posted whether or not a player exists.
                        int pos = bytes.position();
                        byte[] array = new byte[bytes.array().length - 4];
                        bytes = bytes.get(array, 0, array.length);
                        if (mPlayer != null) {
                            if (utils.isValidVideoFrame(array)) {  //判断是否当前有效的视频帧数据头，如果是播放它，如果不是就丢弃掉
                                mPlayer.writeBuffer(array);
                            }
                        }
                        if(utils.isGPSFrame(array)){
                            GPSData gpsData = utils.createGPSData(array);
                            Message msg = mHandler.obtainMessage(MSG_REFRESH_GPS_INFO, gpsData);
                            mHandler.sendMessage(msg);
                        }

                        bytes.position(pos);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        mHandler.post(()->{
                            toggleStopButton();
                        });
                    }
                }
            }
        }
    }


    /**
     * 初始化布局
     *
     * @param context
     */
    private void initView(Context context) {
        // Inflates the layout into this view, picks the watermark for the current app source,
        // wires clicks for the preview controls and camera switch, and registers as the player
        // callback before any stream starts.
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.camera_view_live, this);
        }
        //水印显示
        ImageView iv_watermark = (ImageView) findViewById(R.id.watermark);
        if (AppSrcConst.currentSource == AppSrcConst.aicarLifeSource) {
            iv_watermark.setBackgroundResource(R.drawable.public_app_watermark_aicarlife);
        } else {
            iv_watermark.setBackgroundResource(R.drawable.public_app_watermark_aicar);
        }
        preview_container = findViewById(R.id.preview_container);
        preview_container.setOnClickListener(this);
        control_bar = findViewById(R.id.control_bar);
        preview_image = (ImageView) findViewById(R.id.preview_image);

        mPlayer = (GLMediaPlayer) findViewById(R.id.preview_surface);
        mPlayer.registerCallback(this);

        preview_start = (ImageView) findViewById(R.id.preview_start);
        preview_start.setOnClickListener(this);
        preview_stop = (ImageView) findViewById(R.id.preview_stop);
        preview_stop.setOnClickListener(this);

        //拍照
        findViewById(R.id.take_picture).setOnClickListener(this);

        iv_switch_video_fullscreen = (ImageView) findViewById(R.id.iv_switch_video_fullscreen);
        iv_switch_video_fullscreen.setOnClickListener(view -> {
            // Inside CameraFullscreenActivity the button leaves fullscreen by acting as Back;
            // anywhere else it sets startFullMode and opens that activity.
            if (getContext() instanceof CameraFullscreenActivity) {
                ((CameraFullscreenActivity) getContext()).onBackPressed();
            } else {
                AnalyticsCollector.getInstance().trackEvent("wifi_fullscreen");
                setStartFullMode(true);
                Intent intent = new Intent(getContext(), CameraFullscreenActivity.class);
                getContext().startActivity(intent);
            }
        });

        layout_switch_camera = (LinearLayout) findViewById(R.id.layout_switch_camera);
        layout_switch_camera.setOnClickListener(this);
        // The switch button starts hidden; it appears only while previewing with more than one
        // camera.
        updateCameraSwitchVisibility(false);

        icon_switch_camera_id = (ImageView) findViewById(R.id.icon_switch_camera_id);
        record_redpoint = (ImageView) findViewById(R.id.record_redpoint);
        record_redpoint_tv = (TextView) findViewById(R.id.record_redpoint_tv);


        //创建捕获的图片文件夹
        File mAppDir = new File(AppDirectories.captureDir);
        // The capture directory must exist before recordings and downloaded photos are written
        // into it.
        if (!mAppDir.exists()) {
            mAppDir.mkdirs();
        }

        // Registers this view with the file list manager, so onFilesLoaded and the other file
        // callbacks reach it.
        if (FileListManager.getInstance() != null) {
            FileListManager.getInstance().addTask(this);
        }
    }

    private void startMediaPlayer() {
        // Ends any local recording, then restarts the player under the lock, so no frame is
        // written during the restart. The callback is unregistered during setup and registered
        // again just before start. Buffering is off for seek modes 1 and 2 and on otherwise.
        synchronized (previewLock) {
            if (mPlayer != null) {
                stopLocalRecord2();
                mPlayer.stop();
                mPlayer.unregisterCallback(this);
                mPlayer.setParameter("video-need-buffer", mSeekMode == 1
                        || mSeekMode == 2 ? "0" : "1");
                mPlayer.setDataSource(0, false);
                mPlayer.registerCallback(this);
                mPlayer.start();
                isPreview = true;
            } else {
                LogUtils.e(TAG, "startMediaPlayer MediaPlayer is null");
            }
        }
    }


    public void startPreview2() {

        // Any earlier socket is closed first, so only one preview connection feeds the player.
        try {
            if (mPreviewSocket != null) {
                mPreviewSocket.close();
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }

        String serverPath = "";
        // When the server reports busy, the webcam_preview_high endpoint is used, seek mode is
        // forced to 1 and the placeholder image is hidden. Otherwise the webcam_preview endpoint
        // is used and the placeholder stays visible.
        if (ConnectManager.isServerBusy()) {
            preview_image.setVisibility(GONE);
            mSeekMode = 1;
            serverPath = "ws://" + ConnectManager.deviceName + ":8129/webcam_preview_high";
        } else {
            preview_image.setVisibility(VISIBLE);
            serverPath = "ws://" + ConnectManager.deviceName + ":8129/webcam_preview";
        }
        LogUtils.i(TAG, "preview uri = " + serverPath);

        // PreviewSocket 参数1 ：URI，参数2 服务器是否忙
        try {
            // The busy flag is stored in the socket's isOpen field, which decides whether binary
            // frames reach the player.
            mPreviewSocket = new PreviewSocket(new URI(serverPath), ConnectManager.isServerBusy());
            mPreviewSocket.connect();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }

        // Showing the record indicator also asks for the camera switch, which appears only if more
        // than one camera is already known.
        if (record_redpoint.getVisibility() != VISIBLE) {
            record_redpoint.setVisibility(VISIBLE);
            record_redpoint_tv.setVisibility(VISIBLE);
            updateCameraSwitchVisibility(true);
        }

        // Half a second later any pending record request is retried. It only takes effect if the
        // player has started by then, and onOpen retries it as well.
        mHandler.postDelayed(() -> {
            startPendingRecord();
        }, 500);

    }

    /**
     * Completes a recording that was requested before preview was running; toggleLocalRecord
     * clears the request flag once it acts.
     */
    private void startPendingRecord() {
        LogUtils.d(TAG, "startPreview(),mRequestTakeRecorder =" + mRequestTakeRecorder);
        if (mRequestTakeRecorder && isPreview) {
            toggleLocalRecord();
        }
    }

    /**
     * Clears the socket reference after closing it, so isOpen checks elsewhere treat preview as
     * stopped. The player is stopped, and any recording finished, only when the server reports
     * busy.
     */
    public void stopPreview() {
        if (mPreviewSocket != null) {
            mPreviewSocket.close();
            mPreviewSocket = null;
        }

        if (ConnectManager.isServerBusy()) {
            preview_image.setImageResource(R.drawable.public_color_434343);
            synchronized (previewLock) {
                if (mPlayer != null) {
                    stopLocalRecord2();
                    mPlayer.stop();
                    mPlayer.unregisterCallback(this);
                }
            }
        } else {
            preview_image.setImageResource(R.drawable.no_connect);
        }
        preview_stop.setVisibility(GONE);
        preview_image.setVisibility(VISIBLE);
        isPreview = false;

        // A queued return to seek mode 1 would restart the player, so it is cancelled.
        mHandler.removeMessages(MSG_SEEKMODE_SWITCH_PREVIEW);

        if (record_redpoint.getVisibility() == VISIBLE) {
            record_redpoint.setVisibility(GONE);
            record_redpoint_tv.setVisibility(GONE);
            updateCameraSwitchVisibility(false);
        }

    }

    private void updateCameraSwitchVisibility(boolean visible) {
        // For example, with cameraNum 1 the button stays hidden even when preview asks for it.
        boolean switchVisible = visible && mCameraNum > 1;
        layout_switch_camera.setVisibility(switchVisible ? VISIBLE : GONE);
    }

    public void switchCamera() {
        // Picks the entry after the current direction in the device list, wrapping around: with
        // list [F, B] and current B, index 1 becomes (1 + 1) % 2 = 0, giving F. If the current
        // direction is not in a list of two or more, the loop ends at mCameraNum and the second
        // entry is chosen. With no cameras known, the current direction is resent.
        String nextDir = mCameraDir;
        if (mCameraNum != 0) {
            synchronized (previewLock) {
                int index = 0;
                for (;index < mCameraNum;index++) {
                    if (mCameraDir.equals(mListCameraDir.get(index))) {
                        break;
                    }
                }
                index = (index + 1) % mCameraNum;
                nextDir = mListCameraDir.get(index);
            }
        }
        LogUtils.d(TAG,"Switch From Camera " + mCameraDir + " to " + nextDir);
        mCameraDir = nextDir;
        // The command always forces seek mode 1, and setCameraSeekMode restarts the player before
        // sending it.
        String cmd_str = "seekmode:1,cameraDir:" + mCameraDir;
        mSeekMode = 1;
        setCameraSeekMode(cmd_str);
    }

    private void updateCameraIcon() {
        if ("F".equalsIgnoreCase(mCameraDir)) {
            icon_switch_camera_id.setBackgroundResource(R.drawable.icon_switch_camera_front);
        } else if ("B".equalsIgnoreCase(mCameraDir)) {
            icon_switch_camera_id.setBackgroundResource(R.drawable.icon_switch_camera_back);
        } else {
            icon_switch_camera_id.setBackgroundResource(R.drawable.icon_switch_camera);
        }
    }

    private void setCameraSeekMode(String command) {
        String cmd;
        // The cookie is incremented and the player restarted inside the same lock, so frames for
        // the old cookie are dropped from then on. For example, with cookie 3 and command
        // "seekmode:1", the text sent is {seekcookie:4,appVerion:4,seekmode:1}.
        synchronized (previewLock) {
            cmd = "{seekcookie:" + ++mSeekCookie + ",appVerion:4," + command + "}";
            startMediaPlayer();
        }
        LogUtils.d(TAG,"setCameraSeekMode WebSocket Send command " + cmd);

        // Without an open socket the player is still restarted, but nothing is sent.
        if ( mPreviewSocket != null && mPreviewSocket.isOpen()) {
            mPreviewSocket.send(cmd);
        }
    }

    private void dispatchMessage(Message msg) {
        // Runs on the main thread. MSG_CONNECTED follows a socket close or error: it shows the
        // start button only if a server is still connected, hides the record indicator and forgets
        // the camera list, so the next connection starts again from F.
        if (msg.what == MSG_CONNECTED) {
            if (ConnectManager.getCurrentServer() != null) {
                preview_start.setVisibility(VISIBLE);
                preview_image.setImageResource(R.drawable.public_color_434343);
            } else {
                preview_start.setVisibility(INVISIBLE);
                preview_image.setImageResource(R.drawable.no_connect);
            }
            record_redpoint.setVisibility(GONE);
            record_redpoint_tv.setVisibility(GONE);
            synchronized (previewLock) {
                mCameraNum = 0;
                mCameraDir = "F";
                mListCameraDir.clear();
            }
            updateCameraSwitchVisibility(false);
        } else if (msg.what == MSG_START_PREVIEW) {
            preview_start.setVisibility(INVISIBLE);
            updateCameraSwitchVisibility(mCameraNum > 1);
        } else if (msg.what == MSG_STATUS_BAR) {
            hideControls();
        } else if (msg.what == MSG_HIDE_STOP_BUTTON) {
            preview_stop.setVisibility(GONE);
        } else if (msg.what == MSG_SEEKMODE_SWITCH_PREVIEW) {
            // Posted one second after a recording ends; it returns to seek mode 1 with a restarted
            // player.
            mSeekMode = 1;
            String command = "seekmode:" + mSeekMode;
            setCameraSeekMode(command);
            ToastHelper.showCenteredResId(R.string.seek_switch_preview);
        } else if (msg.what == MSG_RECORD_TIMER) {
            // Ticks once per second, and toggleLocalRecord sends the first tick at once. The count
            // reaches 15 on the tick about 14 seconds after the start, which ends the recording.
            mRecordTime++;
            if (mRecordTime >= MAX_RECORD_TIME) {
                mRecordTime = 0;
                mHandler.removeMessages(MSG_RECORD_TIMER);
                LogUtils.d(TAG,"mRecordingTime timeout");
                onLocalRecorderDone2();
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_RECORD_TIMER, 1000);
            }
        }else if(msg.what == MSG_REFRESH_GPS_INFO){
            GPSData gpsInfo = (GPSData) msg.obj;
            updateGpsData(gpsInfo);
        }

    }

    /**
     * GPS data reaches the play fragment only after setFragment has been called; until then it is
     * dropped.
     */
    public void updateGpsData(GPSData gpsInfo){
        if(playFragment!=null){
            playFragment.onLocationUpdate(gpsInfo);
        }
    }

    public void toggleLocalRecord() {
        LogUtils.d(TAG, "onClickStartLocalRecord()");
        // Requires a connected server; otherwise it shows a toast and leaves any pending request
        // flag unchanged.
        if (ConnectManager.getCurrentServer() == null) {
            ToastHelper.showCenteredResId(R.string.no_connect);
            return;
        }
        // Without a running player this only starts preview. mRequestTakeRecorder stays set, so
        // startPendingRecord comes back here once preview is running. The flag is
        // cleared only once preview is running.
        if (!isPreview) {
            LogUtils.d(TAG, "onClickStartLocalRecord(),isPreview =false");
            startPreview2();
            return;
        }
        LogUtils.d(TAG, "onClickStartLocalRecord(),mRequestTakeRecorder =false");
        mRequestTakeRecorder = false;
        // A call made while recording ends the recording. Otherwise recording starts and the
        // one-second timer begins from zero.
        if (isRecording) {
            LogUtils.d(TAG, "onClickStartLocalRecord(),stop recorder");
            onLocalRecorderDone2();
        } else {
            startLocalRecord2();
            isRecording = true;
            mRecordTime = 0;
            mHandler.sendEmptyMessage(MSG_RECORD_TIMER);
            ToastHelper.showCenteredResId(R.string.take_video_start);
        }
    }

    private void startLocalRecord2() {
        //发送录像的同步指令
        sendTakeVideoCmdToDvr2();
        LogUtils.d(TAG, "startLocalRecord()");
        //本地录像

        String dateString = DateFormat.format("yyyyMMddHHmmss", new Date()).toString();
        // Names the file C plus a 14-digit yyyyMMddHHmmss stamp and .mp4, and records under that
        // name with .tmp appended until stopLocalRecord2 renames it.
        String fileName = "C" + dateString.toString() + ".mp4";
        String tmpfile = AppDirectories.captureDir +"/" + fileName;
        tmpfile += ".tmp";
        mRecordFile = tmpfile;
        String url;
        url = mRecordFile;
        // The same MAX_RECORD_TIME that the record timer counts to is passed to the player here.
        mPlayer.startRecord(url, 5,
                MAX_RECORD_TIME);
        LogUtils.d(TAG, "startLocalRecord, mRecordFile:" + mRecordFile);
        if (recordStateCallback != null) {
            recordStateCallback.onRecordStarted();
        }
    }

    private void stopLocalRecord2() {
        // Returns at once when no recording file is open, so later calls from startMediaPlayer,
        // stopPreview or onRecordSaved do nothing.
        if (mRecordFile != null) {
            LogUtils.d(TAG, "stopLocalRecord()");
            mPlayer.stopRecord();
            isRecording = false;

            ToastHelper.showCenteredResId(R.string.take_video_end);

            // The listener hears only this one stop and is then cleared.
            if (recordStateCallback != null) {
                recordStateCallback.onRecordStopped();
                recordStateCallback = null;
            }

            File tmpFile = new File(mRecordFile);
            String mRecordFile1 = mRecordFile;
            // Cuts the name at .tmp, turning C<stamp>.mp4.tmp back into C<stamp>.mp4, then offers
            // the finished file in the capture dialog.
            String path = mRecordFile1.substring(0, mRecordFile1.indexOf(".tmp"));
            tmpFile.renameTo(new File(path));

            mRecordFile = null;
            mHandler.removeMessages(MSG_RECORD_TIMER);
            //弹出交互提示框
            CaptureDialogHelper.getInstance().showCaptureDialogInContext(mContext, path, false, mDeviceType);
        }
    }

    public void onLocalRecorderDone2() {
        LogUtils.d(TAG, "onLocalRecorderDone()");
        // Guarded by isRecording, so when both the timer and the player's recorder-done event
        // arrive, only the first one acts. The file is finished on the next main-thread turn, and
        // the seek mode reset follows a second later.
        if (isRecording) {
            isRecording = false;
            mHandler.sendEmptyMessageDelayed(MSG_SEEKMODE_SWITCH_PREVIEW, 1000);
            mHandler.post(() -> {
                onRecordSaved();
            });
        }
    }

    private void onRecordSaved() {
        //录像完成
        stopLocalRecord2();
        ToastHelper.showCenteredResId(R.string.public_file_tab_capture_success);
        // In fullscreen, the controls are scheduled to hide 5 seconds after the save.
        if (mFullScreen) {
            mHandler.removeMessages(MSG_STATUS_BAR);
            mHandler.sendEmptyMessageDelayed(MSG_STATUS_BAR, DELAY_TIME);
        }
    }

    private void adjustPlayerLayout() {
        RelativeLayout preview_container= (RelativeLayout) findViewById(R.id.preview_container);
        // Fits a 16:9 frame to the container's width, capped at its height, and centers it. A
        // 1080-pixel width gives ceil(1080 * 9 / 16) = 608, and a container 500 pixels tall cuts
        // that to 500.
        final int screenWidth = preview_container.getWidth();
        final int screenHeight = preview_container.getHeight();
        int videoWidth = screenWidth;
        int videoHeight = (int) Math.ceil(screenWidth * 9.0f / 16);
        if (videoHeight > screenHeight) {
            videoHeight = screenHeight;
        }

        RelativeLayout.LayoutParams lp;
        lp = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPlayer.setLayoutParams(lp);
    }

    public void setFullscreenMode() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) preview_container.getLayoutParams();
        // Removes the container's bottom margin and marks fullscreen, which changes how
        // toggleStopButton, showControls and onRecordSaved handle taps and control hiding.
        layoutParams.bottomMargin = 0;
        preview_container.setLayoutParams(layoutParams);
        mFullScreen = true;
        iv_switch_video_fullscreen.setImageResource(R.drawable.video_full_close);
    }


    /**
     * Enters immersive fullscreen on the window, which requires mContext to be an Activity, then
     * hides the control bar and cancels its pending auto-hide.
     */
    public void hideControls() {
        ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);

        control_bar.setVisibility(GONE);
        mHandler.removeMessages(MSG_STATUS_BAR);
    }

    /**
     * In fullscreen it leaves immersive mode but keeps the fullscreen flags. It then brings the
     * bar above the video and schedules it to hide after 5 seconds; each call restarts that
     * countdown.
     */
    public void showControls() {
        if (mFullScreen) {
            ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(
                    SYSTEM_UI_FLAG_FULLSCREEN
                            | SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
        control_bar.bringToFront();
        control_bar.setVisibility(VISIBLE);
        mHandler.removeMessages(MSG_STATUS_BAR);
        mHandler.sendEmptyMessageDelayed(MSG_STATUS_BAR, DELAY_TIME);
    }

    @Override
    public void onJsonLoaded(String path, JSONArray obj) {
    }

    /**
     * Set to false by a successful photo and back to true by the next file list, so only the first
     * sync after a photo triggers a download.
     */
    private boolean photoSyncIdle = true;
    private PfdLivePlayFragment playFragment;

    public void setFragment(PfdLivePlayFragment fragment) {
        playFragment = fragment;
    }

    @Override
    public void onFilesLoaded(String path, String type, List<FileItem> list) {
        LogUtils.i(TAG, "onSyncFile : path = " + path + ",type = " +type);
        // File-list results are handled on the main thread.
        mHandler.post(() -> {
            syncPhotoFiles(path, type, list);
        });
    }

    private void syncPhotoFiles(String path, String type, List list) {
        // File lists that do not follow a successful photo are ignored.
        if (!photoSyncIdle) {
            photoSyncIdle = true;
            setSyncFilePhoto(path, type, list);
        }
    }

    /**
     * Start of the current live session; it is reset when the start button opens preview and read
     * by the stop button's duration report.
     */
    private long mStartTime = System.currentTimeMillis();


    @Override
    public void onStateChanged(boolean b) {
        LogUtils.i(TAG, "onTakePicture : success = " + b);
        // The flag is handled as a photo result on the main thread.
        mHandler.post(()->{
            onTakePictureResult(b);
        });
    }

    private void onTakePictureResult(boolean successful) {
        // A successful photo arms the sync gate and asks the device for its file list; the
        // download then happens in setSyncFilePhoto.
        if (successful) {
            photoSyncIdle = false;
            DeviceCommander.getInstance().syncFile();

        } else {
            ToastHelper.showCenteredResId(R.string.public_live_operate_take_photo_failed);
        }
    }

    @Override
    public void onError(boolean b) {
        LogUtils.i(TAG, "onTakeVideo : success = " + b);
    }

    public void setSyncFilePhoto(String path, String type, List<FileItem> list) {
        LogUtils.i(TAG, "setSyncFilePhoto : path = " + path + ",type = " + type+",list = "+list);
        // Only capture paths are handled. An empty or null list shows an error; otherwise only the
        // first item not yet downloaded is fetched.
        if (path.contains("capture")) { //同步抓拍文件
            if (list == null || list.size() < 1) {
                mHandler.post(() -> {
                    showCaptureError();
                });
            } else {
                for (FileItem fileInfo : list) {
                    if (!fileInfo.downloaded) {
                        downloadCapture(fileInfo);
                        break;
                    }
                }
            }
        }
    }


    private void showCaptureError() {
        if (hasNoStorageSpace()) {
            ToastHelper.showCenteredResId(R.string.public_live_operate_take_photo_no_space);
        } else {
            ToastHelper.showCenteredResId(R.string.public_live_operate_take_photo_failed);
        }
    }

    private boolean hasNoStorageSpace() {
        // Treats storage as missing only when the total, free and recording-directory sizes are
        // all zero; any nonzero value leads to the generic failure toast.
        long mSdcardTotal =  DeviceStatus.getInstance().getSdcardTotal();
        long mSdcardLeft = DeviceStatus.getInstance().getSdcardLeft();
        long mDvrDirName = DeviceStatus.getInstance().getDvrDirSize();

        return mSdcardTotal == 0 && mSdcardLeft == 0 && mDvrDirName == 0;
    }

    private void downloadCapture(FileItem fileInfo) {
        LogUtils.i(TAG, "downloadCaptureFile ");
        final String filePath;
        if (!fileInfo.downloaded) {
            try {
                String sfileName = fileInfo.name;
                String fullfileName = fileInfo.getPath();
                // The local path joins the capture directory with the item's name and is rejected
                // if it resolves outside that directory, as a name like ../x.jpg would.
                filePath = AppDirectories.captureDir + "/" + sfileName;
                if (!isInsideCaptureDir(filePath)) {
                    LogUtils.e(TAG, "downloadCaptureFile, invalid file name: " + sfileName);
                    return;
                }
                // The device path is URL-encoded into the download query, so characters such as
                // spaces or slashes survive the request.
                String downloadUrl = "http://" + ConnectManager.deviceName
                        + ":" + ConnectManager.port
                        + "/cgi-bin/DvrConfig.cgi?action=download&property=path&value="
                        + URLEncoder.encode(fullfileName, "UTF-8");
                LogUtils.i(TAG, "downloadCaptureFile,filePath= "
                        + filePath + ",downloadUrl=\n" + downloadUrl);
                // A task already queued for the same local path is replaced, so repeated syncs do
                // not queue two downloads of one file.
                DownloadTask task = DownloadManager.getInstance().findTask(filePath);
                if (task != null) {
                    DownloadManager.getInstance().removeTask(task);
                }
                task = new DownloadTask(filePath, new DownloadManager.DownloadListener() {
                    @Override
                    public void onFinish(DownloadTask task, boolean isOK) {
                        LogUtils.i(TAG, "downloadCaptureFile,onDownloadEnd= " + isOK);
                        if (isOK) {
                            CaptureDialogHelper.getInstance().showCaptureDialogInContext(mContext, "file://" + filePath, true, mDeviceType);
                            ToastHelper.showCenteredResId(R.string.public_file_tab_capture_success);
                        }
                    }

                    @Override
                    public void onProgress(DownloadTask task, int progress) {

                    }

                    @Override
                    public void onError(DownloadTask task) {

                    }

                    @Override
                    public void onStart(DownloadTask task) {

                    }
                }, downloadUrl);
                DownloadManager.getInstance().addTask(task);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isInsideCaptureDir(String path) {
        try {
            String base = new File(AppDirectories.captureDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator keeps a sibling directory such as captureX from passing as
            // inside capture, and canonical paths resolve .. and links first. Any I/O error counts
            // as outside.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Set when the fullscreen button opens CameraFullscreenActivity; callers read it through
     * isStartFullMode.
     */
    private boolean startFullMode = false;

    public boolean isStartFullMode() {
        return startFullMode;
    }

    public void setStartFullMode(boolean isStartFullMode) {
        this.startFullMode = isStartFullMode;
    }
}
