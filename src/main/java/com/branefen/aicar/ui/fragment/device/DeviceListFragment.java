/*
 * Hosts the device list screen: back and scan buttons, a device-type radio group, and a child
 * container holding the car device list. onCreateView reads the "type" argument, attaches or
 * reuses the DeviceListCarFragment child, wires the views and registers with EventBus, which
 * onDestroy undoes. The scan button requires login and camera permission, then launches the mPaaS
 * scanner. A successful scan's data URI is reduced to a serial by parseSn and passed to
 * AddCarDeviceActivity under the "sn" extra.
 */
package com.branefen.aicar.ui.fragment.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alipay.android.phone.scancode.export.ScanCallback;
import com.alipay.android.phone.scancode.export.ScanRequest;
import com.alipay.android.phone.scancode.export.adapter.MPScan;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.device.AddCarDeviceActivity;
import com.branefen.aicar.ui.activity.login.LoginActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.base.MPaasFragment;
import com.branefen.aicar.ui.fragment.intelligent.data.IntHolder;
import com.branefen.commonres.file.PermissionDialogs;
import com.branefen.commonres.file.Permissions;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.AddDeviceListManager;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.entity.devices.DeviceProductionDataEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import me.yokeyword.fragmentation.ISupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceListFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = DeviceListFragment.class.getSimpleName();
    private View rootView;
    private Context context;

    /**
     * Indexed by tab position; setupChildFragments fills only slot 0 with the car list.
     */
    private MPaasFragment[] fragments = new MPaasFragment[2];
    private RadioButton carRadio;
    private RadioButton homeRadio;

    /**
     * Index of the child currently shown; showTab compares against it to decide whether to swap.
     */
    private int currentIndex = 0;
    /**
     * Value 1 means car devices. startScan reads it to decide whether to report the car scan
     * event.
     */
    private int listType = 1;


    /**
     * The bundle may carry an int "type"; if the bundle is null or has no such key, listType stays
     * 1.
     */
    public static DeviceListFragment newInstance(Bundle bundle) {
        DeviceListFragment fragment = new DeviceListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_device_list, container, false);
        context = getActivity();
        readArguments();
        // 安全地获取Fragment（如果被系统回收则重新创建）
        setupChildFragments();
        initViews();
        // onCreateView can run more than once while the fragment lives, but unregistering happens
        // only in onDestroy. Without this guard a second register call would make EventBus throw
        // for an already registered subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    private void readArguments() {
        listType = 1; // 默认车载设备

        Bundle arguments = getArguments();
        if (arguments != null) {
            // A Bundle without "type" keeps the default of 1.
            listType = arguments.getInt("type", 1);
        }
    }

    /**
     * 安全地获取Fragment，处理被系统回收的情况
     */
    private void setupChildFragments() {
        // 尝试从 FragmentManager 中获取已存在的 Fragment
        MPaasFragment existingCarFragment = findChildFragment(DeviceListCarFragment.class);
        // Reusing a car list restored by the FragmentManager avoids loading a second copy into the
        // same container.
        if (existingCarFragment == null) {
            fragments[0] = DeviceListCarFragment.newInstance();
            loadMultipleRootFragment(R.id.layout_device_list_content, currentIndex, fragments[0]);
        } else {
            fragments[0] = existingCarFragment;
        }
        // Resets to 0 because the car list is the child that is shown.
        currentIndex = 0;
    }

    private void initViews() {
        rootView.findViewById(R.id.iv_device_add_back).setOnClickListener(this);
        rootView.findViewById(R.id.iv_device_add_title).setOnClickListener(this);
        rootView.findViewById(R.id.iv_device_add_scan).setOnClickListener(this);
        ((RadioGroup) rootView.findViewById(R.id.rg_device_list_device_type)).setOnCheckedChangeListener(this);
        carRadio = ((RadioButton) rootView.findViewById(R.id.rbtn_device_list_car));
        homeRadio = ((RadioButton) rootView.findViewById(R.id.rbtn_device_list_home));
        // Any onCheckedChanged call this triggers reaches showTab(0), which does nothing because
        // currentIndex is already 0.
        carRadio.setChecked(true);
        updateCarTitle();
    }

    /**
     * 根据设备分组数据更新车载分组 Radio 标题
     */
    private void updateCarTitle() {
        // The radio title comes from the first group; an empty title, no groups or a null list all
        // fall back to "车载智能". Visibility is forced to VISIBLE only in the no-data branch.
        List<DeviceProductionDataEntity> deviceGroups = AddDeviceListManager.getInstance().getDeviceGroupList();
        if (deviceGroups != null && deviceGroups.size() > 0) {
            String title = deviceGroups.get(0).getTitle();
            if (!TextUtils.isEmpty(title)) {
                carRadio.setText(title);
            } else {
                carRadio.setText("车载智能");
            }
        } else {
            carRadio.setVisibility(View.VISIBLE);
            carRadio.setText("车载智能");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.v(TAG, "onHiddenChanged.." + hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        //umeng 统计
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);

        LogUtils.v(TAG, "onPause..");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.v(TAG, "onDestroy..");
        // Matches the guarded register call in onCreateView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        LogUtils.i(TAG, "onSupportVisible");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the car radio is handled; checking any other button, including homeRadio, changes
        // nothing.
        switch (checkedId) {
            case R.id.rbtn_device_list_car:
                showTab(0);
                break;
        }
    }

    private void showTab(int position) {
        if (currentIndex != position) {
            // Hides the current child and shows the target, then records the target as current.
            // Calling it with the current index does nothing.
            showHideFragment(fragments[position], fragments[currentIndex]);
            currentIndex = position;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_device_add_back:// 返回键
            case R.id.iv_device_add_title:// 返回键
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            case R.id.iv_device_add_scan: // 扫码键
                // Login is checked before permission. A logged-out user goes to the login page and
                // the scanner does not start. Declining the permission dialog does nothing.
                if (AccountManager.getInstance().isLogin()) {
                    if (!Permissions.hasCameraPermission(getContext())) {
                        // 权限管理
                        Permissions.requestCameraAndStoragePermissions(getContext(), new PermissionDialogs.DialogCallback() {
                            @Override
                            public void confirm() {
                                startScan();
                            }

                            @Override
                            public void cancel() {
                            }
                        });
                    } else {
                        startScan();
                    }
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
        }
    }

    private void startScan() {
        // Only the car list type reports the scan event, with an empty device code and "true" as
        // the last argument.
        if (1 == listType) {
            // 车载设备
            UploadMPaaSManager.getInstance().reportBindDevicePageEvent("Car", "", "true");
        }

        ScanRequest request = new ScanRequest();
        request.setScanType(ScanRequest.ScanType.DEFAULT);
        request.setTitleText("扫码");
        request.setViewText("扫描设备上的二维码/条码进行绑定");
        request.setOpenTorchText("打开手电筒");
        request.setCloseTorchText("关闭手电筒");
        // Turns off picking images from the album, so only the camera can supply a code.
        request.setNotSupportAlbum(true);
        MPScan.startMPaasScanActivity(getActivity(), request, new ScanCallback() {
            @Override
            public void onScanResult(boolean success, final Intent scanIntent) {
                // A failed or cancelled scan returns without any message.
                if (!success) {
                    return;
                }
                handleScanResult(scanIntent);
            }
        });
    }

    /**
     * 处理扫码结果
     *
     * @param scanIntent 扫码结果Intent
     */
    private void handleScanResult(final Intent scanIntent) {
        
        // If the fragment is detached, the result is discarded and the same unrecognised-code
        // toast is shown.
        if(getActivity() == null){
            ToastHelper.showShortText("此条码无法识别!");
            return;
        }
        // Starting the activity and showing toasts are done on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing intent or data URI is treated the same as an unreadable code.
                if(scanIntent != null && scanIntent.getData() != null){
                    String scanSn = scanIntent.getData().toString();
                    if (!TextUtils.isEmpty(scanSn)) {
                        String sn = parseSn(scanSn);
                        
                        Intent intent = new Intent(getContext(), AddCarDeviceActivity.class);
                        intent.putExtra("sn", sn);
                        startActivity(intent);
                    } else {
                        // 显示错误提示
                        ToastHelper.showShortText("此条码无法识别!");
                    }
                }else{
                    ToastHelper.showShortText("此条码无法识别!");
                }
            }
        });
    }

    /**
     * 解析SN码
     */
    public String parseSn(String scanSn) {
        // Returns "" for null or empty input. If the text has both "?sn=" and "&online", it takes
        // the text between "?sn=" and the next "&". For "x?sn=AB12&online=1", "?sn=" is at index
        // 1, so start is 5 and the "&" is at 9, giving "AB12". The end < 0 guard covers "&online"
        // appearing before "?sn=".
        if (TextUtils.isEmpty(scanSn)) {
            return "";
        } else if (scanSn.contains("?sn=") && scanSn.contains("&online")) {
            int start = scanSn.indexOf("?sn=") + 4;
            int end = scanSn.indexOf("&", start);
            return end < 0 ? scanSn.substring(start) : scanSn.substring(start, end);
        } else if (scanSn.contains("?sn=") && !scanSn.contains("&online")) {
            // Keeps everything after "?sn=", including later parameters: "x?sn=AB12&v=2" gives
            // "AB12&v=2".
            return scanSn.substring(scanSn.indexOf("?sn=") + 4);
        } else if (scanSn.contains("?imei=")) {
            // "?sn=" is checked first, so the "?imei=" branch applies only when "?sn=" is absent.
            // "x?imei=86" gives "86", since the offset 6 skips "?imei=".
            return scanSn.substring(scanSn.indexOf("?imei=") + 6);
        }
        // Text with none of these markers is returned unchanged as the serial.
        return scanSn;
    }


    /**
     * Receives IntHolder events on the main thread while the fragment is registered. It logs every
     * event, and 1001 and 1002 are the only values it tests.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInfo(IntHolder holder) {
        LogUtils.v(TAG, "onDeviceConnected()");

        if (holder.getValue() == 1001) {

        } else if (holder.getValue() == 1002) {
            if (getActivity() != null) {

            }
        }
    }


}
