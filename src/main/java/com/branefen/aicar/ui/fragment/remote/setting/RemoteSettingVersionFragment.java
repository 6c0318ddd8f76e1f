/*
 * Shows the device version read from DvrSettingsManager, plus buttons to check for updates, reboot
 * and reset, and each of those three buttons only shows the device-disconnected toast.
 * onCreateView runs initViews, which binds the views and styles the circular progress bar.
 * initViews also hides the new-version label and the 4G icon, and registers a long press on the
 * version icon that reveals the device status panel. showVersionInfo then fills in the version
 * text. The back icon and the title pop the page through the host activity, and the page is
 * reported to analytics in onResume and onPause.
 */
package com.branefen.aicar.ui.fragment.remote.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.CircleProgressbar;
import com.branefen.libaccount.DvrSettingsManager;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.ISupportActivity;

public class RemoteSettingVersionFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Simple class name, used as the page key for the analytics start and end calls.
     */
    private static final String pageName = RemoteSettingVersionFragment.class.getSimpleName();
    private View rootView = null;
    // 版本
    private TextView versionValueView;
    // 设备状态
    private LinearLayout deviceStatusLayout;


    public static RemoteSettingVersionFragment newInstance() {
        Bundle args = new Bundle();
        RemoteSettingVersionFragment fragment = new RemoteSettingVersionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_remote_setting_version_fragment, null);
        initViews();
        // Must follow initViews, since it writes into versionValueView, which initViews assigns.
        showVersionInfo();

        return rootView;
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

    private void initViews() {
        // back
        ImageView back = rootView.findViewById(R.id.iv_common_back);
        back.setOnClickListener(this);
        TextView textView = rootView.findViewById(R.id.tv_common_title_name);
        textView.setText(R.string.public_settings_version_title);
        textView.setOnClickListener(this);


        versionValueView = rootView.findViewById(R.id.settings_version_value);
        TextView newVersionView = rootView.findViewById(R.id.settings_version_new);
        rootView.findViewById(R.id.settings_version_check).setOnClickListener(this);
        rootView.findViewById(R.id.settings_version_reboot).setOnClickListener(this);
        rootView.findViewById(R.id.settings_version_reset).setOnClickListener(this);

        // INVISIBLE hides the label but keeps its space in the layout.
        newVersionView.setVisibility(View.INVISIBLE);

        CircleProgressbar progressbar = rootView.findViewById(R.id.settings_version_progressbar);
        // An ARGB value with zero alpha, so the outline is fully transparent.
        progressbar.setOutLineColor(Color.parseColor("#00000000"));
        progressbar.setInCircleColor(Color.parseColor("#ffffff"));
        progressbar.setProgressColor(Color.parseColor("#ff7d3a"));
        progressbar.setProgressLineWidth(10);
        progressbar.setProgressType(CircleProgressbar.ProgressType.UDPATE);
        progressbar.setProgress(1);


        deviceStatusLayout = rootView.findViewById(R.id.ll_device_status);
        // 4G 信号
        ImageView mobile4gView = rootView.findViewById(R.id.mobile_4g_view);
        // Hidden but still taking up layout space.
        mobile4gView.setVisibility(View.INVISIBLE);
        // 长按显示设备状态
        ImageView versionIconView = rootView.findViewById(R.id.iv_version_icon);
        versionIconView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // This only reveals the panel; nothing in this fragment hides it again. Returning
                // false leaves the long press unconsumed.
                deviceStatusLayout.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }

    /**
     * 版本
     */
    private void showVersionInfo() {
        String version = DvrSettingsManager.getInstance().getVersionInfo();
        // A null or empty version shows the default string; any other value is inserted into the
        // formatted version label.
        if (TextUtils.isEmpty(version)) {
            versionValueView.setText(R.string.public_settings_version_default);
        } else {
            String newVersion = String.format(getResources().getString(R.string.public_settings_version_value), version);
            versionValueView.setText(newVersion);
        }
    }

    @Override
    public void onClick(View v) {
        // The back icon and the title both pop the page, but only while the fragment is attached
        // to an activity.
        if (R.id.iv_common_back == v.getId() || R.id.tv_common_title_name == v.getId()) {
            if (getActivity() != null) {
                ((ISupportActivity) getActivity()).onBackPressed();
            }
        } else if (R.id.settings_version_check == v.getId() || R.id.settings_version_reboot == v.getId() || R.id.settings_version_reset == v.getId()) {
            // The check, reboot and reset buttons all end here with the same toast.
            ToastHelper.showShortResId(R.string.public_live_device_disconnect_tips);
        }
    }
}
