/*
 * Shows a detail page for the currently bound device, with its IMEI and ICCID from
 * BindDevicesManager and its data package name and remaining flow from MmkvStore. onCreateView
 * inflates the layout, looks up the views, then fills them. initViews must therefore run before
 * both bind methods, which write to the fields it sets. The back button and the title both go back
 * through the hosting ISupportActivity.
 */
package com.branefen.aicar.ui.fragment.itinerary;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.util.CommonUtils;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.http.entity.devices.AccountDeviceBindInfoItem;

import me.yokeyword.fragmentation.ISupportActivity;

public class ItineraryDeviceInfoFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = ItineraryDeviceInfoFragment.class.getSimpleName();

    private View rootView;

    private TextView imeiText;
    private TextView iccidText;

    private TextView serverNameText;
    private TextView serverFlowText;

    public static ItineraryDeviceInfoFragment newInstance() {
        ItineraryDeviceInfoFragment fragment = new ItineraryDeviceInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // The bundle is empty and no arguments are read, so every instance shows the same current
        // device.
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_device_info_detail, null);

        initViews();

        bindDeviceInfo();

        bindPackageInfo();

        return rootView;
    }

    private void initViews() {
        rootView.findViewById(R.id.device_info_title_btn_back).setOnClickListener(this);
        rootView.findViewById(R.id.device_info_title_tv_title).setOnClickListener(this);

        imeiText = rootView.findViewById(R.id.device_info_imei);
        iccidText = rootView.findViewById(R.id.device_info_iccid);

        serverNameText = rootView.findViewById(R.id.device_info_sever_name);
        serverFlowText = rootView.findViewById(R.id.device_info_sever_flow);
    }

    private void bindDeviceInfo() {
        // The "未知" placeholder remains only when there is no current device. If a device returns
        // an empty IMEI or ICCID, the show methods skip it and the layout's own text stays.
        String imei = "未知";
        String iccid = "未知";
        AccountDeviceBindInfoItem item = BindDevicesManager.getInstance().getCurrentDevice();
        if (item != null) {
            imei = item.getImei();
            iccid = item.getIccid();
        }
        showImei(imei);
        showIccid(iccid);
    }

    private void showImei(String imeiNumber) {
        if (TextUtils.isEmpty(imeiNumber)) {
            return;
        }

        Context context = getContext();
        if (context == null)
            return;

        // The IMEI is inserted into a localized format string so that its label comes from
        // resources.
        String format = getResources().getString(R.string.public_settings_imei_format);
        String source = String.format(format, imeiNumber);
        imeiText.setText(source);
    }

    private void showIccid(String iccidNumber) {
        if (TextUtils.isEmpty(iccidNumber)) {
            return;
        }

        Context context = getContext();
        if (context == null)
            return;
        String format = context.getResources().getString(R.string.public_settings_iccid_format);
        String source = String.format(format, iccidNumber);
        iccidText.setText(source);
    }

    private void bindPackageInfo() {
        // Both strings default to empty and the card type defaults to 0 when nothing has been
        // stored.
        String packageName = MmkvStore.getString("pref_package_name", "");
        String flowRemain = MmkvStore.getString("pref_flow_remain", "");

        int proCardType = MmkvStore.getInt("pref_pro_card_type", 0);

        // An empty package name is replaced by a fixed label with a dash placeholder.
        if (TextUtils.isEmpty(packageName)) {
            packageName = "套餐名称：——";
            serverNameText.setText(packageName);
        } else {
            serverNameText.setText(packageName);
        }

        // Card type 5 shows a fixed string resource instead of any computed remaining flow.
        if (proCardType == 5) {
            serverFlowText.setText(R.string.my_server_left_flow);
        } else {
            if (TextUtils.isEmpty(flowRemain)) {
                flowRemain = "剩余流量：0M";
            } else {
                // Only values above 1 keep the stored number: "512" becomes "剩余流量：512M", and
                // exactly -1 shows unknown. Every other value, including 1, 0 and 0.5, shows 0M.
                double value = CommonUtils.parseDoubleSafe(flowRemain);
                if (value > 1) {
                    flowRemain = "剩余流量：" + flowRemain + "M";
                } else if(value == -1){
                    flowRemain = "剩余流量：未知";
                } else {
                    flowRemain = "剩余流量：0M";
                }
            }
            serverFlowText.setText(flowRemain);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_info_title_btn_back:
            case R.id.device_info_title_tv_title:
                // The cast requires the hosting activity to implement ISupportActivity.
                if (getActivity() != null)
                    ((ISupportActivity) getActivity()).onBackPressed();
                break;
            default:
                break;
        }
    }

}
