/*
 * Shows a read-only cloud storage screen whose figures are fixed in code: total and free are both
 * "500M", used is "0M", and the progress bar sits disabled at zero. onCreateView inflates the
 * layout and fills it once through initViews. The back arrow and the title both go back through
 * the hosting ISupportActivity, and resume and pause bracket an analytics page span keyed by the
 * class's simple name.
 */
package com.branefen.aicar.ui.fragment.socket.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.ISupportActivity;

public class SettingCloudSdcardFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = SettingCloudSdcardFragment.class.getSimpleName();

    private View rootView;

    /**
     * Creates the fragment with an empty argument bundle, and nothing in this class reads
     * arguments back.
     */
    public static SettingCloudSdcardFragment newInstance() {
        Bundle args = new Bundle();
        SettingCloudSdcardFragment fragment = new SettingCloudSdcardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so layout params that depend on the container
        // type are not applied to the root view.
        rootView = inflater.inflate(R.layout.layout_setting_cloud_sdcard_fragment, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        rootView.findViewById(R.id.iv_common_back).setOnClickListener(this);
        TextView titleView = rootView.findViewById(R.id.tv_common_title_name);
        titleView.setText(R.string.public_settings_cloud_sdcard_title);
        titleView.setOnClickListener(this);
        SeekBar seekBar = rootView.findViewById(R.id.settings_cloud_sdcard_progressbar);
        // The bar is disabled so the user cannot drag it, and it only shows usage, which is zero
        // here.
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        TextView sizeValue = rootView.findViewById(R.id.settings_cloud_sdcard_size_value);
        TextView sizeUse = rootView.findViewById(R.id.settings_cloud_sdcard_use);
        TextView sizeLeft = rootView.findViewById(R.id.settings_cloud_sdcard_left);

        // Each resource string is a format pattern with one placeholder, filled here with a
        // literal size text.
        String totalSize = String.format(getResources().getString(R.string.public_settings_sdcard_size_total), "500M");
        String sizeLeftValue = String.format(getResources().getString(R.string.public_settings_sdcard_left), "500M");
        String sizeUseValue = String.format(getResources().getString(R.string.public_settings_sdcard_use), "0M");

        sizeValue.setText(totalSize);
        sizeLeft.setText(sizeLeftValue);
        sizeUse.setText(sizeUseValue);

    }

    @Override
    public void onClick(View v) {
        // The back icon and the title share one case, so tapping either runs the activity's back
        // handling; the null check skips this once the fragment is detached.
        switch (v.getId()) {
            case R.id.iv_common_back:
            case R.id.tv_common_title_name:
                if (null != getActivity())
                    ((ISupportActivity) getActivity()).onBackPressed();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same TAG as onPageEnd in onPause, so the analytics page span matches this
        // screen.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
