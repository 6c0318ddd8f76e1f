/*
 * Developer-options screen with three switches: one sets the static AppSrcConst.featureEnabled
 * flag, one turns on BleManager debug and one turns on GLLoginManager log printing. Each switch's
 * listener is a static method that acts only when the switch becomes checked, so unchecking leaves
 * the setting unchanged. newInstance returns one shared static instance. onDestroyView clears
 * every view field so that instance drops its references to a destroyed layout.
 */
package com.branefen.aicar.ui.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.mobile.antui.common.AUCheckIcon;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.libble.manager.BleManager;
import com.branefen.pushsdk.manager.GLLoginManager;

import me.yokeyword.fragmentation.ISupportActivity;

public class DevelopMentFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private ImageView backButton;
    private TextView titleText;
    private AUCheckIcon detailSwitch;
    private AUCheckIcon detailBleSwitch;
    private AUCheckIcon logPrintSwitch;
    /**
     * Created on the first newInstance call and returned by every later call.
     */
    private static DevelopMentFragment instance = null;

    private static final String TAG = DevelopMentFragment.class.getSimpleName();

    /**
     * Each call sets a fresh empty Bundle as the arguments of the shared instance.
     */
    public static DevelopMentFragment newInstance() {
        Bundle args = new Bundle();
        if (instance == null) {
            instance = new DevelopMentFragment();
        }
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_about_development, null);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        backButton = null;
        titleText = null;
        detailSwitch = null;
        detailBleSwitch = null;
        logPrintSwitch = null;
    }

    private void initViews() {
        detailSwitch = rootView.findViewById(R.id.aucheck_development_detail);
        // The listeners are static because they change only process-wide settings and never touch
        // this fragment's views.
        detailSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                DevelopMentFragment.onDetailCheckedChanged(buttonView, isChecked));
        detailBleSwitch = rootView.findViewById(R.id.aucheck_development_detail_ble);
        detailBleSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                DevelopMentFragment.onBleCheckedChanged(buttonView, isChecked));
        logPrintSwitch = rootView.findViewById(R.id.aucheck_development_logprint);
        logPrintSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                DevelopMentFragment.onLogPrintCheckedChanged(buttonView, isChecked));
        backButton = rootView.findViewById(R.id.iv_common_back);
        backButton.setOnClickListener(this);
        titleText = rootView.findViewById(R.id.tv_common_title_name);
        titleText.setText(R.string.public_app_development);
        titleText.setOnClickListener(this);
    }

    /**
     * Sets the flag to true for the rest of the process. Nothing here sets it back to false.
     */
    private static void onDetailCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AppSrcConst.featureEnabled = true;
            LogUtils.d(TAG, "Open detail-style Toast show");
        }
    }

    /**
     * Turns on BleManager's debug mode. Unchecking does not turn it off.
     */
    private static void onBleCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            BleManager.getInstance().setDebugEnabled(true);
            LogUtils.d(TAG, "Open detail_ble-style Toast show");
        }
    }

    /**
     * Turns on log printing in GLLoginManager. Like the other switches, it does nothing when
     * unchecked.
     */
    private static void onLogPrintCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            GLLoginManager.getInstance().setIsPrintLog(true);
            LogUtils.d(TAG, "Set print logcat");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_common_back:
            // Tapping the title behaves like the back icon.
            case R.id.tv_common_title_name: {
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            }
            default:
                break;
        }
    }

}
