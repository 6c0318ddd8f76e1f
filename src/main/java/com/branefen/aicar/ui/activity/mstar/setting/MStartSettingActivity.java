/*
 * Shows and edits the recording settings of a Wi-Fi dashcam through MStarSettingManager, with some
 * rows shown, hidden or reshaped by the factory id in WifiDvrConfig.DVR_FACTORY. A user action on
 * a switch, radio button or bottom popup sends a command to the device at once. Replies arrive on
 * responseCallback, which reads stored values from MStarSettingDataManager and posts them as
 * messages to the static MessageHandler, whose handleMessage updates the views. Multi-choice
 * settings keep a current index (last confirmed) and a pending index (last requested); a success
 * reply promotes pending to current, and a failure re-posts the stored value so the view reverts.
 * The device is put into setting mode on creation and after a pause that left it, and taken out of
 * it on pause and destroy.
 */
package com.branefen.aicar.ui.activity.mstar.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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

import com.alipay.mobile.framework.app.ui.BaseAppCompatActivity;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.helper.WifiDvrManager;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.commonres.adapter.SettingAdapter;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.mstar.callback.CmdResponseSettingOnlyCallback;
import com.branefen.mstar.config.WifiDvrConfig;
import com.branefen.mstar.manager.MStarSettingCommandManager;
import com.branefen.mstar.manager.MStarSettingDataManager;
import com.branefen.mstar.manager.MStarSettingManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Acts as its own click listener for row taps, its own checked-change listener for every switch
 * and radio button, and a Wi-Fi listener that closes the page when the phone is no longer on the
 * car DVR's network.
 */
public class MStartSettingActivity extends BaseAppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DeviceConnectionManager.WifiListener {

    private static final String TAG = MStartSettingActivity.class.getSimpleName();

    /**
     * Message codes dispatched by MessageHandler.handleMessage. Some carry a value read from the
     * data store in msg.obj (a String for setting values, a Boolean for the SD card and version
     * replies), some only signal a failure, and the heartbeat code reschedules itself every 30000
     * ms.
     */
    private static final int MSG_CMD_RESPONSE_QUERY_SDCARD = 0x1000;
    private static final int MSG_CMD_RESPONSE_SET_RECORD_RESOLUTION = 0x1001;
    private static final int MSG_CMD_RESPONSE_SET_RECORD_SOUND_FAIL = 0x1002;
    private static final int MSG_CMD_RESPONSE_SET_GSENSOR = 0x1003;
    private static final int MSG_CMD_RESPONSE_GET_WIFI_INFO = 0x1004;
    private static final int MSG_CMD_RESPONSE_SET_RECORD_WATERMARK_FAIL = 0x1005;
    private static final int MSG_CMD_RESPONSE_SET_VIDEO_CLIP_TIME = 0x1006;
    private static final int MSG_CMD_RESPONSE_QUERY_RECORD_SOUND_STATE = 0x1007;
    private static final int MSG_CMD_RESPONSE_SET_RECORD_WATERMARK = 0x1008;
    private static final int MSG_CMD_RESPONSE_QUERY_VERSION_INFO = 0x1009;
    private static final int MSG_CMD_RESPONSE_SWITCH_RECORD_OFF = 0x1011;
    private static final int MSG_CMD_RESPONSE_SETTING_HEARTBEAT = 0x1012;
    private static final int MSG_CMD_RESPONSE_SET_PARKING_GUARD = 0x1020;
    private static final int MSG_CMD_RESPONSE_SET_VOLUME = 0x1021;
    private static final int MSG_CMD_RESPONSE_SET_WARNING_TONE = 0x1022;
    private static final int MSG_CMD_RESPONSE_SET_FAIL_WARNING_TONE = 0x1023;

    /**
     * One handler shared through a static field; initPage replaces it each time the activity is
     * created, and requestInfo and responseCallback post to whichever instance is current.
     */
    private static MessageHandler handler;

    /**
     * Shared by the quality and clip-time popups, since only one is shown at a time. It is static
     * so the static outside-click handlers can dismiss it. Every dismiss path sets it to null, so
     * exitPage only dismisses a popup that is still open.
     */
    private static PopupWindow popupWindow;

    private final int optionOff = 0;
    private final int optionOn = 1;

    /**
     * Device values indexed 0 off, 1 low, 2 middle, 3 high; these indexes match the numbers passed
     * to selectGSensor by the radio buttons and the ones chosen in updateGSensorUi.
     */
    private ArrayList<String> gSensorValues;
    private int currentGSensorIndex = 0;
    /**
     * Index sent by the last selectGSensor call; onSetGSensor copies it into currentGSensorIndex
     * only when the device reports success.
     */
    private int pendingGSensorIndex;

    /**
     * Index 0 is off in both shapes; the list holds two entries (off, on) for ANZHIXIANG and four
     * (off, low, middle, high) for other factories, and currentParkingIndex/pendingParkingIndex
     * index into it.
     */
    private ArrayList<String> parkingGuardValues;
    private int currentParkingIndex = 0;
    private int pendingParkingIndex;

    /**
     * Index 0 disables and index 1 enables parking monitoring; selectParkingGuard and
     * selectParkingAzx send one of these alongside each guard change.
     */
    private ArrayList<String> parkingMonitorValues;

    /**
     * Device values indexed 0 off, 1 low, 2 middle, 3 high, matching the numbers given to
     * selectVolume.
     */
    private ArrayList<String> volumeValues;
    private int currentVolumeIndex = 0;
    private int pendingVolumeIndex;

    // 录像质量
    private ArrayList<String> qualityValues;
    /**
     * Index into qualityValues and into the adapter's label list, both ordered 0 high and 1
     * normal.
     */
    private int currentQualityIndex;
    private int pendingQualityIndex;
    private TextView qualityText;
    private SettingAdapter qualityAdapter;
    private ImageView qualityArrow;

    // 录像切片
    private ArrayList<String> clipTimeValues;
    private int currentClipIndex;
    /**
     * Starts at 1, the same entry the clip-time adapter is built with, until updateClipTimeUi
     * loads the device's value.
     */
    private int pendingClipIndex = 1;
    private TextView clipTimeText;
    private SettingAdapter clipTimeAdapter;
    private ImageView clipTimeArrow;

    /**
     * Inverse of the device's sound-record value: VALUE_ON there means sound is recorded, so
     * recordMuted is false.
     */
    private boolean recordMuted = false;
    private RelativeLayout warningToneLayout;
    private Switch warningToneSwitch;
    private boolean warningToneOn = false;
    private Switch muteSwitch;

    // 水印
    private boolean watermarkOn = true;
    // 水印开关
    private Switch watermarkSwitch;
    // 内存卡信息
    private TextView sdcardInfoText;
    /**
     * Chooses what tapping the SD card row does: open the SD card page when true, offer formatting
     * when false. Stays false until a successful query reply with a non-empty total size arrives.
     */
    private boolean hasSdCard = false;
    /**
     * Built on first use by showFormatDialog and reused afterwards.
     */
    private GlDialog formatDialog;
    private EditText passwordEdit, usernameEdit;

    // softap
    private TextView wifiConfigText;
    private RelativeLayout wifiLayout;
    /**
     * inputPassword holds the last text read from the Wi-Fi dialog; wifiSsid and wifiPassword hold
     * what the device or connection reported and feed updateWifiInfoText and the dialog.
     */
    private String wifiSsid, inputPassword;
    private String wifiPassword;
    private TextView dialogSsidText;
    private GlDialog wifiDialog;

    private TextView versionText;
    /**
     * Read by onPause: when true the pause takes the device out of setting mode.
     */
    private boolean pauseModeReset = true;
    /**
     * Set only when onPause left setting mode, so onResume re-enters it once and clears the flag.
     */
    private boolean settingModeOffByPause = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mstart_setting);
        // bindViews needs the layout set just above, and it also builds the option lists and
        // adapters that later callbacks index into.
        bindViews();
        // initPage creates the handler that onResume's requestInfo posts to, so it has to run
        // here, before the first resume.
        initPage();
    }

    @Override
    public void onClick(View v) {
        // Each setting row has three tappable views (the row, its arrow and its value text) that
        // all lead to the same action.
        int id = v.getId();
        if (id == R.id.settings_back || id == R.id.settings_title) {
            exitPage();
        } else if (id == R.id.settings_layout_video_quality || id == R.id.settings_video_quality_go || id == R.id.settings_video_quality_value) {
            // 视频质量
            UploadMPaaSManager.getInstance().reportDvrSettingEvent(getFactoryName(), "videoset");
            showQualityPopup();
        } else if (id == R.id.settings_layout_record_time || id == R.id.settings_record_time_go || id == R.id.settings_record_time_value) {
            // 录像切片
            UploadMPaaSManager.getInstance().reportDvrSettingEvent(getFactoryName(), "videoset");
            showClipTimePopup();
        } else if (id == R.id.settings_layout_sdcard || id == R.id.settings_sdcard_go || id == R.id.tv_settings_sdcard_info) {
            // Until the SD card query reply arrives hasSdCard is false, so an early tap offers
            // formatting rather than opening the SD card page.
            if (hasSdCard) {
                openSdcardPage();
            } else {
                showFormatDialog();
            }
        } else if (id == R.id.settings_layout_version || id == R.id.settings_version_config || id == R.id.settings_version_go) {
            // 固件版本信息
            UploadMPaaSManager.getInstance().reportDvrSettingEvent(getFactoryName(), "version");
            startActivity(new Intent(this, MStartSettingVersionActivity.class));
        }
    }

    private void openSdcardPage() {
        UploadMPaaSManager.getInstance().reportDvrSettingEvent(getFactoryName(), "sdcard");
        Intent intent = new Intent(this, MStartSettingSdcardActivity.class);
        startActivity(intent);
    }

    // 显示格式化dialog
    private void showFormatDialog() {
        if (formatDialog == null) {
            // Confirm sends the format command through formatSdCard; cancel and outside touches
            // just close the dialog.
            formatDialog = new GlDialog.Builder(this)
                    .setTitleHidden(true)
                    .setMessage(R.string.public_format_sdcard)
                    .setNegativeButton(R.string.public_menu_cancel, null)
                    .setPositiveButton(R.string.public_menu_confirm, (dialog, which) -> formatSdCard(dialog, which))
                    .setCanceledOnTouchOutside(true)
                    .buildConfirmDialog();
        }
        formatDialog.show();
    }

    /**
     * The dialog and button arguments are ignored; it only sends the format command, and
     * onFormatSDCard has an empty body in this activity.
     */
    private static void formatSdCard(DialogInterface dialog, int which) {
        MStarSettingManager.getInstance().formatSDCard();
    }

    /**
     * Produces the label sent with every analytics event; factory ids other than the three listed
     * give an empty string.
     */
    private String getFactoryName() {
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
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // setChecked calls made by the update*Ui methods and the failure handlers also fire this
        // listener; only a press by the user gets past this check, so refreshing views from device
        // values does not send those values back to the device.
        if (!buttonView.isPressed()) {
            return;
        }
        // For radio buttons only the newly checked one acts (isChecked true); the one being
        // unchecked in the same group falls through every branch without sending anything.
        int id = buttonView.getId();
        if (id == R.id.settings_switch_record_mute) {
            // 静音录像
            if (recordMuted == isChecked) {
                return;
            }
            // The flag is flipped before the reply arrives; onSetRecordSoundFail flips it back if
            // the device rejects the change.
            recordMuted = isChecked;
            // The device call takes "record sound on", so muted true sends false.
            MStarSettingManager.getInstance().switchRecordSound(!recordMuted);
            UploadMPaaSManager.getInstance().reportDvrSettingEvent(getFactoryName(), "videoset");
        } else if (id == R.id.settings_time_watermark_switch) {
            // 水印开关
            if (watermarkOn == isChecked) {
                return;
            }
            // Updated before sending; onSetWatermarkFail undoes it on failure.
            watermarkOn = isChecked;
            MStarSettingCommandManager.getInstance().switchRecordStamp(watermarkOn);
            UploadMPaaSManager.getInstance().reportDvrSettingEvent(getFactoryName(), "videoset");
        } else if (id == R.id.settings_switch_warning_tone) {
            // 警笛录音
            if (warningToneOn == isChecked) {
                return;
            }
            // Updated before sending; onSetWarningToneFail undoes it if the device refuses.
            warningToneOn = isChecked;
            MStarSettingManager.getInstance().switchWarningTone(warningToneOn);
            UploadMPaaSManager.getInstance().reportDvrSettingEvent(getFactoryName(), "videoset");
        } else if (id == R.id.setting_wake_up_low) {
            // gsensor 低
            if (isChecked) {
                UploadMPaaSManager.getInstance().reportDvrSettingEvent(getFactoryName(), "sensitivity");
                // The number is the index into gSensorValues: low 1, middle 2, high 3, off 0.
                selectGSensor(1);
            }
        } else if (id == R.id.setting_wake_up_mid) {
            // gsensor 中
            if (isChecked) {
                UploadMPaaSManager.getInstance().reportDvrSettingEvent(getFactoryName(), "sensitivity");
                selectGSensor(2);
            }
        } else if (id == R.id.setting_wake_up_high) {
            // gsensor 高
            if (isChecked) {
                UploadMPaaSManager.getInstance().reportDvrSettingEvent(getFactoryName(), "sensitivity");
                selectGSensor(3);
            }
        } else if (id == R.id.setting_wake_up_off) {
            // gsensor 关
            if (isChecked) {
                UploadMPaaSManager.getInstance().reportDvrSettingEvent(getFactoryName(), "sensitivity");
                selectGSensor(0);
            }
        } else if (id == R.id.setting_parking_guard_low) {
            // 停车监控 低
            if (isChecked) {
                UploadMPaaSManager.getInstance().reportDvrSettingEvent(getFactoryName(), "videoset");
                // Index into parkingGuardValues for the four-entry list: low 1, middle 2, high 3,
                // off 0.
                selectParkingGuard(1);
            }
        } else if (id == R.id.setting_parking_guard_mid) {
            // 停车监控 中
            if (isChecked) {
                UploadMPaaSManager.getInstance().reportDvrSettingEvent(getFactoryName(), "videoset");
                selectParkingGuard(2);
            }
        } else if (id == R.id.setting_parking_guard_high) {
            // 停车监控 高
            if (isChecked) {
                UploadMPaaSManager.getInstance().reportDvrSettingEvent(getFactoryName(), "videoset");
                selectParkingGuard(3);
            }
        } else if (id == R.id.setting_parking_guard_off) {
            // 停车监控 关
            if (isChecked) {
                UploadMPaaSManager.getInstance().reportDvrSettingEvent(getFactoryName(), "videoset");
                selectParkingGuard(0);
            }
        } else if (id == R.id.setting_parking_guard_azx_on) {
            // 安智像 停车监控 开
            if (isChecked) {
                UploadMPaaSManager.getInstance().reportDvrSettingEvent(getFactoryName(), "videoset");
                // Index into the two-entry ANZHIXIANG lists: on 1, off 0.
                selectParkingAzx(1);
            }
        } else if (id == R.id.setting_parking_guard_azx_off) {
            // 安智像 停车监控 关
            if (isChecked) {
                UploadMPaaSManager.getInstance().reportDvrSettingEvent(getFactoryName(), "videoset");
                selectParkingAzx(0);
            }
        } else if (id == R.id.setting_volume_off) {
            // 音量 关
            if (isChecked) {
                UploadMPaaSManager.getInstance().reportDvrSettingEvent(getFactoryName(), "videoset");
                // Index into volumeValues: off 0, low 1, middle 2, high 3.
                selectVolume(0);
            }
        } else if (id == R.id.setting_volume_low) {
            // 音量 低
            if (isChecked) {
                UploadMPaaSManager.getInstance().reportDvrSettingEvent(getFactoryName(), "videoset");
                selectVolume(1);
            }
        } else if (id == R.id.setting_volume_mid) {
            // 音量 中
            if (isChecked) {
                UploadMPaaSManager.getInstance().reportDvrSettingEvent(getFactoryName(), "videoset");
                selectVolume(2);
            }
        } else if (id == R.id.setting_volume_high) {
            // 音量 高
            if (isChecked) {
                UploadMPaaSManager.getInstance().reportDvrSettingEvent(getFactoryName(), "videoset");
                selectVolume(3);
            }
        }
    }

    /**
     * 显示录像质量Popup
     */
    private void showQualityPopup() {
        // Each call inflates a fresh popup view and a new PopupWindow; only the adapter, which
        // carries the highlighted row, is reused between shows.
        View view = LayoutInflater.from(this).inflate(R.layout.public_layout_popwindow, null);

        //setting背景（防止点击问题）
        LinearLayout ly = (LinearLayout) view.findViewById(R.id.pop_click);
        // A tap on the popup's background layout closes it without touching the pending index.
        ly.setOnClickListener(v -> onQualityPopupOutsideClick(v));

        //获取控件
        TextView cancel = (TextView) view.findViewById(R.id.tv_popwin_cancel);
        TextView confirm = (TextView) view.findViewById(R.id.tv_popwin_confirm);

        //设置按钮文字
        cancel.setText(getResources().getString(R.string.cancel));
        confirm.setText(getResources().getString(R.string.action_done));
        //设置监听
        cancel.setOnClickListener(v -> onQualityCancelClick(v));
        // Nothing is sent to the device until confirm; row taps only change the pending index.
        confirm.setOnClickListener(v -> onQualityConfirmClick(v));

        ListView lv = (ListView) view.findViewById(R.id.lv_popwin_listview);
        // The adapter's highlighted row is whatever onQualityItemSelected or updateQualityUi last
        // selected.
        lv.setAdapter(qualityAdapter);
        // listView添加监听
        lv.setOnItemClickListener((parent, view1, position, id) -> onQualityItemSelected(parent, view1, position, id));
        // 声明一个popwindow弹出框
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, false);

        // 给popwindow添加一个空的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 响应屏幕外事件
        popupWindow.setOutsideTouchable(true);
        // 使popwindow获取焦点
        popupWindow.setFocusable(true);
        //设置动画
        popupWindow.setAnimationStyle(R.style.public_anti_theft_setting_popwindow_anim_style);
        // 显示在屏幕底部
        popupWindow.showAtLocation(qualityArrow, Gravity.BOTTOM, 0, 0);
        //设置popupWindow关闭监听，当popupWindow关闭，背景不透明
        popupWindow.setOnDismissListener(() -> onQualityPopupDismiss());
    }

    /**
     * 录像质量Popup背景点击事件
     */
    private static void onQualityPopupOutsideClick(View v) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 录像质量Popup取消按钮点击事件
     */
    private void onQualityCancelClick(View v) {
        // Resets the pending choice to the confirmed one, so a later confirm without a new tap
        // resends the current quality.
        pendingQualityIndex = currentQualityIndex;
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 录像质量Popup确定按钮点击事件
     */
    private void onQualityConfirmClick(View v) {
        // Index 0 is high and any other index is normal. The label is changed before the reply; on
        // failure onSetRecordResolution re-posts the stored value and updateQualityUi puts the old
        // label back.
        if (pendingQualityIndex != 0) {
            qualityText.setText(R.string.public_settings_video_quality_normal);
        } else {
            qualityText.setText(R.string.public_settings_video_quality_high);
        }
        // Sends the device string at the pending index, e.g. index 1 sends
        // VALUE_RECORD_QUALITY_NORMAL; currentQualityIndex only moves to it when
        // onSetRecordResolution reports success.
        MStarSettingManager.getInstance().setRecordResolution(qualityValues.get(pendingQualityIndex));

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 录像质量Popup单项点击事件
     */
    private void onQualityItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // 刷新数据
        qualityAdapter.selectItem(position);
        // Only marks the tapped row and remembers it; confirming is what sends it.
        pendingQualityIndex = position;
    }

    /**
     * 录像质量Popup关闭事件
     */
    private void onQualityPopupDismiss() {
        // 恢复页面透明度
        setWindowAlpha(this, 1.0f);
        // Nulled here too, since a dismiss caused by an outside touch or the back key does not
        // pass through the click handlers that null it.
        popupWindow = null;
    }

    /**
     * 显示录像切片Popup
     */
    private void showClipTimePopup() {
        // Built the same way as the quality popup, except that its height is MATCH_PARENT rather
        // than WRAP_CONTENT.
        View view = LayoutInflater.from(this).inflate(R.layout.public_layout_popwindow, null);

        //setting背景（防止点击问题）
        LinearLayout ly = (LinearLayout) view.findViewById(R.id.pop_click);
        ly.setOnClickListener(v -> onClipPopupOutsideClick(v));

        //获取控件
        TextView cancel = (TextView) view.findViewById(R.id.tv_popwin_cancel);
        TextView confirm = (TextView) view.findViewById(R.id.tv_popwin_confirm);

        //设置按钮文字
        cancel.setText(getResources().getString(R.string.cancel));
        confirm.setText(getResources().getString(R.string.action_done));
        //设置监听
        cancel.setOnClickListener(v -> onClipCancelClick(v));
        // As with quality, only confirm sends a command to the device.
        confirm.setOnClickListener(v -> onClipConfirmClick(v));

        ListView lv = (ListView) view.findViewById(R.id.lv_popwin_listview);
        lv.setAdapter(clipTimeAdapter);
        // listView添加监听
        lv.setOnItemClickListener((parent, view1, position, id) -> onClipItemSelected(parent, view1, position, id));
        // 声明一个popwindow弹出框
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, false);

        // 给popwindow添加一个空的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 响应屏幕外事件
        popupWindow.setOutsideTouchable(true);
        // 使popwindow获取焦点
        popupWindow.setFocusable(true);
        //设置动画
        popupWindow.setAnimationStyle(R.style.public_anti_theft_setting_popwindow_anim_style);
        // 显示在屏幕底部
        popupWindow.showAtLocation(clipTimeArrow, Gravity.BOTTOM, 0, 0);
        //设置popupWindow关闭监听，当popupWindow关闭，背景不透明
        popupWindow.setOnDismissListener(() -> onClipPopupDismiss());
    }

    /**
     * 录像切片Popup背景点击事件
     */
    private static void onClipPopupOutsideClick(View v) {
        // Static, so pendingClipIndex is left as the last tapped row.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 录像切片Popup取消按钮点击事件
     */
    private void onClipCancelClick(View v) {
        // Drops an unconfirmed row tap by going back to the index last loaded from the device.
        pendingClipIndex = currentClipIndex;
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 录像切片Popup确定按钮点击事件
     */
    private void onClipConfirmClick(View v) {
        // Maps pending index 0, 1 and 2 to the three clip-time constants for the label; any other
        // index leaves the first constant as the label.
        String clipTimeValue = WifiDvrConfig.VALUE_VIDEO_CLIP_TIME_1;
        switch (pendingClipIndex) {
            case 0:
                clipTimeValue = WifiDvrConfig.VALUE_VIDEO_CLIP_TIME_1;
                break;
            case 1:
                clipTimeValue = WifiDvrConfig.VALUE_VIDEO_CLIP_TIME_2;
                break;
            case 2:
                clipTimeValue = WifiDvrConfig.VALUE_VIDEO_CLIP_TIME_3;
                break;
        }
        clipTimeText.setText(formatClipTime(clipTimeValue));

        // The value sent is looked up separately from clipTimeValues by the same index, so the
        // label and the command agree for indexes 0 to 2. onSetVideoClipTime has an empty body,
        // and currentClipIndex changes only in updateClipTimeUi.
        MStarSettingManager.getInstance().setVideoClipTime(clipTimeValues.get(pendingClipIndex));

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 录像切片Popup条目点击事件
     */
    private void onClipItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // 刷新数据
        clipTimeAdapter.selectItem(position);
        // Only remembers the tapped row; the device gets it on confirm.
        pendingClipIndex = position;
    }

    /**
     * 录像切片Popup关闭事件
     */
    private void onClipPopupDismiss() {
        // 恢复页面透明度
        setWindowAlpha(this, 1.0f);
        popupWindow = null;
    }

    /**
     * 修改窗口透明度
     */
    private void setWindowAlpha(Activity activity, float value) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        winParams.alpha = value;
        if (value == 1.0f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(winParams);
    }

    //wifi配置发送弹窗
    private void showWifiDialog(Context context) {
        // Builds a new dialog on each call, re-binding usernameEdit, passwordEdit and
        // dialogSsidText to the new views; the confirm handler reads passwordEdit.
        View contentView = LayoutInflater.from(context).inflate(R.layout.public_dialog_layout_edit_wifi_mstar, null);
        Button cancelButton;
        Button confirmButton;
        cancelButton = (Button) contentView.findViewById(R.id.dialog_btn_cancel);
        confirmButton = (Button) contentView.findViewById(R.id.dialog_btn_confirm);
        usernameEdit = (EditText) contentView.findViewById(R.id.edit_username);
        passwordEdit = (EditText) contentView.findViewById(R.id.edit_password);
        dialogSsidText = (TextView) contentView.findViewById(R.id.tv_wifi_ssid);
        dialogSsidText.setText(wifiSsid);
        // Shows the stored password, or a fixed default when none has been read; an empty stored
        // password is shown as empty, not replaced.
        passwordEdit.setText(wifiPassword != null ? wifiPassword : "1234567890");
        // Selecting all text on focus lets typing replace the prefilled password.
        passwordEdit.setSelectAllOnFocus(true);

        wifiDialog = new GlDialog(context);
        wifiDialog.setContentView(contentView);
        // requireNonNull throws NullPointerException if the dialog has no window.
        Objects.requireNonNull(wifiDialog.getWindow()).setBackgroundDrawableResource(R.drawable.public_dialog_corner_bg);

        cancelButton.setOnClickListener(v -> onWifiDialogCancel(v));
        confirmButton.setOnClickListener(v -> onWifiDialogConfirm(v));

        DisplayMetrics d = context.getResources().getDisplayMetrics();
        int width = d.widthPixels;
        int height = d.heightPixels;

        WindowManager.LayoutParams para = wifiDialog.getWindow().getAttributes();
        // The dialog takes 90% of the screen width and 40% of its height, e.g. a 1080 x 2340
        // screen gives 972 x 936 pixels; the casts drop any fraction.
        para.width = (int) (width * 0.9);
        para.height = (int) (height * 0.4);
        wifiDialog.setCanceledOnTouchOutside(true);
        wifiDialog.getWindow().setAttributes(para);
        wifiDialog.show();
    }

    private void onWifiDialogCancel(View v) {
        // Nulled so the next showWifiDialog builds a fresh dialog and exitPage skips it.
        wifiDialog.dismiss();
        wifiDialog = null;
    }

    private void onWifiDialogConfirm(View v) {
        // Read from the field bound by the most recent showWifiDialog.
        inputPassword = passwordEdit.getText().toString();
        // Eight characters is the minimum accepted: a 7-character input shows the prompt toast and
        // sends nothing.
        if (inputPassword.length() >= 8) {
            // The comparison is case-sensitive, so an input that differs from the stored password
            // only in letter case is sent. For example, "abcdefgh" stored and "ABCDEFGH" typed
            // sends the new password.
            if (!inputPassword.equals(wifiPassword)) {
                // The reply lands in onSetWifiInfo, which stores the new password and restarts the
                // device's Wi-Fi on success.
                MStarSettingManager.getInstance().setWifiPassword(inputPassword);
            }
        } else {
            Toast.makeText(MStartSettingActivity.this, R.string.public_softap_prompt, Toast.LENGTH_LONG).show();
        }

        // The dialog closes in every case, including after the too-short prompt.
        wifiDialog.dismiss();
        wifiDialog = null;
    }

    /**
     * G-sensor唤醒档位显示
     */
    private void updateGSensorUi(String value) {
        // Maps the device's value to an index; any value not matched, including null, counts as
        // off (0).
        if (WifiDvrConfig.VALUE_GSENSOR_LOW.equals(value)) {
            currentGSensorIndex = 1;
        } else if (WifiDvrConfig.VALUE_GSENSOR_MIDDLE.equals(value)) {
            currentGSensorIndex = 2;
        } else if (WifiDvrConfig.VALUE_GSENSOR_HIGH.equals(value)) {
            currentGSensorIndex = 3;
        } else {
            currentGSensorIndex = 0;
        }

        // Checks exactly one of the four radio buttons. These setChecked calls reach
        // onCheckedChanged, but the isPressed check there keeps them from sending commands.
        switch (currentGSensorIndex) {
            case 0:
                ((RadioButton) findViewById(R.id.setting_wake_up_low)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_wake_up_mid)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_wake_up_high)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_wake_up_off)).setChecked(true);
                break;
            case 1:
                ((RadioButton) findViewById(R.id.setting_wake_up_low)).setChecked(true);
                ((RadioButton) findViewById(R.id.setting_wake_up_mid)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_wake_up_high)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_wake_up_off)).setChecked(false);
                break;
            case 2:
                ((RadioButton) findViewById(R.id.setting_wake_up_low)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_wake_up_mid)).setChecked(true);
                ((RadioButton) findViewById(R.id.setting_wake_up_high)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_wake_up_off)).setChecked(false);
                break;
            case 3:
                ((RadioButton) findViewById(R.id.setting_wake_up_low)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_wake_up_mid)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_wake_up_high)).setChecked(true);
                ((RadioButton) findViewById(R.id.setting_wake_up_off)).setChecked(false);
                break;
        }
    }

    /**
     * 选中G-sensor唤醒档位
     */
    private void selectGSensor(int index) {
        // Re-tapping the level already confirmed sends nothing.
        if (currentGSensorIndex == index) {
            return;
        }
        pendingGSensorIndex = index;
        // Looks up the device value by index, e.g. selectGSensor(2) sends VALUE_GSENSOR_MIDDLE;
        // onSetGSensor then confirms or reverts.
        MStarSettingManager.getInstance().setGSensor(gSensorValues.get(pendingGSensorIndex));
    }

    /**
     * 停车监控 档位显示
     */
    private void updateParkingGuardUi(String value) {
        // Unmatched values, including null, show the off button (index 0).
        if (WifiDvrConfig.VALUE_PARKING_GUARD_LOW.equals(value)) {
            currentParkingIndex = 1;
        } else if (WifiDvrConfig.VALUE_PARKING_GUARD_MIDDLE.equals(value)) {
            currentParkingIndex = 2;
        } else if (WifiDvrConfig.VALUE_PARKING_GUARD_HIGH.equals(value)) {
            currentParkingIndex = 3;
        } else {
            currentParkingIndex = 0;
        }

        switch (currentParkingIndex) {
            case 0:
                ((RadioButton) findViewById(R.id.setting_parking_guard_low)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_parking_guard_mid)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_parking_guard_high)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_parking_guard_off)).setChecked(true);
                break;
            case 1:
                ((RadioButton) findViewById(R.id.setting_parking_guard_low)).setChecked(true);
                ((RadioButton) findViewById(R.id.setting_parking_guard_mid)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_parking_guard_high)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_parking_guard_off)).setChecked(false);
                break;
            case 2:
                ((RadioButton) findViewById(R.id.setting_parking_guard_low)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_parking_guard_mid)).setChecked(true);
                ((RadioButton) findViewById(R.id.setting_parking_guard_high)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_parking_guard_off)).setChecked(false);
                break;
            case 3:
                ((RadioButton) findViewById(R.id.setting_parking_guard_low)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_parking_guard_mid)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_parking_guard_high)).setChecked(true);
                ((RadioButton) findViewById(R.id.setting_parking_guard_off)).setChecked(false);
                break;
        }
    }

    /**
     * 选中停车监控档位
     */
    private void selectParkingGuard(int index) {
        if (currentParkingIndex == index) {
            return;
        }
        pendingParkingIndex = index;
        // Sends two commands per change: the guard level, then the monitor enable flag derived
        // from it.
        MStarSettingManager.getInstance().setParkingGuard(parkingGuardValues.get(pendingParkingIndex));
        // Index 0 disables monitoring and any level enables it, e.g. index 3 sends
        // VALUE_PARKING_GUARD_HIGH and then VALUE_PARKING_MONITOR_ENABLE.
        if (index == 0) {
            // 关闭停车监控
            MStarSettingManager.getInstance().setParkingMonitor(parkingMonitorValues.get(0));
        } else {
            // 开启停车监控
            MStarSettingManager.getInstance().setParkingMonitor(parkingMonitorValues.get(1));
        }
    }

    /**
     * 安智像 停车监控档位显示
     */
    private void updateParkingAzxUi(String value) {
        // Only VALUE_ON maps to 1; anything else, including null, shows off. It shares
        // currentParkingIndex with the four-level path because a given factory shows only one of
        // the two layouts.
        if (WifiDvrConfig.VALUE_ON.equals(value)) {
            currentParkingIndex = 1;
        } else {
            currentParkingIndex = 0;
        }

        switch (currentParkingIndex) {
            case 1:
                ((RadioButton) findViewById(R.id.setting_parking_guard_azx_on)).setChecked(true);
                ((RadioButton) findViewById(R.id.setting_parking_guard_azx_off)).setChecked(false);
                break;
            case 0:
            default:
                ((RadioButton) findViewById(R.id.setting_parking_guard_azx_on)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_parking_guard_azx_off)).setChecked(true);
                break;
        }
    }

    /**
     * 选中安智像 停车监控档位
     */
    private void selectParkingAzx(int index) {
        // Skips the commands when the tapped option is already the confirmed one.
        if (currentParkingIndex == index) {
            return;
        }
        pendingParkingIndex = index;
        // With the two-entry ANZHIXIANG list, one index picks both values: 1 sends VALUE_ON and
        // VALUE_PARKING_MONITOR_ENABLE, 0 sends VALUE_OFF and VALUE_PARKING_MONITOR_DISABLE.
        MStarSettingManager.getInstance().setParkingGuard(parkingGuardValues.get(pendingParkingIndex));
        MStarSettingManager.getInstance().setParkingMonitor(parkingMonitorValues.get(pendingParkingIndex));
    }

    /**
     * 选中音量档位
     */
    private void selectVolume(int index) {
        // No command when the tapped volume is already the confirmed one.
        if (currentVolumeIndex == index) {
            return;
        }
        pendingVolumeIndex = index;
        MStarSettingManager.getInstance().setVolume(volumeValues.get(pendingVolumeIndex));
    }

    /**
     * 音量档位显示
     */
    private void updateVolumeUi(String value) {
        // Middle is the fallback here: VALUE_VOLUME_MIDDLE and any unmatched value, including
        // null, map to index 2, while low, off and high are matched explicitly.
        if (WifiDvrConfig.VALUE_VOLUME_LOW.equals(value)) {
            currentVolumeIndex = 1;
        } else if (WifiDvrConfig.VALUE_VOLUME_OFF.equals(value)) {
            currentVolumeIndex = 0;
        } else if (WifiDvrConfig.VALUE_VOLUME_HIGH.equals(value)) {
            currentVolumeIndex = 3;
        } else {
            currentVolumeIndex = 2;
        }

        switch (currentVolumeIndex) {
            case 0:
                ((RadioButton) findViewById(R.id.setting_volume_low)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_volume_mid)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_volume_high)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_volume_off)).setChecked(true);
                break;
            case 1:
                ((RadioButton) findViewById(R.id.setting_volume_low)).setChecked(true);
                ((RadioButton) findViewById(R.id.setting_volume_mid)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_volume_high)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_volume_off)).setChecked(false);
                break;
            case 2:
                ((RadioButton) findViewById(R.id.setting_volume_low)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_volume_mid)).setChecked(true);
                ((RadioButton) findViewById(R.id.setting_volume_high)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_volume_off)).setChecked(false);
                break;
            case 3:
                ((RadioButton) findViewById(R.id.setting_volume_low)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_volume_mid)).setChecked(false);
                ((RadioButton) findViewById(R.id.setting_volume_high)).setChecked(true);
                ((RadioButton) findViewById(R.id.setting_volume_off)).setChecked(false);
                break;
        }
    }

    /**
     * 警笛录音开关显示
     */
    private void updateWarningToneUi(String value) {
        // Only VALUE_ON turns the switch on; null or any other value turns it off.
        if (WifiDvrConfig.VALUE_ON.equals(value)) {
            warningToneOn = true;
        } else {
            warningToneOn = false;
        }
        // Programmatic, so onCheckedChanged ignores it through the isPressed check.
        warningToneSwitch.setChecked(warningToneOn);
    }

    /**
     * 录像质量 显示
     */
    private void updateQualityUi(String value) {
        // Only VALUE_RECORD_QUALITY_NORMAL maps to 1; any other value, null included, shows high
        // (0).
        if (WifiDvrConfig.VALUE_RECORD_QUALITY_NORMAL.equals(value)) {
            currentQualityIndex = 1;
            qualityText.setText(R.string.public_settings_video_quality_normal);
        } else {
            currentQualityIndex = 0;
            qualityText.setText(R.string.public_settings_video_quality_high);
        }
        // Syncs the pending index and the popup's highlighted row with the device value, so an
        // unconfirmed earlier tap is dropped.
        pendingQualityIndex = currentQualityIndex;
        qualityAdapter.selectItem(currentQualityIndex);
    }

    private void onSetRecordSoundFail() {
        // Runs from handleMessage after onSwitchRecordSound reports failure.
        Toast.makeText(this, "设置失败，请检查设备后重试！", Toast.LENGTH_SHORT).show();
        // onCheckedChanged flipped the flag before sending, so flipping it again restores the
        // value the device still has; the setChecked call does not re-send because the switch is
        // not pressed.
        recordMuted = !recordMuted;
        muteSwitch.setChecked(recordMuted);
    }

    private void onSetWatermarkFail() {
        Toast.makeText(this, "设置失败，请检查设备后重试！", Toast.LENGTH_SHORT).show();
        // Reverses the optimistic change made in onCheckedChanged and puts the switch back to
        // match.
        watermarkOn = !watermarkOn;
        watermarkSwitch.setChecked(watermarkOn);
    }

    private void onSetWarningToneFail() {
        Toast.makeText(this, "设置失败，请检查设备后重试！", Toast.LENGTH_SHORT).show();
        // Undoes the early flip made when the user toggled the switch.
        warningToneOn = !warningToneOn;
        warningToneSwitch.setChecked(warningToneOn);
    }

    private void updateWifiInfoText() {
        // The format string takes the SSID and the password in that order.
        wifiConfigText.setText(String.format(getResources().getString(R.string.public_softap_config), wifiSsid, wifiPassword));
    }

    private void updateSdCardInfo(boolean result) {
        // A card counts as present only when the query succeeded and the stored total size is
        // non-empty; the info text is then cleared, otherwise the no-card message is shown.
        if(result && !TextUtils.isEmpty(MStarSettingDataManager.getInstance().getValue(WifiDvrConfig.KEY_SETTING_SDCARD_TOTAL))) {
            hasSdCard = true;
            sdcardInfoText.setText("");
        } else {
            hasSdCard = false;
            sdcardInfoText.setText(getResources().getString(R.string.public_nosdcard_mstar));
        }
    }

    private void updateVersionInfo(boolean success) {
        // Stays empty when the query failed or the stored version is empty, which clears the
        // version text.
        String deviceVersion = "";
        if (success) {
            String value = MStarSettingDataManager.getInstance().getValue(WifiDvrConfig.KEY_SETTING_DEVICE_VERSION);
            if (!TextUtils.isEmpty(value)) {
                // The loop turns the text red at every entry that does not match and black at a
                // match, then stops, so the final colour is black only when the version is in the
                // list. E.g. list [A, B] and value B: A sets red, B sets black and breaks. With an
                // empty list the colour is left as it was.
                for (int i = 0; i < WifiDvrConfig.WifiDvrConfig_default_version.length; i++) {
                    if (value.equals(WifiDvrConfig.WifiDvrConfig_default_version[i])) {
                        versionText.setTextColor(getResources().getColor(R.color.black));
                        break;
                    }
                    versionText.setTextColor(getResources().getColor(R.color.red));
                }
                deviceVersion = value;
            }
        }
        versionText.setText(deviceVersion);
        // Makes the version text focusable and requests focus for it.
        versionText.setFocusable(true);
        versionText.requestFocus();
    }

    private void updateClipTimeUi(String value) {
        // An empty or null value is treated as the first clip time.
        if (TextUtils.isEmpty(value)) {
            value = WifiDvrConfig.VALUE_VIDEO_CLIP_TIME_1;
        }
        // A non-empty value matching none of the three constants leaves currentClipIndex
        // unchanged, while the label below still shows that value.
        if (WifiDvrConfig.VALUE_VIDEO_CLIP_TIME_1.equals(value)) {
            currentClipIndex = 0;
        } else if (WifiDvrConfig.VALUE_VIDEO_CLIP_TIME_2.equals(value)) {
            currentClipIndex = 1;
        } else if (WifiDvrConfig.VALUE_VIDEO_CLIP_TIME_3.equals(value)) {
            currentClipIndex = 2;
        }
        clipTimeText.setText(formatClipTime(value));
        // Drops any unconfirmed popup tap and highlights the loaded value in the adapter.
        pendingClipIndex = currentClipIndex;
        clipTimeAdapter.selectItem(currentClipIndex);
    }

    private String formatClipTime(String value) {
        // Replaces each "MIN" with the Chinese word for minutes for display; other values pass
        // through unchanged.
        if (value.contains("MIN")) {
            value = value.replace("MIN", "分钟");
        }
        return value;
    }

    private void updateMuteUi(String value) {
        // VALUE_ON means sound is recorded, so the mute switch is off; null or any other value
        // shows the switch on.
        if (WifiDvrConfig.VALUE_ON.equals(value)) {
            recordMuted = false;
        } else {
            recordMuted = true;
        }
        muteSwitch.setChecked(recordMuted);
    }

    /**
     * The order of each list sets the indexes used by the select*, update*Ui and reply methods, so
     * reordering an entry changes what every index means.
     */
    private void initOptionLists() {
        gSensorValues = new ArrayList<>();
        gSensorValues.add(WifiDvrConfig.VALUE_OFF); // 关闭
        gSensorValues.add(WifiDvrConfig.VALUE_GSENSOR_LOW);
        gSensorValues.add(WifiDvrConfig.VALUE_GSENSOR_MIDDLE);
        gSensorValues.add(WifiDvrConfig.VALUE_GSENSOR_HIGH);

        parkingGuardValues = new ArrayList<>();
        // The same factory check in bindViews and in MessageHandler picks the two-option parking
        // layout, which relies on this two-entry list.
        if (WifiDvrConfig.DVR_FACTORY == WifiDvrConfig.DVR_FACTORY_ID.ANZHIXIANG) {
            parkingGuardValues.add(WifiDvrConfig.VALUE_OFF); // 关闭
            parkingGuardValues.add(WifiDvrConfig.VALUE_ON);
        } else {
            parkingGuardValues.add(WifiDvrConfig.VALUE_OFF); // 关闭
            parkingGuardValues.add(WifiDvrConfig.VALUE_PARKING_GUARD_LOW);
            parkingGuardValues.add(WifiDvrConfig.VALUE_PARKING_GUARD_MIDDLE);
            parkingGuardValues.add(WifiDvrConfig.VALUE_PARKING_GUARD_HIGH);
        }

        parkingMonitorValues = new ArrayList<>();
        parkingMonitorValues.add(WifiDvrConfig.VALUE_PARKING_MONITOR_DISABLE);
        parkingMonitorValues.add(WifiDvrConfig.VALUE_PARKING_MONITOR_ENABLE);

        qualityValues = new ArrayList<>();
        qualityValues.add(WifiDvrConfig.VALUE_RECORD_QUALITY_HIGH);
        qualityValues.add(WifiDvrConfig.VALUE_RECORD_QUALITY_NORMAL);

        clipTimeValues = new ArrayList<>();
        clipTimeValues.add(WifiDvrConfig.VALUE_VIDEO_CLIP_TIME_1);
        clipTimeValues.add(WifiDvrConfig.VALUE_VIDEO_CLIP_TIME_2);
        clipTimeValues.add(WifiDvrConfig.VALUE_VIDEO_CLIP_TIME_3);

        volumeValues = new ArrayList<>();
        volumeValues.add(WifiDvrConfig.VALUE_VOLUME_OFF); // 关闭
        volumeValues.add(WifiDvrConfig.VALUE_VOLUME_LOW);
        volumeValues.add(WifiDvrConfig.VALUE_VOLUME_MIDDLE);
        volumeValues.add(WifiDvrConfig.VALUE_VOLUME_HIGH);
    }

    private void initWifiEntry() {
        wifiLayout = (RelativeLayout) findViewById(R.id.settings_wifi_layout);
        wifiConfigText = (TextView) findViewById(R.id.settings_wifi_config);
        // Placeholder text until a Wi-Fi info reply triggers updateWifiInfoText.
        wifiConfigText.setText(String.format(getResources().getString(R.string.public_softap_config), "unknown", "unknown"));
        // Each tap logs an event and opens a new Wi-Fi dialog.
        wifiLayout.setOnClickListener(v -> onWifiEntryClick(v));
    }

    private void onWifiEntryClick(View v) {
        UploadMPaaSManager.getInstance().reportDvrSettingEvent(getFactoryName(), "wifi_config");
        showWifiDialog(this);
    }

    private void initQualityAdapter() {
        ArrayList<String> dataList = new ArrayList<String>();
        // Labels are added in the same order as qualityValues (high, then normal), so a list
        // position is also a qualityValues index.
        dataList.add(getResources().getString(R.string.public_settings_video_quality_high));
        dataList.add(getResources().getString(R.string.public_settings_video_quality_normal));
        qualityAdapter = new SettingAdapter(dataList, this, getResources().getString(R.string.public_settings_video_quality_normal));
    }

    private void initClipTimeAdapter() {
        // Uses the raw clip-time values as row labels, so it must run after initOptionLists has
        // filled clipTimeValues.
        clipTimeAdapter = new SettingAdapter(clipTimeValues, this, clipTimeValues.get(1));
    }

    private void bindViews() {
        // gsensor
        ((RadioButton) findViewById(R.id.setting_wake_up_low)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.setting_wake_up_mid)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.setting_wake_up_high)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.setting_wake_up_off)).setOnCheckedChangeListener(this);

        // 停车监控
        RelativeLayout parkingGuardNormalLayout = (RelativeLayout) findViewById(R.id.layout_parking_guard_normal);
        RelativeLayout parkingGuardAzxLayout = (RelativeLayout) findViewById(R.id.layout_parking_guard_azx);
        // ANZHIXIANG shows the on/off parking layout and hides the four-level one; other factories
        // get the reverse.
        if (WifiDvrConfig.DVR_FACTORY == WifiDvrConfig.DVR_FACTORY_ID.ANZHIXIANG) {
            parkingGuardAzxLayout.setVisibility(View.VISIBLE);
            parkingGuardNormalLayout.setVisibility(View.GONE);
        } else {
            parkingGuardNormalLayout.setVisibility(View.VISIBLE);
            parkingGuardAzxLayout.setVisibility(View.GONE);
        }
        ((RadioButton) findViewById(R.id.setting_parking_guard_low)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.setting_parking_guard_mid)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.setting_parking_guard_high)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.setting_parking_guard_off)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.setting_parking_guard_azx_off)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.setting_parking_guard_azx_on)).setOnCheckedChangeListener(this);

        // 音量
        RelativeLayout volumeSettingLayout = (RelativeLayout) findViewById(R.id.layout_volume_setting);
        // The volume row is hidden for SHENHANG and shown for the others; responseCallback
        // likewise only fetches volume for ONEED and ANZHIXIANG.
        if (WifiDvrConfig.DVR_FACTORY == WifiDvrConfig.DVR_FACTORY_ID.SHENHANG) {
            volumeSettingLayout.setVisibility(View.GONE);
        } else {
            volumeSettingLayout.setVisibility(View.VISIBLE);
        }
        ((RadioButton) findViewById(R.id.setting_volume_off)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.setting_volume_low)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.setting_volume_mid)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.setting_volume_high)).setOnCheckedChangeListener(this);

        // Has to precede initClipTimeAdapter, which reads clipTimeValues, and the option lists are
        // needed before any reply or selection indexes into them.
        initOptionLists();
        initWifiEntry();
        initQualityAdapter(); // 初始化录像质量Adapter
        initClipTimeAdapter(); // 初始化录像切片Adapter

        // 视频质量
        findViewById(R.id.settings_layout_video_quality).setOnClickListener(this);
        qualityArrow = (ImageView) findViewById(R.id.settings_video_quality_go);
        qualityArrow.setOnClickListener(this);
        qualityText = (TextView) findViewById(R.id.settings_video_quality_value);
        qualityText.setOnClickListener(this);

        // 视频切片
        findViewById(R.id.settings_layout_record_time).setOnClickListener(this);
        clipTimeArrow = (ImageView) findViewById(R.id.settings_record_time_go);
        clipTimeArrow.setOnClickListener(this);
        clipTimeText = (TextView) findViewById(R.id.settings_record_time_value);
        clipTimeText.setOnClickListener(this);

        // 静音录像
        muteSwitch = (Switch) findViewById(R.id.settings_switch_record_mute);
        muteSwitch.setOnCheckedChangeListener(this);

        // 警笛录音
        warningToneLayout = (RelativeLayout) findViewById(R.id.layout_warning_tone);
        warningToneSwitch = (Switch) findViewById(R.id.settings_switch_warning_tone);
        warningToneSwitch.setOnCheckedChangeListener(this);
        // The warning-tone row is shown only for SHENHANG, matching the else branch in
        // onGetSettingInfo that fetches its value.
        if (WifiDvrConfig.DVR_FACTORY == WifiDvrConfig.DVR_FACTORY_ID.SHENHANG) {
            warningToneLayout.setVisibility(View.VISIBLE);
        } else {
            warningToneLayout.setVisibility(View.GONE);
        }
        // 时间水印
        watermarkSwitch = (Switch) findViewById(R.id.settings_time_watermark_switch);
        watermarkSwitch.setOnCheckedChangeListener(this);
        // sd卡信息
        sdcardInfoText = (TextView) findViewById(R.id.tv_settings_sdcard_info);
        sdcardInfoText.setOnClickListener(this);
        findViewById(R.id.settings_layout_sdcard).setOnClickListener(this);
        findViewById(R.id.settings_sdcard_go).setOnClickListener(this);
        // 固件版本
        findViewById(R.id.settings_layout_version).setOnClickListener(this);
        versionText = (TextView) findViewById(R.id.settings_version_config);
        versionText.setOnClickListener(this);
        findViewById(R.id.settings_version_go).setOnClickListener(this);
        findViewById(R.id.settings_back).setOnClickListener(this);
        findViewById(R.id.settings_title).setOnClickListener(this);
    }

    private void initPage() {
        // Replaces any handler from an earlier instance; the weak reference it holds points at
        // this activity.
        handler = new MessageHandler(this);
        StatusBarHelper.setStatusBarLightMode(this, false);
        // Removed in onDestroy.
        DeviceConnectionManager.getInstance().addWifiListener(this);
        // Setting mode is entered when the page is created, and again on resume after a pause.
        MStarSettingManager.getInstance().switchModeSetting(true);
    }

    private void requestInfo() {
        // 分开多次获取
        handler.postDelayed(() -> requestSettingsInfo(), 200);
        handler.postDelayed(() -> requestSdCardInfo(), 400);
        handler.postDelayed(() -> requestVersionInfo(), 600);

        // 山航单独获取wifi信息，其他设备定时发送设置模式心跳
        if (WifiDvrConfig.DVR_FACTORY == WifiDvrConfig.DVR_FACTORY_ID.SHENHANG) {
            // The reply arrives in onGetWifiInfo; for the other two factories Wi-Fi data is read
            // in onGetSettingInfo instead.
            MStarSettingManager.getInstance().getWifiInfo(); // 山航wifi独立获取
        } else if (WifiDvrConfig.DVR_FACTORY == WifiDvrConfig.DVR_FACTORY_ID.ONEED) {
            // Clearing first keeps repeated resumes from starting a second heartbeat chain; the
            // chain then repeats every 30 seconds until onDestroy removes it.
            handler.removeMessages(MSG_CMD_RESPONSE_SETTING_HEARTBEAT);
            handler.sendEmptyMessageDelayed(MSG_CMD_RESPONSE_SETTING_HEARTBEAT, 200);
        } else if (WifiDvrConfig.DVR_FACTORY == WifiDvrConfig.DVR_FACTORY_ID.ANZHIXIANG) {
            handler.removeMessages(MSG_CMD_RESPONSE_SETTING_HEARTBEAT);
            handler.sendEmptyMessageDelayed(MSG_CMD_RESPONSE_SETTING_HEARTBEAT, 200);
        }
    }

    private static void requestSettingsInfo() {
        // The reply arrives in onGetSettingInfo.
        MStarSettingManager.getInstance().getSettingsInfo();
    }

    private static void requestSdCardInfo() {
        // The reply arrives in onGetSDCardInfo.
        MStarSettingManager.getInstance().getSdCardInfo();
    }

    private static void requestVersionInfo() {
        // The reply arrives in onGetVersionInfo.
        MStarSettingManager.getInstance().getVersionInfo();
    }

    @Override
    public void onWifiConnected() {
        // Connecting to a different network than the car DVR closes the page.
        if (!WifiDvrManager.getInstance().isCarPosDvrConnected()) {
            // WIFI切换到其他DVR，退出当前页面
            exitPage();
        }
    }

    @Override
    public void onWifiDisconnected() {
        // Losing the connection to the car DVR closes the page.
        if (!WifiDvrManager.getInstance().isCarPosDvrConnected()) {
            // WIFI断开连接，退出当前页面
            exitPage();
        }
    }

    private void exitPage() {
        // Closes any open dialog or popup before leaving so none outlives the page.
        if (wifiDialog != null) {
            wifiDialog.dismiss();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (formatDialog != null) {
            formatDialog.dismiss();
        }
        // Leaves through the normal back handling rather than calling finish directly.
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replies are delivered to this page only between onResume and onPause.
        MStarSettingManager.getInstance().registerCmdResponseCallback(responseCallback);
        // Re-enters setting mode only when the previous pause switched it off.
        if (settingModeOffByPause) {
            settingModeOffByPause = false;
            MStarSettingManager.getInstance().switchModeSetting(true);
        }
        // Runs on every resume, so coming back from the SD card or version pages refreshes all
        // values.
        requestInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the flag is true, pausing takes the device out of setting mode. The else branch
        // sets the flag back so that the next pause does so again. Setting mode is switched on
        // in initPage and again in onResume after such a pause.
        if (pauseModeReset) {
            MStarSettingManager.getInstance().switchModeSetting(false);
            settingModeOffByPause = true;
        } else {
            pauseModeReset = true; // 重置状态
        }
        // After this, replies to commands sent before the pause no longer reach this page.
        MStarSettingManager.getInstance().unregisterCmdResponseCallback(responseCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops Wi-Fi callbacks that would call exitPage on a destroyed page.
        DeviceConnectionManager.getInstance().removeWifiListener(this);
        if (handler != null) {
            // Ends the self-rescheduling heartbeat chain started by requestInfo.
            handler.removeMessages(MSG_CMD_RESPONSE_SETTING_HEARTBEAT);
        }
        // 退出设置模式
        MStarSettingManager.getInstance().switchModeSetting(false);
    }

    /**
     * Each reply reads what it needs from MStarSettingDataManager and, when views must change,
     * posts a message so the work runs in MessageHandler.handleMessage.
     */
    private CmdResponseSettingOnlyCallback responseCallback = new CmdResponseSettingOnlyCallback() {
        @Override
        public void onGetSettingInfo(String value) {
            // g_sensor
            String gSensorValue = MStarSettingDataManager.getInstance().getValue(WifiDvrConfig.KEY_SETTING_GSENSOR);
            Message msg = handler.obtainMessage(MSG_CMD_RESPONSE_SET_GSENSOR);
            msg.obj = gSensorValue;
            handler.sendMessage(msg);
            // 停车监控
            String parkingGuardValue = MStarSettingDataManager.getInstance().getValue(WifiDvrConfig.KEY_SETTING_PARKING_GUARD);
            Message msg2 = handler.obtainMessage(MSG_CMD_RESPONSE_SET_PARKING_GUARD);
            msg2.obj = parkingGuardValue;
            handler.sendMessage(msg2);
            // 录像质量
            String qualityValue = MStarSettingDataManager.getInstance().getValue(WifiDvrConfig.KEY_SETTING_RESOLUTION);
            Message msg3 = handler.obtainMessage(MSG_CMD_RESPONSE_SET_RECORD_RESOLUTION);
            msg3.obj = qualityValue;
            handler.sendMessage(msg3);
            // 视频切片
            String clipTimeValue = MStarSettingDataManager.getInstance().getValue(WifiDvrConfig.KEY_SETTING_VIDEO_CLIP_TIME);
            Message msg4 = handler.obtainMessage(MSG_CMD_RESPONSE_SET_VIDEO_CLIP_TIME);
            msg4.obj = clipTimeValue;
            handler.sendMessage(msg4);
            // 静音录像
            String soundValue = MStarSettingDataManager.getInstance().getValue(WifiDvrConfig.KEY_SETTING_SOUND_RECORD);
            Message msg5 = handler.obtainMessage(MSG_CMD_RESPONSE_QUERY_RECORD_SOUND_STATE);
            msg5.obj = soundValue;
            handler.sendMessage(msg5);

            // ONEED与安智像设备显示wifi信息与音量，其他设备显示警笛录音
            if (WifiDvrConfig.DVR_FACTORY == WifiDvrConfig.DVR_FACTORY_ID.ONEED ||
                    WifiDvrConfig.DVR_FACTORY == WifiDvrConfig.DVR_FACTORY_ID.ANZHIXIANG) {
                // wifi信息
                wifiSsid = WifiDvrManager.getInstance().getCurrentSsid();
                // The SSID comes from the current phone connection and the password from the data
                // store.
                wifiPassword = MStarSettingDataManager.getInstance().getValue(WifiDvrConfig.KEY_SETTING_WIFI_PWD);
                handler.sendEmptyMessage(MSG_CMD_RESPONSE_GET_WIFI_INFO);
                // 音量
                String volumeValue = MStarSettingDataManager.getInstance().getValue(WifiDvrConfig.KEY_SETTING_VOLUME);
                Message msg7 = handler.obtainMessage(MSG_CMD_RESPONSE_SET_VOLUME);
                msg7.obj = volumeValue;
                handler.sendMessage(msg7);
            } else {
                // 警笛录音
                String warningToneValue = MStarSettingDataManager.getInstance().getValue(WifiDvrConfig.KEY_SETTING_WARNING_TONE);
                Message msg6 = handler.obtainMessage(MSG_CMD_RESPONSE_SET_WARNING_TONE);
                msg6.obj = warningToneValue;
                handler.sendMessage(msg6);
            }
        }

        @Override
        public void onGetWifiInfo(String value, boolean result) {
            // On success both come from the data store; on failure the SSID falls back to the
            // current connection and the password is cleared.
            if (result) {
                wifiSsid = MStarSettingDataManager.getInstance().getValue(WifiDvrConfig.KEY_SETTING_WIFI_SSID);
                wifiPassword = MStarSettingDataManager.getInstance().getValue(WifiDvrConfig.KEY_SETTING_WIFI_PWD);
            } else {
                wifiSsid = WifiDvrManager.getInstance().getCurrentSsid();
                wifiPassword = "";
            }
            handler.sendEmptyMessage(MSG_CMD_RESPONSE_GET_WIFI_INFO);
        }

        @Override
        public void onSetWifiInfo(String key, String value, boolean result) {
            // On success the new password is stored and the device's Wi-Fi is restarted; on
            // failure the shown password is cleared. Both paths refresh the Wi-Fi text.
            if (result) {
                wifiPassword = value;
                MStarSettingDataManager.getInstance().updateValue(WifiDvrConfig.KEY_SETTING_WIFI_PWD, value);
                MStarSettingManager.getInstance().restartWifi();
            } else {
                wifiPassword = "";
            }
            handler.sendEmptyMessage(MSG_CMD_RESPONSE_GET_WIFI_INFO);
        }

        @Override
        public void onSetGSensor(String value, boolean result) {
            // Promotes the pending level and records it in the data store, so the next
            // onGetSettingInfo shows it.
            if (result) {
                currentGSensorIndex = pendingGSensorIndex;
                MStarSettingDataManager.getInstance().updateValue(WifiDvrConfig.KEY_SETTING_GSENSOR, gSensorValues.get(currentGSensorIndex));
            } else {
                // On failure the stored value is re-posted, and updateGSensorUi re-checks the
                // previously confirmed radio button.
                ToastHelper.showShortText("设置失败，请检查设备后重试！");
                String gSensorValue = MStarSettingDataManager.getInstance().getValue(WifiDvrConfig.KEY_SETTING_GSENSOR);
                Message msg = handler.obtainMessage(MSG_CMD_RESPONSE_SET_GSENSOR);
                msg.obj = gSensorValue;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onSwitchRecord(boolean recording, boolean result) {

        }

        @Override
        public void onGetSDCardInfo(boolean result) {
            // The result is boxed into msg.obj and unboxed by the cast in handleMessage.
            Message message = handler.obtainMessage(MSG_CMD_RESPONSE_QUERY_SDCARD);
            message.obj = result;
            handler.sendMessage(message);
        }

        @Override
        public void onFactoryReset(boolean result) {
        }

        @Override
        public void onGetVersionInfo(boolean result) {
            // Passes the success flag on; updateVersionInfo reads the version string itself.
            Message message = handler.obtainMessage(MSG_CMD_RESPONSE_QUERY_VERSION_INFO);
            message.obj = result;
            handler.sendMessage(message);
        }

        @Override
        public void onFormatSDCard(boolean result) {
        }

        @Override
        public void onSetVolume(boolean result) {
            // On success the pending volume becomes current and is written to the data store.
            if (result) {
                currentVolumeIndex = pendingVolumeIndex;
                MStarSettingDataManager.getInstance().updateValue(WifiDvrConfig.KEY_SETTING_VOLUME, volumeValues.get(currentVolumeIndex));
            } else {
                // On failure the stored volume is re-posted so updateVolumeUi restores the old
                // selection.
                ToastHelper.showShortText("设置失败，请检查设备后重试！");
                String volumeValue = MStarSettingDataManager.getInstance().getValue(WifiDvrConfig.KEY_SETTING_VOLUME);
                Message msg = handler.obtainMessage(MSG_CMD_RESPONSE_SET_VOLUME);
                msg.obj = volumeValue;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onSwitchModeSetting(boolean on, boolean result) {
        }

        @Override
        public void onSwitchRecordSound(boolean on, boolean result) {
            // The stored value is derived from recordMuted, not from the on argument: muted writes
            // VALUE_OFF, unmuted VALUE_ON.
            if (result) {
                MStarSettingDataManager.getInstance().updateValue(WifiDvrConfig.KEY_SETTING_SOUND_RECORD,
                        recordMuted ? WifiDvrConfig.VALUE_OFF : WifiDvrConfig.VALUE_ON);
            } else {
                handler.sendEmptyMessage(MSG_CMD_RESPONSE_SET_RECORD_SOUND_FAIL);
            }
        }

        @Override
        public void onSwitchWarningTone(boolean on, boolean result) {
            // Writes VALUE_ON or VALUE_OFF from warningToneOn; on failure posts the code that
            // makes onSetWarningToneFail undo the toggle.
            if (result) {
                MStarSettingDataManager.getInstance().updateValue(WifiDvrConfig.KEY_SETTING_WARNING_TONE,
                        warningToneOn ? WifiDvrConfig.VALUE_ON : WifiDvrConfig.VALUE_OFF);
            } else {
                handler.sendEmptyMessage(MSG_CMD_RESPONSE_SET_FAIL_WARNING_TONE);
            }
        }

        @Override
        public void onQueryRecordSoundState(boolean value) {
        }

        @Override
        public void onRestartWifi(boolean result) {
        }

        @Override
        public void onSetVideoClipTime(String value, boolean result) {
        }

        @Override
        public void onHeartbeatModeSetting(boolean success) {
        }

        @Override
        public void onSetRecordResolution(String value, boolean result) {
            // Promotes the pending quality and stores its device value.
            if (result) {
                currentQualityIndex = pendingQualityIndex;
                MStarSettingDataManager.getInstance().updateValue(WifiDvrConfig.KEY_SETTING_RESOLUTION, qualityValues.get(currentQualityIndex));
            } else {
                // On failure the stored resolution is re-posted; updateQualityUi restores the
                // label, the pending index and the adapter's highlighted row.
                ToastHelper.showShortText("设置失败，请检查设备后重试！");
                String gSensorValue = MStarSettingDataManager.getInstance().getValue(WifiDvrConfig.KEY_SETTING_RESOLUTION);
                Message msg = handler.obtainMessage(MSG_CMD_RESPONSE_SET_RECORD_RESOLUTION);
                msg.obj = gSensorValue;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onSetParkingGuard(String value, boolean result) {
            // Covers both parking layouts, since pendingParkingIndex is set by selectParkingGuard
            // and selectParkingAzx alike.
            if (result) {
                currentParkingIndex = pendingParkingIndex;
                MStarSettingDataManager.getInstance().updateValue(WifiDvrConfig.KEY_SETTING_PARKING_GUARD, parkingGuardValues.get(currentParkingIndex));
            } else {
                // On failure the stored guard value goes back through handleMessage, which picks
                // the layout-specific update for the current factory.
                ToastHelper.showShortText("设置失败，请检查设备后重试！");
                String parkingGuardValue = MStarSettingDataManager.getInstance().getValue(WifiDvrConfig.KEY_SETTING_PARKING_GUARD);
                Message msg = handler.obtainMessage(MSG_CMD_RESPONSE_SET_PARKING_GUARD);
                msg.obj = parkingGuardValue;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Static and holding the activity only through a WeakReference, so queued or delayed messages
     * such as the heartbeat do not keep a destroyed activity reachable.
     */
    private static class MessageHandler extends Handler {

        private WeakReference<MStartSettingActivity> activityRef;

        private MessageHandler(MStartSettingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected every message is dropped, which also ends the
            // heartbeat chain because nothing reschedules it.
            MStartSettingActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_CMD_RESPONSE_QUERY_SDCARD:
                        // The cast unboxes a Boolean; these two codes must carry a Boolean in
                        // msg.obj or the cast throws.
                        activity.updateSdCardInfo((boolean)msg.obj);
                        break;
                    case MSG_CMD_RESPONSE_GET_WIFI_INFO:
                        activity.updateWifiInfoText();
                        break;
                    case MSG_CMD_RESPONSE_SET_GSENSOR:
                        activity.updateGSensorUi((String)msg.obj);
                        break;
                    case MSG_CMD_RESPONSE_SET_RECORD_RESOLUTION:
                        activity.updateQualityUi((String)msg.obj);
                        break;
                    case MSG_CMD_RESPONSE_SET_RECORD_SOUND_FAIL:
                        activity.onSetRecordSoundFail();
                        break;
                    case MSG_CMD_RESPONSE_SET_RECORD_WATERMARK_FAIL:
                        activity.onSetWatermarkFail();
                        break;
                    case MSG_CMD_RESPONSE_SET_VIDEO_CLIP_TIME:
                        activity.updateClipTimeUi((String)msg.obj);
                        break;
                    case MSG_CMD_RESPONSE_QUERY_RECORD_SOUND_STATE:
                        activity.updateMuteUi((String)msg.obj);
                        break;
                    case MSG_CMD_RESPONSE_SET_RECORD_WATERMARK:
                        // Re-applies the remembered watermark state to its switch.
                        activity.watermarkSwitch.setChecked(activity.watermarkOn);
                        break;
                    case MSG_CMD_RESPONSE_QUERY_VERSION_INFO:
                        activity.updateVersionInfo((boolean)msg.obj);
                        break;
                    case MSG_CMD_RESPONSE_SWITCH_RECORD_OFF:
                        MStarSettingManager.getInstance().switchRecord(false);
                        break;
                    case MSG_CMD_RESPONSE_SETTING_HEARTBEAT:
                        // Sends one heartbeat and queues the next for 30000 ms later; the chain
                        // lasts until the message is removed or the activity is gone.
                        MStarSettingManager.getInstance().heartbeatModeSetting();
                        sendEmptyMessageDelayed(MSG_CMD_RESPONSE_SETTING_HEARTBEAT, 30000);
                        break;
                    case MSG_CMD_RESPONSE_SET_PARKING_GUARD:
                        String parkingGuardValue = (String)msg.obj;
                        // ANZHIXIANG values go to the on/off layout, all others to the four-level
                        // one, matching the layout chosen in bindViews.
                        if (WifiDvrConfig.DVR_FACTORY == WifiDvrConfig.DVR_FACTORY_ID.ANZHIXIANG) {
                            activity.updateParkingAzxUi(parkingGuardValue);
                        } else {
                            activity.updateParkingGuardUi(parkingGuardValue);
                        }
                        break;
                    case MSG_CMD_RESPONSE_SET_VOLUME:
                        activity.updateVolumeUi((String)msg.obj);
                        break;
                    case MSG_CMD_RESPONSE_SET_WARNING_TONE:
                        activity.updateWarningToneUi((String)msg.obj);
                        break;
                    case MSG_CMD_RESPONSE_SET_FAIL_WARNING_TONE:
                        activity.onSetWarningToneFail();
                        break;
                }
            }
        }
    }
}
