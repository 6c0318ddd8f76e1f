/*
 * Shows the DVR recording settings from DvrSettingsManager: video quality, record time, time
 * watermark, volume and mute. onCreateView calls initViews, which binds the value views and
 * switches, then calls loadSettings. loadSettings maps each stored value to a label or switch
 * state, and while doing so it resets unknown quality and time values in dvrMode and saveTime.
 * initViews then binds the five enable icons. onResume makes those icons visible each time the
 * page resumes. Tapping an enable icon shows the device-disconnected toast, and the back icon or
 * the title pops the page.
 */
package com.branefen.aicar.ui.fragment.remote.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.DvrSettingsManager;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.ISupportActivity;

public class RemoteSettingVideoFragment extends BaseFragment implements View.OnClickListener {
    private static final String pageName = RemoteSettingVideoFragment.class.getSimpleName();
    private View rootView = null;

    // 设置值
    private TextView qualityValueView, recordTimeValueView, dvrVolumeValueView;
    // 开关
    private Switch watermarkSwitch, muteSwitch;
    // 勾选项
    private ImageView qualityEnableView, recordTimeEnableView, dvrVolumeEnableView, watermarkEnableView, muteEnableView;

    /**
     * Holds the quality mode after setQualityText has run: either a value matching "high", or
     * "normal" for anything else.
     */
    private String dvrMode;
    /**
     * After setRecordTimeText has run, this holds 60, 120 or 180; any other stored value is
     * replaced by 120.
     */
    private int saveTime;

    public static RemoteSettingVideoFragment newInstance() {
        Bundle args = new Bundle();
        RemoteSettingVideoFragment fragment = new RemoteSettingVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_remote_setting_video_fragment, null);
        // Settings are loaded inside initViews, so no separate load call is needed here.
        initViews();


        return rootView;
    }

    private void initViews() {
        // back
        ImageView back = rootView.findViewById(R.id.iv_common_back);
        back.setOnClickListener(this);
        TextView textView = rootView.findViewById(R.id.tv_common_title_name);
        textView.setText(R.string.public_settings_video_title);
        textView.setOnClickListener(this);

        rootView.findViewById(R.id.settings_layout_video_quality).setOnClickListener(this);
        rootView.findViewById(R.id.settings_video_quality_go).setOnClickListener(this);
        rootView.findViewById(R.id.settings_layout_record_time).setOnClickListener(this);
        rootView.findViewById(R.id.settings_record_time_go).setOnClickListener(this);
        rootView.findViewById(R.id.settings_photo_quality_go).setOnClickListener(this);
        rootView.findViewById(R.id.settings_photo_quality_value).setOnClickListener(this);

        recordTimeValueView = rootView.findViewById(R.id.settings_record_time_value);
        recordTimeValueView.setOnClickListener(this);
        qualityValueView = rootView.findViewById(R.id.settings_video_quality_value);
        qualityValueView.setOnClickListener(this);

        rootView.findViewById(R.id.settings_layout_dvr_volume).setOnClickListener(this);
        ImageView dvrVolumeGoView = rootView.findViewById(R.id.settings_dvr_volume_go);
        dvrVolumeGoView.setOnClickListener(this);

        dvrVolumeValueView = rootView.findViewById(R.id.settings_dvr_volume_value);
        dvrVolumeValueView.setOnClickListener(this);

        watermarkSwitch = rootView.findViewById(R.id.settings_time_watermark_switch);
        muteSwitch = rootView.findViewById(R.id.settings_switch_record_mute);

        // Must come after the lookups above, because its setters write into the three value views
        // and both switches; the enable icons bound below are not touched by it.
        loadSettings();

        qualityEnableView = rootView.findViewById(R.id.settings_video_enable_quality);
        qualityEnableView.setOnClickListener(this);
        recordTimeEnableView = rootView.findViewById(R.id.settings_video_enable_record_time);
        recordTimeEnableView.setOnClickListener(this);
        dvrVolumeEnableView = rootView.findViewById(R.id.settings_video_enable_dvr_volume);
        dvrVolumeEnableView.setOnClickListener(this);
        watermarkEnableView = rootView.findViewById(R.id.settings_video_enable_time_watermark);
        watermarkEnableView.setOnClickListener(this);
        muteEnableView = rootView.findViewById(R.id.settings_video_enable_record_mute);
        muteEnableView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        // Runs on every resume, after initViews has assigned all five icon fields in onCreateView.
        showEnableIcons();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * 显示勾选项
     */
    private void showEnableIcons() {
        qualityEnableView.setVisibility(View.VISIBLE);
        recordTimeEnableView.setVisibility(View.VISIBLE);
        watermarkEnableView.setVisibility(View.VISIBLE);
        dvrVolumeEnableView.setVisibility(View.VISIBLE);
        muteEnableView.setVisibility(View.VISIBLE);
    }

    /**
     * 读取配置信息
     */
    private void loadSettings() {
        // Read only once, during view creation; resuming the page does not reload these values.
        dvrMode = DvrSettingsManager.getInstance().getDvrMode();
        saveTime = DvrSettingsManager.getInstance().getDvrSaveTime();
        boolean watermark = DvrSettingsManager.getInstance().isGpsWaterMark();
        int volume = DvrSettingsManager.getInstance().getDvrVolumeCur();
        boolean mute = DvrSettingsManager.getInstance().isDvrMute();
        // 画质
        setQualityText(dvrMode);
        // 录制时间
        setRecordTimeText(saveTime);
        // 是否显示水印
        setWatermarkChecked(watermark);
        // 行车记录仪音量
        setVolumeText(volume);
        // 视频静音
        setMuteChecked(mute);
    }

    /**
     * 水印
     */
    private void setWatermarkChecked(boolean on) {
        watermarkSwitch.setChecked(on);
    }

    /**
     * 视频静音
     */
    private void setMuteChecked(boolean on) {
        muteSwitch.setChecked(on);
    }

    /**
     * 画质
     */
    private void setQualityText(String mode) {
        // The comparison ignores case, so "HIGH" also counts as high; a null mode fails it and
        // falls to normal, which also overwrites the dvrMode field.
        if ("high".equalsIgnoreCase(mode)) {
            qualityValueView.setText(R.string.public_settings_video_quality_high);
        } else {
            dvrMode = "normal";
            qualityValueView.setText(R.string.public_settings_video_quality_normal);
        }
    }

    /**
     * 录制时间
     */
    private void setRecordTimeText(int time) {
        // Only exact matches get their own label; for example, 90 takes the default branch, which
        // sets saveTime to 120 and shows the 120 label.
        switch (time) {
            case 60:
                recordTimeValueView.setText(R.string.public_settings_record_time_m1);
                break;

            case 120:
                recordTimeValueView.setText(R.string.public_settings_record_time_m2);
                break;

            case 180:
                recordTimeValueView.setText(R.string.public_settings_record_time_m3);
                break;

            default:
                saveTime = 120;
                recordTimeValueView.setText(R.string.public_settings_record_time_m2);
                break;
        }
    }

    /**
     * 音量
     */
    private void setVolumeText(int volume) {
        // Maps the raw volume into four buckets: 0 or below is mute, 1 to 2 is low, 3 to 4 is mid,
        // and 5 or above is high. For example, 3 gives level 4, which shows the mid label. Every
        // branch assigns level, so the initial 7 is never used as it stands.
        int level = 7;
        if (volume <= 0) {
            level = 0;
        } else if (volume <= 2) {
            level = 2;
        } else if (volume <= 4) {
            level = 4;
        } else {
            level = 7;
        }

        // The level only selects the label text; it is not stored anywhere.
        if (level == 0) {
            dvrVolumeValueView.setText(R.string.public_settings_dvr_volume_mute);
        } else if (level == 2) {
            dvrVolumeValueView.setText(R.string.public_settings_dvr_volume_low);
        } else if (level == 4) {
            dvrVolumeValueView.setText(R.string.public_settings_dvr_volume_mid);
        } else {
            dvrVolumeValueView.setText(R.string.public_settings_dvr_volume_high);
        }
    }

    private void goBack() {
        // Navigation is skipped when the fragment is detached; the cast requires the host activity
        // to implement ISupportActivity.
        if (getActivity() != null) {
            ((ISupportActivity) getActivity()).onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_common_back:
            case R.id.tv_common_title_name:
                goBack();
                break;

            // All five enable icons show the same device-disconnected toast.
            case R.id.settings_video_enable_quality:
            case R.id.settings_video_enable_record_time:
            case R.id.settings_video_enable_dvr_volume:
            case R.id.settings_video_enable_time_watermark:
            case R.id.settings_video_enable_record_mute:
                ToastHelper.showShortResId(R.string.public_live_device_disconnect_tips);
                break;

            default:
                break;
        }
    }




}
