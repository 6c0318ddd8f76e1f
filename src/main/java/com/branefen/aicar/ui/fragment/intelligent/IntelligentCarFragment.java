/*
 * Builds and runs the device grid of the smart-car tab, and turns taps on its entries into the
 * matching live-view, car-key, itinerary or Wi-Fi recorder screens. Each refresh rebuilds one
 * shared list from the bound-device list, the car-key list and two ad-slot flags, then gives the
 * grid a new adapter over that list, so grid positions map directly to list indices. Manager
 * callbacks registered in onCreateView and removed in onDestroyView, a delayed re-fetch after
 * network loss, and onResume/onSupportVisible all end in refreshDevices on the UI thread. Taps on
 * the Wi-Fi recorder entry first check the current SSID and IP, and may query the device over HTTP
 * before opening a page.
 */
package com.branefen.aicar.ui.fragment.intelligent;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.helper.WifiDvrManager;
import com.branefen.aicar.c.cdp.CdpStatusManager;
import com.branefen.aicar.live.FirmwarePrefs;
import com.branefen.aicar.live.FWUpdateBtnEvent;
import com.branefen.aicar.live.LyService;
import com.branefen.aicar.live.Response2;
import com.branefen.aicar.live.WifiStatusObserver;
import com.branefen.aicar.ui.activity.carkey.CarKeyActivity;
import com.branefen.aicar.ui.activity.live.DvrLiveNvtActivity;
import com.branefen.aicar.ui.activity.live.DvrLivePfdActivity;
import com.branefen.aicar.ui.activity.login.LoginActivity;
import com.branefen.aicar.ui.activity.mstar.MStarLiveActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.device.DeviceItemInfo;
import com.branefen.aicar.ui.fragment.hc.live.HCRemoteLivePlayFragment;
import com.branefen.aicar.ui.fragment.intelligent.adapter.DeviceListAdapter;
import com.branefen.aicar.ui.fragment.itinerary.ItineraryFragment;
import com.branefen.aicar.ui.fragment.main.MainFragment;
import com.branefen.aicar.ui.fragment.remote.live.RemoteLivePlayFragment;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.commonres.file.Permissions;
import com.branefen.commonres.util.AppUtils;
import com.branefen.commonres.util.ClickUtils;
import com.branefen.commonres.util.CommonUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.CarKeyListManager;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.entity.devices.AccountDeviceBindInfoItem;
import com.branefen.libaccount.http.entity.devices.DeviceUnBindEntity;
import com.branefen.libaccount.http.inface.account.ILoginBaseObserver;
import com.branefen.libaccount.http.inface.devicebind.DeviceBindInfoCallBack;
import com.branefen.libaccount.http.inface.devicebind.DeviceUnbindCallBack;
import com.branefen.libaccount.login.LoginManager;
import com.branefen.libnet.connect.manager.ConnectManager;
import com.branefen.libnet.protocol.client.DeviceStatus;
import com.branefen.mstar.config.WifiDvrConfig;
import com.branefen.mstar.manager.MStarSettingCommandManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 智汽车
 */

public class IntelligentCarFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
        , DeviceConnectionManager.WifiListener, DeviceConnectionManager.CarListener, DeviceConnectionManager.DeviceListener, DeviceConnectionManager.NetworkListener, BindDevicesManager.IDeviceListUpdateObserver
        , CarKeyListManager.ICarKeyListUpdate, ILoginBaseObserver, MStarSettingCommandManager.SHMStarConnectCallback {

    /**
     * Used both as the log tag and as the page name given to MobclickAgent onPageStart/onPageEnd,
     * so the two page calls always pair up under the same name.
     */
    private static final String TAG = IntelligentCarFragment.class.getSimpleName();

    /**
     * Single backing list for the grid; it is cleared and refilled in place by loadDeviceList, and
     * the click handlers read the entry at the tapped position from it.
     */
    private final List<DeviceItemInfo> deviceList = new ArrayList<>();

    /**
     * Shown only when the rebuilt list is empty; otherwise hidden in favour of the grid.
     */
    private LinearLayout noDeviceLayout;

    private GridView deviceGrid;

    /**
     * Created lazily on the first Wi-Fi recorder query and reused on later queries, including the
     * automatic retry.
     */
    private ProgressDialog progressDialog;

    private boolean hasPendingSwitch = false;
    private String lastDeviceType = null;
    /**
     * Every registration here has a matching removal in onDestroyView; adding a new listener means
     * adding its removal there too, or the manager keeps calling into a fragment whose views are
     * gone.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_intelligent_car, null);
        initView(rootView);
        DeviceConnectionManager.getInstance().addDeviceListener(this);
        DeviceConnectionManager.getInstance().addCarListener(this);
        DeviceConnectionManager.getInstance().addWifiListener(this);
        DeviceConnectionManager.getInstance().addNetworkListener(this);
        MStarSettingCommandManager.getInstance().registerSHMStarConnectCallback(this);
        LoginManager.getInstance().registerListener(this);
        BindDevicesManager.getInstance().registerDeviceListListener(this);
        CarKeyListManager.getInstance().registerCallback(this);
        return rootView;
    }

    /**
     * Wires the grid's click and long-click handlers and the add button to this fragment, then
     * adds a lifecycle-bound network observer; only its network-lost path does any work.
     */
    private void initView(View rootView) {
        noDeviceLayout = rootView.findViewById(R.id.layout_intelligent_car_no_device);
        deviceGrid = rootView.findViewById(R.id.gv_intelligent_car_device);
        deviceGrid.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        deviceGrid.setOnItemLongClickListener((AdapterView.OnItemLongClickListener) this);
        rootView.findViewById(R.id.tv_intelligent_car_add).setOnClickListener((View.OnClickListener) this);

        // The isLost flag is not read: any loss notice schedules a bind-info fetch 2000 ms later,
        // and only a successful fetch refreshes the grid; a failure is ignored and the grid keeps
        // its last content.
        WifiStatusObserver.Companion.getInstance().registerLifecycleListener(this, new WifiStatusObserver.NetworkStateListener() {
            @Override
            public void onNetworkLost(boolean isLost) {
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BindDevicesManager.getInstance().requestUserDeviceBindInfoBackgroud(new DeviceBindInfoCallBack() {
                            @Override
                            public void onDeviceBindInfoSuccess(List<AccountDeviceBindInfoItem> bindingInfoList) {
                                // The bind-info callback is not assumed to run on the main thread,
                                // so the rebuild of views is moved there.
                                requireActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshDevices();
                                    }
                                });
                            }

                            @Override
                            public void onDeviceBindInfoFailure(int code, String msg) {

                            }
                        });
                    }
                }, 2000);
            }

            @Override
            public void onNetworkAvailable(boolean isAvailable) {

            }
        });
    }

    /**
     * Only the add button is handled; it goes through the login check in gotoCarKeyPage before
     * opening the car-key screen.
     */
    @Override
    public void onClick(View v) {
        if (R.id.tv_intelligent_car_add == v.getId()) {
            gotoCarKeyPage();
        }
    }

    /**
     * Each time the page resumes, the ad-slot states are updated, an SH MStar probe is started if
     * Wi-Fi is up, and the list is rebuilt so bindings changed on other screens show here.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        LogUtils.d(TAG, "onResume---------");
        CdpStatusManager.getInstance().updateCarCdp();
        checkSHMStarConnect();
        refreshDevices();
        // On Android 11 and later, once all-files access has been granted (usually after the user
        // returns from the system settings), a dialog still held in the dialog field is closed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Called when the fragment becomes visible inside its container without a full resume, so it
     * repeats the ad-slot update and rebuild that onResume does.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        LogUtils.d(TAG, "onSupportVisible---------");
        CdpStatusManager.getInstance().updateCarCdp();
        refreshDevices();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        LogUtils.d(TAG, "onPause---------");
    }

    /**
     * Removes the same eight registrations made in onCreateView, before super so no callback
     * reaches refreshDevices while the views are being torn down.
     */
    @Override
    public void onDestroyView() {
        DeviceConnectionManager.getInstance().removeDeviceListener(this);
        DeviceConnectionManager.getInstance().removeCarListener(this);
        DeviceConnectionManager.getInstance().removeWifiListener(this);
        DeviceConnectionManager.getInstance().removeNetworkListener(this);
        MStarSettingCommandManager.getInstance().unregisterSHMStarConnectCallback(this);
        LoginManager.getInstance().unregisterListener(this);
        BindDevicesManager.getInstance().unregisterListener(this);
        CarKeyListManager.getInstance().unregisterCallback(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds deviceList, then shows either the grid or the empty layout; a fresh adapter is
     * created on each call rather than notifying the old one.
     */
    private void refreshDevices() {
        LogUtils.d(TAG, "updateDevices()");

        loadDeviceList();

        if (deviceList.size() > 0) {
            LogUtils.d(TAG, "updateDevices(),mListDevice.size =" + deviceList.size());
            noDeviceLayout.setVisibility(View.GONE);
            deviceGrid.setVisibility(View.VISIBLE);
            // Without an attached activity no adapter is set, so the grid keeps its previous
            // adapter while deviceList has already been rebuilt.
            if (getActivity() != null) {
                DeviceListAdapter deviceAdapter = new DeviceListAdapter(getActivity(), deviceList);
                deviceGrid.setAdapter(deviceAdapter);
            }
        } else {
            noDeviceLayout.setVisibility(View.VISIBLE);
            deviceGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the grid's entries in a fixed order: the Wi-Fi recorder entry first, then bound
     * devices of supported types in server order, then car keys only when nothing is bound, then
     * up to two ad slots at the end.
     */
    private void loadDeviceList() {
        LogUtils.d(TAG, "initDeviceList");
        // The list is shared with the click handlers, so it is emptied and refilled in place
        // rather than replaced.
        deviceList.clear();
        addDvrDevice();
        // Entries whose type id fails isSupportedType are skipped, so the grid can hold fewer
        // entries than the bound-device list.
        List<AccountDeviceBindInfoItem> bindDeviceList = BindDevicesManager.getInstance().getBindDeviceList();
        if (bindDeviceList != null && bindDeviceList.size() > 0) {
            for (AccountDeviceBindInfoItem deviceItem : bindDeviceList) {
                String deviceTypeId = deviceItem.getTypeId();
                if (isSupportedType(deviceTypeId)) {
                    String name = deviceItem.getType();
                    String label = deviceItem.getPlateNumber();
                    String remark = deviceItem.getRemark();
                    String icon = deviceItem.getIconUrl();
                    String sn = deviceItem.getSn();
                    int userId = deviceItem.getUserId();
                    LogUtils.d(TAG, "getBindDeviceList,name=" + name + ",deviceTypeId=" + deviceTypeId + ",devicePlateNum=" + label + ",remark=" + remark + ",sn=" + sn);
                    DeviceItemInfo deviceInfo = new DeviceItemInfo();
                    deviceInfo.setCode(name);
                    // The type id goes into the name field, and onDeviceClick and onItemLongClick
                    // switch on getName(); desc carries the icon URL, hint the serial number and
                    // extra the user id as text.
                    deviceInfo.setName(deviceTypeId);
                    deviceInfo.setDesc(icon);
                    deviceInfo.setHint(sn);
                    deviceInfo.setExtra(String.valueOf(userId));
                    // The label shown uses the remark when it is not empty, and falls back to the
                    // plate number otherwise.
                    if (!TextUtils.isEmpty(remark)) {
                        deviceInfo.setUrl(remark);
                    } else {
                        deviceInfo.setUrl(label);
                    }
                    deviceList.add(deviceInfo);
                }
            }
        }

        // Car keys are listed only when the account has no bound devices at all; a null list and
        // an empty list are treated the same.
        if (bindDeviceList == null || bindDeviceList.size() < 1) {
            addCarKeyDevices();
        }

        // Ad slots are keyed by position name; only a status of exactly 1 adds a slot, and slots
        // are marked selected so onDeviceClick ignores taps on them.
        int mCdpLeftState = CdpStatusManager.getInstance().getStatus("intelligent_car_left");
        int mCdpRightState = CdpStatusManager.getInstance().getStatus("intelligent_car_right");
        LogUtils.d(TAG, "updateDevices(),mCdpLeftState =" + mCdpLeftState + ",mCdpRightState =" + mCdpRightState);

        if (1 == mCdpLeftState) {
            DeviceItemInfo deviceItemInfo = new DeviceItemInfo("", "广告位", "");
            deviceItemInfo.setSelected(true);
            deviceItemInfo.setLabel("intelligent_car_left");
            deviceList.add(deviceItemInfo);
        }

        if (1 == mCdpRightState) {
            DeviceItemInfo deviceItemInfo = new DeviceItemInfo("", "广告位", "");
            deviceItemInfo.setSelected(true);
            deviceItemInfo.setLabel("intelligent_car_right");
            deviceList.add(deviceItemInfo);
        }
    }

    /**
     * Adds car-key entries, or a single default car-key entry of type "12503" when the car-key
     * list is null or empty.
     */
    private void addCarKeyDevices() {
        LogUtils.d(TAG, "addBtCarKeyList");
        List<AccountDeviceBindInfoItem> bindDeviceList = CarKeyListManager.getInstance().getCarKeyListForCar();
        if (bindDeviceList != null && bindDeviceList.size() > 0) {
            for (AccountDeviceBindInfoItem deviceItem : bindDeviceList) {

                String deviceTypeId = deviceItem.getTypeId();
                if (!isSupportedType(deviceTypeId)) {
                    continue;
                }
                String name = deviceItem.getType();
                String label = deviceItem.getPlateNumber();
                String remark = deviceItem.getRemark();
                String sn = deviceItem.getSn();
                String desc = BindDevicesManager.getInstance().getCarKeyIconUrl();
                LogUtils.d(TAG, "addBtCarKeyList,name=" + name + ",deviceTypeId=" + deviceTypeId + ",devicePlateNum=" + label + ",remark=" + remark);
                DeviceItemInfo deviceInfo = new DeviceItemInfo();
                deviceInfo.setCode(name);
                deviceInfo.setName(deviceTypeId);
                deviceInfo.setHint(sn);
                if (!TextUtils.isEmpty(desc)) {
                    deviceInfo.setDesc(desc);
                }
                if (!TextUtils.isEmpty(remark)) {
                    deviceInfo.setUrl(remark);
                } else {
                    deviceInfo.setUrl(label);
                }
                // Each key is inserted at index 0, so keys end up ahead of the recorder entry and
                // in reverse order: with keys A then B, the list becomes B, A, recorder, followed
                // by any ad slots.
                deviceList.add(0, deviceInfo);

            }
        } else {
            LogUtils.d(TAG, "add defualt BT_CAR_KEY device.");
            // This default entry is appended, not inserted, so it sits after the recorder entry;
            // with no serial number, a tap on it leads to the generic car-key page.
            deviceList.add(new DeviceItemInfo("12503", "蓝牙车钥匙", ""));
        }
    }

    /**
     * Always added first by loadDeviceList, so the grid is never empty after a rebuild.
     */
    private void addDvrDevice() {
        deviceList.add(new DeviceItemInfo("WIFI_DVR_ALL", "行车记录仪", ""));
    }

    /**
     * Whitelist of type ids the grid lists and may unbind. Java's string switch throws
     * NullPointerException on a null id, so callers must pass a non-null value.
     */
    private boolean isSupportedType(String deviceTypeId) {
        switch (deviceTypeId) {
            case "6":
            case "12499":
            case "2":
            case "12134":
            case "1":
            case "8":
            case "12501":
            case "12503":
                return true;
            default:
                return false;
        }
    }

    /**
     * Classifies the connected Wi-Fi by SSID prefix: "C410", "R9" or "C520" give "WIFI_DVR",
     * "C510" gives "WIFI_AIBOX", and anything else, including Wi-Fi off or no context, gives "".
     */
    private String getCurWifiDeviceType() {
        String deviceType = "";
        if (getContext() != null) {
            WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    String wifiName = wifiInfo.getSSID();
                    LogUtils.d(TAG, "getCurWifiDeviceType,ssid=" + wifiName);
                    if (!TextUtils.isEmpty(wifiName)) {
                        // Android reports SSIDs of named networks wrapped in double quotes, so the
                        // quotes are removed before the prefix test; "\"C520_AB\"" becomes
                        // "C520_AB" and matches.
                        if (wifiName.contains("\"")) wifiName = wifiName.replaceAll("\"", "");
                        if (wifiName.startsWith("C410") || wifiName.startsWith("R9") || wifiName.startsWith("C520")) {
                            deviceType = "WIFI_DVR";
                        } else if (wifiName.startsWith("C510")) {
                            deviceType = "WIFI_AIBOX";
                        }
                    }
                }
            }
        }
        return deviceType;
    }

    /**
     * Taps are debounced by ClickUtils, and a position past the end of the list, for example after
     * a rebuild shrank it, is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (ClickUtils.isFastClickShort()) {
            return;
        }

        if (deviceList != null && deviceList.size() > 0) {
            if (position < deviceList.size()) {
                DeviceItemInfo device = deviceList.get(position);
                onDeviceClick(device);
            }
        }
    }

    /**
     * Routes a tapped entry by its type id (held in the name field) after logging an action of
     * kind "1" with the IMEI looked up for that type; ad slots return before any upload or
     * navigation.
     */
    private void onDeviceClick(DeviceItemInfo device) {
        if (device == null) {
            return;
        }
        if (device.isSelected()) {
            // do nothing if it's an 'ad'.
            return;
        }
        String typeId = device.getName();
        String imei = BindDevicesManager.getInstance().getDeviceImei(typeId);
        LogUtils.d(TAG, "doClickItem,typeId=" + typeId + ",imei=" + imei);
        uploadAction("1", imei);
        switch (typeId) {
            case "6":
                // 记录仪
                reportTabEvent("DVR_4G");
                // Either of the two live-play checks enables the remote-live path; gotoRemoteLive
                // then chooses between the two player fragments using the second check alone.
                boolean isDvrPfd = BindDevicesManager.getInstance().isDvrCanLivePlay();
                boolean isDvrPfd2 = BindDevicesManager.getInstance().isDvrCanLivePlay2();
                if(isDvrPfd || isDvrPfd2){
                    gotoRemoteLive(typeId);
                }else{
                    ToastHelper.showLongText(getContext(), "此记录仪暂不支持远程直播.");
                }
                break;
            case "12499":
                //Aibox
                reportTabEvent("AiBox_4G");
                boolean isAiboxPfd = BindDevicesManager.getInstance().isAiboxPfd();
                if (isAiboxPfd) {
                    gotoRemoteLive(typeId);
                } else {
                    ToastHelper.showLongText(getContext(), "此AIBOX暂不支持远程直播.");
                }
                break;
            // Decision order: a matching recorder SSID or a busy server opens the page directly;
            // otherwise an IP match for a 4G recorder triggers a query of the device first;
            // otherwise a dialog explains that no recorder Wi-Fi was found.
            case "WIFI_DVR_ALL":
                //wifi记录仪
                String curConnectWifiName = AppUtils.getCurWifiName(getContext());
                boolean isWifiDvrNet = WifiDvrManager.getInstance().matchesDvrSsid(curConnectWifiName);
                boolean isWebSocket = ConnectManager.isServerBusy();
                LogUtils.d(TAG, "doClickItem,isWifiDvrNet=" + isWifiDvrNet + ",isWebSocket=" + isWebSocket);
                if (isWifiDvrNet || isWebSocket) {
                    gotoWifiDvrPage(curConnectWifiName);
                } else{
                    // This test is given the phone's Wi-Fi IP address, not the SSID, unlike
                    // matchesDvrSsid above.
                    boolean isWifiDvr4GNet = WifiDvrManager.getInstance().matchesDvr4gSsid(AppUtils.getWifiIpAddress(requireContext()));
                    if (isWifiDvr4GNet) {
                        LogUtils.d(TAG, "doClickItem,isWifiDvr4GNet==========");
                        connectWifiDvr(curConnectWifiName,false);
                    } else {
                        showWifiNotDvrDialog(curConnectWifiName);
                    }
                }
                break;
            case "12503":
                //蓝牙车钥匙
                reportTabEvent("BT_CarKey");
                // Both outcomes of the storage-permission request open the same car-key page, so a
                // denial does not block navigation.
                Runnable onAllowRunnable;
                Runnable onDenyRunnable;
                onAllowRunnable = () -> openCarKeyPageOnAllow(device);
                onDenyRunnable = () -> openCarKeyPageOnDeny(device);
                Permissions.requestStoragePermissionsOrRun(requireContext(), onAllowRunnable, onDenyRunnable);
                break;
            default:
                gotoItinerary(typeId);
                break;
        }
    }

    /**
     * Passes the serial number, user id text and label of the entry; an empty serial number turns
     * this into the generic car-key flow.
     */
    private void openCarKeyPageOnAllow(DeviceItemInfo device) {
        gotoBluetoothCarKeyPage(device.getHint(), device.getExtra(), device.getUrl());
    }

    private void openCarKeyPageOnDeny(DeviceItemInfo device) {
        gotoBluetoothCarKeyPage(device.getHint(), device.getExtra(), device.getUrl());
    }

    /**
     * Asks the device for its product string through LyService 1000 ms after showing a progress
     * dialog. Only a product string containing "GL.4G" opens the recorder page; an empty string on
     * the first try rebinds the network with switchNetworkBinding(1) and retries once with
     * isTryConnectOldServer true, so there are at most two queries.
     */
    private void connectWifiDvr(String cur_wifi_name,boolean isTryConnectOldServer) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(requireContext(), R.style.CustomProgressDialog);
        }
        // The dialog cannot be dismissed by the user while the query is running. Every result path
        // closes it on the UI thread; an answer that comes after the page has lost its activity is
        // dropped.
        progressDialog.setCancelable(false);
        if (!progressDialog.isShowing())
            progressDialog.show();
        // The query starts on the main looper after a 1000 ms delay, while the progress dialog is
        // already on screen.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                LyService.getInstance().queryInfo(new LyService.ResponseCallback() {
                    @Override
                    public void onSuccess(Call call, Response2 response) {
                        if (getActivity() == null) return;
                        if (response.success) {
                            // Product and version are stored in the application's static fields
                            // before the product string is checked, so they are overwritten even
                            // when the device is then rejected.
                            String productIdenter = response.getTagValue("String");
                            String product = response.getTagValue("Product");
                            String version = response.getTagValue("Version");
                            AiCarApplication.currentProduct = product;
                            AiCarApplication.currentVersionCode = version;
                            // A firmware version is saved and the update-button event posted only
                            // when the product name is not empty; the recorder page opens either
                            // way.
                            if (productIdenter.contains("GL.4G")) {
                                if(!product.isEmpty()) {
                                    FirmwarePrefs.Companion.getInstance().saveFirmwareVersion(product, version);
                                    EventBus.getDefault().post(new FWUpdateBtnEvent(true));
                                }
                                getActivity().runOnUiThread(() -> {
                                    gotoWifiDvrPage(cur_wifi_name);
                                    progressDialog.dismiss();
                                });
                            } else {
                                // A non-empty string without "GL.4G" is rejected at once; only an
                                // empty one earns the retry, and a second empty answer is rejected
                                // as well.
                                if (productIdenter.isEmpty()) {
                                    if(!isTryConnectOldServer){
                                        WifiStatusObserver.Companion.getInstance().switchNetworkBinding(1);
                                        connectWifiDvr(cur_wifi_name,true);
                                    }else{
                                        getActivity().runOnUiThread(() -> {
                                            ToastHelper.showShortText("不支持该设备");
                                            progressDialog.dismiss();
                                    });
                                    }
                                } else {
                                    getActivity().runOnUiThread(() -> {
                                        ToastHelper.showShortText("不支持该设备");
                                        progressDialog.dismiss();
                                    });
                                }
                            }
                        } else{
                            getActivity().runOnUiThread(() -> {
                                ToastHelper.showShortResId(R.string.opt_failed);
                                progressDialog.dismiss();
                            });
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            progressDialog.dismiss();
                            ToastHelper.showShortResId(R.string.opt_failed);
                        });
                    }
                });
            }
        }, 1000);
    }

    /**
     * Chooses the live screen for the current Wi-Fi recorder. With a busy server, the AI box is
     * checked before the recorder (IMEI binding or SSID prefix), so a match on both opens the AI
     * box type; if neither matches, nothing opens.
     */
    private void gotoWifiDvrPage(String curConnectWifiName) {
        // wifi记录仪
        if (AppSrcConst.featureEnabled)
            ToastHelper.showShortText("当前连接的wifi名称为：" + curConnectWifiName);

        boolean isWebSocket = ConnectManager.isServerBusy();
        if (isWebSocket) {
            LogUtils.d(TAG, "gotoWifiDvrPage pfd device.");
            String imei = DeviceStatus.getInstance().getMobileImei();
            LogUtils.d(TAG, "wifi devic imei:" + imei);
            boolean isImeiBindDvr = BindDevicesManager.getInstance().isDvrBind(imei);
            boolean isImeiBindAibox = BindDevicesManager.getInstance().isAiboxBind(imei);
            LogUtils.d(TAG, "isImeiBindDvr=" + isImeiBindDvr + ",isImeiBindAibox=" + isImeiBindAibox);
            String wifiDeviceType = getCurWifiDeviceType();
            if (isImeiBindAibox || "WIFI_AIBOX".equalsIgnoreCase(wifiDeviceType)) {
                reportTabEvent("AiBox_Wifi");
                gotoDvrLivePfd("WIFI_AIBOX", curConnectWifiName);
            } else if (isImeiBindDvr || "WIFI_DVR".equalsIgnoreCase(wifiDeviceType)) {
                reportTabEvent("DVR_Wifi_Pfd");
                gotoDvrLivePfd("WIFI_DVR", curConnectWifiName);
            }
        } else {
            // Without a busy server, an IP match for a 4G recorder wins before any SSID test; an
            // empty SSID only shows the failure toast.
            if (WifiDvrManager.getInstance().matchesDvr4gSsid(AppUtils.getWifiIpAddress(requireContext()))) {
                reportTabEvent("DVR_Wifi_Pfd");
                gotoDvrLivePfd("WIFI_DVR_4G", curConnectWifiName);
            } else if (!TextUtils.isEmpty(curConnectWifiName)) {
                // The car-pos SSID test runs before the general recorder SSID test, so an SSID
                // matching both opens the MStar screen.
                if (WifiDvrManager.getInstance().isCarPosDvrSsid(curConnectWifiName)) {
                    reportTabEvent("DVR_Wifi_MStar");
                    gotoMStarLive();
                } else if (WifiDvrManager.getInstance().isWifiDvrSsid(curConnectWifiName)) {
                    reportTabEvent("DVR_Wifi_Nvt");
                    gotoDvrLiveNvt();
                } else {
                    WifiDvrManager.getInstance().isCdrSsid(curConnectWifiName);
                }
            } else {
                ToastHelper.showShortText("获取WiFi信息失败,请检查WiFi连接.");
            }
        }
    }

    Dialog dialog;

    /**
     * Builds the "not a recorder Wi-Fi" dialog; the SSID is put into the message only when it is
     * not empty. Touching outside or pressing back closes it.
     */
    private void showWifiNotDvrDialog(String wifiName) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        View gsDialogView = layoutInflater.inflate(R.layout.public_dialog_layout_message_not_dvr_wifi, null);
        gsDialogView.findViewById(R.id.dialog_tv_title).setVisibility(View.VISIBLE);

        final ImageView iv_close_dialog = (ImageView) gsDialogView.findViewById(R.id.dialog_iv_title_close);
        final Button btn_cancel = (Button) gsDialogView.findViewById(R.id.dialog_btn_cancel);
        Button btn_cfm = (Button) gsDialogView.findViewById(R.id.dialog_btn_confirm);
        TextView tvContent = (TextView) gsDialogView.findViewById(R.id.dialog_tv_content);
        if (!TextUtils.isEmpty(wifiName))
            tvContent.setText("未检测到设备接入，当前wifi名称为:" + wifiName + "，请连接设备wifi或重新启动设备后再连接WIFI重试。");
        GlDialog gsDialog = new GlDialog(getContext());
        gsDialog.setContentView(gsDialogView);
        Objects.requireNonNull(gsDialog.getWindow()).setBackgroundDrawableResource(R.drawable.public_dialog_corner_bg);

        iv_close_dialog.setOnClickListener(v -> dismissDialog(gsDialog, v));
        // The cancel button is the one that opens the system Wi-Fi settings; the close icon and
        // the confirm button only dismiss.
        btn_cancel.setOnClickListener(v -> onOpenWifiSettingsClick(gsDialog, v));
        btn_cfm.setOnClickListener(v -> closeDialog(gsDialog, v));

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        WindowManager.LayoutParams lp = gsDialog.getWindow().getAttributes();
        // Width is 75% of the screen width, truncated: a 1080 px wide screen gives 810 px; the
        // height is fixed at 200 dp.
        lp.width = (int) (screenWidth * 0.75);
        lp.height = CommonUtils.dpToPx(getContext(), 200.0F);
        gsDialog.setCanceledOnTouchOutside(true);
        gsDialog.setCancelable(true);
        gsDialog.getWindow().setAttributes(lp);
        gsDialog.show();
    }


    private static void dismissDialog(GlDialog dialog, View view) {
            dialog.dismiss();
    }

    private void onOpenWifiSettingsClick(GlDialog dialog, View view) {
            openWifiSettings();
            dialog.dismiss();
    }

    private static void closeDialog(GlDialog dialog, View view) {
            dialog.dismiss();
    }

    /**
     * Any exception from starting the settings screen is caught and printed, so a device without a
     * Wi-Fi settings activity leaves the dialog flow unaffected.
     */
    private void openWifiSettings() {
            try {
                Intent wifiSettingsIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiSettingsIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

    }
    /**
     * The first parameter holds the entry's serial number. A non-empty one is made the current key
     * through switchKey before CarKeyActivity starts with it, the user id and the label as extras.
     */
    private void gotoBluetoothCarKeyPage(String imei, String userId, String remark) {
        LogUtils.d(TAG, "gotoBluetoothCarKeyPage,sn= " + imei);
        if (TextUtils.isEmpty(imei)) {
           gotoCarKeyPage();
        } else {
            CarKeyListManager.getInstance().switchKey(imei);
            Intent intent = new Intent(getContext(), CarKeyActivity.class);
            intent.putExtra("sn", imei);
            intent.putExtra("userId", userId);
            intent.putExtra("remark", remark);
            startActivity(intent);
        }
    }

    private void gotoMStarLive() {
         Intent intent = new Intent(getContext(), MStarLiveActivity.class);
         getContext().startActivity(intent);
    }

    private void gotoDvrLiveNvt() {
        Intent intent = new Intent(getContext(), DvrLiveNvtActivity.class);
        startActivity(intent);
    }

    /**
     * Not logged in sends the user to the login screen with an analytics event instead; the
     * car-key screen opens only for a logged-in account.
     */
    private void gotoCarKeyPage() {
        if (!AccountManager.getInstance().isLogin()) {
            //埋点统计 我的页面登录
            AnalyticsCollector.getInstance().trackEvent("mine_login");
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else{
            openCarKeyActivity();
        }
    }

    /**
     * Clears the current key with an empty serial number and opens CarKeyActivity with empty
     * extras, the form for adding or picking a key.
     */
    private void openCarKeyActivity() {
        CarKeyListManager.getInstance().switchKey("");
        Intent intent = new Intent(getContext(), CarKeyActivity.class);
        intent.putExtra("sn", "");
        intent.putExtra("userId", "");
        intent.putExtra("remark", "");
        startActivity(intent);
    }

    /**
     * When the server is busy and the phone IMEI is known, a bound recorder or AI box becomes the
     * current device type ("6" or "12499") before the activity starts; the type string given by
     * the caller is passed on unchanged.
     */
    private void gotoDvrLivePfd(String type, String curConnectWifiName) {
        String actualType = type;
        if (ConnectManager.isServerBusy()) {
            String imei = DeviceStatus.getInstance().getMobileImei();
            if (!TextUtils.isEmpty(imei)) {
                if ("WIFI_DVR".equalsIgnoreCase(type)) {
                    reportTabEvent("DVR_Wifi_Pfd");
                    if (BindDevicesManager.getInstance().isDvrBind(imei)) {
                        BindDevicesManager.getInstance().switchDeviceType("6");

                    }
                } else if ("WIFI_AIBOX".equalsIgnoreCase(type)) {
                    reportTabEvent("AiBox_Wifi");
                    if (BindDevicesManager.getInstance().isAiboxBind(imei)) {
                        BindDevicesManager.getInstance().switchDeviceType("12499");
                    }
                }
            }
        }
        Intent intent = new Intent(getContext(), DvrLivePfdActivity.class);
        intent.putExtra("deviceTypeId", actualType);
        startActivity(intent);
    }

    /**
     * Sets the device type and resets the camera choice before navigating. Navigation needs a
     * parent fragment whose own parent is a MainFragment, because the live fragment is started on
     * that grandparent.
     */
    private void gotoRemoteLive(String deviceTypeId) {
        BindDevicesManager.getInstance().switchDeviceType(deviceTypeId);
        BindDevicesManager.getInstance().setDvrCameraDefault();
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            boolean isSupport = BindDevicesManager.getInstance().isDvrCanLivePlay2();
            if(isSupport) {
                ((MainFragment) parentFragment.getParentFragment()).start(HCRemoteLivePlayFragment.newInstance(deviceTypeId));
            } else {
                ((MainFragment) parentFragment.getParentFragment()).start(RemoteLivePlayFragment.newInstance(deviceTypeId));
            }
        }
    }

    /**
     * Used for every supported type without its own case in onDeviceClick; the type is reported,
     * made current, and its server info is loaded before the itinerary fragment is started on the
     * MainFragment grandparent.
     */
    private void gotoItinerary(String deviceTypeId) {
        reportDeviceTypeEvent(deviceTypeId);
        BindDevicesManager.getInstance().switchDeviceType(deviceTypeId);
        BindDevicesManager.getInstance().loadCurDeviceServerInfo();
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            ((MainFragment) parentFragment.getParentFragment()).start(ItineraryFragment.newInstance());
        }
    }

    /**
     * Always returns true, so a long press never also fires the normal click. Supported types
     * other than "12503" ask to unbind, the listed Wi-Fi types show a toast, and any other entry
     * does nothing.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position < deviceList.size()) {
            DeviceItemInfo device = deviceList.get(position);
            if (device != null) {
                String typeId = device.getName();
                if (isSupportedType(typeId)) {
                    if ("12503".equalsIgnoreCase(typeId)) {
                        // ignore
                        return true;
                    }
                    showUnbindDialog(typeId);
                } else if ("WIFI_AIBOX".equalsIgnoreCase(typeId)
                        || "WIFI_DVR".equalsIgnoreCase(typeId)
                        || "WIFI_DVR_NETLESS".equalsIgnoreCase(typeId)
                        || "WIFI_DVR_MSTAR".equalsIgnoreCase(typeId)
                        || "WIFI_DVR_XJ".equalsIgnoreCase(typeId)) {
                    ToastHelper.showShortText("不支持手动移除设备，断开记录仪wifi即可自动移除");
                }
            }
        }
        return true;
    }

    /**
     * Unbinding runs only from the positive button; the negative button and an outside touch just
     * close the dialog.
     */
    private void showUnbindDialog(final String type) {
        new GlDialog.Builder(getContext())
                .setTitle(R.string.public_device_unbind_dialog_title)
                .setLeftMessage(R.string.public_device_unbind_dialog_content)
                .setNegativeButton(R.string.public_menu_cancel,
                        (dialog, which) -> onCancelClick(dialog, which))
                .setPositiveButton(R.string.public_device_unbind,
                        (dialog, which) -> unbindDevice(type,dialog, which))
                .setCanceledOnTouchOutside(true)
                .buildConfirmDialog()
                .show();

    }

    private static void onCancelClick(DialogInterface dialog, int which) {
    }

    /**
     * On success the manager is told which type was unbound through unbindDeviceSuccess; on
     * failure only a toast is shown and the list is left as it was.
     */
    private void unbindDevice(final String type,DialogInterface dialog, int which) {
        BindDevicesManager.getInstance().unbindDeviceByDeviceType(type, new DeviceUnbindCallBack() {
            @Override
            public void onDeviceUnbindSuccess(DeviceUnBindEntity deviceUnBindEntity) {
                Toast.makeText(getContext(), R.string.public_device_unbind_success, Toast.LENGTH_SHORT).show();
                BindDevicesManager.getInstance().unbindDeviceSuccess(type);
            }

            @Override
            public void onDeviceUnbindFailure(int errCode, String errMsg) {
                Toast.makeText(getContext(), R.string.public_device_unbind_failed, Toast.LENGTH_SHORT).show();
            }
        }, this);
    }

    /**
     * This callback and the connection, logout and car-key callbacks below all rebuild the grid
     * through refreshOnUiThread; apart from logging, only onWifiDisconnected does anything more.
     */
    @Override
    public void onDeviceListChanged() {
        LogUtils.d(TAG, "onDeviceListChanged");
        refreshOnUiThread();
    }

    @Override
    public void onDeviceConnected() {
        LogUtils.d(TAG, "onWifiDvrConnected");
        refreshOnUiThread();
    }

    @Override
    public void onDeviceDisconnected() {
        LogUtils.d(TAG, "onWifiDvrDisconnect");
        refreshOnUiThread();
    }

    @Override
    public void logout() {
        LogUtils.d(TAG, "logout");
        refreshOnUiThread();
    }

    @Override
    public void onCarConnected() {
        LogUtils.d(TAG, "onNvtDeviceConnected");
        refreshOnUiThread();
    }

    @Override
    public void onCarDisconnected() {
        LogUtils.d(TAG, "onWifiDvrDisconnect");
        refreshOnUiThread();
    }

    /**
     * Manager callbacks may arrive off the main thread, so the rebuild is posted to the UI thread;
     * when the fragment is detached the callback is dropped.
     */
    private void refreshOnUiThread() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> refreshDevices());
        }
    }

    @Override
    public void onWifiConnected() {
        LogUtils.d(TAG, "onMStarDeviceConnected");
        refreshOnUiThread();
    }

    /**
     * Losing Wi-Fi clears the global SH MStar flag, which is set again only when
     * onSHMStarDeviceConnected fires after a later probe.
     */
    @Override
    public void onWifiDisconnected() {
        LogUtils.d(TAG, "onMStarDeviceDisconnect");
        WifiDvrConfig.isSHMstarDevice = false;
        refreshOnUiThread();
    }

    @Override
    public void onCarKeyListUpdate() {
        LogUtils.d(TAG, "onCarKeyListUpdate");
        refreshOnUiThread();
    }

    /**
     * All tab analytics go through this single call with a fixed tab name.
     */
    private void reportTabEvent(String tabName) {
        UploadMPaaSManager.getInstance().reportIntelligentServiceTabEvent(tabName);
    }

    /**
     * Maps type ids to analytics tab names before the itinerary opens; ids without a case are not
     * reported.
     */
    private void reportDeviceTypeEvent(String deviceTypeId) {
        switch (deviceTypeId) {
            case "8":
                reportTabEvent("GPS");
                break;
            case "12134":
                reportTabEvent("Mirror");
                break;
            case "1":
                reportTabEvent("cb_box");
                break;
            case "2":
                reportTabEvent("Cloud_Navi");
                break;
            case "12501":
                reportTabEvent("Car_Charger");
                break;
            case "9":
                reportTabEvent("Vehicle_Wifi");
                break;
            case "7":
                reportTabEvent("Key");
                break;
            default:
                break;
        }
    }

    @Override
    public void loginSuccess() {
    }

    @Override
    public void loginFailure() {
    }
    /**
     * Starts the SH MStar probe only while Wi-Fi is connected; the answer comes back
     * asynchronously through onSHMStarDeviceConnected.
     */
    public void checkSHMStarConnect() {
        if (AppUtils.isWifiConnected(getContext())) {
            MStarSettingCommandManager.getInstance().getCheckSHMstarConnect();
        }
    }

    /**
     * Sets the global flag that WifiDvrConfig exposes to other code; it is reset in
     * onWifiDisconnected, not in onSHMStarDeviceDisconnect.
     */
    @Override
    public void onSHMStarDeviceConnected() {
        WifiDvrConfig.isSHMstarDevice = true;
    }

    @Override
    public void onSHMStarDeviceDisconnect() {
    }
}
