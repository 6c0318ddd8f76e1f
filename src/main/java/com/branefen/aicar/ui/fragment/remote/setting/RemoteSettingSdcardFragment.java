/*
 * Shows the SD card's total, used and free space, read from DvrSettingsManager once when the view
 * is created. onCreateView inflates the layout and binds the views in initViews, then
 * loadSdcardInfo reads the two sizes. It hands them to updateSizeInfo, which posts showSizeInfo to
 * the fragment's handler, so the text and the progress bar are filled after onCreateView has
 * returned. The seek bar and the format button are disabled; the back icon and the title pop the
 * page through the host activity. Page start and end are reported to analytics in onResume and
 * onPause.
 */
package com.branefen.aicar.ui.fragment.remote.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.DvrSettingsManager;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import me.yokeyword.fragmentation.ISupportActivity;

public class RemoteSettingSdcardFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Simple class name, used as the page key for the analytics start and end calls.
     */
    private static final String pageName = RemoteSettingSdcardFragment.class.getSimpleName();
    private View rootView = null;
    // 容量信息
    private TextView sizeTotalView, useView, leftView;
    // 内存卡进度
    private SeekBar progressBar;

    public static RemoteSettingSdcardFragment newInstance() {
        Bundle args = new Bundle();
        RemoteSettingSdcardFragment fragment = new RemoteSettingSdcardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so layout parameters that would come from the container are
        // not applied to the root view.
        rootView = inflater.inflate(R.layout.layout_setting_sdcard_fragment, null);
        // initViews has to run before loadSdcardInfo, because showSizeInfo writes into the view
        // fields that initViews assigns.
        initViews();
        loadSdcardInfo();

        return rootView;
    }

    private void initViews() {
        // back
        rootView.findViewById(R.id.iv_common_back).setOnClickListener(this);
        TextView textView = rootView.findViewById(R.id.tv_common_title_name);
        textView.setText(R.string.public_settings_sdcard_title);
        textView.setOnClickListener(this);

        progressBar = rootView.findViewById(R.id.settings_sdcard_progressbar);
        // Disabled so the seek bar only shows usage and cannot be dragged.
        progressBar.setEnabled(false);
        sizeTotalView = rootView.findViewById(R.id.settings_sdcard_size_value);
        useView = rootView.findViewById(R.id.settings_video_sdcard_use);
        leftView = rootView.findViewById(R.id.settings_video_sdcard_left);

        Button format = rootView.findViewById(R.id.settings_sdcard_format);
        format.setOnClickListener(this);
        // The button is disabled, but its click branch still shows the device-disconnected toast.
        format.setEnabled(false);
    }

    private void loadSdcardInfo() {
        // formatSize labels these values as megabytes, switching to gigabytes at 1000.
        double total = DvrSettingsManager.getInstance().getSdcardTotal();
        double left = DvrSettingsManager.getInstance().getSdcardLeft();
        updateSizeInfo(total, left);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onClick(View v) {
        // The back icon and the title act the same way; the null check skips navigation when the
        // fragment is detached, and the cast requires the host to implement ISupportActivity.
        if (R.id.iv_common_back == v.getId() || R.id.tv_common_title_name == v.getId()) {
            if (getActivity() != null) {
                ((ISupportActivity) getActivity()).onBackPressed();
            }
        } else if (R.id.settings_sdcard_format == v.getId()) {
            ToastHelper.showShortResId(R.string.public_live_device_disconnect_tips);
        }
    }

    /**
     * 更新 sdcard 空间信息
     */
    private void updateSizeInfo(double total, double left) {
        // Does nothing when there is no context; otherwise the view update is queued on the
        // handler instead of running inline.
        if (getContext() != null) {
            handler.post(() -> showSizeInfo(total, left));
        }
    }

    /**
     * 显示sdcard 信息
     */
    private void showSizeInfo(double total, double left) {
        // Both sizes at zero are taken to mean no data, so all three labels show a fixed
        // placeholder and the bar is set to 0.
        if (total == 0 && left == 0) {
            String sizeTotal = String.format(getResources().getString(R.string.public_settings_sdcard_size_total), "未知");
            String sizeLeft = String.format(getResources().getString(R.string.public_settings_sdcard_left), "未知");
            String sizeUse = String.format(getResources().getString(R.string.public_settings_sdcard_use), "未知");
            sizeTotalView.setText(sizeTotal);
            leftView.setText(sizeLeft);
            useView.setText(sizeUse);
            progressBar.setProgress(0);
        } else {
            String sizeTotal = String.format(getResources().getString(R.string.public_settings_sdcard_size_total), formatSize(total));
            String sizeLeft = String.format(getResources().getString(R.string.public_settings_sdcard_left), formatSize(left));
            // Used space is total minus free; with total 32000 and free 8000 it is 24000, which
            // formatSize shows as 24.0GB.
            String sizeUse = String.format(getResources().getString(R.string.public_settings_sdcard_use), formatSize(total - left));
            sizeTotalView.setText(sizeTotal);
            leftView.setText(sizeLeft);
            useView.setText(sizeUse);
            double use = total - left;
            // The ratio is cast to float, multiplied by 100 and truncated to an int: 24000 / 32000
            // = 0.75, which gives 75.
            progressBar.setProgress((int)((float)(use / total) * 100));
        }
    }

    /**
     * 格式化 sdcard 信息
     */
    private String formatSize(double size) {
        String result = "0";
        // Uses a factor of 1000, not 1024: 1500 becomes "1.5GB". Values below 1000 print the raw
        // double, so 512 becomes "512.0MB".
        if (size >= 1000) {
            DecimalFormat df = new DecimalFormat("0.0");
            float gb = (float) size / 1000;
            result = df.format(gb) + "GB";
        } else {
            result = size + "MB";
        }

        return result;
    }

    /**
     * Created with the fragment, so it already exists when onCreateView calls updateSizeInfo.
     */
    private Handler handler = new Handler();
}
