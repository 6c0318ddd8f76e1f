/*
 * Shows and edits a dash recorder's video settings: quality, loop record time, volume, GPS
 * watermark and record mute. initViews builds the adapters and switches, then loadSettings fills
 * the fields and views from the live device or from saved settings. List choices go into pending
 * fields until confirm sends them through DeviceCommander, while switch toggles are debounced
 * through messageHandler. When the user leaves, hasPendingChanges compares pending values with the
 * loaded ones and either closes the page or offers a device restart. The one static popupWindow is
 * shared by the three list popups.
 */
package com.branefen.aicar.ui.fragment.socket.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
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
import android.widget.Switch;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.adapter.SettingAdapter;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.DvrSettingsManager;
import com.branefen.libaccount.http.entity.remote.DriverVideoInfoAPIEntity;
import com.branefen.libaccount.http.inface.dvr4G.DriverVideoInfoCallBack;
import com.branefen.libnet.connect.manager.ConnectManager;
import com.branefen.libnet.protocol.client.DeviceCommander;
import com.branefen.libnet.protocol.client.DeviceStatus;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 * Settings screen for the recorder's video options: quality, loop record time, volume, GPS
 * watermark and record mute. While ConnectManager.isServerBusy() is true, values come from
 * DeviceStatus and changes go to the device through DeviceCommander. Otherwise values come from
 * DvrSettingsManager, and the enable icons are shown over the rows.
 */
public class SettingVideoFragment extends BaseFragment implements View.OnClickListener , DriverVideoInfoCallBack {

    /**
     * Tag for page-view analytics in onResume/onPause and for the switch debug logs.
     */
    private static final String pageName = SettingVideoFragment.class.getSimpleName();

    /**
     * Values loaded by loadSettings or onDriverVideoInfoSuccess; hasPendingChanges compares the
     * pending fields with these, and the cancel handlers copy them back into the pending fields.
     */
    private int dvrVolume;
    private boolean dvrMute, gpsWaterMark;
    private int recordTime;
    private String videoQuality;
    private View rootView;

    private TextView volumeText;

    /**
     * The row arrows double as popup anchors; the enable icons only show a toast when tapped.
     */
    private ImageView videoQualityGo, recordTimeGo, dvrVolumeGo, enableQualityIcon, enableRecordTimeIcon, enableDvrVolumeIcon, enableWatermarkIcon, enableRecordMuteIcon;

    private AlertDialog photoQualityDialog;
    private TextView photoQualityValue, videoQualityValue, recordTimeValue, dvrVolumeValue;
    private Switch timeWatermarkSwitch, recordMuteSwitch;

    private SettingAdapter videoQualityAdapter;

    /**
     * Values sent for video quality; comparisons with them ignore case.
     */
    private final String qualityHigh = "high", qualityNormal = "normal";
    /**
     * Static, so it belongs to the class rather than one fragment; it holds whichever of the three
     * popups was shown last, and the static dismiss handlers need it that way.
     */
    private static PopupWindow popupWindow;
    private SettingAdapter photoQualityAdapter;

    private SettingAdapter recordTimeAdapter;
    private SettingAdapter volumeAdapter;

    /**
     * Message codes for messageHandler; arg1 carries the new switch state, 1 for on and 0 for off.
     */
    private final int watermarkMsg = 100;
    private final int recordMuteMsg = 101;
    /**
     * -1 in the int fields and an empty pendingQuality mean no choice was made since the last
     * reset.
     */
    private int pendingWatermark = -1;
    private int pendingMute = -1;
    private String pendingQuality = "";
    private int pendingRecordTime = -1;
    /**
     * 100 is the "nothing chosen" marker for volume, since real choices are 0, 2, 4 or 7;
     * hasPendingChanges does not look at this field.
     */
    private int pendingVolume = 100;
    private String deviceCode = "53810512988";

    /**
     * Handler to process messages.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == watermarkMsg) { // send water mark value to dvr
                AnalyticsCollector.getInstance().trackSwitchEvent("wifi_settings_video_gps_water", msg.arg1 == 1);
                DeviceCommander.getInstance().setGpsWatermark(msg.arg1 == 1);
            } else if (msg.what == recordMuteMsg) { // send record mute value to dvr
                AnalyticsCollector.getInstance().trackSwitchEvent("wifi_settings_video_mute", msg.arg1 == 1);
                DeviceCommander.getInstance().setMuteRecord(msg.arg1 == 1);
            }
        }
    };

    /**
     * Empty arguments bundle; the fragment reads all of its state from the device or saved
     * settings.
     */
    public static SettingVideoFragment newInstance() {
        Bundle args = new Bundle();
        SettingVideoFragment fragment = new SettingVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout params are not applied against the
        // container.
        rootView = inflater.inflate(R.layout.layout_setting_video_fragment, null);
        initViews();
        return rootView;
    }

    @Override
    public boolean onBackPressedSupport() {
        // Pending fields are cleared before confirmRestart, so if the back press that closePage
        // issues comes back here, hasPendingChanges returns false and the page closes normally.
        if (hasPendingChanges()) {
            pendingWatermark = -1;
            pendingMute = -1;
            pendingQuality = "";
            pendingRecordTime = -1;
            confirmRestart();
            return true;
        }
        return super.onBackPressedSupport();
    }

    /**
     * Order matters: the adapters and switches must exist before loadSettings, because its setters
     * call selectItem and setChecked on them. The enable icons are looked up afterward, but
     * onResume reads them only after onCreateView has returned.
     */
    private void initViews() {
        ImageView iv_back = (ImageView) rootView.findViewById(R.id.iv_common_back);
        iv_back.setOnClickListener(this);
        TextView tv_name = (TextView) rootView.findViewById(R.id.tv_common_title_name);
        tv_name.setText(R.string.public_settings_video_title);
        tv_name.setOnClickListener(this);

        rootView.findViewById(R.id.settings_layout_video_quality).setOnClickListener(this);
        videoQualityGo = (ImageView) rootView.findViewById(R.id.settings_video_quality_go);
        videoQualityGo.setOnClickListener(this);

        rootView.findViewById(R.id.settings_layout_record_time).setOnClickListener(this);
        recordTimeGo = (ImageView) rootView.findViewById(R.id.settings_record_time_go);
        recordTimeGo.setOnClickListener(this);

        rootView.findViewById(R.id.settings_photo_quality_go).setOnClickListener(this);
        photoQualityValue = (TextView) rootView.findViewById(R.id.settings_photo_quality_value);
        photoQualityValue.setOnClickListener(this);

        recordTimeValue = (TextView) rootView.findViewById(R.id.settings_record_time_value);
        recordTimeValue.setOnClickListener(this);
        videoQualityValue = (TextView) rootView.findViewById(R.id.settings_video_quality_value);
        videoQualityValue.setOnClickListener(this);

        rootView.findViewById(R.id.settings_layout_dvr_volume).setOnClickListener(this);
        dvrVolumeGo = (ImageView) rootView.findViewById(R.id.settings_dvr_volume_go);
        dvrVolumeGo.setOnClickListener(this);
        dvrVolumeValue = (TextView) rootView.findViewById(R.id.settings_dvr_volume_value);
        dvrVolumeValue.setOnClickListener(this);

        // The photo quality dialog changes only its own label; nothing in this class sends that
        // choice to the device.
        initPhotoQualityDialog();
        initVideoQualityAdapter();
        initRecordTimeAdapter();
        initVolumeAdapter();
        initTimeWatermarkSwitch();
        initRecordMuteSwitch();

        loadSettings();

        enableQualityIcon = (ImageView) rootView.findViewById(R.id.settings_video_enable_quality);
        enableQualityIcon.setOnClickListener(this);
        enableRecordTimeIcon = (ImageView) rootView.findViewById(R.id.settings_video_enable_record_time);
        enableRecordTimeIcon.setOnClickListener(this);
        enableDvrVolumeIcon = (ImageView) rootView.findViewById(R.id.settings_video_enable_dvr_volume);
        enableDvrVolumeIcon.setOnClickListener(this);
        enableWatermarkIcon = (ImageView) rootView.findViewById(R.id.settings_video_enable_time_watermark);
        enableWatermarkIcon.setOnClickListener(this);
        enableRecordMuteIcon = (ImageView) rootView.findViewById(R.id.settings_video_enable_record_mute);
        enableRecordMuteIcon.setOnClickListener(this);

        rootView.findViewById(R.id.settings_video_volume_minus).setOnClickListener(this);
        rootView.findViewById(R.id.settings_video_volume_plus).setOnClickListener(this);
        volumeText= (TextView) rootView.findViewById(R.id.settings_video_volume_value);
    }
    /**
     * Reads DeviceStatus 500 ms after the plus/minus command rather than right away, so the label
     * shows whatever volume DeviceStatus holds at that point, not the value just requested.
     */
    private void updateVolumeText() {
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int s = DeviceStatus.getInstance().getVolume();
                volumeText.setText("音量:"+s);
            }
        }, 500);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Page start/end pairs with onPause so analytics record the time spent on this screen.
        MobclickAgent.onPageStart(pageName); // 统计页面
        // Rechecked on every resume because the connection state can change while the page is in
        // the background.
        updateEnableIcons();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * Hidden while the device is reachable; when visible, tapping an icon only raises the
     * disconnect toast in onClick.
     */
    private void updateEnableIcons() {
        if (ConnectManager.isServerBusy()) {
            enableQualityIcon.setVisibility(View.GONE);
            enableRecordTimeIcon.setVisibility(View.GONE);
            enableWatermarkIcon.setVisibility(View.GONE);
            enableDvrVolumeIcon.setVisibility(View.GONE);
            enableRecordMuteIcon.setVisibility(View.GONE);
        } else {
            enableQualityIcon.setVisibility(View.VISIBLE);
            enableRecordTimeIcon.setVisibility(View.VISIBLE);
            enableWatermarkIcon.setVisibility(View.VISIBLE);
            enableDvrVolumeIcon.setVisibility(View.VISIBLE);
            enableRecordMuteIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新设置项视图
     */
    private void loadSettings() {
        // The same setters run in both branches and may normalise the fields: an unknown quality
        // becomes "normal" and an unknown record time becomes 120.
        if (ConnectManager.isServerBusy()) {
            videoQuality = DeviceStatus.getInstance().getDvrMode();
            recordTime = DeviceStatus.getInstance().getDvrSaveTime();
            gpsWaterMark = DeviceStatus.getInstance().isDvrEnabled();
            dvrVolume = DeviceStatus.getInstance().getVolume();
            dvrMute = DeviceStatus.getInstance().isDvrMute();
            setVideoQualityText(videoQuality);
            setRecordTimeText(recordTime);
            setWatermarkChecked(gpsWaterMark);
            setVolumeText(dvrVolume);
            setRecordMuteChecked(dvrMute);
        } else {
            videoQuality = DvrSettingsManager.getInstance().getDvrMode();
            recordTime = DvrSettingsManager.getInstance().getDvrSaveTime();
            gpsWaterMark = DvrSettingsManager.getInstance().isGpsWaterMark();
            dvrVolume = DvrSettingsManager.getInstance().getDvrVolumeCur();
            dvrMute = DvrSettingsManager.getInstance().isDvrMute();
            setVideoQualityText(videoQuality);
            setRecordTimeText(recordTime);
            setWatermarkChecked(gpsWaterMark);
            setVolumeText(dvrVolume);
            setRecordMuteChecked(dvrMute);
        }
    }

    @Override
    public void onDriverVideoInfoSuccess(DriverVideoInfoAPIEntity entity) {
        if (entity == null){
            return;
        }
        // A missing resolution becomes the "not have" text, and setVideoQualityText then treats it
        // like any other non-high value.
        videoQuality = !TextUtils.isEmpty(entity.getResolution()) ? entity.getResolution() :
                getActivity().getResources().getString(R.string.public_device_not_have);
        recordTime = entity.getVideoTimes();
        // Only 1 counts as on; 0, 2 or any other code leaves the watermark off. Volume and mute
        // are not part of this entity, so they keep their loaded values.
        gpsWaterMark = entity.getWaterMark() == 1 ? true : false;
        // Posted to the main-looper handler so the views are touched on the UI thread, whatever
        // thread delivers this callback.
        messageHandler.post(() -> refreshViews());
    }

    /**
     * Refreshes only the three values the remote entity carries, not volume or mute.
     */
    private void refreshViews() {
        setVideoQualityText(videoQuality);
        setRecordTimeText(recordTime);
        setWatermarkChecked(gpsWaterMark);
    }

    private void setWatermarkChecked(boolean watermarkChecked) {
        // setChecked here does not send a command: onWatermarkCheckedChanged ignores changes made
        // when the switch isn't pressed.
        timeWatermarkSwitch.setChecked(watermarkChecked);
    }

    private void setRecordMuteChecked(boolean muteChecked) {
        recordMuteSwitch.setChecked(muteChecked);
    }

    /**
     * Any value other than "high", ignoring case and including null, is shown as normal and also
     * rewrites videoQuality to "normal". For example "HIGH" selects row 1, while "720p" becomes
     * "normal" and selects row 0.
     */
    private void setVideoQualityText(String quality) {
        if (qualityHigh.equalsIgnoreCase(quality)) {
            videoQualityValue.setText(R.string.public_settings_video_quality_high);
            videoQualityAdapter.selectItem(1);
        } else {
            videoQuality = qualityNormal;
            videoQualityValue.setText(R.string.public_settings_video_quality_normal);
            videoQualityAdapter.selectItem(0);
        }
    }

    /**
     * Maps seconds to the adapter row: 60 to row 0, 120 to row 1 and 180 to row 2. Any other
     * value, for example 90, is rewritten to 120 and shows row 1, because item starts at 1.
     */
    private void setRecordTimeText(int time) {
        int item = 1;
        switch (time) {
            case 60:
                item = 0;
                recordTimeValue.setText(R.string.public_settings_record_time_m1);
                break;
            case 120:
                item = 1;
                recordTimeValue.setText(R.string.public_settings_record_time_m2);
                break;
            case 180:
                item = 2;
                recordTimeValue.setText(R.string.public_settings_record_time_m3);
                break;
            default:
                recordTime = 120;
                recordTimeValue.setText(R.string.public_settings_record_time_m2);
                break;
        }
        recordTimeAdapter.selectItem(item);
    }
    /**
     * Buckets the raw level into the four rows: 0 or less is mute (row 0), 1–2 is low (row 1), 3–4
     * is mid (row 2), and 5 or more is high (row 3). For example 3 becomes 4 and selects mid.
     * dvrVolume itself is left unbucketed.
     */
    private void setVolumeText(int volume) {
        int item = 1;
        int value = volume;
        if (value <= 0) {
            value = 0;
        } else if (value <= 2) {
            value = 2;
        } else if (value <= 4) {
            value = 4;
        } else {
            value = 7;
        }
        switch (value) {
            case 0:
                item = 0;
                dvrVolumeValue.setText(R.string.public_settings_dvr_volume_mute);
                break;
            case 2:
                item = 1;
                dvrVolumeValue.setText(R.string.public_settings_dvr_volume_low);
                break;
            case 4:
                item = 2;
                dvrVolumeValue.setText(R.string.public_settings_dvr_volume_mid);
                break;
            case 7:
                item = 3;
                dvrVolumeValue.setText(R.string.public_settings_dvr_volume_high);
                break;
            default:
                dvrVolumeValue.setText(R.string.public_settings_dvr_volume_high);
                break;
        }
        volumeAdapter.selectItem(item);
    }

    /**
     * With no live connection the changes cannot be applied by a restart, so the page just closes
     * with the disconnect toast.
     */
    private void confirmRestart() {
        if (!ConnectManager.isServerBusy()) {
            ToastHelper.showShortResId(R.string.public_live_device_disconnect_tips);
            closePage();
            return;
        }

        // One-button dialog: its only button restarts the recorder and leaves the page, while a
        // touch outside just closes the dialog and stays on the page.
        new GlDialog.Builder(getContext())
                .setTitle(R.string.dvr_restart)
                .setMessage(R.string.public_settings_text_restart)
                .setPositiveButton("知道了", (dialog, which) -> restartDvr(dialog, which))
                .setCanceledOnTouchOutside(true)
                .buildOneButtonDialog().show();
    }

    private void restartDvr(DialogInterface dialog, int which) {
        DeviceCommander.getInstance().restartDvr();
        closePage();
    }

    /**
     * True only if a pending value differs from what was loaded. Example: recordTime 120 and
     * pendingRecordTime 180 gives true. Choosing 120 again, or cancelling (which copies recordTime
     * into the pending field), gives false. Confirming does not update the loaded fields, so a
     * confirmed change still counts here.
     */
    private boolean hasPendingChanges() {
        boolean unchanged = pendingQuality.isEmpty() && pendingRecordTime == -1 && pendingWatermark == -1 && pendingMute == -1;
        if (unchanged)
            return false;
        boolean timeChanged = pendingRecordTime != -1 && recordTime != pendingRecordTime;
        boolean watermarkChanged = pendingWatermark != -1 && gpsWaterMark != (pendingWatermark == 1);
        boolean muteChanged = pendingMute != -1 && dvrMute != (pendingMute == 1);
        boolean qualityChanged = !pendingQuality.isEmpty() && !videoQuality.equalsIgnoreCase(pendingQuality);
        return timeChanged || watermarkChanged || qualityChanged || muteChanged;
    }

    /**
     * Goes through the activity's back handling rather than popping the fragment directly, so the
     * normal back path decides what closes.
     */
    private void closePage() {
        if (getActivity() != null) {
            ((ISupportActivity)getActivity()).onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_common_title_name:
            case R.id.iv_common_back:
                // Same flow as onBackPressedSupport: the title text and the back arrow both act as
                // back.
                if (hasPendingChanges()) {
                    pendingWatermark = -1;
                    pendingMute = -1;
                    pendingQuality = "";
                    pendingRecordTime = -1;
                    confirmRestart();
                } else {
                    closePage();
                }
                break;

            case R.id.settings_video_enable_quality:
            case R.id.settings_video_enable_record_time:
            case R.id.settings_video_enable_time_watermark:
            case R.id.settings_video_enable_dvr_volume:
            case R.id.settings_video_enable_record_mute:
                ToastHelper.showShortResId(R.string.public_live_device_disconnect_tips);
                break;
            case R.id.settings_photo_quality_value:
            case R.id.settings_photo_quality_go:
                photoQualityDialog.show();
                break;

            case R.id.settings_layout_video_quality:
            case R.id.settings_video_quality_value:
            case R.id.settings_video_quality_go:
                showVideoQualityPopup();
                break;

            case R.id.settings_layout_record_time:
            case R.id.settings_record_time_value:
            case R.id.settings_record_time_go:
                showRecordTimePopup();
                break;
            case R.id.settings_layout_dvr_volume:
            case R.id.settings_dvr_volume_value:
            case R.id.settings_dvr_volume_go:
                showVolumePopup();
                break;

                case R.id.settings_video_volume_minus:
                    // Steps one level at a time from the level DeviceStatus reports; minus stops
                    // at 0 so no negative level is sent, while plus sends one above the current
                    // level with no upper bound checked here.
                    int volume1 = DeviceStatus.getInstance().getVolume();
                    if (volume1 > 0) {
                        DeviceCommander.getInstance().setVolume(volume1-1);
                    }
                    updateVolumeText();
                    break;
                case R.id.settings_video_volume_plus:
                    int volume2 = DeviceStatus.getInstance().getVolume();
                    DeviceCommander.getInstance().setVolume(volume2 + 1);
                    updateVolumeText();
                    break;
        }
        }



    private void initPhotoQualityDialog() {
        // The list is built in code rather than inflated, and is shown in a plain AlertDialog.
        final ListView list = new ListView(getContext());
        ArrayList<String> items = new ArrayList<String>();
        items.add(getResources().getString(R.string.public_settings_photo_quality_low));
        items.add(getResources().getString(R.string.public_settings_photo_quality_mid));
        items.add(getResources().getString(R.string.public_settings_photo_quality_high));
        photoQualityAdapter = new SettingAdapter(items, getContext(), getResources().getString(R.string.public_settings_photo_quality_mid));
        list.setAdapter(photoQualityAdapter);

        // Method references keep each handler in its own named method; the unused arguments are
        // passed through as is.
        list.setOnItemClickListener((parent, v, pos, id) -> onPhotoQualitySelected(parent, v, pos, id));

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.public_settings_photo_quality);
        builder.setView(list);
        photoQualityDialog = builder.create();
    }

    /**
     * Dismisses first, then relabels by position (0 low, 1 mid, 2 high); no pending field or
     * device command is involved.
     */
    private void onPhotoQualitySelected(AdapterView<?> parent, View view, int position, long id) {
        photoQualityDialog.dismiss();
        switch (position) {
            case 0:
                photoQualityValue.setText(R.string.public_settings_photo_quality_low);
                break;
            case 1:
                photoQualityValue.setText(R.string.public_settings_photo_quality_mid);
                break;
            case 2:
                photoQualityValue.setText(R.string.public_settings_photo_quality_high);
                break;
        }

    }

    /**
     * Row order fixes the mapping used in setVideoQualityText and onVideoQualitySelected: row 0 is
     * normal, row 1 is high.
     */
    private void initVideoQualityAdapter() {
        ArrayList<String> items = new ArrayList<String>();
        items.add(getResources().getString(R.string.public_settings_video_quality_normal));
        items.add(getResources().getString(R.string.public_settings_video_quality_high));
        videoQualityAdapter = new SettingAdapter(items, getContext(), getResources().getString(R.string.public_settings_video_quality_normal));
    }

    private void showVideoQualityPopup() {
        // The three popups share one layout: an outer click area, cancel/confirm labels and a list
        // whose adapter is swapped per setting.
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.public_layout_popwindow, null);
        LinearLayout clickView = (LinearLayout) popView.findViewById(R.id.pop_click);
        // Tapping the area around the list closes the popup and leaves pendingQuality as it is.
        clickView.setOnClickListener(v -> dismissVideoPopup(v));

        TextView tvCancel = (TextView) popView.findViewById(R.id.tv_popwin_cancel);
        TextView tvConfirm = (TextView) popView.findViewById(R.id.tv_popwin_confirm);
        tvCancel.setText("取消");
        tvConfirm.setText("完成");
        tvCancel.setOnClickListener(v -> cancelVideoQuality(v));
        tvConfirm.setOnClickListener(v -> confirmVideoQuality(v));

        ListView listView = (ListView) popView.findViewById(R.id.lv_popwin_listview);
        listView.setAdapter(videoQualityAdapter);

        listView.setOnItemClickListener((parent, v, pos, id) -> onVideoQualitySelected(parent, v, pos, id));

        // WRAP_CONTENT height keeps this popup at the size of its list; the record-time and volume
        // popups use MATCH_PARENT. The focusable, outside-touchable setup with a background
        // drawable lets back or an outside tap dismiss it.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.public_anti_theft_setting_popwindow_anim_style);
        // The arrow only supplies the window token; Gravity.BOTTOM with zero offsets places the
        // popup at the bottom of the screen.
        popupWindow.showAtLocation(videoQualityGo, Gravity.BOTTOM, 0, 0);

        // The dismiss listener only restores window alpha; popupWindow is nulled only by the click
        // handlers.
        popupWindow.setOnDismissListener(() -> onVideoPopupDismissed());
    }

    private static void dismissVideoPopup(View view) {
        popupWindow.dismiss();
        popupWindow = null;
    }

    /**
     * Copies the loaded quality into pendingQuality, so hasPendingChanges sees no quality change
     * afterward; the adapter's highlighted row is not reset.
     */
    private void cancelVideoQuality(View view) {
        pendingQuality = videoQuality;
        popupWindow.dismiss();
        popupWindow = null;
    }

    /**
     * With no selection the popup just closes. Otherwise the label is set and the command sent
     * right away, but videoQuality keeps the loaded value.
     */
    private void confirmVideoQuality(View view) {
        if (pendingQuality.isEmpty()) {
            popupWindow.dismiss();
            popupWindow = null;
            return;
        }
        if (qualityHigh.equalsIgnoreCase(pendingQuality)) {
            AnalyticsCollector.getInstance().trackEventWithState("wifi_settings_video_quality", "high");
            videoQualityValue.setText(R.string.public_settings_video_quality_high);
        } else {
            AnalyticsCollector.getInstance().trackEventWithState("wifi_settings_video_quality", "normal");
            videoQualityValue.setText(R.string.public_settings_video_quality_normal);
        }
        DeviceCommander.getInstance().setFrontQuality(pendingQuality);

        popupWindow.dismiss();
        popupWindow = null;
    }

    /**
     * The row is highlighted at once, even if the popup is later cancelled; positions outside 0–1
     * give an empty quality, which reads as "nothing chosen".
     */
    private void onVideoQualitySelected(AdapterView<?> parent, View view, int position, long id) {
        videoQualityAdapter.selectItem(position);
        String quality = "";
        switch (position) {
            case 0:
                quality = qualityNormal;
                break;
            case 1:
                quality = qualityHigh;
                break;
        }

        if (pendingQuality.equals(quality)) {
            return;
        }
        pendingQuality = quality;
    }

    private void onVideoPopupDismissed() {
        setWindowAlpha(getActivity(), 1.0f);
    }

    /**
     * Same structure as the video quality popup, bound to recordTimeAdapter and full height.
     */
    private void showRecordTimePopup() {
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.public_layout_popwindow, null);
        LinearLayout clickView = (LinearLayout) popView.findViewById(R.id.pop_click);
        clickView.setOnClickListener(v -> dismissRecordPopup(v));

        TextView tvCancel = (TextView) popView.findViewById(R.id.tv_popwin_cancel);
        TextView tvConfirm = (TextView) popView.findViewById(R.id.tv_popwin_confirm);
        tvCancel.setText("取消");
        tvConfirm.setText("完成");
        tvCancel.setOnClickListener(v -> cancelRecordTime(v));
        tvConfirm.setOnClickListener(v -> confirmRecordTime(v));

        ListView listView = (ListView) popView.findViewById(R.id.lv_popwin_listview);
        listView.setAdapter(recordTimeAdapter);

        listView.setOnItemClickListener((parent, v, pos, id) -> onRecordTimeSelected(parent, v, pos, id));

        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.public_anti_theft_setting_popwindow_anim_style);
        popupWindow.showAtLocation(recordTimeGo, Gravity.BOTTOM, 0, 0);

        popupWindow.setOnDismissListener(() -> onRecordPopupDismissed());
    }

    private static void dismissRecordPopup(View view) {
        popupWindow.dismiss();
        popupWindow = null;
    }

    /**
     * Copies the loaded time into pendingRecordTime, so leaving the page afterward counts as
     * unchanged for record time.
     */
    private void cancelRecordTime(View view) {
        pendingRecordTime = recordTime;
        popupWindow.dismiss();
        popupWindow = null;
    }

    /**
     * -1 means no row was picked, so nothing is sent. Values other than 60, 120 or 180, such as a
     * loaded time copied in by cancel, match no case: they are sent without relabeling or an
     * analytics event.
     */
    private void confirmRecordTime(View view) {
        if (pendingRecordTime == -1) {
            popupWindow.dismiss();
            popupWindow = null;
            return;
        }
        switch (pendingRecordTime) {
            case 60:
                AnalyticsCollector.getInstance().trackEventWithState("wifi_settings_video_record_time", "60");
                recordTimeValue.setText(R.string.public_settings_record_time_m1);
                break;
            case 120:
                AnalyticsCollector.getInstance().trackEventWithState("wifi_settings_video_record_time", "120");
                recordTimeValue.setText(R.string.public_settings_record_time_m2);
                break;
            case 180:
                AnalyticsCollector.getInstance().trackEventWithState("wifi_settings_video_record_time", "180");
                recordTimeValue.setText(R.string.public_settings_record_time_m3);
                break;

        }
        DeviceCommander.getInstance().setDvrAutoSaveTime(pendingRecordTime);

        popupWindow.dismiss();
        popupWindow = null;
    }

    /**
     * Rows map to seconds: 0 to 60, 1 to 120 and 2 to 180. An unknown position gives 0, which is
     * stored as a pending time.
     */
    private void onRecordTimeSelected(AdapterView<?> parent, View view, int position, long id) {
        recordTimeAdapter.selectItem(position);
        int time = 0;
        switch (position) {
            case 0:
                time = 60;
                break;
            case 1:
                time = 120;
                break;
            case 2:
                time = 180;
                break;
        }

        if (pendingRecordTime == time) {
            return;
        }
        pendingRecordTime = time;
    }

    private void onRecordPopupDismissed() {
        setWindowAlpha(getActivity(), 1.0f);
    }

    /**
     * Same structure again, bound to volumeAdapter and full height.
     */
    private void showVolumePopup() {
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.public_layout_popwindow, null);
        LinearLayout clickView = (LinearLayout) popView.findViewById(R.id.pop_click);
        clickView.setOnClickListener(v -> dismissVolumePopup(v));

        TextView tvCancel = (TextView) popView.findViewById(R.id.tv_popwin_cancel);
        TextView tvConfirm = (TextView) popView.findViewById(R.id.tv_popwin_confirm);
        tvCancel.setText("取消");
        tvConfirm.setText("完成");
        tvCancel.setOnClickListener(v -> cancelVolume(v));
        tvConfirm.setOnClickListener(v -> confirmVolume(v));

        ListView listView = (ListView) popView.findViewById(R.id.lv_popwin_listview);
        listView.setAdapter(volumeAdapter);

        listView.setOnItemClickListener((parent, v, pos, id) -> onVolumeSelected(parent, v, pos, id));

        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.public_anti_theft_setting_popwindow_anim_style);
        popupWindow.showAtLocation(dvrVolumeGo, Gravity.BOTTOM, 0, 0);

        popupWindow.setOnDismissListener(() -> onVolumePopupDismissed());
    }

    private static void dismissVolumePopup(View view) {
        popupWindow.dismiss();
        popupWindow = null;
    }

    /**
     * Copies the raw loaded volume, which may not be one of 0, 2, 4 or 7 (for example 3), into
     * pendingVolume.
     */
    private void cancelVolume(View view) {
        pendingVolume = dvrVolume;
        popupWindow.dismiss();
        popupWindow = null;
    }

    /**
     * 100 means nothing chosen, so the popup just closes. Any other value is sent as is, and only
     * 0, 2, 4 and 7 update the label and analytics.
     */
    private void confirmVolume(View view) {
        if (pendingVolume == 100) {
            popupWindow.dismiss();
            popupWindow = null;
            return;
        }
        switch (pendingVolume) {
            case 0:
                AnalyticsCollector.getInstance().trackEventWithState("wifi_settings_video_volume", "mute");
                dvrVolumeValue.setText(R.string.public_settings_dvr_volume_mute);
                break;
            case 2:
                AnalyticsCollector.getInstance().trackEventWithState("wifi_settings_video_volume", "low");
                dvrVolumeValue.setText(R.string.public_settings_dvr_volume_low);
                break;
            case 4:
                AnalyticsCollector.getInstance().trackEventWithState("wifi_settings_video_volume", "mid");
                dvrVolumeValue.setText(R.string.public_settings_dvr_volume_mid);
                break;
            case 7:
                AnalyticsCollector.getInstance().trackEventWithState("wifi_settings_video_volume", "high");
                dvrVolumeValue.setText(R.string.public_settings_dvr_volume_high);
                break;

        }
        DeviceCommander.getInstance().setVolume(pendingVolume);

        popupWindow.dismiss();
        popupWindow = null;
    }

    /**
     * Rows map to device levels 0, 2, 4 and 7, the same values setVolumeText buckets into.
     */
    private void onVolumeSelected(AdapterView<?> parent, View view, int position, long id) {
        volumeAdapter.selectItem(position);
        int level = 0;
        switch (position) {
            case 0:
                level = 0;
                break;
            case 1:
                level = 2;
                break;
            case 2:
                level = 4;
                break;
            case 3:
                level = 7;
                break;
        }

        if (pendingVolume == level) {
            return;
        }
        pendingVolume = level;
    }

    private void onVolumePopupDismissed() {
        setWindowAlpha(getActivity(), 1.0f);
    }

    /**
     * A null activity, possible once the fragment is detached, is ignored. An alpha of 1.0 clears
     * the dim flag; any other value adds it.
     */
    private void setWindowAlpha(Activity activity, float alpha) {
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        if (alpha == 1.0f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Row order must match setRecordTimeText and onRecordTimeSelected: 60, 120, then 180 seconds.
     */
    private void initRecordTimeAdapter() {
        ArrayList<String> items = new ArrayList<String>();
        items.add(getResources().getString(R.string.public_settings_record_time_m1));
        items.add(getResources().getString(R.string.public_settings_record_time_m2));
        items.add(getResources().getString(R.string.public_settings_record_time_m3));
        recordTimeAdapter = new SettingAdapter(items, getContext(), getResources().getString(R.string.public_settings_record_time_m2));
    }

    /**
     * Row order must match setVolumeText and onVolumeSelected: mute, low, mid, high.
     */
    private void initVolumeAdapter() {
        ArrayList<String> items = new ArrayList<String>();
        items.add(getResources().getString(R.string.public_settings_dvr_volume_mute));
        items.add(getResources().getString(R.string.public_settings_dvr_volume_low));
        items.add(getResources().getString(R.string.public_settings_dvr_volume_mid));
        items.add(getResources().getString(R.string.public_settings_dvr_volume_high));
        volumeAdapter = new SettingAdapter(items, getContext(), getResources().getString(R.string.public_settings_dvr_volume_high));
    }

    private void initTimeWatermarkSwitch() {
        timeWatermarkSwitch = (Switch) rootView.findViewById(R.id.settings_time_watermark_switch);
        timeWatermarkSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onWatermarkCheckedChanged(buttonView, isChecked));
    }

    private void onWatermarkCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogUtils.d(pageName, new Object[]{"onCheckedChanged(),mSwitchTimeWatermark,isChecked=" + isChecked});
        // Only touch-driven changes go on; setChecked calls from loadSettings and refreshViews
        // have isPressed false and are dropped here, so loading values never sends a command.
        if (!buttonView.isPressed()) {
            LogUtils.d(pageName, new Object[]{"onCheckedChanged(),mSwitchTimeWatermark.isPressed()=false"});
            return;
        }

        int watermark = isChecked ? 1 : 0;
        // A repeat of the pending state is ignored, so toggling back to an already queued value
        // doesn't resend it.
        if (pendingWatermark == watermark)
            return;
        pendingWatermark = watermark;
        // Debounce: any queued send is removed and a new one is posted 500 ms later. Several
        // toggles within 500 ms send one command carrying the last value, which the message
        // itself holds.
        messageHandler.removeMessages(watermarkMsg);
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(watermarkMsg, watermark, 0), 500);
    }

    private void initRecordMuteSwitch() {
        recordMuteSwitch = (Switch) rootView.findViewById(R.id.settings_switch_record_mute);
        recordMuteSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onRecordMuteCheckedChanged(buttonView, isChecked));
    }

    /**
     * Mirrors the watermark handler: it ignores changes that aren't pressed, skips a repeat of the
     * pending state, and debounces the device command by 500 ms using recordMuteMsg.
     */
    private void onRecordMuteCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogUtils.d(pageName, new Object[]{"onCheckedChanged(),mSwitchRecordMute,isChecked=" + isChecked});
        if (!buttonView.isPressed()) {
            LogUtils.d(pageName, new Object[]{"onCheckedChanged(),mSwitchRecordMute.isPressed()=false"});
            return;
        }

        int mute = isChecked ? 1 : 0;
        if (pendingMute == mute)
            return;
        pendingMute = mute;
        messageHandler.removeMessages(recordMuteMsg);
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(recordMuteMsg, mute, 0), 500);
    }

    /**
     * Failure leaves the values already loaded from DeviceStatus or DvrSettingsManager on screen.
     */
    @Override
    public void onDriverVideoInfoFailure(int errorCode, String msg) {

    }
}
