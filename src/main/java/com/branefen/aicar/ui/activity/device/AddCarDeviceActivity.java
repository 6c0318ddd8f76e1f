/*
 * Binds a car device to the logged-in account using an IMEI typed into a field or taken from a
 * scanned code. bindDevice checks the input, login state and network, shows a loading dialog and
 * asks the server to check the device; a check code of 0 leads to the activation call, and
 * activation success reports the event, stores the IMEI, requests the refreshed bind list and
 * car-key list and posts an EventBus event. The activity finishes once the refreshed bind list
 * arrives. The imei and source fields carry the bound number and its origin from the button tap
 * through all these callbacks.
 */
package com.branefen.aicar.ui.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.android.phone.scancode.export.ScanCallback;
import com.alipay.android.phone.scancode.export.ScanRequest;
import com.alipay.android.phone.scancode.export.adapter.MPScan;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.base.MPaasActivity;
import com.branefen.aicar.ui.fragment.intelligent.data.IntHolder;
import com.branefen.aicar.ui.views.dialogs.LoadingDialog;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.commonres.file.PermissionDialogs;
import com.branefen.commonres.file.Permissions;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.CarKeyListManager;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.entity.devices.AccountDeviceBindInfoItem;
import com.branefen.libaccount.http.entity.devices.CarBindDeviceEntity;
import com.branefen.libaccount.http.inface.devicebind.BindCheckDeviceCallBack;
import com.branefen.libaccount.http.inface.devicebind.CarBindDeviceCallBack;
import com.branefen.libaccount.http.inface.devicebind.DeviceBindInfoCallBack;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddCarDeviceActivity extends MPaasActivity implements View.OnClickListener,
        BindCheckDeviceCallBack, CarBindDeviceCallBack, DeviceBindInfoCallBack {

    private static final String TAG = AddCarDeviceActivity.class.getSimpleName();
    private String deviceTypeId;
    private EditText imeiEdit;
    private String imei;
    /**
     * Becomes "Scan" after any parsed scan and is never set back, so an IMEI scanned and then
     * edited by hand is still reported as "Scan".
     */
    private String source = "Input";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_car_scan);
        initViews();
        initIntentData();
    }

    private void initViews() {
        findViewById(R.id.ll_return_view).setOnClickListener(this);
        findViewById(R.id.iv_common_back).setOnClickListener(this);
        TextView titleView = (TextView) this.findViewById(R.id.tv_common_title_name);
        titleView.setText(R.string.public_device_add_title);

        findViewById(R.id.btn_add_device_car_imei_scan).setOnClickListener(this);
        findViewById(R.id.btn_add_device_car_add_imei_bind).setOnClickListener(this);

        imeiEdit = (EditText) findViewById(R.id.et_add_device_car_imei_number);

        StatusBarHelper.setStatusBarLightMode(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDeviceGuide();
    }

    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            String device_imei = intent.getStringExtra("sn");
            // A missing or empty "sn" extra leaves the field unchanged for the user to fill or
            // scan.
            if (!TextUtils.isEmpty(device_imei)) {
                imeiEdit.setText(device_imei);
            }
            deviceTypeId = intent.getStringExtra("deviceType");
            LogUtils.d(new Object[]{TAG, "initIntentData,deviceTypeId =" + deviceTypeId});
        }
    }

    private void loadDeviceGuide() {
        LogUtils.d(new Object[]{TAG, "loadDeviceGuide,deviceTypeId =" + deviceTypeId});
        if ("12503".equalsIgnoreCase(deviceTypeId)) {
        } else if ("12501".equalsIgnoreCase(deviceTypeId)) {
        } else if ("8".equalsIgnoreCase(deviceTypeId)) {
        } else if ("6".equalsIgnoreCase(deviceTypeId)) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_return_view: // back
            case R.id.iv_common_back: // back
                finish();
                break;
            case R.id.btn_add_device_car_imei_scan: // 扫码
                // Without camera permission, camera and storage are requested first and the scan
                // starts only if the dialog is confirmed; cancelling does nothing.
                if (!Permissions.hasCameraPermission(this)) {
                    Permissions.requestCameraAndStoragePermissions(this, new PermissionDialogs.DialogCallback() {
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
                break;
            case R.id.btn_add_device_car_add_imei_bind: // 绑定
                bindDevice();
                break;
            default:
                break;
        }
    }

    private void startScan() {
        ScanRequest scanRequest = new ScanRequest();
        // 配置扫码类型
        scanRequest.setScanType(ScanRequest.ScanType.DEFAULT);

        // 配置界面文案内容
        scanRequest.setTitleText("扫码");
        scanRequest.setViewText("扫描设备上的二维码/条码进行绑定");
        scanRequest.setOpenTorchText("打开手电筒");
        scanRequest.setCloseTorchText("关闭手电筒");
        scanRequest.setNotSupportAlbum(true);

        // 启动扫码
        MPScan.startMPaasScanActivity(
                this,
                scanRequest,
                new ScanCallback() {
                    @Override
                    public void onScanResult(boolean result, final Intent data) {
                        // A false result returns without any toast; only a successful scan with no
                        // data shows the toast.
                        if (!result) {
                            return;
                        }
                        // runOnUiThread runs the block at once on the main thread and posts it
                        // otherwise, so the EditText is always updated on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (data != null && data.getData() != null) {
                                    String resultText = data.getData().toString();
                                    parseScanResult(resultText);
                                } else {
                                    ToastHelper.showShortText("此条码无法识别!");
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Examples: "x?sn=123&online=1" gives "123", cut at the first "&" after the sn. "x?sn=123" gives "123", and
     * "x?imei=456" gives "456". Any other text is used whole.
     */
    public void parseScanResult(String scanStr) {

        String imeiStr = scanStr;
        // "?sn=" is checked before "?imei=", and "&online" anywhere in the text selects this
        // cutting branch.
        if (scanStr.contains("?sn=") && scanStr.contains("&online")) {
            // 4 is the length of "?sn=", so the start index points at the first character of the
            // value.
            int snStart = scanStr.indexOf("?sn=") + 4;
            int snEnd = scanStr.indexOf("&", snStart);
            // snEnd is negative when no "&" follows the value, as in "a&online?sn=123", which
            // yields "123"; "x?sn=123&a=b&online=1" cuts at the first "&" and yields "123".
            imeiStr = snEnd < 0 ? scanStr.substring(snStart) : scanStr.substring(snStart, snEnd);
        } else if (scanStr.contains("?sn=") && !scanStr.contains("&online")) {
            // Without "&online" everything after "?sn=" is kept, so "x?sn=123&a=b" yields
            // "123&a=b".
            imeiStr = scanStr.substring(scanStr.indexOf("?sn=") + 4);
        } else if (scanStr.contains("?imei=")) {
            // 6 is the length of "?imei=".
            imeiStr = scanStr.substring(scanStr.indexOf("?imei=") + 6);
        }

        // Set even when no pattern matched and the text was used whole.
        source = "Scan";
        imeiEdit.setText(imeiStr);
    }

    private void bindDevice() {
        // The trimmed value is kept in the field because the check, activation and reporting
        // callbacks all read it later.
        imei = imeiEdit.getText().toString().trim();

        // These three checks return before the loading dialog is shown, so none of them has a
        // dialog to close.
        if (TextUtils.isEmpty(imei)) {
            ToastHelper.showShortResId(R.string.public_device_bind_input_imei_invalid);
            return;
        }

        if (!AccountManager.getInstance().isLogin()) {
            ToastHelper.showShortResId(R.string.public_dialog_login_content_add);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.showShortResId(R.string.public_network_off);
            return;
        }

        LoadingDialog.getInstance().showLoadingDialogHideMeg();
        BindDevicesManager.getInstance().bindCheckDevice(imei, "", this);
    }

    @Override
    public void onBindCheckDeviceInfo(int code, String desc) {
        // Code 0 keeps the dialog open and moves on to activation; code 3 shows the other-account
        // message, and any other code shows the server's text, both closing the dialog.
        if (code == 0) {
            BindDevicesManager.getInstance().bindActiveDevice(imei, "", "", "", AddCarDeviceActivity.this);
        } else if (code == 3) {
            ToastHelper.showShortResId(R.string.public_device_bind_other_account);
            LoadingDialog.getInstance().closeLoadingDialog();
        } else {
            ToastHelper.showShortText(desc);
            LoadingDialog.getInstance().closeLoadingDialog();
        }
    }

    @Override
    public void onCarBindDeviceSuccess(CarBindDeviceEntity info) {
        // Reported first, with the source recorded when the IMEI was filled in.
        UploadMPaaSManager.getInstance().reportBindDeviceSuccessEvent(imei, source);
        BindDevicesManager.getInstance().setDeviceIMEI(imei);
        // This activity is also the callback for the bind list, and that callback is what finishes
        // the screen.
        BindDevicesManager.getInstance().requestUserDeviceBindInfoBackgroud(AddCarDeviceActivity.this);
        CarKeyListManager.getInstance().requestCarKeyListFromHttp();
        ToastHelper.showShortResId(R.string.public_device_bind_success);
        // The dialog closes here, before the bind list arrives, so the screen stays visible until
        // onDeviceBindInfoSuccess.
        LoadingDialog.getInstance().closeLoadingDialog();
        EventBus.getDefault().post(new IntHolder(1002));
    }

    @Override
    public void onCarBindDeviceFailure(int code, String error) {
        UploadMPaaSManager.getInstance().reportBindDeviceFailEvent(imei, source, code, error);
        LoadingDialog.getInstance().closeLoadingDialog();
        ToastHelper.showShortText(error);
    }

    @Override
    public void onDeviceBindInfoSuccess(List<AccountDeviceBindInfoItem> results) {
        LogUtils.d(new Object[]{"MainActivity", "onDeviceBindInfoSuccess() results="});
        // The screen closes only when the bind list request succeeds; on failure it stays open
        // with the dialog closed.
        finish();
    }

    @Override
    public void onDeviceBindInfoFailure(int code, String error) {
        LoadingDialog.getInstance().closeLoadingDialog();
    }

}
