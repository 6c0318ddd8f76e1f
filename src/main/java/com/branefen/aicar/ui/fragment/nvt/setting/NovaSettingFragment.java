/*
 * Shows and edits the settings of a connected recording device through NvtKitModel: video quality,
 * loop record length, record mute, time watermark, wake-up sensitivity and Wi-Fi password, with
 * links to SD card and firmware pages. On resume it queries the device. Replies arrive in one
 * NvtResultCallback, which stores values in fields and posts numbered messages to FragmentHandler,
 * so views are updated on the thread that created the handler. User changes are sent through the
 * same callback, and pendingOperation records the last command sent so that onResult knows whether
 * to commit the new value or restore the old one. Becoming visible stops recording after a short
 * delay, and pressing back starts it again.
 */
package com.branefen.aicar.ui.fragment.nvt.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.helper.WifiDvrManager;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.adapter.SettingAdapter;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libnova.device.NvtKitModel;
import com.branefen.libnova.device.NvtResultCallback;
import com.tortetec.wifi.util.ProfileCatalog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 * Acts as click, checked-change and car-connection listener. The car listener is added in
 * initDeviceCallback and removed in onDestroy.
 */
public class NovaSettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DeviceConnectionManager.CarListener {

    private View rootView;

    private final int disabledMode = 0, enabledMode = 1;
    /**
     * Applied wake-up sensitivity, 1 to 3, matching the low, mid and high radios. A device value
     * of 0 is stored as 1.
     */
    private int wakeUpSensitivity = 1;
    private Switch recordMuteSwitch;

    /**
     * Index 0 is high quality and 1 is normal. pendingVideoQualityIndex holds the popup's choice
     * until onResult commits or restores it.
     */
    private int videoQualityIndex = 1, pendingVideoQualityIndex;
    private ImageView videoQualityGoView;
    /**
     * Static, so one popup slot is shared by both pickers and by every instance. Cancel, confirm
     * and the backdrop click set it back to null.
     */
    private static PopupWindow popupWindow;
    private TextView videoQualityView;
    private SettingAdapter videoQualityAdapter;
    /**
     * Loop record length in seconds: 60, 180 or 300. pendingRecordTime stays -1 until the device
     * reports a value or the user picks one.
     */
    private int recordTime, pendingRecordTime = -1;
    private ImageView recordTimeGoView;
    private TextView recordTimeView;
    private SettingAdapter recordTimeAdapter;
    private RelativeLayout wifiConfigLayout;
    private TextView wifiConfigView;
    private Switch watermarkSwitch;
    private String wifiSsid;
    /**
     * newWifiPassword is held until onResult, so wifiPassword changes only after the device
     * accepts the new value.
     */
    private String wifiPassword, newWifiPassword;

    /**
     * Static and replaced on each initDeviceCallback, so it points at the most recently created
     * instance.
     */
    private static FragmentHandler handler;

    private TextView sdcardStatusView;
    private TextView versionView;

    /**
     * One callback serves every query and every setting command sent from this page.
     */
    private NvtResultCallback deviceCallback;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private TextView ssidView;
    private GlDialog wifiDialog;
    /**
     * Code of the last command sent: 0 mute, 1 record time, 2 wake-up, 4 Wi-Fi password, 9 video
     * quality, 0x10 watermark, and -1 before any command. onResult reads it to decide what a reply
     * means.
     */
    private int pendingOperation = -1;
    /**
     * Switch state applied optimistically when toggled. A failed reply flips it back through the
     * handler.
     */
    private boolean recordMuteEnabled = false, watermarkEnabled = true;
    private int pendingWakeUpSensitivity = 1;
    /**
     * Option strings sent to the device, chosen in loadSettingLists. The index into each list is
     * the device code.
     */
    private ArrayList<String> gsensorSensOptions;
    private ArrayList<String> videoQualityValues;
    private ArrayList<String> recordTimeValues;

    /**
     * 构建入口
     * @return Fragment
     */
    public static NovaSettingFragment newInstance() {
        // The fragment takes no parameters, so the bundle stays empty.
        Bundle args = new Bundle();
        NovaSettingFragment fragment = new NovaSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 创建视图
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root.
        rootView = inflater.inflate(R.layout.layout_navo_settings_fragment, null);
        // bindViews runs first so the views and adapters exist before the callback and handler
        // that update them are created.
        bindViews();
        initDeviceCallback();
        return rootView;
    }

    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The row, arrow and value view of each setting share one case, so any of them opens the
        // same picker or page after reporting a usage event.
        switch (v.getId()) {
            case R.id.settings_layout_record_time:
            case R.id.settings_record_time_go:
            case R.id.settings_record_time_value:
                UploadMPaaSManager.getInstance().reportDvrSettingEvent("NVT", "videoset");
                showRecordTimePopup();
                break;
            case R.id.settings_layout_video_quality:
            case R.id.settings_video_quality_go:
            case R.id.settings_video_quality_value:
                UploadMPaaSManager.getInstance().reportDvrSettingEvent("NVT", "videoset");
                showVideoQualityPopup();
                break;
            case R.id.settings_sdcard_config:
            case R.id.settings_sdcard_go:
            case R.id.settings_layout_sdcard:
                // start() needs an attached activity, so a detached fragment ignores the click.
                if (getActivity()!=null){
                    UploadMPaaSManager.getInstance().reportDvrSettingEvent("NVT", "sdcard");
                    start(NovaSettingSdcardFragment.newInstance());
                }

                break;

            case R.id.settings_version_config:
            case R.id.settings_version_go:
            case R.id.settings_layout_version:
                if (getActivity()!=null){
                    UploadMPaaSManager.getInstance().reportDvrSettingEvent("NVT", "version");
                    start(NovaSettingVersionFragment.newInstance());
                }

                break;
            case R.id.settings_back:
            case R.id.settings_title:
                // Back and title leave the page the same way a lost connection does.
                dismissAllAndPop();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only real touches pass. setChecked calls from the handler and the revert methods leave
        // isPressed false, so device-driven updates are not sent back to the device.
        if (!buttonView.isPressed()) {
            return;
        }
        switch (buttonView.getId()) {
            case R.id.settings_switch_record_mute:
                LogUtils.d(new Object[]{"NovaSettingFragment", "onCheckedChanged(),mSwitchRecordMute,isChecked=" + isChecked});
                // Re-selecting the state already applied sends nothing.
                if (recordMuteEnabled == isChecked) {
                    return;
                }
                recordMuteEnabled = isChecked;
                pendingOperation = 0;

                // Sends the inverse of the mute flag, matching onMapReceived, where a 0 for key
                // 2007 is read as mute enabled.
                NvtKitModel.getInstance().sendBoolSetting(!recordMuteEnabled, deviceCallback);

                break;
            case R.id.settings_time_watermark_switch:
                if (watermarkEnabled == isChecked) {
                    return;
                }
                watermarkEnabled = isChecked;
                // On failure onResult posts 0x105, and revertWatermarkSwitch flips the switch
                // back.
                pendingOperation = 0x10;
                NvtKitModel.getInstance().setSdResolution(watermarkEnabled, deviceCallback);
                break;
            case R.id.setting_wake_up_low:
                // A RadioButton group also fires for the button being unchecked, so only the newly
                // checked one sends a command.
                if (isChecked) {
                    setWakeUpSensitivity(1);
                }
                break;
            case R.id.setting_wake_up_mid:
                if (isChecked) {
                    setWakeUpSensitivity(2);
                }
                break;
            case R.id.setting_wake_up_high:
                if (isChecked) {
                    setWakeUpSensitivity(3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh popup on each open around the shared videoQualityAdapter, which keeps its
     * selected row between opens.
     */
    private void showVideoQualityPopup() {
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.public_layout_popwindow, null);
        LinearLayout layoutPop = popupView.findViewById(R.id.pop_click);

        // A backdrop click closes the popup without resetting pendingVideoQualityIndex.
        layoutPop.setOnClickListener(v -> dismissVideoQualityPopup(v));
        TextView cancelTv = popupView.findViewById(R.id.tv_popwin_cancel);
        TextView confirmTv = popupView.findViewById(R.id.tv_popwin_confirm);
        cancelTv.setText("取消");
        confirmTv.setText("完成");
        cancelTv.setOnClickListener(v -> onVideoQualityCancel(v));
        confirmTv.setOnClickListener(v -> onVideoQualityConfirm(v));
        ListView listView = popupView.findViewById(R.id.lv_popwin_listview);
        listView.setAdapter(videoQualityAdapter);
        // Resets the pick on every open, so a choice left over from an earlier cancelled or failed
        // attempt does not carry over.
        pendingVideoQualityIndex = videoQualityIndex;

        listView.setOnItemClickListener((parent, view, position, id) -> onVideoQualityItemSelected(parent, view, position, id));
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.public_anti_theft_setting_popwindow_anim_style);
        // The arrow view only supplies the window token. The popup is placed at the bottom of the
        // screen.
        popupWindow.showAtLocation(videoQualityGoView, Gravity.BOTTOM, 0, 0);

        //添加pop窗口关闭事件
        popupWindow.setOnDismissListener(() -> onVideoPopupDismiss());
    }

    /**
     * Static because it touches only the static popup field.
     */
    private static void dismissVideoQualityPopup(View v) {
        popupWindow.dismiss();
        popupWindow = null;
    }

    private void onVideoQualityCancel(View v) {
        // Drops the pick, so the next confirm sends the applied quality.
        pendingVideoQualityIndex = videoQualityIndex;
        popupWindow.dismiss();
        popupWindow = null;
    }

    private void onVideoQualityConfirm(View v) {
        // The label is changed at once, before the device replies. Index 0 shows high and any
        // other index shows normal.
        switch (pendingVideoQualityIndex) {
            case 0:
                videoQualityView.setText(R.string.public_settings_video_quality_high);
                break;
            default:
                videoQualityView.setText(R.string.public_settings_video_quality_normal);
                break;
        }
        // onResult commits pendingVideoQualityIndex on success or restores it on failure.
        pendingOperation = 9;
        // Opening the popup sets pendingVideoQualityIndex to the applied quality, so confirming
        // without a pick sends that quality again.
        NvtKitModel.getInstance().sendStringSetting(videoQualityValues.get(pendingVideoQualityIndex), deviceCallback);
        popupWindow.dismiss();
        popupWindow = null;
    }

    private void onVideoQualityItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Highlights the row at once. The device is not contacted until confirm.
        videoQualityAdapter.selectItem(position);
        // Positions 0 and 1 map directly to quality indexes. Any other position falls back to 0,
        // which is high.
        int index = 0;
        switch (position) {
            case 0:
                index = 0;
                break;
            case 1:
                index = 1;
                break;
            default:
                break;
        }
        if (pendingVideoQualityIndex == index) {
            return;
        }
        pendingVideoQualityIndex = index;
    }

    private void onVideoPopupDismiss() {
        // Runs on every kind of dismissal, including a tap outside, and restores full window
        // opacity.
        setWindowAlpha(getActivity(), 1.0f);
    }
    /** ---------------------录制时长---------------------- */
    private void showRecordTimePopup() {
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.public_layout_popwindow, null);
        LinearLayout layoutPop = popupView.findViewById(R.id.pop_click);
        layoutPop.setOnClickListener(v -> dismissRecordTimePopup(v));
        TextView cancelTextView = popupView.findViewById(R.id.tv_popwin_cancel);
        TextView confirmTextView = popupView.findViewById(R.id.tv_popwin_confirm);
        cancelTextView.setText("取消");
        confirmTextView.setText("完成");
        cancelTextView.setOnClickListener(v -> onRecordTimeCancel(v));
        confirmTextView.setOnClickListener(v -> onRecordTimeConfirm(v));
        ListView listView = popupView.findViewById(R.id.lv_popwin_listview);
        listView.setAdapter(recordTimeAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onRecordTimeItemSelected(parent, view, position, id));
        // Fills the whole screen, unlike the quality popup, which wraps its content height.
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.public_anti_theft_setting_popwindow_anim_style);
        popupWindow.showAtLocation(recordTimeGoView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(() -> onRecordPopupDismiss());
    }

    /**
     * Closes without touching pendingRecordTime.
     */
    private static void dismissRecordTimePopup(View v) {
        popupWindow.dismiss();
        popupWindow = null;
    }

    private void onRecordTimeCancel(View v) {
        // Restores the applied length, so the next confirm resends it.
        pendingRecordTime = recordTime;
        popupWindow.dismiss();
        popupWindow = null;
    }

    /**
     * Maps the chosen seconds to a recordTimeValues index: 60→1, 180→2, 300→3. This matches
     * onMapReceived, where device code 1 is 60 s, 2 is 180 s and 3 is 300 s. Any other value, such
     * as the initial -1, sends index 2 and leaves the label unchanged.
     */
    private void onRecordTimeConfirm(View v) {
        int index = 2;
        switch (pendingRecordTime) {
            case 60:
                index = 1;
                recordTimeView.setText(R.string.public_settings_record_time_m1);
                break;
            case 180:
                index = 2;
                recordTimeView.setText(R.string.public_settings_record_time_m3);
                break;
            case 300:
                index = 3;
                recordTimeView.setText(R.string.public_settings_record_time_m4);
                break;
            default:
                break;
        }

        // recordTime itself changes only in onResult, and only when the device reports success.
        pendingOperation = 1;
        NvtKitModel.getInstance().sendStringCommand(recordTimeValues.get(index), deviceCallback);
        popupWindow.dismiss();
        popupWindow = null;
    }

    private void onRecordTimeItemSelected(AdapterView<?> parent, View view, int position, long id) {
        recordTimeAdapter.selectItem(position);
        // Positions 0, 1 and 2 give 60, 180 and 300 seconds. Any other position gives 0, which
        // confirm sends as index 2.
        int time = 0;
        switch (position) {
            case 0:
                time = 60;
                break;
            case 1:
                time = 180;
                break;
            case 2:
                time = 300;
                break;
            default:
                break;
        }
        if (pendingRecordTime == time) {
            return;
        }
        pendingRecordTime = time;
    }

    private void onRecordPopupDismiss() {
        setWindowAlpha(getActivity(), 1.0f);
    }

    /**
     * A null activity (detached fragment) is ignored. Alpha 1.0 clears the dim flag and any other
     * value sets it. In this class it is only called with 1.0 from the popup dismiss listeners.
     */
    private void setWindowAlpha(Activity activity, float alpha) {
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        if (alpha == 1.0f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(params);
    }

    /**
     * 设置wif ssid&pwd
     * @param context
     */
    private void showWifiDialog(Context context) {
        // The edit fields are kept in members so that the confirm handler can read the edited
        // password.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.public_dialog_layout_edit_wifi_nova, null);
        Button cancelButton = dialogView.findViewById(R.id.dialog_btn_cancel);
        Button confirmButton = dialogView.findViewById(R.id.dialog_btn_confirm);
        usernameEdit = (EditText) dialogView.findViewById(R.id.edit_username);
        passwordEdit = (EditText) dialogView.findViewById(R.id.edit_password);
        ssidView = (TextView) dialogView.findViewById(R.id.tv_wifi_ssid);
        // The SSID is shown as plain text. Only the password field is edited by the confirm path.
        ssidView.setText(wifiSsid);

        passwordEdit.setText(wifiPassword);
        // Selecting the whole old password on focus lets typing replace it in one step.
        passwordEdit.setSelectAllOnFocus(true);

        wifiDialog = new GlDialog(context);
        wifiDialog.setContentView(dialogView);
        // Fails fast if the dialog has no window, since the window is styled and sized below.
        Objects.requireNonNull(wifiDialog.getWindow()).setBackgroundDrawableResource(R.drawable.dialog_corner_bg);

        cancelButton.setOnClickListener(v -> onWifiDialogCancel(v));
        confirmButton.setOnClickListener(v -> onWifiDialogConfirm(v));
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        int width = m.widthPixels;
        int height = m.heightPixels;

        WindowManager.LayoutParams p = wifiDialog.getWindow().getAttributes();
        // Sized to 90% of screen width and 40% of screen height. For example, a 1080×2400 display
        // gives a 972×960 pixel dialog.
        p.width = (int) (width * 0.9);
        p.height = (int) (height * 0.4);
        wifiDialog.setCanceledOnTouchOutside(true);

        wifiDialog.getWindow().setAttributes(p);
        wifiDialog.show();
    }

    private void onWifiDialogCancel(View v) {
        wifiDialog.dismiss();
        wifiDialog = null;
    }


    private void onWifiDialogConfirm(View v) {
        // A password shorter than 8 characters only shows a prompt. An unchanged password sends
        // nothing. The dialog closes in every case.
        newWifiPassword = passwordEdit.getText().toString();
        if (newWifiPassword.length() < 8) {
            Toast.makeText(getContext(), R.string.public_softap_prompt, Toast.LENGTH_LONG).show();
        } else if (!newWifiPassword.equals(wifiPassword)) {
            // The new password is committed in onResult, which also reboots the device on success.
            pendingOperation = 0x04;
            NvtKitModel.getInstance().sendCodecSetting(newWifiPassword, deviceCallback);
        }
        wifiDialog.dismiss();
        wifiDialog = null;
    }

    /** --------------------- S卡状态 --------------------- */
    private void updateSdcardStatus(String state) {
        // "0" or a null or empty state shows the no-card text. "1" and "2" clear the text. Any
        // other string leaves the current text unchanged.
        if (!TextUtils.isEmpty(state)) {
            int index = -1;
            switch (state) {
                case "0":
                    index = 0;
                    break;
                case "1":
                    index = 1;
                    break;
                case "2":
                    index = 2;
                    break;
                default:
                    break;
            }
            switch (index) {
                case 1:
                case 2:
                    sdcardStatusView.setText("");
                    break;
                case 0:
                    sdcardStatusView.setText(R.string.public_nosdcard);
                    break;
                default:
                    break;
            }
        } else {
            sdcardStatusView.setText(R.string.public_nosdcard);
        }
    }

    /**
     * Holds the fragment weakly so that queued messages do not keep it alive. Messages arriving
     * after it is collected are dropped. Built without a Looper, so it runs on the thread that
     * created it in onCreateView.
     */
    private static class FragmentHandler extends Handler {

        private WeakReference<NovaSettingFragment> fragmentRef;

        private FragmentHandler(NovaSettingFragment fragment) {
            fragmentRef = new WeakReference<NovaSettingFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            NovaSettingFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // The senders write these codes in hex. 256 (0x100) is card state, 257 quality,
                // 258 mute revert, 259 wake-up radios, 260 Wi-Fi text, 261 watermark revert, 262
                // record time in arg1, 263 and 264 switch sync, 265 version, and 273 (0x111) stops
                // recording.
                switch (msg.what) {
                    case 256:
                        String state = (String) msg.obj;
                        fragment.updateSdcardStatus(state);
                        break;
                    case 257:
                        fragment.updateVideoQualityView(fragment.videoQualityIndex);
                        break;
                    case 258:
                        fragment.revertRecordMuteSwitch();
                        break;
                    case 259:
                        fragment.updateWakeUpRadios();
                        break;
                    case 260:
                        fragment.updateWifiConfigText();
                        break;
                    case 261:
                        fragment.revertWatermarkSwitch();
                        break;
                    case 262:
                        fragment.updateRecordTimeView(msg.arg1);
                        break;
                    case 263:
                        // A programmatic setChecked is not a press, so onCheckedChanged does not
                        // send it back to the device.
                        fragment.recordMuteSwitch.setChecked(fragment.recordMuteEnabled);
                        break;
                    case 264:
                        fragment.watermarkSwitch.setChecked(fragment.watermarkEnabled);
                        break;
                    case 265:
                        fragment.updateVersionText((String) msg.obj);
                        break;
                    case 273:
                        // Posted from onSupportVisible.
                        NvtKitModel.getInstance().stopRecording();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Values other than 2 and 3, including out-of-range ones, check the low radio. These
     * setChecked calls are not presses, so no command is sent.
     */
    private void updateWakeUpRadios() {
        switch (wakeUpSensitivity) {
            case 2:
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_low)).setChecked(false);
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_mid)).setChecked(true);
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_high)).setChecked(false);
                break;
            case 3:
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_low)).setChecked(false);
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_mid)).setChecked(false);
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_high)).setChecked(true);
                break;
            case 1:
            default:
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_low)).setChecked(true);
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_mid)).setChecked(false);
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_high)).setChecked(false);
                break;
        }
    }

    /**
     * Sends the option at position sensitivity (1 to 3) of gsensorSensOptions, so position 0 is
     * never sent from here. wakeUpSensitivity changes only if onResult reports success. On failure
     * the radios are resynced through 0x103.
     */
    private void setWakeUpSensitivity(int sensitivity) {
        pendingOperation = 0x02;
        pendingWakeUpSensitivity = sensitivity;
        LogUtils.d(new Object[]{"NovaSettingFragment", " updateGsensorSensState  type=" + sensitivity + "  list_movie_gsensor_sens_index=" + gsensorSensOptions.toString()});
        NvtKitModel.getInstance().sendStringCheck(gsensorSensOptions.get(pendingWakeUpSensitivity), deviceCallback);
    }

    /**
     * Indexes other than 0 and 1 leave the label as it is but still pass the index to the adapter.
     */
    private void updateVideoQualityView(int index) {
        switch (index) {
            case 0:
                videoQualityView.setText(R.string.public_settings_video_quality_high);
                break;
            case 1:
                videoQualityView.setText(R.string.public_settings_video_quality_normal);
                break;
            default:
                break;
        }
        videoQualityAdapter.selectItem(index);
    }

    /**
     * Called after a failed mute command. It flips the optimistic flag back and resyncs the switch
     * without a press, so nothing is resent.
     */
    private void revertRecordMuteSwitch() {
        ToastHelper.showShortText("设置失败，请检查设备后重试！");
        recordMuteEnabled = !recordMuteEnabled;
        recordMuteSwitch.setChecked(recordMuteEnabled);
    }

    private void revertWatermarkSwitch() {
        ToastHelper.showShortText("设置失败，请检查设备后重试！");
        watermarkEnabled = !watermarkEnabled;
        watermarkSwitch.setChecked(watermarkEnabled);
    }

    /**
     * Fills the format string with the SSID and password. It is skipped when detached, because the
     * resources come from the activity.
     */
    private void updateWifiConfigText() {
        if (getActivity() != null) {
            String wifiConfig = String.format(getActivity().getResources().getString(R.string.public_softap_config), wifiSsid, wifiPassword);
            wifiConfigView.setText(wifiConfig);
        }
    }

    private void updateVersionText(String version) {
        versionView.setText(version);
    }

    /**
     * Picks adapter row 0, 1 or 2 for 60, 180 or 300 seconds. Anything else falls back to 180 s on
     * row 1. pendingRecordTime is synced, so a later confirm without a pick resends the applied
     * length.
     */
    private void updateRecordTimeView(int time) {
        recordTime = time;
        int index = 1;
        switch (time) {
            case 60:
                index = 0;
                recordTimeView.setText(R.string.public_settings_record_time_m1);
                break;
            case 180:
                index = 1;
                recordTimeView.setText(R.string.public_settings_record_time_m3);
                break;
            case 300:
                index = 2;
                recordTimeView.setText(R.string.public_settings_record_time_m4);
                break;
            default:
                recordTime = 180;
                recordTimeView.setText(R.string.public_settings_record_time_m3);
                break;
        }
        pendingRecordTime = recordTime;
        recordTimeAdapter.selectItem(index);
    }

    /**
     * Each list comes from ProfileCatalog when it has entries and otherwise from the NvtKitModel
     * defaults. The field refers to that same list object.
     */
    private void loadSettingLists() {
        if (ProfileCatalog.list2011Keys.size() != 0) {
            gsensorSensOptions = ProfileCatalog.list2011Keys;
        } else {
            gsensorSensOptions = NvtKitModel.timeLapseIntervals;
        }
        if (ProfileCatalog.list2002Keys.size() != 0) {
            videoQualityValues = ProfileCatalog.list2002Keys;
        } else {
            videoQualityValues = NvtKitModel.sdFormatCodes;
        }
        if (ProfileCatalog.list2003Keys.size() != 0) {
            recordTimeValues = ProfileCatalog.list2003Keys;
        } else {
            recordTimeValues = NvtKitModel.recordResolutions;
        }
    }

    private void bindWifiConfigRow() {
        wifiConfigLayout = (RelativeLayout) rootView.findViewById(R.id.settings_wifi_layout);
        wifiConfigView = (TextView) rootView.findViewById(R.id.settings_wifi_config);
        // Tapping the Wi-Fi row reports an event and opens the password dialog.
        wifiConfigLayout.setOnClickListener(v -> onWifiConfigClick(v));
    }

    private void onWifiConfigClick(View v) {
        UploadMPaaSManager.getInstance().reportDvrSettingEvent("NVT", "wifi_config");
        showWifiDialog(getContext());
    }

    /**
     * Item order must match the quality indexes: row 0 is high and row 1 is normal. The normal
     * label is also passed to the adapter.
     */
    private void createVideoQualityAdapter() {
        ArrayList<String> items = new ArrayList();
        items.add(getResources().getString(R.string.public_settings_video_quality_high));
        items.add(getResources().getString(R.string.public_settings_video_quality_normal));
        videoQualityAdapter = new SettingAdapter(items, getContext(), getResources().getString(R.string.public_settings_video_quality_normal));
    }

    /**
     * Rows 0, 1 and 2 must stay in the 60, 180, 300 second order used by onRecordTimeItemSelected
     * and updateRecordTimeView.
     */
    private void createRecordTimeAdapter() {
        ArrayList<String> items = new ArrayList();
        items.add(getResources().getString(R.string.public_settings_record_time_m1));
        items.add(getResources().getString(R.string.public_settings_record_time_m3));
        items.add(getResources().getString(R.string.public_settings_record_time_m4));
        recordTimeAdapter = new SettingAdapter(items, getContext(), getResources().getString(R.string.public_settings_record_time_m3));
    }

    /**
     * Lists and adapters are set up here, before any handler message or popup can use them.
     */
    private void bindViews() {
        ((RadioButton) rootView.findViewById(R.id.setting_wake_up_low)).setOnCheckedChangeListener(this);
        ((RadioButton) rootView.findViewById(R.id.setting_wake_up_mid)).setOnCheckedChangeListener(this);
        ((RadioButton) rootView.findViewById(R.id.setting_wake_up_high)).setOnCheckedChangeListener(this);
        loadSettingLists();
        bindWifiConfigRow();

        // 视频质量
        createVideoQualityAdapter();
        rootView.findViewById(R.id.settings_layout_video_quality).setOnClickListener(this);
        videoQualityGoView = (ImageView) rootView.findViewById(R.id.settings_video_quality_go);
        videoQualityGoView.setOnClickListener(this);
        videoQualityView = (TextView) rootView.findViewById(R.id.settings_video_quality_value);
        videoQualityView.setOnClickListener(this);

        // 录制时长
        createRecordTimeAdapter();
        rootView.findViewById(R.id.settings_layout_record_time).setOnClickListener(this);
        recordTimeGoView = (ImageView) rootView.findViewById(R.id.settings_record_time_go);
        recordTimeGoView.setOnClickListener(this);
        recordTimeView = (TextView) rootView.findViewById(R.id.settings_record_time_value);
        recordTimeView.setOnClickListener(this);

        // 录制静音
        recordMuteSwitch = (Switch) rootView.findViewById(R.id.settings_switch_record_mute);
        recordMuteSwitch.setOnCheckedChangeListener(this);
        // 时间水印
        watermarkSwitch = (Switch) rootView.findViewById(R.id.settings_time_watermark_switch);
        watermarkSwitch.setOnCheckedChangeListener(this);

        // Sdcard 存储
        sdcardStatusView = (TextView) rootView.findViewById(R.id.settings_sdcard_config);
        sdcardStatusView.setOnClickListener(this);
        // Starts with the no-card text until the device reports card state.
        updateSdcardStatus("0");
        rootView.findViewById(R.id.settings_layout_sdcard).setOnClickListener(this);

        rootView.findViewById(R.id.settings_sdcard_go).setOnClickListener(this);

        // 固件版本
        rootView.findViewById(R.id.settings_layout_version).setOnClickListener(this);
        versionView = (TextView) rootView.findViewById(R.id.settings_version_config);
        versionView.setOnClickListener(this);
        rootView.findViewById(R.id.settings_version_go).setOnClickListener(this);

        // 设置返回点击
        rootView.findViewById(R.id.settings_back).setOnClickListener(this);
        rootView.findViewById(R.id.settings_title).setOnClickListener(this);
    }

    private void initDeviceCallback() {
        // A new handler is made for each view creation and overwrites the static field.
        handler = new FragmentHandler(this);
        DeviceConnectionManager.getInstance().addCarListener(this);
        deviceCallback = new NvtResultCallback() {
            @Override
            public void onErrorReceived(String e) {

            }

            @Override
            public void onTextReceived(String state) {
                // Any text reply is treated as SD card state and forwarded as 0x100.
                LogUtils.d(new Object[]{"NovaSettingFragment", "onQryCardStatus  state = " + state});
                Message message = Message.obtain();
                message.obj = state;
                message.what = 0x100;
                handler.sendMessage(message);
            }

            @Override
            public void onSizeReceived(double space) {

            }

            @Override
            public void onWifiInfoReceived(String ssid, String password) {
                wifiSsid = ssid;
                wifiPassword = password;
                // An empty SSID falls back to the device name, and an empty or null password
                // becomes an empty string.
                if (TextUtils.isEmpty(ssid)) {
                    wifiSsid = NvtKitModel.getInstance().getDeviceName();
                }
                if (TextUtils.isEmpty(password)) {
                    wifiPassword = "";
                }
                // The fields are written on the callback's thread. The view text is refreshed only
                // through the handler.
                handler.sendEmptyMessage(0x104);
            }

            @Override
            public void onStringReceived(String version) {
                LogUtils.d(new Object[]{"NovaSettingFragment", "onQryFWVersion  version = " + version});
                if (TextUtils.isEmpty(version)) {
                    version = "未知";
                } else {
                    // Keeps only the text before the first dot, so "2.10.5" becomes "2". An empty
                    // version becomes "未知".
                    String first = version.split("\\.")[0];
                    version = first;
                }
                Message msg = Message.obtain();
                msg.what = 0x109;
                msg.obj = version;
                handler.sendMessage(msg);
            }

            @Override
            public void onMapReceived(Map status) {
                LogUtils.d(new Object[]{"NovaSettingFragment", "onQryDeviceStatus -- status == null  --> " + (status == null)});
                if (status == null) return;

                // Keys are numeric setting ids as strings. Values are parsed with
                // Integer.parseInt, so a non-numeric value throws NumberFormatException here.
                for (Map.Entry entry : (Set<Map.Entry>) status.entrySet()) {
                    String key = (String) entry.getKey();
                    String val = (String) entry.getValue();
                    switch (key) {
                        // Device code 0 is treated as 1. Code 1 maps to 60 s, 3 to 300 s, and 2 or
                        // anything else to 180 s. For example, "3" sends 300 in arg1 of 0x106.
                        case "2003":
                            LogUtils.i(new Object[]{"NovaSettingFragment", "循环录制时长 -- " + val});
                            int iTime = Integer.parseInt(val);
                            int time = 180;
                            iTime = iTime == 0 ? 1 : iTime;
                            switch (iTime) {
                                case 1:
                                    time = 60;
                                    break;
                                case 2:
                                default:
                                    time = 180;
                                    break;
                                case 3:
                                    time = 300;
                                    break;
                            }
                            Message message = Message.obtain();
                            message.arg1 = time;
                            message.what = 0x106;
                            handler.sendMessage(message);
                            break;
                        case "2002":
                            LogUtils.i(new Object[]{"NovaSettingFragment", "分辨率 -- " + val});
                            // 0 is high quality (index 0), and every other value is normal (index
                            // 1).
                            if (Integer.parseInt(val) == 0) {
                                videoQualityIndex = 0;
                            } else {
                                videoQualityIndex = 1;
                            }
                            handler.sendEmptyMessage(0x101);
                            break;
                        case "2007":
                            // 0 means mute on, which is why the mute command sends the inverse
                            // flag.
                            if (Integer.parseInt(val) == 0) {
                                recordMuteEnabled = true;
                            } else {
                                recordMuteEnabled = false;
                            }
                            handler.sendEmptyMessage(0x107);
                            break;
                        case "2008":
                            // 0 turns the watermark off, and any other value turns it on.
                            if (Integer.parseInt(val) == 0) {
                                watermarkEnabled = false;
                            } else {
                                watermarkEnabled = true;
                            }
                            handler.sendEmptyMessage(0x108);
                            break;
                        case "2011":
                            LogUtils.i(new Object[]{"NovaSettingFragment", "碰撞灵敏度 -- " + val});
                            // 0 is stored as 1. Other values reach updateWakeUpRadios unchanged,
                            // where anything but 2 or 3 checks the low radio.
                            wakeUpSensitivity = Integer.parseInt(val);
                            wakeUpSensitivity = wakeUpSensitivity == 0 ? 1 : wakeUpSensitivity;
                            handler.sendEmptyMessage(0x103);
                            break;
                        // These reported keys are recognised but not shown on this page.
                        case "1002":
                            break;
                        case "3009":
                            break;
                        case "2004":
                            break;
                        case "2006":
                            break;
                        case "2012":
                            break;
                        case "3007":
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onResult(boolean result) {
                // pendingOperation is not cleared after a reply, so it keeps the code of the last
                // command until another is sent.
                LogUtils.d(new Object[]{"NovaSettingFragment", "onCommonResult   isSuccess = " + result + " , operationType = " + pendingOperation});
                switch (pendingOperation) {
                    // Mute and watermark (0x10) were already applied optimistically, so only a
                    // failure needs work, through the 0x102 and 0x105 reverts.
                    case 0x00:
                        if (!result) {
                            handler.sendEmptyMessage(0x102);
                        }
                        break;
                    case 0x01:
                        if (result) {
                            // On success the picked length becomes the applied one. On failure the
                            // pick is dropped, but the label set in onRecordTimeConfirm stays.
                            recordTime = pendingRecordTime;
                        } else {
                            pendingRecordTime = recordTime;
                            ToastHelper.showShortText("设置失败，请检查设备后重试！");
                        }
                        break;
                    case 0x02:
                        if (result) {
                            wakeUpSensitivity = pendingWakeUpSensitivity;
                        } else {
                            ToastHelper.showShortText("设置失败，请检查设备后重试！");
                            handler.sendEmptyMessage(0x103);
                        }
                        break;
                    case 0x04:
                        // On success the new password is stored and the device is rebooted. 0x104
                        // refreshes the Wi-Fi text either way.
                        if (result) {
                            wifiPassword = newWifiPassword;
                            NvtKitModel.getInstance().reboot();
                        } else {
                            ToastHelper.showShortText("更新失败，请检查设备后重试！");
                        }
                        handler.sendEmptyMessage(0x104);
                        break;
                    case 0x09:
                        if (result) {
                            // Commits or restores the pick made in the quality popup.
                            videoQualityIndex = pendingVideoQualityIndex;
                        } else {
                            pendingVideoQualityIndex = videoQualityIndex;
                            ToastHelper.showShortText("设置失败，请检查设备后重试！");
                        }
                        break;
                    case 0x10:
                        if (!result) {
                            handler.sendEmptyMessage(0x105);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Called from onResume, so the data are queried again each time the page resumes.
     */
    private void registerDeviceCallbacks() {
        NvtKitModel.getInstance().queryWifiInfo(deviceCallback);
        NvtKitModel.getInstance().queryCapacity(deviceCallback);
        NvtKitModel.getInstance().queryName(deviceCallback);
        NvtKitModel.getInstance().queryVersion(deviceCallback);
        NvtKitModel.getInstance().queryTvOutCapability();
    }

    @Override
    public void onCarConnected() {
        // Connect and disconnect events both close the page when the Wi-Fi DVR is not connected.
        if (!WifiDvrManager.getInstance().isWifiDvrConnected()) {
            dismissAllAndPop();
        }
    }

    @Override
    public void onCarDisconnected() {
        if (!WifiDvrManager.getInstance().isWifiDvrConnected()) {
            dismissAllAndPop();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        Log.d("123->","onBackPressedSupport");
        // Starts recording before leaving. onSupportVisible stops it, so the two calls bracket the
        // time this page is shown.
        NvtKitModel.getInstance().startRecording();
        return super.onBackPressedSupport();
    }
    /**
     * Dismisses the Wi-Fi dialog and any open popup, then asks the hosting ISupportActivity to go
     * back. A detached fragment only dismisses.
     */
    private void dismissAllAndPop() {
        if (wifiDialog != null)
            wifiDialog.dismiss();
        if (popupWindow != null)
            popupWindow.dismiss();
        if (getActivity() != null)
            ((ISupportActivity) getActivity()).onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queries the device on every resume.
        registerDeviceCallbacks();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addCarListener in initDeviceCallback.
        DeviceConnectionManager.getInstance().removeCarListener(this);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Stops recording 200 ms after the page becomes visible, through the handler's 0x111 case.
        handler.sendEmptyMessageDelayed(0x111, 200);
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
    }
}
