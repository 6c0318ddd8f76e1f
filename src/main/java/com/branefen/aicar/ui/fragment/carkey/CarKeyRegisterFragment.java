/*
 * Runs the screen that registers a phone as a Bluetooth car key: it lists keys already bound to
 * the account, scans for nearby BLE devices, and drives one chosen device through connect, notify,
 * register, reply and authentication. The fragment installs itself as the single listener of the
 * BleManager2 singleton, so each step's callback triggers the next request (connect → openNotify →
 * startRegister → sendAuthCommand). A 3-second java.util.Timer guards the wait for the register
 * reply, and the flags keyReceived and connectPending carry state between callbacks. Every failure
 * path funnels into one disconnect-and-show-failure routine, and success uploads the key data and
 * leaves the screen after one second.
 */
package com.branefen.aicar.ui.fragment.carkey;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.clj.fastble.data.BleDevice;
import com.branefen.aicar.R;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.ui.activity.carkey.CarKeyActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.carkey.adapter.BoundKeyAdapter;
import com.branefen.aicar.ui.fragment.carkey.adapter.ScanDeviceAdapter;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.PullToRefreshView;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.CarKeyListManager;
import com.branefen.libaccount.http.entity.acountdata.CarKeyRecpDataEntity;
import com.branefen.libaccount.http.inface.carkey.RequestBandedMobileCarKeyListCallback;
import com.branefen.libble.callback.BleEventListener;
import com.branefen.libble.manager.BleManager2;
import com.branefen.libble.manager.CarKeyManager;
import com.branefen.libble.manager.LockInfo;
import com.branefen.libble.util.BleFrameParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 * Hosts both lists and the registration progress dialog, and receives every BLE event as the
 * BleEventListener registered in onCreateView.
 */
public class CarKeyRegisterFragment extends BaseFragment
        implements View.OnClickListener, ScanDeviceAdapter.CarKeyRegisterListener, PullToRefreshView.OnHeaderRefreshListener, BleEventListener {
    private static final String TAG = CarKeyRegisterFragment.class.getSimpleName();

    /**
     * 其他设备列表
     */
    private RecyclerView otherDeviceRv;

    /**
     * 下拉刷新控件
     */
    private PullToRefreshView refreshView;

    /**
     * 已绑定设备列表
     */
    private RecyclerView boundDeviceRv;

    /**
     * 设备状态
     */
    private TextView statusText;

    /**
     * 搜索状态
     */
    private TextView scanTipText;

    private ImageView refreshImage;

    /**
     * Backing list handed to ScanDeviceAdapter at construction; scan callbacks change the list
     * only through the adapter's clearDevices and addDevice.
     */
    private List<BleDevice> scannedDevices = new ArrayList<>();
    /**
     * Initial list for BoundKeyAdapter; fetched results reach the adapter later through setData
     * with a filtered copy.
     */
    private List<CarKeyRecpDataEntity> boundDevices = new ArrayList<>();

    /**
     * 其他设备列表适配器
     */
    private ScanDeviceAdapter scanAdapter;

    /**
     * 已绑定设备列表适配器
     */
    private BoundKeyAdapter boundAdapter;

    private Dialog loadingDialog;
    private TextView tipText;
    private ImageView stateImage;
    private LinearLayout progressLayout;
    /**
     * Handler used only to delay the timeout clean-up by one second; its subclass adds no message
     * handling.
     */
    private MessageHandler timeoutHandler;
    /**
     * Background timer for the register-reply timeout; startRegisterTimer replaces it, and
     * cancelRegisterTimer or onDestroy cancels it.
     */
    private Timer registerTimer;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; used for the 1-second delays after reply, success and failure.
     */
    private Handler uiHandler = new Handler();

    /**
     * 刷新状态
     */
    private boolean refreshing;
    /**
     * Reset to false when the register timer starts, set to true by any reply or failure callback;
     * the timeout checks it so a late timer does not disconnect a session that already answered.
     */
    private boolean keyReceived = false;
    /**
     * Set by the auth and data callbacks; nothing in this fragment reads it.
     */
    private boolean registering = false;

    /**
     * True from onScanStarted until onScanFinished, i.e. while a scan is running; onItemClick and
     * onDestroy use it to stop that scan first.
     */
    private boolean connectPending = false;

    /**
     * Arguments are an empty Bundle; the fragment needs no input.
     */
    public static CarKeyRegisterFragment newInstance() {
        Bundle args = new Bundle();

        CarKeyRegisterFragment fragment = new CarKeyRegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering as the listener before init means no early BLE callback is missed; views are
        // bound afterwards, so a callback arriving before initViews completes would find null
        // fields.
        View view = inflater.inflate(R.layout.fragment_carkey_register_auth, container, false);
        BleManager2.getInstance().setListener(this);
        BleManager2.getInstance().init(AiCarApplication.getInstance().getApplication());
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        view.findViewById(R.id.title_back_register).setOnClickListener(this);
        otherDeviceRv = view.findViewById(R.id.register_other_rv);
        refreshView = view.findViewById(R.id.aurefreshlistview_scan);
        boundDeviceRv = view.findViewById(R.id.register_bandinged_rv);
        statusText = view.findViewById(R.id.register_onthing_txt);
        scanTipText = view.findViewById(R.id.register_onthing_txt_1);
        refreshImage = view.findViewById(R.id.reFind);
        // Created here on the UI thread, so its delayed runnables run on the main looper.
        timeoutHandler = new MessageHandler();
        initScanList();
        initLoadingDialog();
        // Order matters: the server query for bound keys runs in parallel with the permission
        // request and the Bluetooth check that may start a scan straight away.
        loadBoundKeys();
        requestLocationPermission();
        ensureBluetoothEnabled();
    }

    private void initScanList() {
        scanAdapter = new ScanDeviceAdapter(scannedDevices);
        scanAdapter.setListener(this);

        // The refresh icon clears the adapter state and reruns the Bluetooth check, which either
        // rescans or asks the user to turn Bluetooth on.
        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanAdapter.reset();
                ensureBluetoothEnabled();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        otherDeviceRv.setLayoutManager(layoutManager);
        otherDeviceRv.setItemAnimator(new DefaultItemAnimator());
        otherDeviceRv.setAdapter(scanAdapter);
        // Only pull-down is used; pulling fires onHeaderRefresh, which sets refreshing and starts
        // a scan.
        refreshView.disableFooterRefresh();
        refreshView.setPullDownTips("下拉搜索");
        refreshView.setShowLoadingTips("搜索中");
        refreshView.setOnHeaderRefreshListener(this);

        boundAdapter = new BoundKeyAdapter(boundDevices);
        LinearLayoutManager boundLayoutManager = new LinearLayoutManager(getContext());
        boundLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        boundDeviceRv.setLayoutManager(boundLayoutManager);
        boundDeviceRv.setItemAnimator(new DefaultItemAnimator());
        boundDeviceRv.setAdapter(boundAdapter);
    }

    /**
     * Shows the "searching" text and hides the bound list until the server answers; both callbacks
     * switch back to the UI thread themselves.
     */
    private void loadBoundKeys() {
        statusText.setVisibility(View.VISIBLE);
        boundDeviceRv.setVisibility(View.GONE);
        statusText.setText(getString(R.string.carkey_register_seaching));
        AccountManager.getInstance().requestBandedMobileCarKeyList(new RequestBandedMobileCarKeyListCallback() {
            @Override
            public void onBandedMobileCarKeyListSuccess(List<CarKeyRecpDataEntity> list) {
                // The list is logged in full through its toString.
                LogUtils.d(new Object[]{"----onBandedMobileCarKeyListSuccess-----" + list.toString()});
                showBoundKeys(list);
            }

            @Override
            public void onBandedMobileCarKeyListFailure(int code, String message) {
                LogUtils.d(new Object[]{"----onBandedMobileCarKeyListFailure-----"});
                showNoBoundKeys();
            }
        });
    }

    /**
     * 展示绑定键列表，查询为空的时候，提示无设备。
     */
    private void showBoundKeys(final List<CarKeyRecpDataEntity> keys) {
        // The callback may arrive after the activity is gone or off the main thread, so the update
        // is posted to the UI thread only while the activity is alive.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    // Entries without a secret key are dropped before display; for example, three
                    // keys with one empty secret show two rows, and three empty secrets show the
                    // "no device" text.
                    List<CarKeyRecpDataEntity> list = filterValidKeys(keys);
                    if (list == null || list.size() == 0) {
                        boundDeviceRv.setVisibility(View.GONE);
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(getString(R.string.carkey_register_nothing_deviced));
                    } else {
                        boundDeviceRv.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.GONE);
                        boundAdapter.setData(list);
                    }
                }
            });
        }
    }

    /**
     * Failure code and message are ignored; any failure shows the same "no device" text as an
     * empty result.
     */
    private void showNoBoundKeys() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    boundDeviceRv.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(getString(R.string.carkey_register_nothing_deviced));
                }
            });
        }
    }

    /**
     * 去掉没有密钥的车钥匙
     */
    public List<CarKeyRecpDataEntity> filterValidKeys(List<CarKeyRecpDataEntity> value) {
        // Null or empty input is returned unchanged, so callers must handle null; otherwise a new
        // list is built and the input is never modified.
        if (value == null || value.size() == 0) {
            return value;
        }
        List<CarKeyRecpDataEntity> boundKeys = new ArrayList<>();
        // Iterating the original while removing from the copy avoids
        // ConcurrentModificationException.
        boundKeys.addAll(value);
        for (CarKeyRecpDataEntity bean : value) {
            if (TextUtils.isEmpty(bean.getSecretKey())) {
                boundKeys.remove(bean);
            }
        }
        return boundKeys;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * BLE scanning needs location permission on Android 6.0 and later, so it is requested there
     * with request code 1; older versions grant it at install time.
     */
    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                }, 1);
            }
        }
    }

    /**
     * With Bluetooth on, the scan starts immediately; otherwise the host CarKeyActivity is
     * switched to MODE_BLE and launches the system enable-Bluetooth request with request code 1,
     * so the activity must be a CarKeyActivity.
     */
    private void ensureBluetoothEnabled() {
        if (BleManager2.getInstance().isBluetoothEnabled()) {
            BleManager2.getInstance().startScan();
        } else if (getActivity() != null) {
            CarKeyActivity.setMode(CarKeyActivity.MODE_BLE);
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((CarKeyActivity) getActivity()).startActivityForResult(enableBtIntent, 1);
        }
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // A running scan is stopped before connecting so the radio is not scanning during the
        // connection attempt.
        if (connectPending) {
            connectPending = false;
            BleManager2.getInstance().stopScan();
        }
        // Connecting only starts the chain; onStartConnect, onConnected and the later callbacks
        // carry it forward.
        BleManager2.getInstance().connect(scanAdapter.getDevice(position));
        if (AppSrcConst.featureEnabled) {
            ToastHelper.showShortText("发起蓝牙设备连接!");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed so the singleton no longer calls back into a destroyed fragment,
        // and the pending timer is cancelled so its timeout cannot touch dead views.
        BleManager2.getInstance().removeListener(this);
        cancelRegisterTimer();
        if (connectPending) {
            connectPending = false;
            // 停止扫描
            BleManager2.getInstance().stopScan();
        }
    }

    /**
     * Builds the reusable progress/result dialog once; showRegisterState switches its content and
     * showing state later.
     */
    private void initLoadingDialog() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_loading, null);
        LinearLayout dialogLayout = (LinearLayout) contentView.findViewById(R.id.dialog_loading_view);
        stateImage = (ImageView) contentView.findViewById(R.id.iv_state);
        progressLayout = (LinearLayout) contentView.findViewById(R.id.layout_progress);
        tipText = (TextView) contentView.findViewById(R.id.tipTextView);
        tipText.setText("");
        loadingDialog = new Dialog(getContext(), R.style.MyDialogStyle);
        // Back can close the dialog, but a touch outside cannot.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(dialogLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Window dialogWindow = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full screen width, height fitted to content, centered.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
    }

    /**
     * State 2 shows the spinner; 0 shows the success icon; any other value shows the failure icon.
     * For example, showRegisterFailed passes 1 and gets the failure icon with the spinner hidden.
     * The dialog is shown only if not already visible and the activity is alive.
     */
    public void showRegisterState(String msg, int state) {
        if (state == 2) {
            progressLayout.setVisibility(View.VISIBLE);
            stateImage.setVisibility(View.GONE);
        } else {
            if (state == 0) {
                stateImage.setImageResource(R.drawable.loading_ok_icon);
            } else {
                stateImage.setImageResource(R.drawable.loading_fail_icon);
            }
            stateImage.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }
        tipText.setText(msg);
        if (getActivity() != null && !getActivity().isFinishing() && !(loadingDialog.isShowing())) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (getActivity() != null && !getActivity().isFinishing() && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Final step of the chain: the key data is uploaded before the local device list is reloaded,
     * then the success dialog leads back out after one second.
     */
    @Override
    public void onAuthSuccess() {
        registering = true;
        cancelScanTimer();
        uploadCarKeyInfo();
        CarKeyManager.getInstance().loadBleDevice();
        showRegisterSuccess();
    }

    /**
     * Reads the values kept in the LockInfo singleton and sends them to the server with the VIN
     * taken from getSn; logs print only "***" or "" in place of the credential values.
     */
    private void uploadCarKeyInfo() {
        LogUtils.d(TAG, "updateCarKeyRecp()");
        LogUtils.d("---updateCarKeyRecp()----" + (TextUtils.isEmpty(LockInfo.getInstance().getCrep()) ? "" : "***"));
        String crepCode = LockInfo.getInstance().getEncryptedCrep();
        String phoneId = LockInfo.getInstance().getPhoneId();
        String phoneInfo = BleFrameParser.getPhoneInfo();

        LogUtils.d("---updateCarKeyRecp()----" + (TextUtils.isEmpty(LockInfo.getInstance().getKeyD()) ? "" : "***"));

        String secretKey = LockInfo.getInstance().getEncryptedKeyD();
        String smartLockMac = LockInfo.getInstance().getSmartLockMac();
        String vin = LockInfo.getInstance().getSn();
        LogUtils.d(TAG, "updateCarKeyRecp,crepCode=" + (TextUtils.isEmpty(crepCode) ? "" : "***") +
                ".secretKey=" + (TextUtils.isEmpty(secretKey) ? "" : "***") +
                ",smartLockMac=" + smartLockMac);

        CarKeyListManager.getInstance().updateCarKeyInfo(vin, crepCode, phoneId, phoneInfo, secretKey, smartLockMac, "",
                "0");
    }

    /**
     * Failed authentication ends the session with the shared failure path.
     */
    @Override
    public void onAuthFailure() {
        registering = true;
        cancelScanTimer();
        showRegisterFailed();
    }

    /**
     * Any raw data frame during registration is treated as a failure: both timers are cancelled
     * and keyReceived is set so the timeout does nothing.
     */
    @Override
    public void onDataReceived(byte[] value) {
        keyReceived = true;
        registering = true;
        cancelRegisterTimer();
        cancelScanTimer();
        showRegisterFailed();
    }

    /**
     * A negative register reply counts as an answer, so the timeout is cancelled before the
     * failure path.
     */
    @Override
    public void onRegisterReplyFailure() {
        keyReceived = true;
        cancelRegisterTimer();
        showRegisterFailed();
    }

    /**
     * Registration starts only after notifications are on, so the device's reply can be received.
     */
    @Override
    public void onNotifySuccess() {
        BleManager2.getInstance().startRegister();
        if (AppSrcConst.featureEnabled) {
            ToastHelper.showShortText("打开蓝牙设备通知成功，开始注册!");
        }
    }

    @Override
    public void onNotifyFailure() {
        showRegisterFailed();
        if (AppSrcConst.featureEnabled) {
            ToastHelper.showShortText("打开蓝牙设备通知失败");
        }
    }

    /**
     * Opening notifications is the next step after connecting; onNotifySuccess or onNotifyFailure
     * follows.
     */
    @Override
    public void onConnected() {
        BleManager2.getInstance().openNotify();
        if (AppSrcConst.featureEnabled) {
            ToastHelper.showShortText("设备连接成功，打开蓝牙设备通知!");
        }
    }

    @Override
    public void onConnectFailure() {
        showRegisterFailed();
        if (AppSrcConst.featureEnabled) {
            ToastHelper.showShortText("蓝牙设备连接失败!");
        }
    }

    /**
     * A disconnect alone does not change the dialog; the failure and timeout paths manage it.
     */
    @Override
    public void onDisconnected() {
        if (AppSrcConst.featureEnabled) {
            ToastHelper.showShortText("蓝牙设备连接已断开!");
        }
    }

    @Override
    public void onStartConnect() {
        // The first visible feedback of a connection attempt is the dialog with the spinner (state
        // 2).
        showRegisterState("注册中...", 2);
    }

    @Override
    public void onScanStarted() {
        LogUtils.d(new Object[]{TAG, "---findBluetooth--onScanStarted---"});
        // During a pull-down refresh the header shows progress, so the text hint is shown only for
        // scans started another way.
        if (!refreshing) {
            scanTipText.setVisibility(View.VISIBLE);
            scanTipText.setText(getString(R.string.carkey_register_seaching));
        }
        // Results from a previous scan are cleared so each scan lists only what it finds.
        scanAdapter.clearDevices();
        refreshImage.setVisibility(View.GONE);
        connectPending = true;
    }

    @Override
    public void onDeviceFound(BleDevice device) {
        LogUtils.d(new Object[]{TAG, "---findBluetooth--onScanning---" + device.getRssi()});
        // On the first result of a pull-down scan the hint is hidden, since the list now has
        // content.
        if (refreshing) {
            scanTipText.setVisibility(View.GONE);
        }
        scanAdapter.addDevice(device);
    }

    @Override
    public void onScanFinished(List<BleDevice> bleDeviceList) {
        LogUtils.d(new Object[]{TAG, "---findBluetooth--onScanFinished---" + bleDeviceList.size()});
        // An empty result shows the "no device" hint; a non-empty one hides it. Either way the
        // header refresh ends and the refresh icon returns.
        if (bleDeviceList.size() == 0) {
            scanTipText.setVisibility(View.VISIBLE);
            scanTipText.setText(getString(R.string.carkey_register_nothing_device));
        }
        refreshView.onHeaderRefreshComplete();
        refreshing = false;
        connectPending = false;
        if (bleDeviceList.size() != 0) {
            scanTipText.setVisibility(View.GONE);
        }
        refreshImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRegisterFailure() {
        showRegisterFailed();
    }

    /**
     * The register command was sent; a reply must now come within 3 seconds, or onRegisterTimeout
     * fires.
     */
    @Override
    public void onRegisterSuccess() {
        startRegisterTimer();
    }

    @Override
    public void onAuthCommandFailure() {
        keyReceived = true;
        cancelRegisterTimer();
        showRegisterFailed();
    }

    /**
     * A positive reply cancels the timeout, and the auth command is sent one second later on the
     * UI thread.
     */
    @Override
    public void onRegisterReplySuccess() {
        keyReceived = true;
        cancelRegisterTimer();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BleManager2.getInstance().sendAuthCommand();
                if (AppSrcConst.featureEnabled) {
                    ToastHelper.showShortText("注册成功，发起鉴权!");
                }
            }
        }, 1000);
    }

    @Override
    public void onClick(View view) {
        if (R.id.title_back_register == view.getId()) {
            if (getActivity() != null) {
                ((ISupportActivity) getActivity()).onBackPressed();
            }
        }
    }

    /**
     * Marks the scan as pull-triggered so the scan callbacks show or hide the hint text
     * accordingly.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        LogUtils.d(TAG, "onHeaderRefresh");
        refreshing = true;
        refreshDevices();
    }

    private void refreshDevices() {
        BleManager2.getInstance().startScan();
    }

    /**
     * Static, so it holds no reference to the fragment; it only serves as a target for
     * postDelayed.
     */
    private static class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Runs on the Timer thread, so it moves to the UI thread first and skips everything if
     * keyReceived was set meanwhile. Trace: register success at 0 ms, timer fires at 3000 ms,
     * clean-up at about 4000 ms hides the dialog, disconnects and shows the tips dialog.
     */
    private void onRegisterTimeout() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (keyReceived) {
                        return;
                    }
                    timeoutHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            hideLoadingDialog();
                            BleManager2.getInstance().disconnect();
                            LogUtils.d(TAG, "onRegisterTimeOut disconnect");
                            if (AppSrcConst.featureEnabled) {
                                ToastHelper.showShortText("注册超时，断开连接");
                            }
                            showUnbindTips();
                        }
                    }, 1000);
                }
            });
        }
    }

    /**
     * The success icon stays for one second, then the dialog closes and the host activity goes
     * back.
     */
    private void showRegisterSuccess() {
        showRegisterState("注册成功", 0);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
            }
        }, 1000);
    }

    /**
     * Disconnects first so no further BLE callbacks continue the chain, then shows the failure
     * icon for one second before hiding the dialog.
     */
    private void showRegisterFailed() {
        BleManager2.getInstance().disconnect();
        if (AppSrcConst.featureEnabled) {
            ToastHelper.showShortText("注册失败，断开连接");
            LogUtils.d(TAG, "showFailedAndCloseDialog disconnect");
        }
        showRegisterState("注册失败", 1);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
            }
        }, 1000);
    }

    /**
     * Tells the user to press the device's register key, after which it stays registrable for one
     * minute; both buttons only close the dialog.
     */
    private void showUnbindTips() {
        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        View dialogView = View.inflate(getContext(), R.layout.dialog_tips, null);
        dialog.setView(dialogView);
        dialog.show();
        TextView tipMsgTxt = dialogView.findViewById(R.id.tips_string_txt);
        TextView defineTxt = dialogView.findViewById(R.id.tips_define);
        TextView cancelTxt = dialogView.findViewById(R.id.tips_cancel);
        tipMsgTxt.setText("绑定前请确认下点按设备注册键，1分钟\n内设备将处于可注册状态");
        defineTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Any earlier timer is cancelled so only one timeout is pending, and keyReceived is cleared so
     * replies from an earlier attempt do not suppress this one.
     */
    private void startRegisterTimer() {
        if (registerTimer != null) {
            registerTimer.cancel();
            registerTimer = null;
        }
        keyReceived = false;
        registerTimer = new Timer();
        registerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onRegisterTimeout();
            }
        }, 3000);
    }

    private void cancelRegisterTimer() {
        if (registerTimer != null) {
            registerTimer.cancel();
            registerTimer = null;
        }
    }

    /**
     * Cancels and clears the scan timer if one is set; called from the auth and data callbacks.
     */
    private void cancelScanTimer() {
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
    }

    private Timer scanTimer;
}
