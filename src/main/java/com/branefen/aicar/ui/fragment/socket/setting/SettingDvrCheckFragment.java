/*
 * Runs a staged self-check of a connected dashcam and shows each result in its own row, next to a
 * live camera preview and buttons for reboot, factory reset and a microphone test. startCheckItem
 * marks a row as checking and then either posts a delayed message to the handler or sends an
 * asynchronous request. Each handler case reads a value, writes its row and starts the next step,
 * so the order is 101, 102, 103, 105, 106, 107, 108, 104, 109 and last 1010. currentStep holds the
 * step in flight so that onPause can cancel it and onResume can post it again. Connection,
 * DeviceStatus and camera callbacks update the network and JT808 rows, the preview and navigation.
 */
package com.branefen.aicar.ui.fragment.socket.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.main.MainFragment;
import com.branefen.aicar.ui.fragment.socket.live.DvrCheckCameraViewLive;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.RemoteApiManager;
import com.branefen.libaccount.http.entity.remote.RemoteAuthStatusEntityitem;
import com.branefen.libaccount.http.inface.dvr4G.RequstAuthStatusCallBack;
import com.branefen.libnet.protocol.callback.DeviceStatusListener;
import com.branefen.libnet.connect.manager.ConnectManager;
import com.branefen.libnet.protocol.client.DeviceCommander;
import com.branefen.libnet.protocol.client.DeviceCommander;
import com.branefen.libnet.protocol.client.DeviceStatus;
import com.media.tool.GPSData;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SettingDvrCheckFragment extends BaseFragment
        implements View.OnClickListener, DeviceConnectionManager.DeviceListener,
        DvrCheckCameraViewLive.RecordStateCallback, DeviceStatusListener {

    /**
     * Used as the log tag and as the analytics page name.
     */
    private String TAG = SettingDvrCheckFragment.class.getSimpleName();
    private TextView imeiView, iccidView, gpsView, netView, accOnView, gsensorView, versionView, simView, sdcardView, jt808View;
    private Button rebootButton, resetButton, micButton, jt808Button;
    private DvrCheckCameraViewLive cameraView;
    private View rootView;
    /**
     * Step 102 sets this, and startCheckItem(108) passes it to the auth status query.
     */
    private String iccid;
    /**
     * The id of the step last started. It starts at 101, so the first onResume posts step 101
     * again after initViews has already posted it.
     */
    private int currentStep = 101;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * fragment. Every check step and the auth callback results are handled here by step id.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    String imei = DeviceStatus.getInstance().getMobileImei();
                    String formatImei = String.format(getActivity().getResources().getString(R.string.public_settings_imei_format), "".equals(imei) ? "" : imei);
                    setViewText(imeiView, formatImei);
                    // Removes any other pending copy of this step, such as the one onResume posts
                    // right after initViews. Without this, the chain would run twice in parallel.
                    handler.removeMessages(101);
                    startCheckItem(102, 2000);
                    break;
                case 102:
                    iccid = DeviceStatus.getInstance().getMobileIccid();
                    String formatIccid = String.format(getActivity().getResources().getString(R.string.public_settings_iccid_format), "".equals(iccid) ? "" : iccid);
                    setViewText(iccidView, formatIccid);
                    handler.removeMessages(102);
                    startCheckItem(103, 2000);
                    break;
                case 103:
                    boolean status = DeviceStatus.getInstance().isSatellitesEnabled();
                    String formatGps = String.format(getActivity().getResources().getString(R.string.public_settings_gps_format), String.valueOf(status));
                    setViewText(gpsView, formatGps);
                    handler.removeMessages(103);
                    // GPS is followed by ACC (105), not 104. The network step runs only later,
                    // after the SIM step.
                    startCheckItem(105, 2000);
                    break;
                case 104:
                    String netStatus = getNetworkType() + " " + getSignalStrength();
                    handler.removeMessages(104);
                    setViewText(netView, netStatus);
                    // After the network row the chain moves on to the SD card step (109).
                    startCheckItem(109, 2000);
                    break;
                case 105:
                    boolean isAccOn = DeviceStatus.getInstance().isAccOn();
                    String formatAccOn = String.format(getActivity().getResources().getString(R.string.public_settings_acc_on_format), String.valueOf(isAccOn));
                    setViewText(accOnView, formatAccOn);
                    handler.removeMessages(105);
                    startCheckItem(106, 2000);
                    break;
                case 106:
                    int gsensor = DeviceStatus.getInstance().getGsensorSensitivity();
                    String formatGsensor = getGsensorText(gsensor);
                    setViewText(gsensorView, formatGsensor);
                    handler.removeMessages(106);
                    startCheckItem(107, 2000);
                    break;
                case 107:
                    String version = DeviceStatus.getInstance().getUpdateVersion();
                    String formatVersion = String.format(getActivity().getResources().getString(R.string.public_settings_version_format), "".equals(version) ? "" : version);
                    setViewText(versionView, formatVersion);
                    handler.removeMessages(107);
                    startCheckItem(108, 2000);
                    break;
                case 108:
                    // msg.obj is the Boolean set in queryAuthStatus, so the SIM row shows "true"
                    // when the real-name status is 1 and "false" otherwise, including on request
                    // failure.
                    String sim = String.valueOf(msg.obj);
                    String formatSim = String.format(getActivity().getResources().getString(R.string.public_settings_sim_format), "".equals(sim) ? "" : sim);
                    setViewText(simView, formatSim);
                    handler.removeMessages(108);
                    // This case is reached only through the auth callbacks, and it hands the chain
                    // to the network step 104.
                    startCheckItem(104, 2000);
                    break;
                case 109:
                    String sdcard = formatSdcardInfo();
                    handler.removeMessages(109);
                    setViewText(sdcardView, sdcard);
                    // Step 1010 is not posted to the handler. startCheckItem sends a JT808 status
                    // request instead, and the reply is written by onJt808.
                    startCheckItem(1010, 2000);
                    break;
            }
        }
    };

    public SettingDvrCheckFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_dvr_check, container, false);
        // Status is requested before the first check step is posted, and that step reads
        // DeviceStatus 2000 ms later.
        startDvrSession();
        initViews();
        return rootView;
    }

    private void initViews() {
        imeiView = rootView.findViewById(R.id.settings_dvr_check_imei);
        iccidView = rootView.findViewById(R.id.settings_dvr_check_iccid);
        gpsView = rootView.findViewById(R.id.settings_dvr_check_gps);
        netView = rootView.findViewById(R.id.settings_dvr_check_net);
        accOnView = rootView.findViewById(R.id.settings_dvr_check_is_accon);
        gsensorView = rootView.findViewById(R.id.settings_dvr_check_gsensor);
        versionView = rootView.findViewById(R.id.settings_dvr_check_version);
        simView = rootView.findViewById(R.id.settings_dvr_check_sim);
        sdcardView = rootView.findViewById(R.id.settings_dvr_check_sdcard);
        jt808View = rootView.findViewById(R.id.settings_dvr_check_jt808);
        rebootButton = rootView.findViewById(R.id.settings_dvr_check_reboot);
        rebootButton.setOnClickListener(this);
        resetButton = rootView.findViewById(R.id.settings_dvr_check_reset);
        resetButton.setOnClickListener(this);
        micButton = rootView.findViewById(R.id.settings_dvr_check_mic);
        micButton.setOnClickListener(this);
        jt808Button = rootView.findViewById(R.id.settings_dvr_check_jt808_btn);
        jt808Button.setOnClickListener(this);
        cameraView = rootView.findViewById(R.id.settings_dvr_check_camera_view_live);
        // Gives the camera view a reference to this fragment.
        cameraView.setFragment(this);
        // Starts the check chain with the IMEI step after a 2000 ms delay.
        startCheckItem(101, 2000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener added here is removed in onPause, so connection callbacks arrive only while
        // the fragment is resumed.
        DeviceConnectionManager.getInstance().addDeviceListener(this);
        registerDvrListener();
        MobclickAgent.onPageStart(TAG);
        if(null!=cameraView)
            cameraView.showConnecting();
        setupCamera();
        // Reposts the step that onPause cancelled. For example, if the screen pauses during step
        // 106, message 106 is removed and then posted again here 2000 ms after resuming. Steps 109
        // and 1010 are not restarted, and a step of 108 restarts the auth query.
        if (currentStep < 109) {
            startCheckItem(currentStep, 2000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        LogUtils.v(TAG, "onPause..");
        DeviceConnectionManager.getInstance().removeDeviceListener(this);
        unregisterDvrListener();
        releaseCamera();
        // Cancels only the pending message for the current step. A request already sent for 108 or
        // 1010 can still answer and write its row.
        handler.removeMessages(currentStep);
    }

    /**
     * Maps sensitivity 1, 2 and 3 to low, medium and high labels, and shows an unknown label for
     * any other value, including 0.
     */
    private String getGsensorText(int sensitivity) {
        String text = "未知";
        switch (sensitivity) {
            case 1:
                text = "低";
                break;
            case 2:
                text = "中";
                break;
            case 3:
                text = "高";
                break;
        }
        String format = String.format(getActivity().getResources().getString(R.string.public_settings_gsensor_format), text);
        return format;
    }

    /**
     * A total of 0 shows the unknown label instead of a zero size. Other values go through
     * Formatter.formatFileSize, which picks the unit by magnitude.
     */
    private String formatTotalSize(long total) {
        if (total == 0) {
            String totalSize = "未知";
            return String.format(getResources().getString(R.string.public_settings_sdcard_size_total), totalSize);
        }
        String totalSize = Formatter.formatFileSize(getContext(), total);
        return String.format(getResources().getString(R.string.public_settings_sdcard_size_total), totalSize);
    }

    private String formatSdcardInfo() {
        long total = DeviceStatus.getInstance().getSdcardTotal();
        long left = DeviceStatus.getInstance().getSdcardLeft();

        // The three formatted parts are joined with nothing in between, so any spacing between
        // them comes only from the resource patterns.
        return formatTotalSize(total) + formatLeftSize(left) + formatUsedSize(total, left);
    }

    private String formatLeftSize(long left) {
        if (left == 0) {
            String leftSize = "未知";
            return String.format(getResources().getString(R.string.public_settings_sdcard_left), leftSize);
        }
        String leftSize = Formatter.formatFileSize(getContext(), left);

        return String.format(getResources().getString(R.string.public_settings_sdcard_left), leftSize);
    }

    /**
     * Used space is total minus free. A total of 0 shows unknown, while a free value of 0 with a
     * known total counts the whole total as used, even though the free row shows the unknown
     * label.
     */
    private String formatUsedSize(long totalSize, long left) {
        if (totalSize == 0) {
            String usedSize = "未知";
            return String.format(getResources().getString(R.string.public_settings_sdcard_use), usedSize);
        }
        // Example: a total of 32,000,000,000 and a free value of 12,000,000,000 bytes give
        // 20,000,000,000 bytes, passed to formatFileSize.
        String usedSize = Formatter.formatFileSize(getContext(), totalSize - left);
        return String.format(getResources().getString(R.string.public_settings_sdcard_use), usedSize);
    }

    /**
     * Called from onPause. The null check covers a pause before the views exist.
     */
    public void releaseCamera() {
        if (null != cameraView)
            cameraView.stopPreview();
    }

    /**
     * Runs on every resume and on every reconnect, so the preview is set up again after each
     * interruption.
     */
    private void setupCamera() {
        cameraView.setVisibility(View.VISIBLE);
        cameraView.setDeviceType("0");
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        LogUtils.v(TAG, "onSupportVisible..");
        // When the fragment becomes visible again while a preview runs, full mode is turned off
        // and the preview is restarted through startPreview3 after a 1000 ms delay on a new
        // Handler.
        if (null != cameraView && cameraView.isPreviewing()) {
            LogUtils.v(TAG, "CameraView.isStartFullMode = true");
            cameraView.setStartFullMode(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cameraView.startPreview3();
                }
            },1000);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Re-registers the status listener and asks for status again when the fragment is shown
        // after being hidden. Hiding itself unregisters nothing here.
        if (!hidden) {
            registerDvrListener();
            startDvrSession();
        }
        super.onHiddenChanged(hidden);
    }

    private void startDvrSession() {
        DeviceCommander.getInstance().requestStatus();
    }

    /**
     * Adding depends on isServerBusy() at the moment of the call. Removing always runs.
     */
    private void registerDvrListener() {
        if (ConnectManager.isServerBusy())
            DeviceStatus.getInstance().addListener(this);
    }

    private void unregisterDvrListener() {
        DeviceStatus.getInstance().removeListener(this);
    }

    /**
     * Unknown ids have no row, so they return before touching currentStep. A known step makes its
     * row visible and sets it to the checking text ("检测中--") before any result arrives.
     */
    public void startCheckItem(int msg, long delay) {
        TextView view = getItemView(msg);
        if (null == view) return;
        currentStep = msg;
        setViewVisible(view, true);
        setViewText(view, "检测中--");
        // Step 108 waits for the auth callback instead of a delay. If iccid is empty,
        // queryAuthStatus posts nothing, so the SIM row keeps the checking text and steps 104, 109
        // and 1010 are never reached.
        if (msg == 108) {
            queryAuthStatus(iccid);
        } else if (msg == 1010) {
            DeviceCommander.getInstance().requestJt808Status();
        } else {
            handler.sendEmptyMessageDelayed(msg, delay);
        }
    }

    public TextView getItemView(int msg) {
        switch (msg) {
            case 101:
                return imeiView;
            case 102:
                return iccidView;
            case 103:
                return gpsView;
            case 104:
                return netView;
            case 105:
                return accOnView;
            case 106:
                return gsensorView;
            case 107:
                return versionView;
            case 108:
                return simView;
            case 109:
                return sdcardView;
            case 1010:
                return jt808View;
            default:
                return null;
        }
    }

    /**
     * The visibility change is posted through runOnUiThread, which runs at once when already on
     * the UI thread. The update is dropped when the fragment has no activity.
     */
    public void setViewVisible(TextView view, boolean visible) {
        if (null == view) return;
        if (null != getActivity()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Writes the text the same way as setViewVisible. Handler steps and status callbacks all go
     * through here.
     */
    private void setViewText(TextView view, String text) {
        if (null == view) return;
        if (null != getActivity()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setText("".equals(text) ? "" : text);
                }
            });
        }
    }

    private void queryAuthStatus(String iccid) {

        // Without an ICCID no request is sent and no result message is posted.
        if (TextUtils.isEmpty(iccid)) {
            return;
        }
        if (!TextUtils.isEmpty(iccid)) {
            RemoteApiManager.getInstance().getAuthStatus(iccid, new RequstAuthStatusCallBack() {

                @Override
                public void onRequestAuthStatusSuccess(RemoteAuthStatusEntityitem authStatusEntity) {
                    // If the fragment is detached or the entity is null, the result is dropped and
                    // the SIM row keeps the checking text. Otherwise message 108 carries true only
                    // when the real-name status equals 1.
                    if (null == getActivity() || null == authStatusEntity) return;
                    LogUtils.v("onRequestAuthStatusSuccess authStatusEntity=" + authStatusEntity.toString());
                    Message msg = new Message();
                    msg.what = 108;
                    if (authStatusEntity.getRealNameStatus() == 1) {
                        msg.obj = true;
                    } else {
                        msg.obj = false;
                    }
                    handler.sendMessage(msg);

                }

                @Override
                public void onRequestAuthStatusFailure(int errorCode, String errorMessage) {
                    LogUtils.v("onRequestAuthStatusFailure errorCode=" + errorCode);
                    // A failure is posted as false while the fragment is attached, so the chain
                    // still goes on to the network step.
                    if (null == getActivity()) return;
                    Message msg = new Message();
                    msg.what = 108;
                    msg.obj = false;
                    handler.sendMessage(msg);
                }
            }, getActivity());
        }
    }

    /**
     * Without a ready mobile module the label is the no-SIM text ("无SIM卡"). Type 13 while
     * connected gives "4G", type 8 or higher while connected gives "3G", and anything else gives
     * "WIFI". For example, type 10 connected gives "3G", and type 13 disconnected gives "WIFI".
     */
    private String getNetworkType() {
        if (DeviceStatus.getInstance().isMobileReady()) {
            int type = DeviceStatus.getInstance().getMobileNetworkType();
            boolean isConnected = DeviceStatus.getInstance().isMobileConnected();
            if (type == 13 && isConnected) {
                return "4G";
            } else if (type >= 8 && isConnected) {
                return "3G";
            } else {
                return "WIFI";
            }
        } else {
            return "无SIM卡";
        }
    }

    /**
     * Returns the dBm value as text, or an empty string without a ready mobile module, so the
     * network row reads, for example, "4G -85" or the no-SIM label followed by a space.
     */
    private String getSignalStrength() {
        if (DeviceStatus.getInstance().isMobileReady()) {
            return String.valueOf(DeviceStatus.getInstance().getMobileDbm());
        } else {
            return "";
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.settings_dvr_check_reboot:
                // All three device actions require ConnectManager.isServerBusy() to be true.
                // Otherwise only the disconnect tip toast is shown.
                if (ConnectManager.isServerBusy()) {
                    AnalyticsCollector.getInstance().trackEvent("wifi_settings_version_reboot");
                    showRebootDialog(getContext());
                } else {
                    ToastHelper.showShortResId(R.string.public_live_device_disconnect_tips);
                }
                break;
            case R.id.settings_dvr_check_reset:
                if (ConnectManager.isServerBusy()) {
                    showResetDialog(getContext());
                } else {
                    ToastHelper.showShortResId(R.string.public_live_device_disconnect_tips);
                }
                break;
            case R.id.settings_dvr_check_mic:
                if (ConnectManager.isServerBusy()) {
                    ToastHelper.showShortResId(R.string.public_settings_dvr_check_mic_tips);
                    // The mic test is first prepared with the argument 60 and then started with
                    // selfTestMic, after a toast with the test tip.
                    DeviceCommander.getInstance().prepareMicTest(60);
                    DeviceCommander.getInstance().selfTestMic();
                } else {
                    ToastHelper.showShortResId(R.string.public_live_device_disconnect_tips);
                    return;
                }
                break;
            // Only the JT808 button is matched here. It shows "暂无数据" (no data).
            case R.id.settings_dvr_check_jt808_btn:
                ToastHelper.showShortText("暂无数据");
                break;
        }
    }

    /**
     * Built on the first tap with that tap's context, then kept and shown again on later taps.
     */
    GlDialog rebootDialog;

    private void showRebootDialog(Context context) {
        if (null == rebootDialog) {
            rebootDialog = new GlDialog.Builder(context)
                    .setCancelable(true)
                    .setMessage(R.string.public_settings_version_reboot_tips)
                    .setNegativeButton(R.string.public_menu_cancel, null)
                    .setPositiveButton(R.string.public_menu_confirm, (di, i) -> rebootDevice(di, i))
                    .setCanceledOnTouchOutside(true)
                    .buildConfirmDialog();
        }
        rebootDialog.show();
    }

    /**
     * Static, so the confirm action touches no fragment state. It only sends the restart command
     * and ignores the dialog arguments.
     */
    private static void rebootDevice(DialogInterface di, int i) {
        DeviceCommander.getInstance().restartDvr();
    }

    /**
     * Reset confirm dialog, created lazily and reused the same way as rebootDialog.
     */
    GlDialog resetDialog;

    private void showResetDialog(Context context) {
        if (null == resetDialog) {
            resetDialog = new GlDialog.Builder(context)
                    .setCancelable(true)
                    .setMessage(R.string.public_settings_version_reset_tips)
                    .setNegativeButton(R.string.public_menu_cancel, null)
                    .setPositiveButton(R.string.public_menu_confirm, (di, i) -> resetDevice(di, i))
                    .setCanceledOnTouchOutside(true)
                    .buildConfirmDialog();
        }
        resetDialog.show();
    }

    /**
     * Static like rebootDevice. It sends only the factory reset command when the user confirms.
     */
    private static void resetDevice(DialogInterface di, int i) {
        DeviceCommander.getInstance().factoryReset();
    }

    /**
     * On disconnect the preview shows the no-connection state, and the stack pops back to
     * MainFragment while keeping MainFragment itself, because the flag is false.
     */
    @Override
    public void onDeviceDisconnected() {
        LogUtils.v(TAG, "onDvrDisconnect..");
        if (null != cameraView)
            cameraView.showNoConnection();
        popTo(MainFragment.class, false);
    }

    public void setVideoLocation(GPSData data) {
        LogUtils.d("setVideoLocation:data:" + data.toString());
    }

    @Override
    public void onSdcardSize(long total, long left, long dvrDir) {
        LogUtils.d("onSdcardSize:total:"+total+"left:"+left+"dvrdir:"+dvrDir);
    }

    @Override
    public void onUpdate(int progress, String version) {
        LogUtils.d("onUpdate:onUpdate:"+progress+"version:"+version);
    }

    @Override
    public void onAutoSleepTime(int time) {
        LogUtils.d("onSetAutoSleepTime:time:"+time);
    }

    @Override
    public void onMobileInfo(String imei, String iccid, String sn) {
        LogUtils.d("onMobileInfo:imei:"+imei+"iccid:"+iccid+"sn:"+sn);
    }

    /**
     * Each mobile state callback rebuilds the network row from the current DeviceStatus values. It
     * runs apart from step 104 and keeps that row live while the listener is registered.
     */
    @Override
    public void onMobileState(boolean isCharging, boolean gsChargingLow, boolean gpsChargingLow, final int recordTime, long temp) {
        String netStatus = getNetworkType() + " " + getSignalStrength();
        setViewText(netView, netStatus);
    }

    @Override
    public void onSatellites(boolean isFix, int satellites, long longitude, String latitude) {
        LogUtils.d("onGpsStatus:num:"+satellites);
    }

    @Override
    public void onSoftApConfig(String ssid, String password) {
        LogUtils.d("onSoftApConfig:ssid:"+ssid+"pwd:"+password);
    }

    @Override
    public void onEdogMode(int mode) {
        LogUtils.d("onSetEDogMode:mode:"+mode);
    }

    /**
     * The reply to the request sent by step 1010. Its JSON text goes straight into the JT808 row,
     * which ends the check chain.
     */
    @Override
    public void onJt808(JSONObject status) {
        LogUtils.d(TAG,"onJt808:onJt808:" + status.toString());
        setViewText(jt808View,status.toString());
    }

    @Override
    public void onRecordStarted() {
        LogUtils.d("onRecorderStart:");
    }

    /**
     * Clears the camera view's recording callback once recording stops.
     */
    @Override
    public void onRecordStopped() {
        cameraView.setRecordStateCallback(null);
    }

    /**
     * On reconnect the preview shows the connecting state and is set up again, mirroring onResume.
     */
    @Override
    public void onDeviceConnected() {
        LogUtils.v(TAG, "onDvrConnected..");
        if (null != cameraView)
            cameraView.showConnecting();
        setupCamera();
    }
}
