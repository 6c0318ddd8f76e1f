/*
 * Shows and edits the settings of a video recorder device, along with the account binding for it.
 * On each resume, queryDeviceSettings asks the device through DeviceCommandManager for its Wi-Fi
 * credentials, setting map, storage size, firmware version and device info. The answers come back
 * through novaCallback, which stores them in fields and sends numbered messages to the static
 * WeakHandler so the views are refreshed on its looper. Each user change from a switch, radio
 * button, popup or dialog stores an operationType code before sending its command, and
 * novaCallback.onResult uses that code to keep or roll back the pending value. Other features use
 * LyService over OkHttp, the account and analytics managers, and a 500 ms debounce handler for two
 * switches.
 */
package com.branefen.aicar.ui.fragment.hc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.helper.WifiDvrManager;
import com.branefen.aicar.live.AppLogger;
import com.branefen.aicar.live.LyService;
import com.branefen.aicar.live.Response2;
import com.branefen.aicar.live.StatusParser;
import com.branefen.aicar.link.firmware.UpdateFwFragment;
import com.branefen.aicar.ly.net.WifiBindNetWorkUtils;
import com.branefen.aicar.ui.activity.login.LoginActivity;
import com.branefen.aicar.ui.activity.web.GlWebActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.adapter.SettingAdapter;
import com.branefen.commonres.util.AppUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.HomeCompanyManager;
import com.branefen.libaccount.SubscriberRouteManager;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.entity.devices.CarBindDeviceEntity;
import com.branefen.libaccount.http.inface.devicebind.CarBindDeviceCallBack;
import com.branefen.libnet.connect.manager.ConnectManager;
import com.branefen.libnet.protocol.client.DeviceCommander;
import com.branefen.libnova.device.NvtResultCallback;
import com.tortetec.wifi.util.ProfileCatalog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;

import me.yokeyword.fragmentation.ISupportActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SettingsHCFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DeviceConnectionManager.CarListener {
    /**
     * Static, so it is shared by every instance. It starts empty and is replaced in
     * novaCallback.onErrorReceived. While it is empty, the "to look" click does nothing.
     */
    private static String iccid = "";
    /**
     * Static, and set only by newInstance. It drives the bind-state label in initViews, the IMEI
     * display in loadImei and the serial sent by showBindDialog.
     */
    private static String deviceSn = "";
    private LinearLayout simStateLayout;
    private View rootView;
    private GlDialog wifiDialog;
    private RelativeLayout wifiLayout;
    private TextView usernameEdit;
    private EditText passwordEdit;
    private String ssid;
    private String password;
    private RelativeLayout flowInfoLayout;
    private TextView flowExpirationText;
    private ImageView flowTipsIcon;
    private TextView flowOverdueText;
    private TextView iccidText;
    private TextView imeiText;
    private TextView unbindText;
    private TextView simStateText;
    private TextView simCertificateText;
    private TextView toLookText;
    private TextView flowBuyText;
    private TextView sdcardText;
    private ImageView videoQualityGo;
    private TextView videoQualityValue;
    private SettingAdapter videoQualityAdapter;
    private ImageView recordTimeGo;
    private TextView recordTimeValue;
    private SettingAdapter recordTimeAdapter;
    private Switch recordMuteSwitch;
    private Switch watermarkSwitch;
    private TextView versionText;
    private TextView wifiConfigText;
    private ProgressDialog progressDialog;
    /**
     * Static and recreated by every registerCallbacks call, so the most recently created fragment
     * owns it. Every device result that touches a view is routed through it by message code.
     */
    private static WeakHandler weakHandler;

    /**
     * Message code for reportHandler, used to debounce the edog switch. Toggling again within 500
     * ms replaces the queued message, so only the last state is sent.
     */
    private final int  MSGEDOG = 101;
    /**
     * Starts at -1, so the first real toggle can never match it and always schedules a command.
     * After that it holds 0 or 1.
     */
    private int edogState = -1;
    private final int trafficRoadReport = 105; // 家和公司之间的实时路况
    /**
     * Holds the last requested state, 0 or 1, of the home/company traffic switch. It is read by
     * reportHandler when the delayed message fires.
     */
    private int trafficRoadReportState = -1;
    private final int modelOFF = 0;
    private final int modelON = 1;
    /**
     * Static flag set by newInstance. It chooses whether getDeviceModel and checkSimNeeded look at
     * the current Wi-Fi SSID or at the bound device id.
     */
    private static boolean isWifiMode = false;
    private Switch trafficReportSwitch;
    /**
     * Pending choice in the quality popup. It is copied into resolutionIndex only when the
     * operationType 9 result reports success.
     */
    private int videoQualityIndex;
    /**
     * Committed resolution index, 0 for high and 1 for normal. It starts at 1 to match the
     * adapter's default label and is overwritten by map key "2002".
     */
    private int resolutionIndex = 1;
    /**
     * Pending loop-recording length in seconds. It is -1 until updateRecordTimeUi first runs, and
     * is reset from savedRecordTime on cancel or failure.
     */
    private int recordTimeSeconds = -1;
    /**
     * Last length in seconds that the device accepted or reported. It is the rollback value for
     * recordTimeSeconds.
     */
    private int savedRecordTime;
    private boolean simCheckHidden = false;
    private boolean recordMuted = false ;
    private boolean watermarkEnabled = true ;
    private NvtResultCallback novaCallback;

    /**
     * Codes used in the shown code are 0, 1, 2, 4, 9 and 16. Each is stored just before a command
     * is sent. onResult acts on whatever code is current when the result arrives, so a second
     * command sent before the first result changes how the first result is handled.
     */
    private int operationType = -1; // 操作类型
    private int gsensorSens = 1; // G-Sensor 灵敏度
    private int pendingGsensorSens = 1; // 用于接收下发的临时 mGsensorSens 值
    private ArrayList<String> gsensorSensList;
    private ArrayList<String> videoQualityValues;
    private ArrayList<String> recordTimeValues;
    /**
     * Static and shared by the video-quality and record-time popups, so only one can be tracked at
     * a time. Every cancel, confirm, outside-tap and dismiss path sets it back to null.
     */
    private static PopupWindow popupWindow;
    private String pendingPassword;
    private RelativeLayout updateLayout;

    /**
     * 电子狗开关与家和公司实时路况开关的延时处理
     */
    private Handler reportHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Runs on the looper of the thread that created the fragment, 500 ms after the last
            // toggle. A nonzero edogState sends mode 3 and zero sends mode 0.
            if (message.what == MSGEDOG) {
                UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDeviceModel(), "edog");
                AnalyticsCollector.getInstance().trackSwitchEvent("settings_edog_set", edogState != 0);
                DeviceCommander.getInstance().setEdogMode(edogState != 0 ? 3 : 0);
            } else if (message.what == trafficRoadReport) {
                // Turning the traffic report off needs no location check.
                if (trafficRoadReportState == 0) {
                    UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDeviceModel(), "traffic_report");
                    AnalyticsCollector.getInstance().trackSwitchEvent("settings_traffic_report", false);
                    switchTrafficReport(false);
                } else {
                    boolean hasHome = HomeCompanyManager.getInstance().getHomeLocation() != null;
                    boolean hasCompany = HomeCompanyManager.getInstance().getCompanyLocation() != null;
                    // Turning it on needs both a home and a company location, and home is checked
                    // first. If both are missing, only the home toast appears.
                    if (!hasHome) {
                        ToastHelper.showShortText("请先设置家的位置");
                        trafficRoadReportState = 0;
                        // Resets the stored state to off and unchecks the switch from code.
                        // Because the switch is not pressed at that moment, the isPressed guard in
                        // onCheckedChanged keeps this from scheduling another message.
                        trafficReportSwitch.setChecked(false);
                    } else if (!hasCompany) {
                        ToastHelper.showShortText("请先设置公司的位置");
                        trafficRoadReportState = 0;
                        trafficReportSwitch.setChecked(false);
                    } else {
                        UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDeviceModel(), "traffic_report");
                        AnalyticsCollector.getInstance().trackSwitchEvent("settings_traffic_report", true);
                        switchTrafficReport(true);
                    }
                }
            }
        }
    };

    /**
     * The bundle stays empty; the two values are stored in static fields instead. A later
     * newInstance call therefore changes them for any instance that already exists.
     */
    public static SettingsHCFragment newInstance(boolean isWifi, String sn) {
        isWifiMode = isWifi;
        deviceSn = sn;
        SettingsHCFragment fragment = new SettingsHCFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root view's layout parameters in the XML are not applied
        // against the container.
        rootView = inflater.inflate(R.layout.layout_settings_hc_fragment, null);
        initViews();
        // Runs after initViews and before onResume. It creates weakHandler and novaCallback, which
        // queryDeviceSettings and every popup confirm need.
        registerCallbacks();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Several ids map to each settings row, so tapping the row, its arrow or its value text
        // behaves the same way.
        switch (v.getId()) {
            case R.id.settings_back:
            case R.id.settings_title:
                closeFragment();
                break;
            case R.id.settings_layout_videoset:   // 视频设置
            case R.id.settings_video_go:
                UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDeviceModel(), "videoset");
                AnalyticsCollector.getInstance().trackEvent("settings_video");
                start(HCSettingVideoFragment.newInstance());
                break;

            case R.id.settings_layout_sdcard:   // sdcard
            case R.id.settings_sdcard_go:
            case R.id.settings_sdcard_config:
                if (getActivity() != null) {
                    // The event is reported with the fixed model "NVT" rather than the value from
                    // getDeviceModel.
                    UploadMPaaSManager.getInstance().reportDvrSettingEvent("NVT", "sdcard");
                    start(HCSettingSdcardFragment.newInstance());
                }
                break;
            case R.id.settings_layout_version:   // 版本号
            case R.id.settings_version_go:
            case R.id.settings_version_config:
                if (getActivity() != null) {
                    UploadMPaaSManager.getInstance().reportDvrSettingEvent("NVT", "version");
                    start(HCSettingVersionFragment.newInstance());
                }
                break;
            case R.id.settings_layout_update:   // OTA检测更新
                // Firmware-update entry. It reads a Value tag from the device settings reply and
                // offers the online check only when that value is "1".
                LyService.getInstance().getSettingsAsync(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp callbacks arrive off the main thread, so UI work is posted back.
                        // Nothing is posted if the fragment was detached before the reply.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.showShortResId(R.string.public_nosdcard);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read and parsed on OkHttp's callback thread, and only the
                        // dialogs and toasts are moved onto the UI thread.
                        String responseBody = response.body().string();
                        LogUtils.d("NovaSettingFragment", "getSDCard, result=" + responseBody);
                        String value = StatusParser.extractBetween(responseBody, "<Value>", "</Value>");
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // "1" opens the confirmation dialog, "3" shows the card-error
                                // toast, and "0" or any other value shows the no-card toast.
                                if (value.equals("1")) {
                                    new AlertDialog.Builder(requireContext())
                                            .setTitle(R.string.public_settings_firmware_update)
                                            .setMessage(R.string.text_sure_open_mobile_data)
                                            .setPositiveButton(R.string.confirm, (dialogInterface, i) -> onConfirmCheck(dialogInterface, i))
                                            .setNegativeButton(R.string.cancel, (dialogInterface, i) -> onCancelCheck(dialogInterface, i))
                                            .setCancelable(false)
                                            .create()
                                            .show();
                                } else if (value.equals("0")) {
                                    ToastHelper.showShortResId(R.string.public_nosdcard);
                                } else if (value.equals("3")) {
                                    ToastHelper.showShortResId(R.string.public_sdcard_error);
                                } else {
                                    ToastHelper.showShortResId(R.string.public_nosdcard);
                                }
                            }

                            private void onConfirmCheck(DialogInterface dialogInterface, int i) {
                                // The Kotlin Function2 receives the firmware file path and version
                                // as its two arguments. The dialog helper returns null where
                                // Kotlin expects Unit.
                                WifiBindNetWorkUtils.INSTANCE.checkFwVersion(requireContext(), new Function2() {
                                    @Override
                                    public Object invoke(Object o, Object o2) {
                                        return showNewVersionDialog((String) o, (String) o2);
                                    }

                                    public Unit showNewVersionDialog(String filePath, String version) {
                                        new AlertDialog.Builder(requireContext())
                                                .setTitle(R.string.text_find_new_version)
                                                .setMessage(getString(R.string.text_latest_version)+":"+version)
                                                .setPositiveButton(R.string.text_update_now, (dialogInterface1, i1) -> startUpdate(filePath, version, dialogInterface1, i1))
                                                .setNegativeButton(R.string.cancel, (dialogInterface1, i1) -> onCancelUpdate(dialogInterface1, i1))
                                                .setCancelable(false)
                                                .show();
                                        return null;
                                    }

                                    private void startUpdate(String filePath, String version, DialogInterface dialogInterface, int i) {
                                        // Pushes the firmware update screen with the path and
                                        // version that came from checkFwVersion.
                                        start(UpdateFwFragment.Companion.newInstance(filePath,version));
                                    }

                                    private  void onCancelUpdate(DialogInterface dialogInterface, int i) {
                                    }

                                });

                            }

                            private  void onCancelCheck(DialogInterface dialogInterface, int i) {

                            }
                        });
                    }
                });

                break;
            case R.id.settings_layout_video_quality:   // 录制分辨率
            case R.id.settings_video_quality_go:
            case R.id.settings_video_quality_value:
                // Opens the bottom popup. The device is told nothing until the popup's confirm
                // button is tapped.
                UploadMPaaSManager.getInstance().reportDvrSettingEvent("NVT", "videoset");
                showVideoQualityPopup();
                break;
            case R.id.settings_layout_record_time:   // 循环录制时长
            case R.id.settings_record_time_go:
            case R.id.settings_record_time_value:
                // Same flow as the quality popup. The chosen length is sent only on confirm.
                UploadMPaaSManager.getInstance().reportDvrSettingEvent("NVT", "videoset");
                showRecordTimePopup();
                break;
            case R.id.settings_tv_to_look:  // 去查看
                // Opens the web page for this SIM only after the ICCID has arrived through
                // onErrorReceived.
                if(!iccid.isEmpty()){
                    String url = "http://wo.mifispark.com/alipayService.portal?func=naviInit&iccid="+iccid;
                    Intent intent=new Intent(requireContext(), GlWebActivity.class);
                    intent.putExtra("loadurl",url);
                    intent.putExtra("loadtitle", "");
                    intent.putExtra("showTitle", true);
                    startActivity(intent);
                }
                break;
            case R.id.settings_unbind:
                // Uses return rather than break, so nothing else in onClick runs for a user who is
                // not logged in.
                if (!AccountManager.getInstance().isLogin()) {
                    gotoLogin();
                    return;
                }
                String unbindString = unbindText.getText().toString();
                // The button's current label stands in for the bind state. The unbind label only
                // records an analytics event, and any other label starts the bind dialog.
                if (getResources().getString(R.string.public_settings_unbind).equalsIgnoreCase(unbindString)) {
                    AnalyticsCollector.getInstance().trackEvent("settings_bind_device");
                } else {
                    UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDeviceModel(), "UnBing");
                    AnalyticsCollector.getInstance().trackEvent("settings_unbind_device");
                    showBindDialog();
                }

                break;
            default:
                break;
        }
    }


    private String getDeviceModel() {
        // In Wi-Fi mode the model comes from the SSID prefix. For example, "C520_1234" gives "R8"
        // and "C540_ABCD" gives "R9", while an unknown or empty SSID gives "".
        if(isWifiMode){
            String curWifiName = AppUtils.getCurWifiName(getContext());
            if(!TextUtils.isEmpty(curWifiName)){
                if(curWifiName.startsWith("R9")){
                    return "R9";  // R9
                }else if(curWifiName.startsWith("C520")){
                    return "R8";  // R8
                }else if(curWifiName.startsWith("C540")){
                    return "R9";  // R9
                }
            }
            return "";
        }else{
            // Otherwise the bound device id is mapped, and both XJ ids give "XJ".
            int curDeviceId = BindDevicesManager.getInstance().getCurDeviceId();
            if(curDeviceId == HttpConst.DEVICE_ID_DVR_PFD_R9){
                return "R9";  // R9
            }else if(curDeviceId == HttpConst.DEVICE_ID_DVR_PFD_R8){
                return  "R8";  // R8
            }else if(curDeviceId == HttpConst.DEVICE_ID_DVR_XJ ||curDeviceId == HttpConst.DEVICE_ID_DVR_XJ_LED){
                return "XJ";  // XJ
            }else if(curDeviceId == HttpConst.DEVICE_ID_AIBOX){
                return "AIBOX";  // AIBOX
            }else {
                return "";
            }
        }
    }

    private void gotoLogin() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        // NEW_TASK is added so that starting the activity does not rely on the caller being an
        // activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void showBindDialog() {
        new GlDialog.Builder(getContext())
                .setMessage(R.string.public_bind_device_tips)
                .setPositiveButton(R.string.public_device_bind_now, (dialogInterface, i) -> {
                    // With no serial, confirming simply closes the dialog without contacting the
                    // server.
                    if (!TextUtils.isEmpty(deviceSn)) {
                        bindDevice(deviceSn);
                    }
                })
                .setCanceledOnTouchOutside(true)
                .buildBindDialog()
                .show();
    }

    /**
     * 设备绑定校验
     */
    private void bindDevice(String devNo) {
        // Result 0 moves on to activation. Result 3 shows the "bound to another account" toast,
        // and every other code shows the server message.
        BindDevicesManager.getInstance().bindCheckDevice(devNo, "", (resultCode, msg) -> {
            switch (resultCode) {
                case 0:
                    activateDevice(devNo);
                    break;
                case -1001:
                case 1:
                case 2:
                    ToastHelper.showShortText(msg);
                    break;
                case 3:
                    ToastHelper.showShortResId(R.string.public_device_bind_other_account);
                    break;
                default:
                    ToastHelper.showShortText(msg);
                    break;
            }
        });
    }

    /**
     * 激活绑定设备
     */
    private void activateDevice(String imei) {
        // The serial is passed as the IMEI, and the three extra arguments are empty strings.
        BindDevicesManager.getInstance().bindActiveDevice(imei, "", "", "", new CarBindDeviceCallBack() {
            @Override
            public void onCarBindDeviceSuccess(CarBindDeviceEntity entity) {
                // 激活绑定设备成功
                UploadMPaaSManager.getInstance().reportBindDeviceSuccessEvent(imei, "WiFi");
                BindDevicesManager.getInstance().setDeviceIMEI(imei);
                // Refreshes the account's bind list after storing the IMEI, with this fragment
                // passed in as a parameter.
                BindDevicesManager.getInstance().requestUserDeviceBindInfo(SettingsHCFragment.this);
                if (getActivity() != null) {
                    // Toasts and label updates are posted to the UI thread. The button is hidden
                    // after success, as initViews does for an already-bound device.
                    getActivity().runOnUiThread(() -> {
                        ToastHelper.showShortResId(R.string.public_device_bind_success);
                        unbindText.setText(R.string.public_settings_unbind);
                        unbindText.setVisibility(View.GONE);
                    });
                }

            }

            @Override
            public void onCarBindDeviceFailure(int code, String msg) {
                // 激活绑定设备失败
                UploadMPaaSManager.getInstance().reportBindDeviceFailEvent(imei, "WiFi", code, msg);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        ToastHelper.showShortResId(R.string.public_device_bind_failed);
                    });
                }

            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes made by setChecked from code, such as the WeakHandler updates and rollbacks,
        // happen without a press and return here. This keeps device reports from being sent back
        // as commands.
        if (!buttonView.isPressed()) {
            return;
        }
        switch (buttonView.getId()) {

            case R.id.setting_wake_up_low:
                // Only the newly checked button acts. The unchecked partner buttons also fire with
                // isChecked false and are ignored.
                if (isChecked) {
                    setGsensorSens(1);
                }
                break;
            case R.id.setting_wake_up_mid:
                if (isChecked) {
                    setGsensorSens(2);
                }
                break;
            case R.id.setting_wake_up_high:
                if (isChecked) {
                    setGsensorSens(3);
                }
                break;
            case R.id.settings_switch_edog_report:
                // A repeated state is ignored, so the debounce timer is not restarted for a state
                // that is already stored.
                if (edogState == (isChecked ? 1 : 0)) {
                    return;
                }
                edogState = isChecked ? 1 : 0;
                reportHandler.removeMessages(MSGEDOG);
                reportHandler.sendEmptyMessageDelayed(MSGEDOG, 500);
                break;
            case R.id.settings_wifi_switch_traffic_report:
                // Unlike the edog branch, there is no same-state check here, so every press
                // restarts the 500 ms timer.
                trafficRoadReportState = isChecked ? 1 : 0;
                reportHandler.removeMessages(trafficRoadReport);
                reportHandler.sendEmptyMessageDelayed(trafficRoadReport, 500);
                break;
            case R.id.settings_switch_record_mute: //录音静
                LogUtils.d(new Object[]{"NovaSettingFragment", "onCheckedChanged()," + "mSwitchRecordMute,isChecked=" + isChecked});
                // A repeated state returns early. The device receives !recordMuted, meaning true
                // enables audio; a failure with code 0 sends message 258, which flips the switch
                // back.
                if (recordMuted == isChecked) {
                    return;
                }
                recordMuted = isChecked;
                operationType = 0;
                DeviceCommandManager.getInstance().setDeviceBoolean(!recordMuted, novaCallback);
                break;
            case R.id.settings_time_watermark_switch: // 时间水印
                if (watermarkEnabled == isChecked) {
                    return;
                }
                // Code 16 tags the request. A failure sends message 261, which restores the
                // previous switch state.
                watermarkEnabled = isChecked;
                operationType = 16;
                DeviceCommandManager.getInstance().setOsdShown(watermarkEnabled, novaCallback);
                break;
            default:
                break;
        }

    }
    private void showVideoQualityPopup() {
        // Popup content shared with the record-time popup: a list, cancel and confirm labels, and
        // a background area that closes the popup when tapped.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.public_layout_popwindow, null);
        LinearLayout popClick = (LinearLayout) contentView.findViewById(R.id.pop_click);
        popClick.setOnClickListener(v -> onVideoQualityOutsideClick(v));
        TextView cancel = contentView.findViewById(R.id.tv_popwin_cancel);
        TextView confirm = contentView.findViewById(R.id.tv_popwin_confirm);
        cancel.setText("取消");
        confirm.setText("完成");
        cancel.setOnClickListener(this::onVideoQualityCancel);
        confirm.setOnClickListener(this::onVideoQualityConfirm);
        ListView listView = contentView.findViewById(R.id.lv_popwin_listview);
        listView.setAdapter(videoQualityAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onVideoQualityItemSelected(parent, view, position, id));
        // The popup is built non-focusable and then made focusable and touchable outside. Together
        // with the background drawable, this lets outside taps and back dismiss it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.public_anti_theft_setting_popwindow_anim_style);
        // The anchor view only supplies the window token; the popup is placed at the bottom of the
        // window.
        popupWindow.showAtLocation(videoQualityGo, Gravity.BOTTOM, 0, 0);
        // Every dismissal, whatever its cause, clears the shared reference and restores full
        // window alpha.
        popupWindow.setOnDismissListener(() -> onVideoQualityPopupDismissed());
    }

    /**
     * Static because popupWindow is static. It dismisses without changing videoQualityIndex, so an
     * unconfirmed choice stays pending.
     */
    private static void onVideoQualityOutsideClick(View v) {
        popupWindow.dismiss();
        popupWindow = null;
    }

    private void onVideoQualityCancel(View v) {
        // Drops the pending choice by copying back the committed index.
        videoQualityIndex = resolutionIndex;
        popupWindow.dismiss();
        popupWindow = null;
    }

    private void onVideoQualityConfirm(View v) {
        // The label changes right away, before the device answers. If the answer is a failure,
        // message 257 redraws it from resolutionIndex.
        if (videoQualityIndex == 0) {
            videoQualityValue.setText(R.string.public_settings_video_quality_high);
        } else {
            videoQualityValue.setText(R.string.public_settings_video_quality_normal);
        }
        operationType = 9;
        // The index selects the device value from videoQualityValues; position 0 is high and 1 is
        // normal.
        DeviceCommandManager.getInstance().setDeviceString(videoQualityValues.get(videoQualityIndex), novaCallback);
        popupWindow.dismiss();
        popupWindow = null;
    }

    private void onVideoQualityItemSelected(AdapterView<?> parent, View view, int position, long id) {
        videoQualityAdapter.selectItem(position);
        // Only positions 0 and 1 exist in the adapter, and any other position would map to 0.
        int tempVideoQualityIndex = 0;
        switch (position) {
            case 0:
                tempVideoQualityIndex = 0;
                break;
            case 1:
                tempVideoQualityIndex = 1;
                break;
        }
        // Choosing the option that is already pending changes nothing.
        if (videoQualityIndex == tempVideoQualityIndex) {
            return;
        }
        videoQualityIndex = tempVideoQualityIndex;
    }
    private void onVideoQualityPopupDismissed() {
        popupWindow = null;
        // getActivity may be null after detach, and setWindowAlpha returns early in that case.
        setWindowAlpha(getActivity(), 1.0f);
    }

    private void showRecordTimePopup() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.public_layout_popwindow, null);
        LinearLayout popClick = (LinearLayout) contentView.findViewById(R.id.pop_click);
        popClick.setOnClickListener(v -> onRecordTimeOutsideClick(v));
        TextView cancel = contentView.findViewById(R.id.tv_popwin_cancel);
        TextView confirm = contentView.findViewById(R.id.tv_popwin_confirm);
        cancel.setText("取消");
        confirm.setText("完成");
        cancel.setOnClickListener(this::onRecordTimeCancel);
        confirm.setOnClickListener(this::onRecordTimeConfirm);

        ListView listView = contentView.findViewById(R.id.lv_popwin_listview);
        listView.setAdapter(recordTimeAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onRecordTimeItemSelected(parent, view, position, id));

        // Unlike the quality popup, this one fills the full window height.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.public_anti_theft_setting_popwindow_anim_style);
        popupWindow.showAtLocation(recordTimeGo, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(() -> onRecordTimePopupDismissed());
    }

    private static void onRecordTimeOutsideClick(View v) {
        popupWindow.dismiss();
        popupWindow = null;
    }

    private void onRecordTimeCancel(View v) {
        // Reverts the pending seconds to the last accepted value.
        recordTimeSeconds = savedRecordTime;
        popupWindow.dismiss();
        popupWindow = null;
    }

    private void onRecordTimeConfirm(View v) {
        // The index defaults to 2. For example, 300 seconds sends recordTimeValues.get(3), 60
        // sends index 1, and 180 or any unexpected value sends index 2.
        int recodeTimeIndex = 2;
        switch (recordTimeSeconds) {
            case 60:
                recordTimeValue.setText(R.string.public_settings_record_time_m1);
                recodeTimeIndex = 1;
                break;
            case 300:
                recordTimeValue.setText(R.string.public_settings_record_time_m4);
                recodeTimeIndex = 3;
                break;
            case 180:
                recordTimeValue.setText(R.string.public_settings_record_time_m3);
                recodeTimeIndex = 2;
                break;
        }
        operationType = 1;
        // Code 1 tags the request. On success onResult copies recordTimeSeconds into
        // savedRecordTime; on failure it copies it back.
        DeviceCommandManager.getInstance().setDeviceOption(recordTimeValues.get(recodeTimeIndex), novaCallback);
        popupWindow.dismiss();
        popupWindow = null;
    }

    private void onRecordTimeItemSelected(AdapterView<?> parent, View view, int position, long id) {
        recordTimeAdapter.selectItem(position);
        // This local variable shadows the field of the same name. Positions 0, 1 and 2 map to 60,
        // 180 and 300 seconds, and anything else maps to 0.
        int recordTimeSeconds = 0;
        switch (position) {
            case 0:
                recordTimeSeconds = 60;
                break;
            case 1:
                recordTimeSeconds = 180;
                break;
            case 2:
                recordTimeSeconds = 300;
                break;
        }
        // Compares the stored field with the local value, so choosing the current length again
        // leaves the field unchanged.
        if (this.recordTimeSeconds == recordTimeSeconds) {
            return;
        }
        this.recordTimeSeconds = recordTimeSeconds;
    }
    private void onRecordTimePopupDismissed() {
        popupWindow = null;
        setWindowAlpha(getActivity(), 1.0f);
    }
    /**
     * Ignored once the fragment is detached. The dim flag goes with the alpha value: 1.0 clears it
     * and any other value adds it.
     */
    private void setWindowAlpha(Activity activity, float alpha) {
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        // An exact float comparison. Both callers in this code pass the literal 1.0f, so the
        // clearing branch is the one they take.
        if (alpha == 1.0f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        activity.getWindow().setAttributes(layoutParams);
    }
    /**
     * 设置 wifi
     */
    private void showWifiConfigDialog(Context context) {
        // The dialog fields are filled from the ssid and password last stored by
        // onWifiInfoReceived.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_layout_edit_wifi, null);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.dialog_btn_cancel);
        Button confirmBtn = (Button) dialogView.findViewById(R.id.dialog_btn_confirm);
        usernameEdit = (TextView) dialogView.findViewById(R.id.edit_username);
        passwordEdit = (EditText) dialogView.findViewById(R.id.edit_password);
        usernameEdit.setText(ssid);
        passwordEdit.setText(password);
        // Selecting the whole password on focus lets the user replace it by typing straight away.
        passwordEdit.setSelectAllOnFocus(true);
        wifiDialog = new GlDialog(context);
        wifiDialog.setContentView(dialogView);
        Objects.requireNonNull(wifiDialog.getWindow()).setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
        cancelBtn.setOnClickListener(this::onWifiDialogCancel);
        confirmBtn.setOnClickListener(this::onWifiDialogConfirm);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // This always holds here because wifiDialog was assigned just above.
        if (wifiDialog != null) {
            WindowManager.LayoutParams layoutParams = wifiDialog.getWindow()
                                                                .getAttributes();
            // Sized against the screen. For example, a 1080 by 2340 display gives a 972 by 936
            // pixel dialog.
            layoutParams.width = (int) (screenWidth * 0.9);
            layoutParams.height = (int) (screenHeight * 0.4);
            wifiDialog.setCanceledOnTouchOutside(true);
            wifiDialog.getWindow()
                      .setAttributes(layoutParams);
            wifiDialog.show();
        }
    }

    private void onWifiDialogCancel(View v) {
        if (wifiDialog != null) {
            wifiDialog.dismiss();
            wifiDialog = null;
        }
    }

    private void onWifiDialogConfirm(View v) {
        String editUsername = usernameEdit.getText()
                                          .toString();
        String editPassword = passwordEdit.getText()
                                          .toString();

        // The SSID must be non-empty and the password at least 8 characters, the WPA2 minimum. For
        // example, a 7-character password shows the prompt toast and sends nothing.
        if ((editUsername.length() > 0) && (editPassword.length() >= 8)) {
            // The SSID comparison ignores case; the password comparison does not.
            if (!editUsername.equalsIgnoreCase(ssid) || !editPassword.equals(password)) {
                // When nothing has changed, no request is sent, but the dialog still closes below.
                LyService.getInstance().setStringAsync(editUsername, editPassword, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> ToastHelper.showShortText("更新失败，请检查设备后重试！"));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseBody = response.body().string();
                        LogUtils.d("NovaSettingFragment", "setSSIDPsw, result=" + responseBody);
                        // Only a Status of "0" resets the device so it comes back with the new
                        // credentials. Any other status is only logged.
                        String value = StatusParser.extractBetween(responseBody, "<Status>", "</Status>");
                        if (value.equals("0")) {
                            DeviceCommandManager.getInstance().resetDevice();
                        }
                    }
                });
            }
        } else {
            Toast.makeText(getContext(), R.string.public_softap_prompt, Toast.LENGTH_LONG)
                    .show();
        }

        // Runs for valid, invalid and unchanged input alike.
        if (wifiDialog != null) {
            wifiDialog.dismiss();
            wifiDialog = null;
        }
    }

    /**
     * 获取sd卡信息
     */
    private void querySdcardInfo(String state) {
        // Triggered by message 256. A request failure leaves the SD card text unchanged.
        LyService.getInstance().getStatusAsync(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                LogUtils.d("NovaSettingFragment", "getSDCard, result=" + responseBody);
                // Both values come from the same reply body. Total is the capacity and Value is
                // the remaining space passed to the display.
                String sizeTotal = StatusParser.extractBetween(responseBody, "<Total>", "</Total>");
                String sizeRemain = StatusParser.extractBetween(responseBody, "<Value>", "</Value>");
                // A missing or non-numeric tag is shown as no card. The state argument is not
                // used.
                try {
                    updateSdcardInfo(Long.parseLong(sizeTotal), Long.parseLong(sizeRemain));
                } catch (NumberFormatException e) {
                    updateSdcardInfo(-1, 0);
                }
            }
        });
    }

    /**
     * 更新sd卡状态 UI
     */
    private void updateSdcardInfo(long sizeTotal, long sizeRemain) {
        // Posted to weakHandler, whose looper is the one it was created on in onCreateView, so the
        // text is set there.
        weakHandler.post(() -> refreshSdcardText(sizeTotal, sizeRemain));
    }

    /**
     * 更新sd卡状态
     *
     * @param sizeTotal  sd卡总容量，小于1表示没有sd卡
     * @param sizeRemain sd卡剩余空间
     */
    private void refreshSdcardText(long sizeTotal, long sizeRemain) {
        // Results that arrive after detach are dropped.
        if (getActivity() == null) {
            return;
        }

        // Any total below 1 means no card. The no-card text is shown only while ConnectManager
        // reports the server as busy; otherwise the field is cleared.
        if (sizeTotal < 1) {
            if (ConnectManager.isServerBusy()) {
                sdcardText.setText(R.string.public_nosdcard);
            } else {
                sdcardText.setText("");
            }
        } else {
            // Only the remaining space is shown, formatted by Android's file-size formatter into a
            // human-readable unit.
            String sdcardStorgeInfo = String.format(this.getResources()
                                        .getString(R.string.sdcard_storage_info), Formatter.formatFileSize(getContext(), sizeRemain));
            sdcardText.setText(sdcardStorgeInfo);
        }
    }

    /**
     * 更新G-Sensor灵敏度选中状态
     */
    private void updateWakeUpRadio() {
        // Any value other than 2 or 3, including unexpected ones, shows the low button. These
        // setChecked calls come from code, so onCheckedChanged ignores them.
        switch (gsensorSens) {
            case 2:  // 中
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_low)).setChecked(false);
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_mid)).setChecked(true);
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_high)).setChecked(false);
                break;
            case 3: // 高
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_low)).setChecked(false);
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_mid)).setChecked(false);
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_high)).setChecked(true);
                break;
            default:  // 低
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_low)).setChecked(true);
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_mid)).setChecked(false);
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_high)).setChecked(false);
                break;
        }
    }

    private void setGsensorSens(int type) {
        // Stores the requested level as pending. onResult case 2 makes it current on success or
        // redraws the radios from gsensorSens on failure.
        operationType = 2;
        pendingGsensorSens = type;
        LogUtils.d(new Object[]{"NovaSettingFragment", " updateGsensorSensState  type=" + type + "  list_movie_gsensor_sens_index=" + gsensorSensList.toString()});
        // The callback passed here does nothing with either outcome.
        LyService.getInstance().setValueAsync(type, new LyService.ResponseCallback() {
            @Override
            public void onSuccess(Call call, Response2 response2) {
            }

            @Override
            public void onError(Call call, IOException e) {
            }
        });
    }


    /**
     * 更新视频质量UI
     */
    private void updateVideoQualityUi(int resolutionIndex) {
        // Values other than 0 and 1 leave the label as it is but still pass the index to the
        // adapter.
        switch (resolutionIndex) {
            case 0:  // 高质量
                videoQualityValue.setText(R.string.public_settings_video_quality_high);
                break;
            case 1:  // 正常质量
                videoQualityValue.setText(R.string.public_settings_video_quality_normal);
                break;
        }
        videoQualityAdapter.selectItem(resolutionIndex);
    }

    /**
     * 录音静音设置失败
     */
    private void onRecordMuteFailed() {
        ToastHelper.showShortText("设置失败，请检查设备后重试！");
        // Restores the switch after a failed write. Because setChecked is called from code, it
        // does not send a new command.
        recordMuted = !recordMuted;
        recordMuteSwitch.setChecked(recordMuted);
    }

    /**
     * 时间水印设置失败
     */
    private void onWatermarkFailed() {
        ToastHelper.showShortText("设置失败，请检查设备后重试！");
        watermarkEnabled = !watermarkEnabled;
        watermarkSwitch.setChecked(watermarkEnabled);
    }

    /**
     * 更新WiFi设置
     */
    private void updateWifiConfigText() {
        if (getActivity() != null) {
            // Fills the template with the stored SSID and password. Nothing happens once the
            // fragment is detached.
            wifiConfigText.setText(String.format(getActivity().getResources().getString(R.string.public_softap_config), ssid, password));
        }
    }

    /**
     * 设置版本号文字
     */
    private void setVersionText(String fwVersion) {
        versionText.setText(fwVersion);
    }

    /**
     * 更新循环录制时长UI
     */
    private void updateRecordTimeUi(int videoLength) {
        // Maps seconds to adapter positions: 60 to 0, 180 to 1, 300 to 2. Any other length is
        // treated as 180.
        int currentIndex = 1;
        switch (videoLength) {
            case 60:
                currentIndex = 0;
                savedRecordTime = 60;
                recordTimeValue.setText(R.string.public_settings_record_time_m1);
                break;
            case 300:
                currentIndex = 2;
                savedRecordTime = 300;
                recordTimeValue.setText(R.string.public_settings_record_time_m4);
                break;
            case 180:
                currentIndex = 1;
                savedRecordTime = 180;
                recordTimeValue.setText(R.string.public_settings_record_time_m3);
                break;
            // The fallback branch also stores 180 in savedRecordTime, and the adapter stays on
            // position 1.
            default: // 3分钟
                savedRecordTime = 180;
                recordTimeValue.setText(R.string.public_settings_record_time_m3);
                break;
        }
        // Sets the pending value to the accepted one, so a popup cancel right after has nothing to
        // revert.
        recordTimeSeconds = savedRecordTime;
        recordTimeAdapter.selectItem(currentIndex);
    }

    /**
     * 加载数据源
     */
    private void loadListData() {
        // Each list comes from ProfileCatalog when it is non-empty, otherwise from the
        // DeviceCommandManager default list.
        if (ProfileCatalog.list2011Keys.size() != 0) {
            gsensorSensList = ProfileCatalog.list2011Keys;
        } else {
            gsensorSensList = DeviceCommandManager.bitrateCodes;
        }
        if (ProfileCatalog.list2002Keys.size() != 0) {
            videoQualityValues = ProfileCatalog.list2002Keys;
        } else {
            videoQualityValues = DeviceCommandManager.sizeCodes;
        }
        if (ProfileCatalog.list2003Keys.size() != 0) {
            recordTimeValues = ProfileCatalog.list2003Keys;
        } else {
            recordTimeValues = DeviceCommandManager.modeCodes;
        }
    }


    /**
     * 初始化Wi-Fi相关视图和事件
     */
    private void initWifiViews() {
        // Tapping the Wi-Fi row opens the credentials dialog.
        wifiLayout = rootView.findViewById(R.id.settings_wifi_layout);
        wifiConfigText = rootView.findViewById(R.id.settings_wifi_config);
        wifiLayout.setOnClickListener(this::onWifiConfigClick);
    }

    /**
     * Wi-Fi设置按钮点击
     */
    private void onWifiConfigClick(View view) {
        UploadMPaaSManager.getInstance().reportDvrSettingEvent("NVT", "wifi_config");
        showWifiConfigDialog(getContext());
    }

    /**
     * 初始化视频质量下拉Adapter
     */
    private void initVideoQualityAdapter() {
        // The order matters: position 0 is high and 1 is normal, matching the indexes used by the
        // popup handlers and resolutionIndex.
        ArrayList<String> resolutions = new ArrayList<>();
        resolutions.add(getResources().getString(R.string.public_settings_video_quality_high));
        resolutions.add(getResources().getString(R.string.public_settings_video_quality_normal));
        videoQualityAdapter = new SettingAdapter(resolutions, getContext(),
                getResources().getString(R.string.public_settings_video_quality_normal));
    }

    /**
     * 初始化录制时长下拉Adapter
     */
    private void initRecordTimeAdapter() {
        // Order matches onRecordTimeItemSelected: positions 0, 1 and 2 stand for 60, 180 and 300
        // seconds. The second label is the default.
        ArrayList<String> recordTimes = new ArrayList<>();
        recordTimes.add(getResources().getString(R.string.public_settings_record_time_m1));
        recordTimes.add(getResources().getString(R.string.public_settings_record_time_m3));
        recordTimes.add(getResources().getString(R.string.public_settings_record_time_m4));
        recordTimeAdapter = new SettingAdapter(recordTimes, getContext(),
                getResources().getString(R.string.public_settings_record_time_m3));
    }

    /**
     * 初始化控件和事件
     */
    private void initViews() {
        ((RadioButton) rootView.findViewById(R.id.setting_wake_up_low)).setOnCheckedChangeListener(this);
        ((RadioButton) rootView.findViewById(R.id.setting_wake_up_mid)).setOnCheckedChangeListener(this);
        ((RadioButton) rootView.findViewById(R.id.setting_wake_up_high)).setOnCheckedChangeListener(this);
        // 初始化数据源
        loadListData();
        // 初始化 Wi-Fi 相关
        initWifiViews();
        // 初始化视频质量和录时长的 Adapter
        initVideoQualityAdapter();
        initRecordTimeAdapter();
        // 视频设置
        rootView.findViewById(R.id.settings_layout_videoset)
                .setOnClickListener(this);
        // 视频质量
        rootView.findViewById(R.id.settings_layout_video_quality)
                .setOnClickListener(this);
        videoQualityGo = rootView.findViewById(R.id.settings_video_quality_go);
        videoQualityGo.setOnClickListener(this);
        videoQualityValue = rootView.findViewById(R.id.settings_video_quality_value);
        videoQualityValue.setOnClickListener(this);
        // 循环录制时长
        rootView.findViewById(R.id.settings_layout_record_time)
                .setOnClickListener(this);
        recordTimeGo = rootView.findViewById(R.id.settings_record_time_go);
        recordTimeGo.setOnClickListener(this);
        recordTimeValue = rootView.findViewById(R.id.settings_record_time_value);
        recordTimeValue.setOnClickListener(this);
        // 录音开关
        recordMuteSwitch = rootView.findViewById(R.id.settings_switch_record_mute);
        recordMuteSwitch.setOnCheckedChangeListener(this);
        // 时间水印
        watermarkSwitch = rootView.findViewById(R.id.settings_time_watermark_switch);
        watermarkSwitch.setOnCheckedChangeListener(this);
        // SD 卡
        sdcardText = rootView.findViewById(R.id.settings_sdcard_config);
        sdcardText.setOnClickListener(this);
        rootView.findViewById(R.id.settings_layout_sdcard)
                .setOnClickListener(this);
        rootView.findViewById(R.id.settings_sdcard_go)
                .setOnClickListener(this);
        // 版本号
        rootView.findViewById(R.id.settings_layout_version)
                .setOnClickListener(this);
        versionText = rootView.findViewById(R.id.settings_version_config);
        versionText.setOnClickListener(this);
        rootView.findViewById(R.id.settings_version_go)
                .setOnClickListener(this);
        updateLayout= rootView.findViewById(R.id.settings_layout_update);
        // The firmware-update row stays in its XML visibility and gets no click listener unless a
        // current product is set.
        if(!AiCarApplication.currentProduct.isEmpty()){
            updateLayout.setVisibility(View.VISIBLE);
            updateLayout.setOnClickListener(this);
        }
        // 顶部导航
        rootView.findViewById(R.id.settings_back)
                .setOnClickListener(this);
        rootView.findViewById(R.id.settings_title)
                .setOnClickListener(this);

        // 套餐流量相关
        flowBuyText = rootView.findViewById(R.id.settings_tv_flow_buy);
        flowBuyText.setOnClickListener(this);
        simStateLayout = rootView.findViewById(R.id.settings_layout_sim_state);
        flowInfoLayout = rootView.findViewById(R.id.layout_flow_info);
        flowExpirationText = rootView.findViewById(R.id.tv_flow_expiration_date);
        flowTipsIcon = rootView.findViewById(R.id.iv_flow_info_tips);
        flowTipsIcon.setOnClickListener(this);
        flowOverdueText = rootView.findViewById(R.id.tv_flow_overdue);
        unbindText = rootView.findViewById(R.id.settings_unbind);
        unbindText.setOnClickListener(this);  // 设备绑定/解绑
        // IMEI/ICCID 信息
        imeiText = rootView.findViewById(R.id.settings_tv_imei);
        imeiText = rootView.findViewById(R.id.settings_tv_imei);
        iccidText = rootView.findViewById(R.id.settings_tv_iccid);
        // SIM 状态及认证
        simStateText = rootView.findViewById(R.id.settings_tv_sim_state);
        simCertificateText = rootView.findViewById(R.id.settings_tv_sim_certificate);
        // Underlines the certificate link text, with anti-aliasing on.
        simCertificateText.getPaint()
                          .setFlags(Paint.UNDERLINE_TEXT_FLAG);
        simCertificateText.getPaint()
                          .setAntiAlias(true);
        simCertificateText.setOnClickListener(this);
        // 跳转页面查看
        toLookText = rootView.findViewById(R.id.settings_tv_to_look);
        toLookText.setOnClickListener(this);
        // 家和公司实时路况设置
        trafficReportSwitch = rootView.findViewById(R.id.settings_wifi_switch_traffic_report);
        trafficReportSwitch.setOnCheckedChangeListener(this);
        // 根据绑定状态更新「绑定/解绑」按钮与 Wi-Fi 文案
        boolean isBind = BindDevicesManager.getInstance().isWifiDeviceBind(deviceSn);
        LogUtils.d("NovaSettingFragment", "设备绑定状态, isBind=" + isBind);
        if (isBind) {
            unbindText.setText(R.string.public_settings_unbind);
            unbindText.setVisibility(View.GONE);
        } else {
            unbindText.setText(R.string.public_device_bind);
            unbindText.setVisibility(View.VISIBLE);
        }
        // Shows the template with empty values until onWifiInfoReceived supplies real ones through
        // message 260.
        wifiConfigText.setText(String.format(getActivity().getResources().getString(R.string.public_softap_config), "", ""));
        // 加载 IMEI/ICCID
        loadImei(deviceSn);
        // An empty value only hides the progress dialog and leaves the ICCID text unset.
        loadIccid("");
        // Schedules the app's log display for the "ota" tag on the host activity.
        rootView.findViewById(R.id.btLog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.INSTANCE.scheduleLogDisplay(requireActivity(), "ota");
            }
        });
    }



    /**
     * 设置家和公司的实时路况
     */
    private void switchTrafficReport(boolean isOpen) {
        // This fragment is passed to the subscription call as a parameter. Success stores the
        // remind flag; failure reverts the switch.
        SubscriberRouteManager.getInstance().switchTrafficRoadReport(isOpen, new SubscriberRouteManager.GotoCompanySubscriberCallback() {
            @Override
            public void onSubscriberSuccess() {
                ToastHelper.showShortText("设置成功");
                        // Records 1 for on and 0 for off on the route manager's company data after
                        // the server accepts.
                        SubscriberRouteManager.getInstance().getTrafficCompany().setAutoRemind(isOpen ? 1 : 0);
            }

            @Override
            public void onSubscriberFailure() {
                ToastHelper.showShortText("设置失败");
                // Flips the switch back from code, so the isPressed guard stops a new debounce
                // message. trafficRoadReportState keeps the value that was requested.
                boolean checked = trafficReportSwitch.isChecked();
                trafficReportSwitch.setChecked(!checked);
            }
        }, SettingsHCFragment.this);

    }


    /**
     * 加载 imei号 UI
     */
    private void loadImei(String finalDevNo) {
        // A known serial is shown through reportHandler and runOnUiThread. Otherwise the reply's
        // String tag is used as the IMEI.
        if (!TextUtils.isEmpty(finalDevNo)) {
            reportHandler.post(() -> showImei(finalDevNo));
        } else {
            LyService.getInstance().queryStateAsync(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseBody = response.body().string();
                    LogUtils.d("NovaSettingFragment", "getIMEI, result=" + responseBody);
                    // Parsed off the main thread; the text view is updated only after switching to
                    // the UI thread.
                    String imei = StatusParser.extractBetween(responseBody, "<String>", "</String>");
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(() -> {
                        Context context = getContext(); // 获取 Activity 上下文
                        if (context != null) {
                            imeiText.setText(
                                    String.format(context.getResources().getString(R.string.public_settings_imei_format), imei));
                        }
                    });

                }
            });
        }
    }

    /**
     * Goes through runOnUiThread and is skipped once the fragment is detached.
     */
    private void showImei(String deviceSn) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> setImeiText(deviceSn));
        }
    }

    private void setImeiText(String deviceSn) {
        Context context = getContext(); // 获取 Activity 上下文
        if (context != null) {
            imeiText.setText(
                    String.format(context.getResources().getString(R.string.public_settings_imei_format), deviceSn));
        }
    }

    private void loadIccid(String finalIccid) {
        // Runs before the emptiness check, so a call with an empty ICCID still dismisses the
        // progress dialog.
        hideProgress();
        if (!TextUtils.isEmpty(finalIccid)) {
            reportHandler.post(() -> showIccid(finalIccid));
        }
    }

    private void showIccid(String iccid) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> setIccidText(iccid));
        }
    }

    private void setIccidText(String iccid) {
        Context context = getContext(); // 获取 Activity 上下文
        if (context != null) {
            iccidText.setText(
                    String.format(context.getResources().getString(R.string.public_settings_iccid_format), iccid));
        }
        // 获取到iccid后判断SIM卡是否需要显示
        checkSimNeeded();
    }


    private void registerCallbacks() {
        // A new handler replaces the static one. The car listener added here is removed in
        // onDestroy.
        weakHandler = new WeakHandler(this);
        DeviceConnectionManager.getInstance().addCarListener(this);

        // A single callback serves every DeviceCommandManager request made here. View changes go
        // through weakHandler messages, while field updates happen directly on the thread the
        // callback runs on.
        novaCallback = new NvtResultCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                LogUtils.d(new Object[]{"NovaSettingFragment", "onCommonResult   isSuccess = " + isSuccess + " , operationType = " + operationType});
                // Branches on the tag set just before the command was sent, not on anything in the
                // result itself.
                switch (operationType) {
                    case 0:
                        // 录音静音
                        if (!isSuccess) {
                            weakHandler.sendEmptyMessage(258);
                        }
                        break;
                    case 1:
                        // Code 1, loop length: success commits the pending seconds, failure
                        // restores them and shows a toast. The label text is not redrawn here.
                        if (isSuccess) {
                            // 循环录制时长
                            savedRecordTime = recordTimeSeconds;
                        } else {
                            recordTimeSeconds = savedRecordTime;
                            ToastHelper.showShortText("设置失败，请检查设备后重试！");
                        }
                        break;
                    case 2:
                        // Code 2, G-sensor: success makes the pending level current, and failure
                        // sends 259 to redraw the radios from the old level.
                        if (isSuccess) {
                            gsensorSens = pendingGsensorSens;
                        } else {
                            ToastHelper.showShortText("设置失败，请检查设备后重试！");
                            weakHandler.sendEmptyMessage(259);
                        }
                        break;
                    case 4:
                        // Code 4, Wi-Fi password: success stores pendingPassword and resets the
                        // device.
                        if (isSuccess) {
                            password = pendingPassword;
                            DeviceCommandManager.getInstance().resetDevice();
                        } else {
                            ToastHelper.showShortText("更新失败，请检查设备后重试！");
                        }
                        // Sent on both success and failure so the Wi-Fi text shows the stored
                        // values.
                        weakHandler.sendEmptyMessage(260);
                        break;
                    case 9:  // 视频分辨率设置
                        // Code 9, resolution: success commits the pending index, failure restores
                        // it and redraws the label via 257.
                        if (isSuccess) {
                            resolutionIndex = videoQualityIndex;
                        } else {
                            videoQualityIndex = resolutionIndex;
                            ToastHelper.showShortText("设置失败，请检查设备后重试！");
                            weakHandler.sendEmptyMessage(257);
                        }
                        break;
                    case 16:
                        // 时间水印
                        if (!isSuccess) {
                            weakHandler.sendEmptyMessage(261);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onMapReceived(Map map) {
                LogUtils.d(new Object[]{"NovaSettingFragment", "onQryDeviceStatus -- status == null  --> " + (map == null)});
                if (map == null) {
                    return;
                }
                // Each entry is handled on its own, so a map holding only some keys updates only
                // those settings.
                Set<Map.Entry<String, String>> entrySet = map.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    switch (entry.getKey()) {
                        case "2007":
                            // 录音静音
                            if (!entry.getKey()
                                      .isEmpty() && !entry.getValue().isEmpty()) {
                                // For key 2007, a value of 0 means muted, which matches sending
                                // !recordMuted when the switch changes.
                                if (Integer.parseInt(entry.getValue()) == 0) {
                                    recordMuted = true;
                                } else {
                                    recordMuted = false;
                                }
                                weakHandler.sendEmptyMessage(263);
                            }
                            break;
                        case "2002":
                            // 分辨率
                            if (!entry.getKey()
                                      .isEmpty() && !entry.getValue().isEmpty()) {
                                LogUtils.i(new Object[]{"NovaSettingFragment", "分辨率 -- " + entry.getValue()});
                                // For key 2002, 0 is high and any other number is normal. Both
                                // indexes are set so the popup opens on the device's value.
                                if (Integer.parseInt(entry.getValue()) == 0) {
                                    resolutionIndex = 0;
                                } else {
                                    resolutionIndex = 1;
                                }
                                videoQualityIndex = resolutionIndex;
                                weakHandler.sendEmptyMessage(257);
                            }
                            break;
                        case "2003":
                            // 循环录制时长
                            if (!entry.getKey()
                                      .isEmpty() && !entry.getValue().isEmpty()) {
                                LogUtils.i(new Object[]{"NovaSettingFragment", "循环录制时长 -- " + entry.getValue()});
                                // For key 2003, 0 is treated as 1. Then 1 becomes 60 seconds, 3
                                // becomes 300, and any other value, such as 2, becomes 180.
                                int videoLength = Integer.parseInt(entry.getValue());
                                if (videoLength == 0) {
                                    videoLength = 1;
                                }
                                switch (videoLength) {
                                    case 1:
                                        videoLength = 60;
                                        break;
                                    case 3:
                                        videoLength = 300;
                                        break;
                                    default:
                                        // 3 分钟
                                        videoLength = 180;
                                        break;
                                }
                                // The length in seconds travels in arg1 to updateRecordTimeUi via
                                // message 262.
                                Message message = Message.obtain();
                                message.arg1 = videoLength;
                                message.what = 262;
                                weakHandler.sendMessage(message);
                            }
                            break;
                        case "2008":
                            if (!entry.getKey()
                                      .isEmpty() && !entry.getValue().isEmpty()) {
                                // For key 2008, 0 turns the watermark off and any other number
                                // turns it on.
                                if (Integer.parseInt(entry.getValue()) == 0) {
                                    watermarkEnabled = false;
                                } else {
                                    watermarkEnabled = true;
                                }
                                // 时间水印
                                weakHandler.sendEmptyMessage(264);
                            }
                            break;
                        case "2011":
                            // G-Sensor灵敏度
                            if (!entry.getKey()
                                      .isEmpty() && !entry.getValue().isEmpty()) {
                                LogUtils.i(new Object[]{"NovaSettingFragment", "碰撞灵敏度 -- " + entry.getValue()});
                                // For key 2011, 0 is raised to 1, the low level. Other numbers are
                                // kept, and updateWakeUpRadio shows anything other than 2 or 3 as
                                // low.
                                gsensorSens = Integer.parseInt(entry.getValue());
                                if (gsensorSens == 0) {
                                    gsensorSens = 1;
                                }
                                weakHandler.sendEmptyMessage(259);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onStringReceived(String version) {
                LogUtils.d(new Object[]{"NovaSettingFragment", "onQryFWVersion  version = " + version});

                // Null or empty versions become "", so message 265 always carries a String.
                if (TextUtils.isEmpty(version)) {
                    version = "";
                }
                Message message = Message.obtain();
                message.what = 265;
                message.obj = version;
                weakHandler.sendMessage(message);
            }

            @Override
            public void onTextReceived(String state) {
                LogUtils.d(new Object[]{"NovaSettingFragment", "onQryCardStatus  state = " + state});
                // Passes the state to message 256, which calls querySdcardInfo.
                Message message = Message.obtain();
                message.obj = state;
                message.what = 256;
                weakHandler.sendMessage(message);
            }

            @Override
            public void onSizeReceived(double size) {
                // A negative size means no card. Otherwise a total of 2 is passed so the sizeTotal
                // check is passed and the size is shown as remaining space.
                if (size < 0) {
                    updateSdcardInfo(-1, 0);
                } else {
                    updateSdcardInfo(2, (long) size);
                }
            }

            @Override
            public void onErrorReceived(String result) {
                // Stores the result as the ICCID and hands it to loadIccid. That call also
                // dismisses the progress dialog shown by queryDeviceSettings.
                iccid = result;
                loadIccid(result);
            }

            @Override
            public void onWifiInfoReceived(String ssid, String psw) {
                // An empty SSID falls back to DeviceCommandManager's last text, and an empty or
                // null password becomes "".
                SettingsHCFragment.this.ssid = ssid;
                password = psw;
                if (TextUtils.isEmpty(ssid)) {
                    SettingsHCFragment.this.ssid = DeviceCommandManager.getInstance().getLastText();
                }

                if (TextUtils.isEmpty(psw)) {
                    password = "";
                }

                weakHandler.sendEmptyMessage(260);
            }
        };
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * fragment in memory.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<SettingsHCFragment> fragmentRef;

        private WeakHandler(SettingsHCFragment prefragment) {
            fragmentRef = new WeakReference<>(prefragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment has been collected are dropped.
            SettingsHCFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 265:
                    // 固件版本
                    fragment.setVersionText((String) msg.obj);
                    break;
                case 258:
                    // 录音静音设置失败
                    fragment.onRecordMuteFailed();
                    break;
                case 263:
                    // 录音开关
                    fragment.recordMuteSwitch.setChecked(fragment.recordMuted);
                    break;
                case 261:
                    // 时间水印设置失败
                    fragment.onWatermarkFailed();
                    break;
                case 264:
                    // 时间水印
                    fragment.watermarkSwitch.setChecked(fragment.watermarkEnabled);
                    break;
                case 256:
                    // SD 卡状态
                    fragment.querySdcardInfo((String) msg.obj);
                    break;
                // Sent by onSupportVisible. It stops recording while this screen is visible, and
                // onBackPressedSupport starts it again.
                case 273:
                    DeviceCommandManager.getInstance().stopRecording();
                    break;
                case 257:
                    // 分辨率
                    fragment.updateVideoQualityUi(fragment.resolutionIndex);
                    break;
                case 262:
                    // 循环录制时长
                    fragment.updateRecordTimeUi(msg.arg1);
                    break;
                case 259:
                    // G-Sensor 灵敏度
                    fragment.updateWakeUpRadio();
                    break;
                case 260:
                    // WIFI 信息
                    fragment.updateWifiConfigText();
                    break;
            }
        }
    }

    /**
     * 判断是否需要检测SIM卡
     */
    private boolean checkSimNeeded() {
        // The SIM check is hidden for an R9-like SSID in Wi-Fi mode, or for any of the five listed
        // device ids otherwise. The result is stored in simCheckHidden.
        if((isWifiMode && isR9Device()) ||!isWifiMode && (HttpConst.DEVICE_ID_DVR_PFD_R9 == BindDevicesManager.getInstance().getCurDeviceId()
                ||HttpConst.DEVICE_ID_DVR_PFD_R8 == BindDevicesManager.getInstance().getCurDeviceId()
                || HttpConst.DEVICE_ID_DVR_XJ == BindDevicesManager.getInstance().getCurDeviceId()
                || HttpConst.DEVICE_ID_DVR_XJ_LED == BindDevicesManager.getInstance().getCurDeviceId()
                || HttpConst.DEVICE_ID_AIBOX == BindDevicesManager.getInstance().getCurDeviceId()
                )){
            LogUtils.d("NovaSettingFragment", "isR9Device, is R9 device.hide sim check");
            simCheckHidden = true;
            return false;
        }else{
            LogUtils.d("NovaSettingFragment", "isR9Device, is not R9 device.show sim check");
            simCheckHidden = false;
            return true;
        }
    }

    /**
     * 判断当前连接WiFi是否为R9的WiFi
     *
     * @return true 表示是R9的WiFi
     */
    private boolean isR9Device() {
        // Accepts four SSID prefixes, including C530, which getDeviceModel does not map. A
        // detached fragment or an empty SSID gives false.
        Context context = getContext();
        if (context != null) {
            String curWifiName = AppUtils.getCurWifiName(getContext());
            if (TextUtils.isEmpty(curWifiName)) {
                return false;
            }
            return curWifiName.startsWith("R9") || curWifiName.startsWith("C520") || curWifiName.startsWith("C540")||curWifiName.startsWith("C530");
        }
        return false;
    }

    /**
     * The progress dialog shown here is dismissed through hideProgress, which in this code is
     * reached only via loadIccid.
     */
    private void queryDeviceSettings() {
        showProgress();
        DeviceCommandManager.getInstance().getWifiConfig(novaCallback);
        DeviceCommandManager.getInstance().getDeviceMap(novaCallback);
        DeviceCommandManager.getInstance().getDeviceSize(novaCallback);
        DeviceCommandManager.getInstance().getDeviceVersion(novaCallback);
        DeviceCommandManager.getInstance().getDeviceInfo(novaCallback);
    }

    @Override
    public void onCarConnected() {
        // Both connection events close the screen whenever no Wi-Fi recorder is connected,
        // whichever way the car link changed.
        if (!WifiDvrManager.getInstance()
                           .isWifiDvrConnected()) {
            closeFragment();
        }
    }

    @Override
    public void onCarDisconnected() {
        if (!WifiDvrManager.getInstance()
                           .isWifiDvrConnected()) {
            closeFragment();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Restarts recording, which was stopped by message 273 when the screen became visible.
        Log.d("123->", "onBackPressedSupport");
        DeviceCommandManager.getInstance()
                            .startRecording();
        return super.onBackPressedSupport();
    }

    /**
     * Dismisses the dialog and popup without clearing the references, then asks the host activity
     * to go back.
     */
    private void closeFragment() {
        if (wifiDialog != null) {
            wifiDialog.dismiss();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        if (getActivity() != null) {
            ((ISupportActivity) getActivity()).onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the full device query on every resume, including when returning from pushed
        // sub-screens.
        queryDeviceSettings();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in registerCallbacks, so connection events no longer
        // reach a destroyed fragment.
        DeviceConnectionManager.getInstance().removeCarListener(this);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Stops recording 200 ms after the screen becomes visible, through message 273.
        weakHandler.sendEmptyMessageDelayed(273, 200);
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
    }


    /**
     * 显示加载中的对话框
     */
    private void showProgress() {
        // Created once and reused. It cannot be cancelled by the user, so it stays until
        // hideProgress runs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(requireContext(), R.style.CustomProgressDialog);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * 隐藏加载中的对话框
     */
    private void hideProgress() {
        // Posted to the UI thread because loadIccid can be called from callback threads. It needs
        // an attached activity.
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
