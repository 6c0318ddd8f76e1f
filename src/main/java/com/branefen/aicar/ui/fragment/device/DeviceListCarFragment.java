/*
 * Shows car device function groups in a ListView and sends a tapped function to the login, unbind
 * or add-device flow. onCreateView registers with AddDeviceListManager and builds the adapter from
 * the first device group, or from a local fallback list when there are no groups.
 * onDeviceListUpdate rebuilds the adapter on the UI thread. The callback is registered when the
 * view is created and removed in onPause, so updates arrive only between those two points. A
 * logged-in tap opens AddCarDeviceActivity directly, or for a bound type asks to unbind first and
 * reopens the add page after success.
 */
package com.branefen.aicar.ui.fragment.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.device.AddCarDeviceActivity;
import com.branefen.aicar.ui.activity.login.LoginActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.device.adapter.DeviceGroupAdapter;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.AddDeviceListManager;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.entity.devices.DeviceFunctionListEntity;
import com.branefen.libaccount.http.entity.devices.DeviceProductionDataEntity;
import com.branefen.libaccount.http.entity.devices.DeviceProductionDataListEntity;
import com.branefen.libaccount.http.entity.devices.DeviceUnBindEntity;
import com.branefen.libaccount.http.inface.devicebind.DeviceUnbindCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:车辆设备列表
 */
public class DeviceListCarFragment extends BaseFragment implements View.OnClickListener, DeviceGroupAdapter.OnFunctionSelectedListener, AddDeviceListManager.IDeviceListUpdate {

    /**
     * Serves as the log tag and as the Umeng page name, so onPageStart and onPageEnd report the
     * same page.
     */
    private static final String TAG = DeviceListCarFragment.class.getSimpleName();

    private ListView carListView;

    /**
     * Attaches an empty Bundle; the fragment reads no arguments.
     */
    public static DeviceListCarFragment newInstance() {
        Bundle args = new Bundle();
        DeviceListCarFragment fragment = new DeviceListCarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_device_list_car, container, false);
        bindViews(view);
        // Registers before the first adapter build, so any later onDeviceListUpdate can replace
        // the adapter built here.
        AddDeviceListManager.getInstance().registerCallback(this);
        setupAdapter();
        return view;
    }

    private void bindViews(View v) {
        carListView = v.findViewById(R.id.car_list_view);
    }

    /**
     * Only the first group's function list is shown. If the manager returns three groups, groups 1
     * and 2 are ignored. A null or empty result falls back to buildDemoFunctionList, so the list
     * is never left without an adapter.
     */
    private void setupAdapter() {
        List<DeviceProductionDataEntity> deviceGroups = AddDeviceListManager.getInstance().getDeviceGroupList();
        if (deviceGroups != null && deviceGroups.size() > 0) {
            DeviceGroupAdapter adapter = new DeviceGroupAdapter(getContext(), deviceGroups.get(0).getDeviceFunctionGroupList());
            adapter.setOnFunctionSelectedListener(this);
            carListView.setAdapter(adapter);
        } else {
            DeviceGroupAdapter adapter = new DeviceGroupAdapter(getContext(), buildDemoFunctionList());
            adapter.setOnFunctionSelectedListener(this);
            carListView.setAdapter(adapter);
        }
    }

    /**
     * 未获取到分组数据时展示的本地兜底数据
     */
    private List<DeviceProductionDataListEntity> buildDemoFunctionList() {
        // The first constructor argument is the type id later passed to handleDeviceType. The
        // "12503" entry built below matches that method's special case.
        DeviceFunctionListEntity demo1 = new DeviceFunctionListEntity("2", "云导航");
        DeviceFunctionListEntity demo2 = new DeviceFunctionListEntity("12134", "后视镜");
        DeviceFunctionListEntity demo3 = new DeviceFunctionListEntity("12499", "AI-BOX");
        List<DeviceFunctionListEntity> deviceFunctionList3 = new ArrayList<>();
        deviceFunctionList3.add(demo1);
        deviceFunctionList3.add(demo2);
        deviceFunctionList3.add(demo3);
        DeviceProductionDataListEntity group1 = new DeviceProductionDataListEntity();
        group1.setTitle("车娱乐");
        group1.setList(deviceFunctionList3);

        DeviceFunctionListEntity demo4 = new DeviceFunctionListEntity("6", "记录仪");
        DeviceFunctionListEntity demo5 = new DeviceFunctionListEntity("1", "驾宝盒子");
        DeviceFunctionListEntity demo6 = new DeviceFunctionListEntity("8", "GPS");
        DeviceFunctionListEntity demo7 = new DeviceFunctionListEntity("12501", "智能定位车充");
        DeviceFunctionListEntity demo8 = new DeviceFunctionListEntity("12503", "蓝牙车钥匙");
        List<DeviceFunctionListEntity> deviceFunctionList4 = new ArrayList<>();
        deviceFunctionList4.add(demo4);
        deviceFunctionList4.add(demo5);
        deviceFunctionList4.add(demo6);
        deviceFunctionList4.add(demo7);
        deviceFunctionList4.add(demo8);
        DeviceProductionDataListEntity group2 = new DeviceProductionDataListEntity();
        group2.setTitle("车安全");
        group2.setList(deviceFunctionList4);

        // Yields two groups with 3 and 5 entries, in the order they are added.
        List<DeviceProductionDataListEntity> groups = new ArrayList<>();
        groups.add(group1);
        groups.add(group2);
        return groups;
    }

    /**
     * 处理设备类型点击事件
     *
     * @param typeId 设备类型ID
     */
    private void handleDeviceType(String typeId) {
        // 特殊处理蓝牙车钥匙设备（类型ID: 12503）
        if ("12503".equalsIgnoreCase(typeId)) {
            // Type 12503 always goes to the add page and returns early, so its bound state is
            // never checked and no unbind dialog is shown for it.
            openAddDevice(typeId);
            return;
        }

        // 检查设备是否已绑定
        boolean isDeviceBind = BindDevicesManager.getInstance().isDeviceBind(typeId);

        if (isDeviceBind) {
            // 设备已绑定，显示解绑弹窗
            showUnbindDialog(typeId);
        } else {
            // 设备未绑定，直接打开添加设备页面
            openAddDevice(typeId);
        }
    }

    /**
     * 显示设备解绑确认弹窗
     *
     * @param typeId 设备类型ID
     */
    private void showUnbindDialog(String typeId) {
        // The dialog can be dismissed with back or outside taps. Cancel does nothing itself, and
        // only the positive button starts unbindDevice with the same typeId.
        new GlDialog.Builder(getContext())
                .setTitle(R.string.public_device_unbind_dialog_title)
                .setMessage(R.string.public_device_unbind_dialog_content)
                .setNegativeButton(R.string.public_menu_cancel, (dialog, i) -> onUnbindCancel(dialog, i))
                .setPositiveButton(R.string.public_device_unbind, (dialog, i) -> unbindDevice(typeId, dialog, i))
                .setCancelable(true)
                .buildConfirmDialog()
                .show();
    }

    /**
     * 执行设备解绑操作
     *
     * @param typeId 设备类型ID
     * @param dialog 弹窗对象
     * @param i      按钮标识
     */
    private void unbindDevice(String typeId, DialogInterface dialog, int i) {
        // On success the callback records the unbind, shows a toast and reopens the add page. On
        // failure it only shows a toast.
        BindDevicesManager.getInstance().unbindDeviceByDeviceType(typeId, new DeviceUnbindCallBack() {
            @Override
            public void onDeviceUnbindSuccess(DeviceUnBindEntity info) {
                // Updates BindDevicesManager's local state before the add page is reopened for
                // this type.
                BindDevicesManager.getInstance().unbindDeviceSuccess(typeId);
                // 显示解绑成功提示
                Toast.makeText(getContext(), R.string.public_device_unbind_success, Toast.LENGTH_SHORT).show();

                // 在UI线程中重新打开添加设备页面
                if (getActivity() != null) {
                    // Switches to the UI thread before starting the activity. If the fragment is
                    // detached, getActivity() is null and the reopen is skipped, though the toast
                    // above has already been requested.
                    getActivity().runOnUiThread(() -> reopenAddDevice(typeId));
                }
            }

            /**
             * 重新打开添加设备页面
             *
             * @param typeId 设备类型ID
             */
            private void reopenAddDevice(String typeId) {
                openAddDevice(typeId);
            }

            // The error code and message are not shown; every failure produces the same generic
            // toast.
            @Override
            public void onDeviceUnbindFailure(int code, String msg) {
                // 显示解绑失败提示
                Toast.makeText(getContext(), R.string.public_device_unbind_failed, Toast.LENGTH_SHORT).show();
            }
        }, this);
    }

    /**
     * 打开添加设备页面
     *
     * @param code 设备类型
     */
    private void openAddDevice(String code) {
        // 统计设备添加事件
        UploadMPaaSManager.getInstance().reportBindDevicePageEvent("Car", code, "false");

        // 启动添加车载设备Activity
        Intent intent = new Intent(getContext(), AddCarDeviceActivity.class);
        // The type id travels under the "deviceType" extra key, so the receiving activity must
        // read that exact key. The analytics call above passes "false" as its last argument,
        // whereas the scan path in DeviceListFragment passes "true".
        intent.putExtra("deviceType", code);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // Paired with onPageEnd in onPause, using the same TAG.
        super.onResume();
        //umeng 统计
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        // Once unregistered here, list updates stop reaching this fragment until onCreateView runs
        // again and registers it.
        AddDeviceListManager.getInstance().unregisterCallback(this);
    }

    @Override
    public void onDeviceListUpdate() {
        // An update that arrives while the fragment is detached is dropped; the adapter is rebuilt
        // only if an activity is present.
        if(getActivity() != null){
            getActivity().runOnUiThread(this::setupAdapter);
        }
    }

    @Override
    public void onFunctionSelected(DeviceFunctionListEntity item) {
        // Login is checked before the item is looked at. A logged-out user gets the login prompt,
        // while a logged-in tap with a null item is silently ignored.
        if (AccountManager.getInstance().isLogin()) {
            if (item != null) {
                String typeId = item.getTypeId();
                String name = item.getName();
                LogUtils.d(TAG, "onDeviceGroupItemClick item: typeId=" + typeId + ",name=" + name);
                // typeId is already a String, so a null id becomes the text "null" here instead of
                // causing an exception.
                handleDeviceType(String.valueOf(typeId));
            }
        } else {
            new GlDialog.Builder(getContext())
                    .setTitle(R.string.public_dialog_login_title)
                    .setMessage(R.string.public_dialog_login_content_add)
                    .setNegativeButton(R.string.public_menu_cancel, (dialog, i) -> onLoginCancel(dialog, i))
                    .setPositiveButton(R.string.public_menu_confirm, (dialog, i) -> onLoginDialogConfirm(dialog, i))
                    .buildConfirmDialog()
                    .show();
        }
    }

    private void onLoginDialogConfirm(DialogInterface dialog, int i) {
        openLogin();
    }

    private void openLogin() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        // Adds FLAG_ACTIVITY_NEW_TASK to the login intent before it is started from the fragment.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Does nothing itself; it exists only to fill the login dialog's cancel button.
     */
    private static void onLoginCancel(DialogInterface dialog, int i) {
    }

    /**
     * Does nothing itself; it exists only to fill the unbind dialog's cancel button.
     */
    private static void onUnbindCancel(DialogInterface dialog, int i) {
    }

    /**
     * No view in this class is given this listener, so the method has nothing to handle.
     */
    @Override
    public void onClick(View v) {
    }
}
