/*
 * Runs the settings screen for a Bluetooth car key. It shows the key's name, auto-sense level, MAC
 * and serial from the LockInfo singleton, and lets the user rename, change the auto-sense level,
 * share or unbind the key. Level changes go to the key through CarKeyManager commands, whose
 * results come back through the BleCallback methods; on success the fragment updates the label,
 * LockInfo, the CarKeyListManager list, the server action log and the server auto-sense state.
 * Unbinding turns auto-sense off first if needed, then deletes the key on the server, removes the
 * device binding and finishes the activity. One loading dialog is shared by every step, and a
 * static receiver tracks pairing and disconnects of the bound key.
 */
package com.branefen.aicar.ui.fragment.carkey;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.CarKeyActionUploadManager;
import com.branefen.libaccount.CarKeyListManager;
import com.branefen.libaccount.PriorityDeviceManager;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.entity.devices.DeviceUnBindEntity;
import com.branefen.libaccount.http.inface.carkey.CarKeyDeleteCallback;
import com.branefen.libaccount.http.inface.carkey.CarKeySwitchAutoSenseCallback;
import com.branefen.libaccount.http.inface.devicebind.DeviceUnbindCallBack;
import com.branefen.libaccount.http.inface.person.UpdateCarKeyNameCallBack;
import com.branefen.libble.callback.BleCallback;
import com.branefen.libble.manager.CarKeyManager;
import com.branefen.libble.manager.LockInfo;
import com.branefen.libble.util.BleFrameParser;
import com.branefen.libble.util.BluetoothBondHelper;

import me.yokeyword.fragmentation.ISupportActivity;

public class CarKeySettingFragment extends BaseFragment implements View.OnClickListener, PickerFragment.OnValueSelectedListener, DeviceUnbindCallBack, BleCallback {

    /**
     * Used by every log call, including the static nested receiver, which can reach it only
     * because it is static.
     */
    private static final String TAG = CarKeySettingFragment.class.getSimpleName();

    /**
     * Filled in initViews; myCarText and autoSenseText are rewritten later from network and BLE
     * callbacks.
     */
    private TextView myCarText;
    private TextView autoSenseText;
    private TextView bleMacText, bleSnText;

    /**
     * 加载Dialog
     */
    private Dialog loadingDialog;
    /**
     * These three views belong to loadingDialog and are switched by showLoading; they exist only
     * after initLoadingDialog has run, so any showLoading or hideLoading before that would fail.
     */
    private TextView loadingTipText;
    private ImageView loadingStateIcon;
    private LinearLayout loadingProgressLayout;

    /**
     * Created and registered once in registerBluetoothReceiver and unregistered in onDestroy.
     */
    private BTStateReceiver bluetoothStateReceiver;

    /**
     * Static so the static BTStateReceiver can write it: it is set true when the bound key's bond
     * drops to none, set false on a new bond, and consumed (reset to false) by showGuideDialog.
     */
    private static boolean unpairedFlag = false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; the
     * runnables posted here touch views and the loading dialog, including those posted from
     * network callbacks.
     */
    private Handler handler = new Handler();


    public CarKeySettingFragment() {
        // Required empty public constructor
    }

    /**
     * The Bundle is empty and the fragment reads no arguments from it.
     */
    public static CarKeySettingFragment newInstance() {
        Bundle args = new Bundle();
        CarKeySettingFragment carKeySettingFragment = new CarKeySettingFragment();
        carKeySettingFragment.setArguments(args);
        return carKeySettingFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_carkey_setting, container, false);

        // initViews must run before updateAutoSenseText because it looks up autoSenseText, and
        // initLoadingDialog must run before any BLE callback can call showLoading.
        initViews(convertView);
        registerBluetoothReceiver();
        updateAutoSenseText(LockInfo.getInstance().getAutoResponse());
        initLoadingDialog();
        return convertView;
    }

    public void initViews(View convertView) {
        View carKeySettingView = convertView.findViewById(R.id.title_back_setting);
        carKeySettingView.setOnClickListener(this);

        myCarText = (TextView) convertView.findViewById(R.id.setting_myCar);
        myCarText.setOnClickListener(this);
        // A null or empty stored name falls back to the default label.
        if (LockInfo.getInstance().getKeyName() != null && !"".equals(LockInfo.getInstance().getKeyName())) {
            myCarText.setText(LockInfo.getInstance().getKeyName());
        }else{
            myCarText.setText("智能钥匙(默认)");
        }


        autoSenseText = convertView.findViewById(R.id.setting_key);
        autoSenseText.setOnClickListener(this);

        bleMacText = convertView.findViewById(R.id.ble_mac_txt);
        // When LockInfo has no MAC or serial, these rows keep the text from the layout.
        if(!TextUtils.isEmpty(LockInfo.getInstance().getSmartLockMac())) {
            bleMacText.setText("数字车钥匙MAC地址:" + LockInfo.getInstance().getSmartLockMac());
        }

        bleSnText = convertView.findViewById(R.id.ble_sn_txt);
        if(!TextUtils.isEmpty(LockInfo.getInstance().getSn())) {
            bleSnText.setText("数字车钥匙sn:" + LockInfo.getInstance().getSn());
        }

        // The delete and share rows both route into onClick below.
        convertView.findViewById(R.id.delete_banding).setOnClickListener(this);
        convertView.findViewById(R.id.setting_share).setOnClickListener(this);


    }

    /**
     * 设置感应状态
     *
     * @param autoResponse 0 关，1 近，2 中，3 远
     */
    public void updateAutoSenseText(String autoResponse) {

        // Any value other than "1", "2" or "3", including null and "0", shows as off; calling
        // equalsIgnoreCase on the literal means a null level does not throw. Example: "2" shows
        // the medium label.
        String autoSenseState = "自动感应:";
        if ("3".equalsIgnoreCase(autoResponse)) {
            autoSenseState += "远";
        } else if ("2".equalsIgnoreCase(autoResponse)) {
            autoSenseState += "中";
        } else if ("1".equalsIgnoreCase(autoResponse)) {
            autoSenseState += "近";

        } else {
            autoSenseState += "关";
        }
        autoSenseText.setText(autoSenseState);
    }


    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Re-registers this fragment as the BLE listener each time it becomes visible, so the
        // callbacks below reach this screen again after it comes back to the front.
        CarKeyManager.getInstance().setListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_setting:
                // The host activity is cast to ISupportActivity so the back press goes through the
                // fragment stack.
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;

            case R.id.setting_myCar:
                UploadMPaaSManager.getInstance().reportCarKeyDialogEvent("UpdateName");
                showUpdateNameDialog();
                break;

            case R.id.setting_key:
                // Changing the level needs both a network connection and an authenticated key.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastHelper.showShortText("网络未连接");
                    return;
                }

                // When the key is not authenticated, the tap only starts a reconnect, or resends
                // auth on an existing connection, and returns without opening the picker; the user
                // has to tap again after onAuthSuccess.
                if (!LockInfo.getInstance().isAuthed()) {
                    ToastHelper.showShortText("钥匙未连接");
                    String macStr = CarKeyManager.getInstance().getDeviceMac();
                    if (!CarKeyManager.getInstance().isConnected(macStr)) {
                        // featureEnabled controls the extra diagnostic toasts here and throughout
                        // the file.
                        if (AppSrcConst.featureEnabled) {
                            ToastHelper.showShortText("蓝牙设备已断开，重新连接");
                        }
                        CarKeyManager.getInstance().connect(macStr);
                    } else {
                        CarKeyManager.getInstance().sendAuthCommand();
                    }
                    return;
                }
                UploadMPaaSManager.getInstance().reportCarKeyDialogEvent("AutoSense");
                // The picker is shown as a child dialog, and the chosen level comes back through
                // onValueSelected.
                PickerFragment.newInstance(this).show(this.getChildFragmentManager(), "PickerFragment");


                break;
            case R.id.delete_banding:
                // Unbinding talks to the server, so it is blocked without a network before the
                // confirm dialog appears.
                if(!NetworkUtils.isNetworkAvailable()){
                    ToastUtils.showShort("无网络连接");
                    return;
                }
                UploadMPaaSManager.getInstance().reportCarKeyDialogEvent("Unbind");
                showDeleteBandingDialog();
                break;
            case R.id.setting_share:
                UploadMPaaSManager.getInstance().reportCarKeyDialogEvent("Share");
                shareCarKey();
                break;
            default:
                break;

        }
    }

    private void showDeleteBandingDialog() {
        new GlDialog.Builder(getContext())
                .setTitle(R.string.public_dialog_title_delete_car_key)
                .setLeftMessage(R.string.public_dialog_content_delete_car_key)
                .setHeight(210)
                .setNegativeButton(R.string.public_menu_cancel, (dialog, which) -> {
                })
                .setPositiveButton(R.string.public_menu_confirm, (dialog, which) -> {
                    // The serial is the key id used for the server delete; a null serial makes the
                    // confirm button do nothing.
                    String carSn = LockInfo.getInstance().getSn();
                    LogUtils.d(TAG,"钥匙解除绑定提示--deleteBanding-----"+LockInfo.getInstance().getSn());
                    if (carSn == null) return;
                    deleteBandingByState();

                })
                .setCanceledOnTouchOutside(false)
                .buildConfirmDialog().show();
    }

    /**
     * When auto-sense is "0", the key is deleted on the server right away. Otherwise auto-sense is
     * turned off on the key first: if authenticated, closeAutoSense is sent and the answer comes
     * to onAutoSenseClosed or onAutoSenseCloseFailed; if not, only a connect is started and the
     * user must tap unbind again later.
     */
    private void deleteBandingByState() {
        if("0".equals(LockInfo.getInstance().getAutoResponse())){
            String carSn = LockInfo.getInstance().getSn();
            LogUtils.d(TAG,"自动感应关闭状态，删除钥匙信息--deleteBanding-----"+LockInfo.getInstance().getSn());
            if (carSn == null) return;
            deleteCarKeyRemote(LockInfo.getInstance().getSn());
        }else{
            if(LockInfo.getInstance().isAuthed()){
                CarKeyManager.getInstance().closeAutoSense();
            }else{
                ToastUtils.showShort("正在连接设备，请稍后");
                // No connect is tried when no MAC is stored.
                if (!TextUtils.isEmpty(LockInfo.getInstance().getSmartLockMac())) {
                    CarKeyManager.getInstance().connect(LockInfo.getInstance().getSmartLockMac());
                }

            }
        }
    }

    /**
     * 显示分享界面
     */
    private void shareCarKey() {

        // The share screen is pushed onto the fragment stack only when the network is up.
        if (NetworkUtils.isNetworkAvailable()) {
            start(CarKeyShareFragment.newInstance());
        } else {
            ToastHelper.showShortText(getResources().getString(R.string.public_network_unavailable));
        }

    }


    private void showUpdateNameDialog() {
        // Rename dialog with a custom layout; its buttons are wired after show() because the views
        // come from the inflated layout.
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        View view = View.inflate(getContext(), R.layout.dialog_update_name, null);
        dialog.setView(view);
        dialog.show();
        final TextView tips_cancel = (TextView) view.findViewById(R.id.tips_cancel);
        final TextView tips_define = (TextView) view.findViewById(R.id.tips_define);
        final EditText editText = (EditText) view.findViewById(R.id.tips_string_edt);
        tips_define.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String keyName = editText.getText().toString();
                // An empty name is ignored and the dialog stays open.
                if (keyName == null || keyName.equals("")) {
                    return;
                } else {
                    // The spinner is shown and the dialog closed at once; the outcome is handled
                    // in updateCarKeyName2's callback.
                    showLoading(getActivity(), "修改中...", 2);
                    updateCarKeyName2(keyName);
                    dialog.dismiss();

                }
            }
        });
        tips_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


    /**
     * 更改智能钥匙名字
     *
     * @param newName 新名称
     */
    private void updateCarKeyName2(final String newName) {

        // The rename is keyed by the key's serial, and both callback branches post their UI work
        // through handler instead of running it inline.
        String carKeySn = LockInfo.getInstance().getSn();
        AccountManager.getInstance().updateCarKeyName(newName, carKeySn, new UpdateCarKeyNameCallBack() {
            @Override
            public void onUpdateCarKeyNameSuccess() {

                //更改成功，更新UI
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(getActivity(), "修改成功", 0);
                    }
                });
                // Local state changes only after the server confirms: after 1 second the dialog
                // hides and the name is written to LockInfo, the key list and the label.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        LockInfo.getInstance().setKeyName(newName);
                        CarKeyListManager.getInstance().updateCurKeyKeyName(newName);
                        myCarText.setText(newName);
                    }
                }, 1000);

                LogUtils.d(TAG, "更新钥匙名称成功onUpdateCarKeyNameSuccess");
            }

            @Override
            public void onUpdateCarKeyNameFailure(int resultCode, String msg) {
                LogUtils.d(TAG, "更新钥匙名称失败onUpdateCarKeyNameFailure");

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(getActivity(), "修改失败", 1);
                    }
                });
                // On failure the stored and shown names stay as they were; only the fail icon
                // flashes for 1 second.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                }, 1000);
            }


        }, this);
    }


    /**
     * 上报车钥匙自动感应状态到服务器
     *
     * @param keyState 0 ，1，2，3
     */
    private void uploadAutoSenseAction(String keyState) {

        /**
         * 1:近距离自动感应；2:中距离自动感应；3:远距离自动感应；0:自动感应关闭
         */
        if (keyState.equals("3")) {

            // Maps picker levels to action codes for the upload: "3"→"7", "2"→"6", "1"→"5",
            // "0"→"8"; any other value is sent as is. keyState must be non-null.
            keyState = "7";

        } else if (keyState.equals("2")) {

            keyState = "6";
        } else if (keyState.equals("1")) {
            keyState = "5";

        } else if (keyState.equals("0")) {

            keyState = "8";
        }
        // The action code is uploaded together with LockInfo's encrypted value.
        String encryptedCrep = LockInfo.getInstance().getEncryptedCrep();
        CarKeyActionUploadManager.getInstance().uploadCarKeyAction(encryptedCrep, keyState);


    }


    /**
     * 更新自动感应UI
     */
    private void refreshAutoSenseUi(final String autoSenseState) {
        // Does nothing when detached or finishing; it runs on the UI thread because it is called
        // from BLE callbacks, and an empty state leaves the label unchanged.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(autoSenseState)) {
                        //在主线程中设置展示状态
                        updateAutoSenseText(autoSenseState);
                    }
                }
            });
        }
    }


    /**
     * Nothing to do here; the spinner for connecting is driven by onConnecting and the auth
     * callbacks.
     */
    @Override
    public void onNotifySuccess() {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onAuthSuccess() {
        // Any spinner is replaced by the success icon, which hides after 1 second; the action the
        // user first tapped is not resumed, so they tap it again.
        hideLoading();
        showLoading(getActivity(), "鉴权成功", 0);
        if (AppSrcConst.featureEnabled) {
            ToastHelper.showShortText("鉴权成功！");
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();

            }
        }, 1000);

    }

    @Override
    public void onAuthFailed() {
        // Clearing the auth flag makes the next auto-sense tap go through reconnect or auth first.
        LockInfo.getInstance().setAuthed(false);
        if (AppSrcConst.featureEnabled) {
            ToastHelper.showShortText("鉴权失败");
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, 1000);


    }

    /**
     * Three cases, chosen by the new level and LockInfo's stored one. Example: stored "0", new
     * "2": pairing starts after 3 seconds and the new level is saved only after the confirm
     * dialog. Stored "1", new "3": everything is saved at once. New "0": turnOffAutoSense.
     */
    @Override
    public void onCmdSuccess(final String autoSenseState) {

        //0 自动关闭状态

        if (AppSrcConst.featureEnabled) {
            ToastHelper.showShortText("自动感应指令写入成功！state = " + autoSenseState);
        }

        //由关闭到开启时延时发起配对，配对后弹出提示框，点击确定后更新状态
        if (autoSenseState.equals("0")) {
            turnOffAutoSense();//自动感应关闭，直接显示自动感应关闭，调用远程接口，更新状态
        } else if (LockInfo.getInstance().getAutoResponse().equals("0")) {//由关闭到开启。弹出需要配对提示
            // The 3-second wait comes before the bond request.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pairBluetoothDevice(autoSenseState);
                }
            }, 3000);
        } else {

            // Same save sequence as applyAutoSenseState, except the success icon stays for 2
            // seconds instead of 1.
            showLoading(getActivity(), "设置成功", 0);
            refreshAutoSenseUi(autoSenseState);//更新UI状态
            uploadAutoSenseAction(autoSenseState);//增加操作记录到服务端
            CarKeyListManager.getInstance().updateCurKeyAutoSenseState(autoSenseState);//更新本地钥匙列表UI
            // refreshAutoSenseUi takes the value as an argument, so the label shows the new level
            // even though LockInfo is updated after it.
            LockInfo.getInstance().setAutoResponse(autoSenseState);//更新LockInfo自动感应状态为最新
            switchAutoSenseRemote(autoSenseState);//远程更新自动感应状态

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            }, 2000);

        }

    }

    /**
     * Reads the BluetoothDevice from LockInfo's stored BLE device and asks the OS to bond.
     * createBond returning true only means the request started, which is why the confirm dialog
     * later checks isDeviceBonded before saving anything.
     */
    public void pairBluetoothDevice(final String autoSenseState) {

        BluetoothDevice bluetoothDevice = LockInfo.getInstance().getBleDevice().getDevice();
        boolean state = false;

        if (AppSrcConst.featureEnabled) {
            ToastHelper.showShortText("发起蓝牙设备配对请求！");
        }
        // JELLY_BEAN_MR2 is API 18; the public createBond exists from API 19, so older devices go
        // through BluetoothBondHelper.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            /* 直接配对 */
            state = bluetoothDevice.createBond();
        } else {
            state = BluetoothBondHelper.createBond(bluetoothDevice);
        }

        LogUtils.d(TAG, "发起蓝牙配对----createBond-----" + state);
        if (state) {
            //配对请求已发出
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    showAutoSenseConfirmDialog(autoSenseState);
                }
            }, 2000);
        } else {
            // When the bond request cannot start, only the fail icon is shown; LockInfo, the list
            // and the server keep the previous level.
            showLoading(getActivity(), "配对失败", 1);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            }, 1000);

        }
    }


    /**
     * Sends the level to the server with the MAC from BleFrameParser and the key's serial; both
     * results are only logged, with no retry, and local state has already been updated by the
     * caller.
     */
    private void switchAutoSenseRemote(String autoSenseState) {
        String carKeySn = LockInfo.getInstance().getSn();
        String  bluetoothMac = BleFrameParser.getBluetoothMac();

        AccountManager.getInstance().switchCarKeyAutoSense(autoSenseState, bluetoothMac, carKeySn, new CarKeySwitchAutoSenseCallback() {
            @Override
            public void onCarKeySwitchAutoSenseSuccess(boolean isSuccess) {
                LogUtils.d(TAG,"通知后台更新自动感应状态成功----onCarKeySwitchAutoSenseSuccess---");
            }

            @Override
            public void onCarKeySwitchAutoSenseFailure(int resultCode, String msg) {
                LogUtils.d(TAG,"通知后台更新自动感应状态失败----onCarKeySwitchAutoSenseFailure---");
            }
        }, this);
    }


    @Override
    public void onCmdFailed(String setCommand) {
        // Clearing the auth flag on a failed command makes the next tap re-authenticate first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showLoading(getActivity(), "设置失败", 1);
                LockInfo.getInstance().setAuthed(false);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, 1000);
    }

    /**
     * Follows the closeAutoSense sent by deleteBandingByState and continues the unbind through the
     * guide dialog.
     */
    @Override
    public void onAutoSenseClosed() {
        //解绑弹出提示
        showUnbindGuideDialog();
    }

    @Override
    public void onAutoSenseCloseFailed() {
        ToastUtils.showShort("解绑失败");
    }

    /**
     * The payload is not read; a general reply just hides the spinner after 1 second.
     */
    @Override
    public void onDataReceived(byte[] data) {
        //回复是关于钥匙通用应答
        //处理直接关闭弹窗
        if (AppSrcConst.featureEnabled) {
            ToastHelper.showShortText("通用应答");
            LogUtils.d(TAG, "通用应答");
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, 1000);

    }

    @Override
    public void onWriteFailed() {
        // Failure callbacks only hide the spinner after 1 second; write failure leaves the auth
        // flag as it is.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, 1000);

    }

    @Override
    public void onNotifyFailed() {
        // A failed notify setup also clears auth, unlike a write failure.
        LockInfo.getInstance().setAuthed(false);
        if (AppSrcConst.featureEnabled) {
            ToastHelper.showShortText("打开通知失败");
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, 1000);
    }

    @Override
    public void onConnectFailed() {
        if (AppSrcConst.featureEnabled) {
            ToastHelper.showShortText("连接失败");
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, 1000);

    }

    @Override
    public void onDisconnected() {
        // Only clears the flag; the reconnect for the bound key is started by BTStateReceiver on
        // the ACL disconnect.
        LockInfo.getInstance().setAuthed(false);
    }

    @Override
    public void onConnecting() {
        // Every connect call in this file leads here, so a spinner appears while the key connects.
        showLoading(getActivity(), "鉴权中", 2);
    }

    @Override
    public void onDeviceUnbindSuccess(DeviceUnBindEntity deviceUnBindEntity) {
        // Last step of the unbind chain: the device lists are refreshed and the host activity is
        // finished, leaving the screen.
        PriorityDeviceManager.getInstance().updatePriorityDeviceList();
        BindDevicesManager.getInstance().requestUserDeviceBindInfoBackgroud(null);
        getActivity().finish();

    }

    @Override
    public void onDeviceUnbindFailure(int resultCode, String msg) {
        // By this point the key was already deleted on the server and LockInfo reset; only the
        // binding removal failed.
        ToastUtils.showShort("解绑失败");
    }

    /**
     * Cannot be cancelled by back or an outside touch. Confirm saves the level only if the OS
     * reports a bond to the stored MAC; otherwise a toast appears and the dialog stays open so the
     * user can pair and tap again.
     */
    private void showAutoSenseConfirmDialog(final String autoSenseState) {
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        View view = View.inflate(getContext(), R.layout.dialog_tips_mate, null);
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        final TextView tips_cancel = (TextView) view.findViewById(R.id.tips_cancel);
        final TextView tips_define = (TextView) view.findViewById(R.id.tips_define);
        tips_define.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String smartLockMac = LockInfo.getInstance().getSmartLockMac();
                if (CarKeyManager.getInstance().isDeviceBonded(smartLockMac)) {
                    dialog.dismiss();
                    showLoading(getActivity(), "设置成功", 0);
                    // applyAutoSenseState hides this success icon after 1 second.
                    applyAutoSenseState(autoSenseState);
                } else {
                    ToastHelper.showShortText("当前设备未与手机配对，自动感应设置失败");
                }


            }
        });
        tips_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel sends "0" to the key; that command's success reaches onCmdSuccess("0"),
                // which runs turnOffAutoSense and saves off locally and on the server.
                CarKeyManager.getInstance().setAutoSense("0");//重置自动感应状态
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(getActivity(), "重置自动感应为关", 1);
                    }
                });
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                }, 1000);
            }
        });
    }


    /**
     * Turning auto-sense off from a non-zero level needs the phone's bond to the key removed. If
     * the receiver saw the bond drop, the flag is consumed and "0" is sent, connecting first if
     * needed; if still bonded, the user is told to unpair in system settings and the dialog stays;
     * if never bonded, "0" is sent directly.
     */
    private void showGuideDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        View view = View.inflate(getContext(), R.layout.dialog_tips_guide, null);
        dialog.setView(view);
        dialog.show();
        final TextView tips_cancel = (TextView) view.findViewById(R.id.tips_cancel);
        final TextView tips_define = (TextView) view.findViewById(R.id.tips_define);
        tips_define.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String smartLockMac = LockInfo.getInstance().getSmartLockMac();
                if (unpairedFlag) {
                    //系统蓝牙已经解除了配对
                    unpairedFlag = false;
                    dialog.dismiss();
                    if (AppSrcConst.featureEnabled) {
                        ToastHelper.showShortText("已解除配对，发送关闭自动感应指令");
                    }

                    if (!CarKeyManager.getInstance().isConnected(smartLockMac)) {
                        LockInfo.getInstance().setAuthed(false);
                        if (AppSrcConst.featureEnabled) {
                            ToastHelper.showShortText("蓝牙设备未连接，先连接后发送关闭指令");
                        }
                        showLoading(getActivity(), "设置中", 2);
                        CarKeyManager.getInstance().connect(smartLockMac);

                        // After the connect starts, "0" is sent after 2 seconds without waiting
                        // for auth; the result still comes through onCmdSuccess or onCmdFailed.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CarKeyManager.getInstance().setAutoSense("0");
                            }
                        }, 2000);
                    } else {
                        if (AppSrcConst.featureEnabled) {
                            ToastHelper.showShortText("蓝牙设备已连接，直接发送关闭指令");
                        }
                        showLoading(getActivity(), "设置中", 2);
                        CarKeyManager.getInstance().setAutoSense("0");

                    }

                } else {
                    // Reached when no unpair event was seen since the last bond; the live bond
                    // state decides whether the off command can be sent.
                    if (CarKeyManager.getInstance().isDeviceBonded(smartLockMac)) {
                        ToastHelper.showShortText("请先在设置-蓝牙取消当前已配对设备!");
                    } else {
                        dialog.dismiss();
                        showLoading(getActivity(), "设置中", 2);
                        CarKeyManager.getInstance().setAutoSense("0");
                        if (AppSrcConst.featureEnabled) {
                            ToastHelper.showShortText("当前设备未与手机配对，直接关闭自动感应");
                        }
                    }
                }


            }
        });
        tips_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


    private void turnOffAutoSense() {
        // Saves off locally and on the server; unlike applyAutoSenseState, LockInfo is written
        // before the label refresh and upload.
        LockInfo.getInstance().setAutoResponse("0");
        refreshAutoSenseUi("0");
        showLoading(getActivity(), "设置成功", 0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, 1000);
        uploadAutoSenseAction("0");
        CarKeyListManager.getInstance().updateCurKeyAutoSenseState("0");
        switchAutoSenseRemote("0");
    }

    /**
     * 设置成功之后统一更新界面及信息
     */
    private void applyAutoSenseState(final String autoSenseState) {
        // Runs only after the bond was confirmed; same order as the direct branch of onCmdSuccess:
        // label, action log, key list, LockInfo, then server.
        refreshAutoSenseUi(autoSenseState);//更新UI状态
        uploadAutoSenseAction(autoSenseState);//增加操作记录到服务端
        CarKeyListManager.getInstance().updateCurKeyAutoSenseState(autoSenseState);//更新本地钥匙列表UI
        LockInfo.getInstance().setAutoResponse(autoSenseState);//更新LockInfo自动感应状态为最新

        //远程通知后台更新自动感应状态
        switchAutoSenseRemote(autoSenseState);//远程更新自动感应状态

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, 1000);
    }

    /**
     * 删除钥匙远程同步
     */
    private void deleteCarKeyRemote(String deleteKeyId) {
        // Deletes the key on the server by serial; success continues the unbind, failure only
        // shows a toast.
        AccountManager.getInstance().deleteCarKey(deleteKeyId, new CarKeyDeleteCallback() {
            @Override
            public void onCarKeyDeleteSuccess(boolean b) {
                //删除远程对应后 删除本地列表
                String bindingId = LockInfo.getInstance().getSecondaryKey();
                LockInfo.getInstance().reset();
                // deleteKeyId and bindingId were captured before the reset above, so the local list
                // entry is still found by its id and the binding is unbound by its id.
                unbindDeviceAfterDelete(deleteKeyId, bindingId);
            }

            @Override
            public void onCarKeyDeleteFailure(int i, String s) {
                // On failure LockInfo is left as it was, so the unbind can be tried again.
                onDeleteCarKeyFailed();
            }
        }, this);
    }

    /**
     * Skipped entirely when the activity is gone. On the UI thread it removes the local list
     * entry, asks for the binding removal (result in onDeviceUnbindSuccess or
     * onDeviceUnbindFailure), then disconnects the key.
     */
    private void unbindDeviceAfterDelete(String deleteKeyId, String bindingId) {

        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "后台删除钥匙信息回调成功---send--onCarKeyDeleteSuccess---");
                    CarKeyListManager.getInstance().deleteCarKey(deleteKeyId);//删除本地钥匙列表对应钥匙信息
                    BindDevicesManager.getInstance().unBindDevice(bindingId, CarKeySettingFragment.this, CarKeySettingFragment.this);
                    CarKeyManager.getInstance().disconnect();
                    if (AppSrcConst.featureEnabled) {
                        ToastHelper.showShortText("删除钥匙成功，断开连接");
                    }
                }
            });
        }
    }

    private void onDeleteCarKeyFailed() {
        // Reports the server delete failure on the UI thread, only while the activity is alive.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "后台删除钥匙回调失败---send--onCarKeyDeleteFailure---");
                    ToastUtils.showShort("解绑失败");
                }
            });
        }
    }

    /**
     * Reuses the guide layout but cannot be cancelled by back or an outside touch; confirm closes
     * it and deletes the key on the server by serial, stopping if the serial is null.
     */
    private void showUnbindGuideDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        View view = View.inflate(getContext(), R.layout.dialog_tips_guide, null);
        dialog.setView(view);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        final TextView tips_cancel = (TextView) view.findViewById(R.id.tips_cancel);
        final TextView tips_define = (TextView) view.findViewById(R.id.tips_define);
        tips_define.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //删除钥匙

                String carSn = LockInfo.getInstance().getSn();
                LogUtils.d(TAG,"删除钥匙，提示解除配对--deleteBanding-----"+LockInfo.getInstance().getSn());
                if (carSn == null) return;
                deleteCarKeyRemote(carSn);

            }
        });
    }


    @Override
    public void onValueSelected(String autoSenseState) {
        // Choosing the current level does nothing. Example: stored "0", picked "2": open-confirm
        // dialog; stored "3", picked "0": guide dialog; stored "1", picked "3": the command is
        // sent at once.
        if (autoSenseState.equals(LockInfo.getInstance().getAutoResponse())) {
            return;
        }
        /**
         * 由关闭到其他状态
         * 弹出开启确认
         */
        if ("0".equals(LockInfo.getInstance().getAutoResponse()) && !"0".equals(autoSenseState)) {
            // The open-confirm dialog sends the command; because LockInfo still says "0" when it
            // succeeds, onCmdSuccess takes the pairing path.
            showOpenAutoSenseDialog(autoSenseState);
            return;
        }
        /**
         * 由其他状态到关闭
         * 弹出关闭引导
         */
        if (!"0".equals(LockInfo.getInstance().getAutoResponse()) && "0".equals(autoSenseState)) {

            showGuideDialog();

        } else {
            showLoading(getActivity(), "设置中", 2);
            CarKeyManager.getInstance().setAutoSense(autoSenseState);

        }

    }

    /**
     * Cancel does nothing; confirm shows the spinner and sends the level to the key.
     */
    private void showOpenAutoSenseDialog(String autoSenseState) {
        new GlDialog.Builder(getContext())
                .setLeftMessage(R.string.public_dialog_content_open_auto_sense)
                .setHeight(210)
                .setNegativeButton(R.string.public_menu_cancel, (dialog, which) -> {
                })
                .setPositiveButton(R.string.public_menu_confirm, (dialog, which) -> {
                    showLoading(getActivity(), "设置中", 2);
                    CarKeyManager.getInstance().setAutoSense(autoSenseState);
                })
                .setCanceledOnTouchOutside(false)
                .buildConfirmDialog().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled: OK connects to the stored MAC, cancel shows a toast.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getContext(), "蓝牙已经开启", Toast.LENGTH_SHORT).show();
                    CarKeyManager.getInstance().connect(LockInfo.getInstance().getSmartLockMac());
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getContext(), "没有开启蓝牙,请打开蓝牙", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Built once per view creation; back can cancel it but an outside touch cannot, and it fills
     * the width and sits centered.
     */
    private void initLoadingDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_loading, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_loading_view);// 加载布局

        loadingStateIcon = (ImageView) view.findViewById(R.id.iv_state);
        loadingProgressLayout = (LinearLayout) view.findViewById(R.id.layout_progress);
        loadingTipText = (TextView) view.findViewById(R.id.tipTextView);// 提示文字
        loadingTipText.setText("");

        loadingDialog = new Dialog(getContext(), R.style.MyDialogStyle);// 创建自定义样式dialog
        loadingDialog.setCancelable(true);

        // false表示点击屏幕其他地方不会关闭对话框
        loadingDialog.setCanceledOnTouchOutside(false);

        // FILL_PARENT is the older name for MATCH_PARENT.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));// 设置布局

        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
    }

    /**
     * @param type 0 成功对勾，1 失败 叉号，2 加载中
     */
    public void showLoading(Activity act, String msg, int type) {

        // Type 2 shows the spinner, 0 the ok icon, any other value the fail icon. Text and icon
        // change on each call, so back-to-back calls reuse the open dialog; it is shown only when
        // hidden and act is not finishing, so act must be non-null.
        if (type == 2) {
            loadingProgressLayout.setVisibility(View.VISIBLE);
            loadingStateIcon.setVisibility(View.GONE);
        } else {
            if (type == 0) {
                loadingStateIcon.setImageResource(R.drawable.loading_ok_icon);
            } else {
                loadingStateIcon.setImageResource(R.drawable.loading_fail_icon);
            }
            loadingStateIcon.setVisibility(View.VISIBLE);
            loadingProgressLayout.setVisibility(View.GONE);
        }
        loadingTipText.setText(msg);
        if (!loadingDialog.isShowing() && !act.isFinishing()) {
            loadingDialog.show();
        }
    }

    /**
     * 控制加载Dialog关闭
     */
    public void hideLoading() {
        // The host activity must still be attached, since its finishing state is checked before
        // dismissing.
        if (loadingDialog.isShowing() && !getActivity().isFinishing()) {

            loadingDialog.dismiss();

        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerBluetoothReceiver in onCreateView.
        unregisterBluetoothReceiver();
    }

    private void registerBluetoothReceiver() {
        // onCreateView can run more than once for the same fragment, and this check keeps the
        // receiver registered only once.
        if (bluetoothStateReceiver != null) {
            return;
        }
        bluetoothStateReceiver = new BTStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Bond changes feed unpairedFlag, and ACL disconnects of the bound key trigger a
        // reconnect.
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        getContext().registerReceiver(bluetoothStateReceiver, intentFilter);

    }

    private void unregisterBluetoothReceiver() {
        getContext().unregisterReceiver(bluetoothStateReceiver);
    }


    /**
     * Static, so it holds no reference to the fragment; it acts only through unpairedFlag and the
     * singletons.
     */
    public static class BTStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();//获取intent的action属性，BluetoothDevice.ACTION_BOND_STATE_CHANGED
            LogUtils.d(TAG, "BTStateReceiver Action = " + action);
            // All three registered actions carry EXTRA_DEVICE, so the device is read before
            // branching.
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);//获取远程设备
            String curMac = bluetoothDevice.getAddress();//获取远程蓝牙设备的Mac地址
            String bindMac = LockInfo.getInstance().getSmartLockMac();

            if (TextUtils.equals(action, BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                int bondState = bluetoothDevice.getBondState();//获取蓝牙设备的绑定状态
                switch (bondState) {
                    case BluetoothDevice.BOND_BONDED://已配对
                        LogUtils.d(TAG, "已配对");
                        // A new bond cancels any earlier unpair seen for showGuideDialog.
                        unpairedFlag = false;
                        break;
                    case BluetoothDevice.BOND_BONDING://正在配对
                        LogUtils.d(TAG, "正在配对...");

                        break;
                    case BluetoothDevice.BOND_NONE://未配对
                        LogUtils.d(TAG, "已解除配对" + " CurrentMac = " + curMac + ",BindMac = " + bindMac);
                        // Only the bound key's unpair sets the flag; bindMac must be non-null.
                        // Example: stored MAC equal to the event's MAC leads to true.
                        if (bindMac.equals(curMac)) {
                            unpairedFlag = true;
                            if (AppSrcConst.featureEnabled) {
                                ToastHelper.showShortText("已绑定设备与手机配对关系已解除");
                            }
                        }


                        break;
                    default:
                        break;
                }
            } else if (TextUtils.equals(action, BluetoothDevice.ACTION_ACL_CONNECTED)) {

            } else if (TextUtils.equals(action, BluetoothDevice.ACTION_ACL_DISCONNECTED)) {

                LogUtils.d(TAG, "蓝牙已断开，设备Mac:" + curMac + ",已绑定设备Mac:" + bindMac);
                //断开之后置为false
                if (curMac.equals(bindMac)) {
                    LockInfo.getInstance().setAuthed(false);
                    //断开之后尝试重新连接
                    CarKeyManager.getInstance().connect(curMac);

                }
            }

        }
    }


}
