/*
 * Shows and edits a connected dash camera's video settings: quality, loop-record duration, mute,
 * timestamp watermark and volume. On each resume it asks DeviceCommandManager for the device
 * status map. The shared NvtResultCallback parses those entries into fields and posts messages to
 * the static FragmentHandler, which then updates the views. User edits go out through
 * DeviceCommandManager with pendingOperation set first, so the same callback knows which setting a
 * success or failure belongs to. It then commits the value into its saved* field or restores it.
 * Volume changes instead go through LyService with an OkHttp callback.
 */
package com.branefen.aicar.ui.fragment.hc;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.helper.WifiDvrManager;
import com.branefen.aicar.live.LyService;
import com.branefen.aicar.live.StatusParser;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.adapter.SettingAdapter;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libnova.device.NvtResultCallback;
import com.tortetec.wifi.util.ProfileCatalog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import me.yokeyword.fragmentation.ISupportActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Handles clicks on the setting rows and popups and toggles of the two switches. It also watches
 * car connection events through DeviceConnectionManager: it registers in initCallbacks and
 * unregisters in onDestroy.
 */
public class HCSettingVideoFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DeviceConnectionManager.CarListener {
    /**
     * Static, so it is shared by every instance and replaced on each onCreateView. It must exist
     * before any device or volume result arrives, because those results reach the views only by
     * posting here.
     */
    private static FragmentHandler handler;
    /**
     * One callback instance is passed to every DeviceCommandManager call. onResult uses
     * pendingOperation to decide which setting the result belongs to.
     */
    private NvtResultCallback callback;
    private View rootView;
    private TextView qualityText; // 视频质量模式显示
    private ImageView qualityArrow;
    private TextView recordTimeText; // 录像时长显示
    private ImageView recordTimeArrow;
    private TextView volumeText;
    private ImageView volumeArrow;
    private Switch muteSwitch;
    private Switch watermarkSwitch;

    /**
     * Both the quality popup and the record-time popup are stored here. Opening one overwrites the
     * reference, and each dismiss path clears it except goBack.
     */
    private static PopupWindow popupWindow;

    private SettingAdapter qualityAdapter;
    //录像时长Adapter
    private SettingAdapter recordTimeAdapter;
    //音量大小
    private SettingAdapter volumeAdapter;

    //录像分辨率列表
    private ArrayList<String> qualityValues;
    //录像时长
    private ArrayList<String> recordTimeValues;

    /**
     * Quality codes 0 (high) and 1 (normal) match the row order in initQualityAdapter and the
     * cases in updateQuality and onQualityConfirm.
     */
    private final int qualityHighValue = 0;
    private final int qualityNormalValue = 1;

    //当前DVR模式 0：高清 1：普清
    private int dvrMode;
    /**
     * The quality index the device last reported or accepted. dvrMode holds the pending choice and
     * is reset from this value on cancel or failure.
     */
    private int savedQualityIndex = 0;

    // 当前选择的录像时长（秒）
    private int recordTime = -1;
    // 设备当前的录像时长（秒）
    private int savedRecordTime;
    // 设备音量
    private int volume = 100;
    /**
     * 音轨设置: 0-Mute 1-Unmute
     * 静音开关
     */
    private boolean muted = false;
    /**
     * OSD
     * 水印开关
     */
    private boolean watermarkEnabled = true;

    /**
     * -1 matches no case in onResult, so a result that arrives before any user edit is ignored.
     */
    public HCSettingVideoFragment() {
        pendingOperation = -1;
    }

    //当前设置操作
    private int pendingOperation;

    /**
     * Holds the fragment only weakly, so a queued message does not keep a destroyed fragment
     * alive. When the fragment has been collected, messages are dropped.
     */
    private static class FragmentHandler extends Handler {
        /*弱引用*/
        private WeakReference<HCSettingVideoFragment> fragmentRef;

        private FragmentHandler(HCSettingVideoFragment fragment) {
            this.fragmentRef = new WeakReference<HCSettingVideoFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HCSettingVideoFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Codes 262 and 274 carry their value in arg1. The other codes read fragment fields at
            // handling time rather than at posting time.
            switch (msg.what) {
                case 273:
                    // Posted 200 ms after the fragment becomes visible, from onSupportVisible.
                    DeviceCommandManager.getInstance().stopRecording();
                    break;
                case 262:
                    fragment.updateRecordTime(msg.arg1);
                    break;
                case 257:
                    fragment.updateQuality(fragment.savedQualityIndex);
                    break;
                case 258:
                    fragment.revertMuteSwitch();
                    break;
                case 263:
                    // This programmatic setChecked does not send anything back to the device,
                    // because onCheckedChanged returns early when the switch is not pressed.
                    fragment.muteSwitch.setChecked(fragment.muted);
                    break;
                case 264:
                    fragment.watermarkSwitch.setChecked(fragment.watermarkEnabled);
                    break;
                case 261:
                    fragment.revertWatermarkSwitch();
                    break;
                case 274:
                    fragment.updateVolumeProgress(msg.arg1);
                    break;
            }
        }
    }

    /**
     * 修改设置项值时，错误返回时更新静音开关状态
     */
    private void revertMuteSwitch() {
        // The failed toggle had already stored the new value in muted. Inverting it restores the
        // previous state. For example, turning the switch on set muted to true, and a failure
        // flips it back to false and unchecks the switch.
        ToastHelper.showShortText("设置失败，请检查设备后重试！");
        muted = !muted;
        muteSwitch.setChecked(muted);
    }

    /**
     * 修改设置项值时，错误返回时更新水印开关状态
     */
    private void revertWatermarkSwitch() {
        // Same inversion as revertMuteSwitch: watermarkEnabled already holds the rejected value,
        // so flipping it restores the state before the tap.
        ToastHelper.showShortText("设置失败，请检查设备后重试！");
        watermarkEnabled = !watermarkEnabled;
        watermarkSwitch.setChecked(watermarkEnabled);
    }

    /**
     * 视频质量
     * 当前分辨率模式
     *
     * @param deviceQuality
     */
    private void updateQuality(int deviceQuality) {
        // Values other than 0 and 1 leave the label unchanged but are still passed to selectItem.
        switch (deviceQuality) {
            case 0:
                qualityText.setText(R.string.public_settings_video_quality_high);
                break;
            case 1:
                qualityText.setText(R.string.public_settings_video_quality_normal);
                break;
        }
        qualityAdapter.selectItem(deviceQuality);
    }

    /**
     * 根据设备返回的录像时长（秒）更新显示
     *
     * @param recordTime
     */
    private void updateRecordTime(int recordTime) {
        //默认3分钟
        int showIndex = 0;
        // The adapter has two rows, so 60 and 180 both highlight row 0 and only 300 highlights row
        // 1. Any other value, such as 120, shows the 3-minute label and resets savedRecordTime to
        // 180, but leaves recordTime as it was.
        switch (recordTime) {
            case 60:
                recordTimeText.setText(R.string.public_settings_record_time_m1);
                break;
            case 180:
                recordTimeText.setText(R.string.public_settings_record_time_m3);
                break;
            case 300:
                recordTimeText.setText(R.string.public_settings_record_time_m4);
                showIndex = 1;
                break;
            default:
                savedRecordTime = 180;
                recordTimeText.setText(R.string.public_settings_record_time_m3);
        }
        recordTimeAdapter.selectItem(showIndex);
    }

    /**
     * @param volume
     * 音量
     */
    private void updateVolumeProgress(int volume) {
        // SeekBar also reports programmatic progress changes to its listener with fromUser false.
        // The listener here does not check that flag, so this call also issues a LyService request
        // for the restored value.
        volumeSeekBar.setProgress(volume);
    }

    private SeekBar volumeSeekBar;

    /**
     * Creates the fragment with an empty argument bundle. It reads no arguments.
     */
    public static HCSettingVideoFragment newInstance() {
        Bundle args = new Bundle();
        HCSettingVideoFragment fragment = new HCSettingVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_hc_setting_video_fragment, null);
        // initViews runs first because it loads the option lists and adapters that the popups and
        // handlers use. initCallbacks then creates the handler and callback before onResume's
        // syncDeviceStatus needs them.
        initViews();
        initCallbacks();
        return rootView;
    }

    /**
     * Uses the catalog key lists when they are non-empty and otherwise falls back to
     * DeviceCommandManager's lists. The field shares the chosen list object rather than copying
     * it, and onQualityConfirm indexes qualityValues by dvrMode.
     */
    private void loadOptionLists() {
        if (ProfileCatalog.list2002Keys.size() != 0) {
            qualityValues = ProfileCatalog.list2002Keys;
        } else {
            qualityValues = DeviceCommandManager.sizeCodes;
        }
        if (ProfileCatalog.list2003Keys.size() != 0) {
            recordTimeValues = ProfileCatalog.list2003Keys;
        } else {
            recordTimeValues = DeviceCommandManager.modeCodes;
        }
    }

    /**
     * 视频质量
     * 初始化适配器
     */
    private void initQualityAdapter() {
        // Row 0 is high and row 1 is normal, so a row position maps directly onto qualityHighValue
        // and qualityNormalValue in onQualityItemSelected.
        ArrayList<String> qualityList = new ArrayList<>();
        qualityList.add(getResources().getString(R.string.public_settings_video_quality_high));
        qualityList.add(getResources().getString(R.string.public_settings_video_quality_normal));
        qualityAdapter = new SettingAdapter(qualityList, getContext(),getResources().getString(R.string.public_settings_video_quality_normal));
    }

    /**
     * 录像模式
     * 初始化适配器
     */
    private void initRecordTimeAdapter() {
        // Row 0 maps to 180 seconds and row 1 to 300 seconds in onRecordTimeItemSelected.
        ArrayList<String> recoderModeList = new ArrayList<>();
        recoderModeList.add(getResources().getString(R.string.public_settings_record_time_m3));
        recoderModeList.add(getResources().getString(R.string.public_settings_record_time_m4));
        recordTimeAdapter = new SettingAdapter(recoderModeList, getContext(),getResources().getString(R.string.public_settings_record_time_m3));
    }

    /**
     * 音量
     * 初始化适配器
     */
    private void initVolumeAdapter() {
        ArrayList<String> voiceList = new ArrayList<>();
        voiceList.add(getResources().getString(R.string.public_settings_dvr_volume_mute));
        voiceList.add(getResources().getString(R.string.public_settings_dvr_volume_low));
        voiceList.add(getResources().getString(R.string.public_settings_dvr_volume_mid));
        voiceList.add(getResources().getString(R.string.public_settings_dvr_volume_high));
        volumeAdapter = new SettingAdapter(voiceList, getContext(),getResources().getString(R.string.public_settings_dvr_volume_high));
    }

    /**
     * 初始化ops
     */
    private void initViews() {
        loadOptionLists();
        initQualityAdapter();
        initRecordTimeAdapter();
        initVolumeAdapter();

        // 视频质量线性布局
        rootView.findViewById(R.id.settings_layout_video_quality).setOnClickListener(this);

        // 视频质量图标
        qualityArrow = (ImageView) rootView.findViewById(R.id.settings_video_quality_go);
        // The arrow, the value text and the enclosing row all route to onClick with ids that share
        // one case, so tapping any of them opens the same popup.
        qualityArrow.setOnClickListener(this);

        // 视频质量文字提示
        qualityText = (TextView) rootView.findViewById(R.id.settings_video_quality_value);
        qualityText.setOnClickListener(this);

        // 循环录像线性布局
        rootView.findViewById(R.id.settings_layout_record_time).setOnClickListener(this);

        // 录像时长图标
        recordTimeArrow = (ImageView) rootView.findViewById(R.id.settings_record_time_go);
        recordTimeArrow.setOnClickListener(this);

        // 录像时长文字提示
        recordTimeText = (TextView) rootView.findViewById(R.id.settings_record_time_value);
        recordTimeText.setOnClickListener(this);

        // 音量调节线性布局
        rootView.findViewById(R.id.settings_layout_dvr_volume).setOnClickListener(this);

        // 音量调节图标
        volumeArrow = (ImageView) rootView.findViewById(R.id.settings_dvr_volume_go);
        volumeArrow.setOnClickListener(this);

        // 音量调节文字提示
        volumeText = (TextView) rootView.findViewById(R.id.settings_dvr_volume_value);
        volumeText.setOnClickListener(this);

        // 静音开关
        muteSwitch = (Switch) rootView.findViewById(R.id.settings_switch_record_mute);
        // The switch listeners act only on user presses. See onCheckedChanged.
        muteSwitch.setOnCheckedChangeListener(this);

        // 记录水印开关
        watermarkSwitch = (Switch) rootView.findViewById(R.id.settings_time_watermark_switch);
        watermarkSwitch.setOnCheckedChangeListener(this);

        // 布局顶部返回
        rootView.findViewById(R.id.settings_back).setOnClickListener(this);

        // 布局顶部文字
        rootView.findViewById(R.id.settings_title).setOnClickListener(this);

        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.settings_dvr_volume_seek);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress step is sent as its own asynchronous request. OkHttp delivers the
                // response off the main thread, so reverting the seek bar goes through the
                // handler. Success is a Status of "0": for example, a body containing
                // <Status>0</Status> makes progress the new accepted volume. A failure or any
                // other Status posts 274 with the last accepted volume, which moves the thumb
                // back.
                LyService.getInstance().setOptionAsync(progress, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.obtainMessage(274, volume, 0).sendToTarget();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        LogUtils.d("NovaSettingFragment", new Object[]{"setVolume, result=" + result});
                        String status = StatusParser.extractBetween(result, "<Status>", "</Status>");
                        if (status.equals("0")) {
                            volume = progress;
                        } else {
                            handler.obtainMessage(274, volume, 0).sendToTarget();
                        }
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Both the back arrow and the title leave the screen through goBack, which also dismisses
        // any open popup.
        switch (v.getId()) {
            case R.id.settings_back:
                goBack();
                break;
            case R.id.settings_title:
                goBack();
                break;
            case R.id.settings_record_time_go:
            case R.id.settings_layout_record_time:
            case R.id.settings_record_time_value:
                // Reports a setting event before opening the record-time chooser. Quality does the
                // same below.
                UploadMPaaSManager.getInstance().reportDvrSettingEvent("NVT","videoset");
                showRecordTimePopup();
                break;
            case R.id.settings_video_quality_go:
            case R.id.settings_layout_video_quality:
            case R.id.settings_video_quality_value:
                UploadMPaaSManager.getInstance().reportDvrSettingEvent("NVT","videoset");
                showQualityPopup();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Programmatic setChecked calls from the handler arrive with the switch unpressed.
        // Returning here keeps device-driven updates and reverts from being sent back to the
        // device.
        if (!buttonView.isPressed()) {
            return;
        }
        switch (buttonView.getId()) {
            case R.id.settings_switch_record_mute:
                LogUtils.d(new Object[]{"NovaSettingFragment", "onCheckedChanged(),mSwitchRecordMute,isChecked=" + isChecked});
                // When the field already matches the switch, no command is sent.
                if (muted == isChecked) {
                    return;
                }
                muted = isChecked;
                // pendingOperation must be set before the command, so onResult routes the result
                // to case 0. The device receives the inverse of muted: turning the switch on
                // (muted) sends false.
                pendingOperation = 0;
                DeviceCommandManager.getInstance().setDeviceBoolean(!muted, callback);
                break;
            case R.id.settings_time_watermark_switch:
                if (watermarkEnabled == isChecked) {
                    return;
                }
                watermarkEnabled = isChecked;
                // Routes the result to case 16, which reverts the watermark switch on failure.
                pendingOperation = 16;
                DeviceCommandManager.getInstance().setOsdShown(watermarkEnabled, callback);
                break;

        }
    }

    /**
     * 点击空白处关闭弹出清晰度选择列表
     */
    private static void onQualityPopupTouchDismiss(View view) {
        // Static handler for taps on the popup's background area. dismiss fires the dismiss
        // listener, which restores the window alpha.
        popupWindow.dismiss();
        popupWindow = null;
    }

    private void onQualityPopupDismiss() {
        // An alpha of 1 also clears FLAG_DIM_BEHIND in setWindowAlpha.
        setWindowAlpha(getActivity(), 1);
    }

    /**
     * Only records the pending choice and moves the highlight; nothing is sent until
     * onQualityConfirm. Positions other than 0 and 1 map to high.
     */
    private void onQualityItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        qualityAdapter.selectItem(position);
        int modeValue;
        switch (position) {
            case 0:
                modeValue = qualityHighValue;
                break;
            case 1:
                modeValue = qualityNormalValue;
                break;
            default:
                modeValue = qualityHighValue;
        }
        if (dvrMode == modeValue) {
            return;
        }
        dvrMode = modeValue;
    }

    /**
     * 弹出清晰度选择框 -》列表
     */
    private void showQualityPopup() {
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.public_layout_popwindow, null);
        ((LinearLayout) popupView.findViewById(R.id.pop_click)).setOnClickListener(v -> onQualityPopupTouchDismiss(v));
        // 取消“X”按键
        TextView mPopwinCancelBtn = (TextView) popupView.findViewById(R.id.tv_popwin_cancel);
        TextView mPopwinConfirmBtn = (TextView) popupView.findViewById(R.id.tv_popwin_confirm);
        mPopwinCancelBtn.setText("取消");
        mPopwinConfirmBtn.setText("完成");
        mPopwinCancelBtn.setOnClickListener(v -> onQualityCancel(v));
        mPopwinConfirmBtn.setOnClickListener(v -> onQualityConfirm(v));
        ListView mPopwinListView = (ListView) popupView.findViewById(R.id.lv_popwin_listview);
        //设置初始化适配器
        mPopwinListView.setAdapter(qualityAdapter);
        mPopwinListView.setOnItemClickListener((adapterView, view, position, id) -> onQualityItemSelected(adapterView, view, position, id));
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable is set so that, together with outside-touchable and focusable,
        // touches outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.public_anti_theft_setting_popwindow_anim_style);
        // The anchor view supplies the window token. Gravity.BOTTOM places the popup at the bottom
        // of that window.
        popupWindow.showAtLocation(qualityArrow, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(() -> onQualityPopupDismiss());
    }

    /**
     * 清晰度选择框 -》取消
     *
     * @param view
     */
    private void onQualityCancel(View view) {
        // Restores the pending choice to the device-confirmed index before closing.
        dvrMode = savedQualityIndex;
        popupWindow.dismiss();
        popupWindow = null;
    }

    /**
     * 清晰度选择框 -》确定
     *
     * @param view
     */
    private void onQualityConfirm(View view) {
        // Updates the label before the device answers. If the device rejects the change, case 9 of
        // onResult restores dvrMode and posts 257 to redraw the label from savedQualityIndex.
        switch (dvrMode) {
            case 0:
                qualityText.setText(R.string.public_settings_video_quality_high);
                break;
            case 1:
                qualityText.setText(R.string.public_settings_video_quality_normal);
                break;
        }
        pendingOperation = 9;
        // dvrMode indexes the option list: for example, dvrMode 1 sends qualityValues.get(1). The
        // size check skips the send when that index does not exist in the loaded list.
        if (dvrMode < qualityValues.size()) {
            LogUtils.d(new Object[]{"NovaSettingFragment", "setMovieRecordSize -- setStr== " + qualityValues.get(dvrMode) + " mDvrMode=" + dvrMode + "   list_movie_rec_size_index=" + qualityValues});
            DeviceCommandManager.getInstance().setDeviceString(qualityValues.get(dvrMode), callback);
        }
        popupWindow.dismiss();
        popupWindow = null;
    }

    /**
     * 弹出录制时长
     */
    private void showRecordTimePopup() {
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.public_layout_popwindow, null);
        ((LinearLayout) popupView.findViewById(R.id.pop_click)).setOnClickListener(v -> dismissRecordTimePopupOnTouch(v));
        TextView mPopwinCancelBtn = (TextView) popupView.findViewById(R.id.tv_popwin_cancel);
        TextView mPopwinConfirmBtn = (TextView) popupView.findViewById(R.id.tv_popwin_confirm);
        mPopwinCancelBtn.setText("取消");
        mPopwinConfirmBtn.setText("完成");
        mPopwinCancelBtn.setOnClickListener(v -> onRecordTimeCancel(v));
        mPopwinConfirmBtn.setOnClickListener(v -> onRecordTimeConfirm(v));
        ListView mPopwinListView = (ListView) popupView.findViewById(R.id.lv_popwin_listview);
        //设置初始化适配器
        mPopwinListView.setAdapter(recordTimeAdapter);
        mPopwinListView.setOnItemClickListener((parent, view, position, id) -> onRecordTimeItemSelected(parent, view, position, id));
        // Unlike the quality popup, this one fills the screen height.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.public_anti_theft_setting_popwindow_anim_style);
        popupWindow.showAtLocation(recordTimeArrow, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(() -> onRecordTimePopupDismiss());
    }

    /**
     * @param view
     * 点击空白触摸事件，关闭弹出框
     */
    private static void dismissRecordTimePopupOnTouch(View view) {
        popupWindow.dismiss();
        popupWindow = null;
    }

    /**
     * @param view
     * 录像时长选择框的取消事件
     */
    private void onRecordTimeCancel(View view) {
        // Restores the pending duration to the device-confirmed one.
        recordTime = savedRecordTime;
        popupWindow.dismiss();
        popupWindow = null;
    }

    /**
     * @param view
     * 录像时长选择框的确定事件，3分钟 和 5分钟
     */
    private void onRecordTimeConfirm(View view) {
        // Device codes mirror the parsing of key 2003 in onMapReceived: 180 seconds sends "2" and
        // 300 seconds sends "3". Any other recordTime keeps the current label and sends "2".
        int value = 2;
        //默认3分钟
        switch (recordTime) {
            case 180:
                recordTimeText.setText(R.string.public_settings_record_time_m3);
                break;
            case 300:
                recordTimeText.setText(R.string.public_settings_record_time_m4);
                value = 3;
                break;
        }
        // Set before the command so a success commits savedRecordTime and a failure restores
        // recordTime.
        pendingOperation = 1;
        DeviceCommandManager.getInstance().setDeviceOption(String.valueOf(value), callback);
        popupWindow.dismiss();
        popupWindow = null;
    }

    /**
     * @param parent
     * @param view
     * @param position
     * @param id
     * 设置弹框条目单击事件
     */
    private void onRecordTimeItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 selects 180 seconds and row 1 selects 300. Positions outside those rows set 0,
        // which onRecordTimeConfirm sends as "2".
        recordTimeAdapter.selectItem(position);
        int recordModeValue;
        switch (position) {
            case 0:
                recordModeValue = 180;
                break;
            case 1:
                recordModeValue = 300;
                break;
            default:
                recordModeValue = 0;
        }
        if (recordTime == recordModeValue) {
            return;
        }
        recordTime = recordModeValue;
    }

    /**
     * 设置弹框关闭事件
     */
    private void onRecordTimePopupDismiss() {
        setWindowAlpha(getActivity(), 1);
    }

    //通过更改alpha的值来改变屏幕透明度
    private void setWindowAlpha(Activity activity, float alpha) {
        // The fragment may already be detached when a dismiss listener fires, and then getActivity
        // returns null.
        if (activity == null) return;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        if (alpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 反馈处理
     */
    private void initCallbacks() {
        // Created on the thread running onCreateView, so messages are handled on the main thread
        // and may touch views.
        handler = new FragmentHandler(this);

        DeviceConnectionManager.getInstance().addCarListener(this);

        // Serves both as the result listener for commands and as the receiver for status queries.
        // Command results and status updates share it, and view updates always go through the
        // handler.
        callback = new NvtResultCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                LogUtils.d(new Object[]{"NovaSettingFragment", "onCommonResult   isSuccess = " + isSuccess + " , operationType = " + pendingOperation});
                // Only the most recent user edit is tracked. If a second setting is changed before
                // the first result arrives, that first result is interpreted under the second
                // setting's case.
                switch (pendingOperation) {
                    case 0:
                        if (!isSuccess) {
                            handler.sendEmptyMessage(258);
                        }
                        break;
                    case 1:
                        if (isSuccess) {
                            // The label was already set on confirm, so success only needs to
                            // commit the value.
                            savedRecordTime = recordTime;
                        } else {
                            recordTime = savedRecordTime;
                            ToastHelper.showShortText("设置失败，请检查设备后重试！");
                        }
                        break;
                    case 2:
                        if (!isSuccess) {
                            ToastHelper.showShortText("设置失败，请检查设备后重试！");
                            handler.sendEmptyMessage(259);
                        }
                        break;
                    case 4:
                        if (isSuccess) {
                            DeviceCommandManager.getInstance().resetDevice();
                        } else {
                            ToastHelper.showShortText("更新失败，请检查设备后重试！");
                        }
                        handler.sendEmptyMessage(260);
                        break;
                    case 9:
                        if (isSuccess) {
                            // Commits the confirmed quality, so later cancels fall back to this
                            // index.
                            savedQualityIndex = dvrMode;
                        } else {
                            dvrMode = savedQualityIndex;
                            ToastHelper.showShortText("设置失败，请检查设备后重试！");
                            handler.sendEmptyMessage(257);
                        }
                        break;
                    case 16:
                        if (!isSuccess) {
                            handler.sendEmptyMessage(261);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSizeReceived(double v) {
            }

            @Override
            public void onErrorReceived(String s) {

            }

            @Override
            public void onTextReceived(String version) {
                LogUtils.d(new Object[]{"NovaSettingFragment", "onQryCardStatus  state = " + version});

                Message message = Message.obtain();
                message.obj = version;
                message.what = 256;
                handler.sendMessage(message);
            }

            @Override
            public void onStringReceived(String version) {
                LogUtils.d(new Object[]{"NovaSettingFragment", "onQryFWVersion  version = " + version});
                // Keeps the text before the first dot, so "3.1.0" becomes "3". Null or empty text
                // becomes "未知".
                String showVersion = TextUtils.isEmpty(version) ? "未知" : version.split("\\.")[0];
                Message message = Message.obtain();
                message.what = 265;
                message.obj = showVersion;
                handler.sendMessage(message);
            }

            @Override
            public void onWifiInfoReceived(String ssid, String version) {
                handler.sendEmptyMessage(260);
            }

            @Override
            public void onMapReceived(Map status) {
                LogUtils.d(new Object[]{"NovaSettingFragment", "onQryDeviceStatus -- status == null  --> " + (status == null)});
                if (status == null) {
                    return;
                }
                // Keys and values are cast to String. Entries with an empty key or value are
                // skipped. Integer.parseInt throws NumberFormatException for a non-numeric value
                // in any parsed key.
                for (Map.Entry entry : (Set<Map.Entry>) status.entrySet()) {
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    if (key.isEmpty() || value.isEmpty()) {
                        continue;
                    }
                    Message message;
                    switch (key) {
                        case "2002"://录像分辨率
                            LogUtils.i(new Object[]{"NovaSettingFragment", "分辨率 -- " + value});
                            // "0" maps to index 0 and any other number to 1. dvrMode is reset as
                            // well, so an unconfirmed choice is discarded.
                            savedQualityIndex = Integer.parseInt(value) == 0 ? 0 : 1;
                            dvrMode = savedQualityIndex;
                            handler.sendEmptyMessage(257);
                            break;
                        case "2004":
                            break;
                        case "2003"://循环录像时长
                            LogUtils.i(new Object[]{"NovaSettingFragment", "循环录制时长 -- " + value});
                            // For example, "3" gives 300, which updateRecordTime shows in row 1.
                            // Codes other than 2 and 3 keep the default of 180. Both the pending
                            // and saved durations are overwritten.
                            int iValue = Integer.parseInt(value);
                            int mode = 180;
                            switch (iValue) {
                                case 2:
                                    mode = 180;
                                    break;
                                case 3:
                                    mode = 300;
                                    break;
                            }
                            message = Message.obtain();
                            recordTime = mode;
                            savedRecordTime = mode;
                            message.arg1 = mode;
                            message.what = 262;
                            handler.sendMessage(message);
                            break;
                        case "2006":
                            break;
                        case "2007"://静音（0-Mute）
                            int iMute = Integer.parseInt(value);
                            // As the field comment states, 0 means muted, so "0" sets muted true
                            // and any other number sets it false.
                            if (iMute == 0) {
                                muted = true;
                            } else {
                                muted = false;
                            }
                            handler.sendEmptyMessage(263);
                            break;
                        case "2008"://记录水印（0-Off）
                            int iWatermark = Integer.parseInt(value);
                            // 0 means the watermark is off, and any other number turns it on.
                            if (iWatermark == 0) {
                                watermarkEnabled = false;
                            } else {
                                watermarkEnabled = true;
                            }
                            handler.sendEmptyMessage(264);
                            break;
                        case "2011"://碰撞灵敏度
                            LogUtils.i(new Object[]{"NovaSettingFragment", "碰撞灵敏度 -- " + value});
                            handler.sendEmptyMessage(259);
                            break;
                        case "2012":
                            break;
                        case "3007":
                            break;
                        case "3009":
                            break;
                        case "8052":
                            LogUtils.i(new Object[]{"NovaSettingFragment", "音量 -- " + value});
                            int iVolume = Integer.parseInt(value);
                            // Stored as the last accepted volume, which seek-bar reverts fall back
                            // to.
                            volume = iVolume;
                            message = Message.obtain();
                            message.arg1 = iVolume;
                            message.what = 274;
                            handler.sendMessage(message);
                            break;
                    }
                }
            }
        };
    }

    /**
     * 查询设备状态
     */
    private void syncDeviceStatus() {
        // Runs on every onResume, so the screen reloads the device's settings whenever it returns
        // to the foreground.
        DeviceCommandManager.getInstance().getDeviceMap(callback);

        DeviceCommandManager.getInstance().queryTvOutCapability();
    }

    @Override
    public void onCarConnected() {
        // Connect and disconnect events are treated alike: the screen closes whenever
        // WifiDvrManager reports no Wi-Fi DVR connection.
        if (!WifiDvrManager.getInstance().isWifiDvrConnected()) {
            goBack();
        }
    }

    @Override
    public void onCarDisconnected() {
        if (!WifiDvrManager.getInstance().isWifiDvrConnected()) {
            goBack();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        Log.d("123->", "onBackPressedSupport");
        return super.onBackPressedSupport();
    }

    private void goBack() {
        // Dismissing the popup fires its dismiss listener, which restores the window alpha before
        // navigation.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // The host activity is cast to ISupportActivity, so hosting this fragment elsewhere throws
        // ClassCastException here.
        if (getActivity() != null) {
            ((ISupportActivity) getActivity()).onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        syncDeviceStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addCarListener in initCallbacks, so the manager stops calling back into a
        // destroyed fragment.
        DeviceConnectionManager.getInstance().removeCarListener(this);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Uses the static handler created in initCallbacks and delivers code 273 after 200 ms.
        handler.sendEmptyMessageDelayed(273,200);
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
    }
}
