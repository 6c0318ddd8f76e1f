/*
 * Builds a settings screen for a connected device that runs in one of two modes, fixed by its
 * creation argument. In cloud mode, rows are filled from the shared DeviceStatus cache. In direct
 * mode, the screen shows the account's bound device and covers most device rows with overlays that
 * only show a disconnect toast. On each resume the fragment registers as a device status and login
 * listener, asks the device for its status and redraws account and device state; pause removes
 * both registrations. Device callbacks and refreshes hand their values to one shared Handler,
 * which also delays the edog and traffic-report switches by 500 ms before any command or server
 * call is made. SD card, version, video and anti-theft pages open as child fragments, while
 * binding, soft AP editing and flow purchase run through dialogs, server callbacks or the WX
 * mini-program API.
 */
package com.branefen.aicar.ui.fragment.hc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.ui.activity.login.LoginActivity;
import com.branefen.aicar.ui.activity.web.GlWebActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.cloudsecurity.CloudAntiTheftFragment;
import com.branefen.aicar.ui.fragment.mine.CertificationFragment;
import com.branefen.aicar.ui.fragment.socket.setting.SettingSdcardFragment;
import com.branefen.aicar.ui.fragment.socket.setting.SettingVersionFragment;
import com.branefen.aicar.ui.fragment.socket.setting.SettingVideoFragment;
import com.branefen.commonres.util.AppUtils;
import com.branefen.commonres.util.CommonUtils;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.CommonConst;
import com.branefen.libaccount.HomeCompanyManager;
import com.branefen.libaccount.SubscriberRouteManager;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.entity.devices.AccountDeviceBindInfoItem;
import com.branefen.libaccount.http.entity.devices.CarBindDeviceEntity;
import com.branefen.libaccount.http.inface.account.ILoginBaseObserver;
import com.branefen.libaccount.http.inface.devicebind.CarBindDeviceCallBack;
import com.branefen.libaccount.login.LoginManager;
import com.branefen.libaccount.login.PackageFlowsManager;
import com.branefen.libnet.connect.manager.ConnectManager;
import com.branefen.libnet.protocol.callback.DeviceStatusListener;
import com.branefen.libnet.protocol.client.DeviceCommander;
import com.branefen.libnet.protocol.client.DeviceCommander;
import com.branefen.libnet.protocol.client.DeviceStatus;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.Objects;

import me.yokeyword.fragmentation.ISupportActivity;

import org.json.JSONObject;

public class SettingsNewFragment2 extends BaseFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        ILoginBaseObserver, DeviceStatusListener {
    /**
     * Serves both as the log tag and as the page name passed to MobclickAgent in onResume and
     * onPause, so the page start and end calls pair up under the same name.
     */
    private static final String TAG = "SettingsNewFragment";
    //true - 云镜模式, false - 直连dvr模式
    private boolean isCloudMode = false;
    /**
     * Inflated once in onCreateView; every findViewById in this class goes through it, including
     * the radio lookups in checkSensitivityRadio, so none of those helpers may run before
     * onCreateView.
     */
    private View rootView;
    /**
     * These six overlay images sit over device rows: refreshDeviceInfo shows them all in direct
     * mode and hides them all in cloud mode, and a tap on any of them only shows the disconnect
     * toast from onClick.
     */
    private ImageView imgVersionSetEnable;
    private ImageView imgVideoSetEnable;
    private ImageView imgSdcardSetEnable;
    private ImageView imgEditWifiApEnable;
    private ImageView imgAccidentSensitivityEnable;
    private ImageView imgEdogReportEnable;
    /**
     * Visible only while no account is logged in, as set by refreshAccountState; it has a click
     * listener, but onClick has no case for it, so a tap falls into the default branch and does
     * nothing.
     */
    private ImageView imgLoginGray;

    private RelativeLayout edogLayout;
    private Switch switchEdogReport;
    private Switch switchTrafficReport;
    private RelativeLayout wifiLayout;

    private TextView tvImei;
    private TextView tvIccid;
    private TextView tvSimState;//sim卡是否过期
    private TextView tvSimCertificate; //sim卡实名认证
    private TextView tvToLook; //查看流量套餐
    private TextView tvSeverName;
    private TextView tvLeftFlow;
    private TextView tvSdcardConfig;
    private TextView tvVersionConfig;
    private TextView tvWifiConfig;
    private TextView tvUnbind;
    /**
     * Holds the soft AP edit dialog while it is open; both dialog buttons dismiss it and set this
     * back to null, and each open builds a fresh dialog.
     */
    private GlDialog wifiDialog;
    //cloud>>>
    private RelativeLayout layoutCloudSdcard; // 显示云镜SDcard
    private SeekBar seekBarCloudSdcard; //云镜sdcard使用情况
    private TextView tvCloudSdcardUse; //云镜sdcard已用空间
    private TextView tvCloudSdcardLeft; //云镜sdcard剩余空间
    //<<<cloud
    //相关sim卡信息
    private TextView tvFlowExpirationDate; //套餐过期时间
    private ImageView ivFlowInfoTips;//套餐过期的说明提示
    private TextView tvFlowOverdue;//流量(套餐)过期按钮
    private TextView tvFlowBuy;//流量购买按钮
    private LinearLayout layoutSimState; //套餐过期的状态
    private RelativeLayout layoutFlowInfo;//套餐的相关信息
    private LinearLayout layoutLoginShow;//未登录可显示内容的布局
    /**
     * Built once in initFlowTipsDialog and reused afterwards; showFlowTipsDialog and
     * dismissFlowTipsDialog call it without a null check, so initViews must have run first.
     */
    private AlertDialog flowTipsDialog;

    /**
     * Rebound to the views of the current soft AP dialog each time showWifiEditDialog runs;
     * onWifiDialogConfirm reads the entered values back from them.
     */
    private EditText etPassword;
    private TextView tvEditUsername;
    /**
     * The soft AP name and password last shown on screen, saved by setWifiConfigText. They prefill
     * the edit dialog and are the baseline for deciding whether setSoftAp must be sent. Both stay
     * null until a config has been displayed.
     */
    private String ssid;
    private String password;
    /**
     * Message codes for the shared handler; handleMessage acts only on these two, and both are
     * sent as delayed messages so rapid toggles collapse into one.
     */
    private final int msgEdog = 101;
    private final int msgTrafficReport = 105;
    /**
     * -1 means no state is known yet, so the first user toggle always differs from it and is sent.
     * After that, 0 is off and 1 is on, and both device reports in setEdogSwitch and user taps
     * overwrite it.
     */
    private int edogReportState = -1;//记录edog状态修改变化
    /**
     * Uses the same -1/0/1 scheme for the traffic-report switch. refreshAccountState seeds it from
     * the route setting, and the handler or the server failure callback reset it when a change is
     * refused.
     */
    private int trafficReportState = -1;//记录高德导航上报状态变化

    //是否需要屏蔽sim卡校验标识
    private boolean hideSimCheck = false;
    /**
     * Static, so the value outlives this instance and is shared by every instance. It is written
     * only in loadDeviceInfo from the account's current device and may be null or empty; the
     * package web page opens only when it is non-empty.
     */
    private static String mIccid = "";//当前设备的iccid

    /**
     * Creates the fragment with its mode; onCreateView reads the flag back, and a fragment without
     * arguments falls back to direct mode.
     */
    public static SettingsNewFragment2 newInstance(boolean isCloud) {
        SettingsNewFragment2 fragment = new SettingsNewFragment2();
        Bundle args = new Bundle();
        // The mode is kept in the arguments bundle, so each instance keeps its own mode and a
        // recreated fragment reads it back.
        args.putBoolean("isCloudMode", isCloud);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The mode is read before initViews, but it is first acted on in onResume. Inflating with a
     * null parent means the layout root's own layout parameters are not resolved against the
     * container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_settings_new_fragment2, null);
        isCloudMode = getArguments() != null && getArguments().getBoolean("isCloudMode");
        initViews();
        return rootView;
    }

    /**
     * Looks up views, wires listeners and posts placeholder values. The switches and radios share
     * onCheckedChanged, most rows share onClick, and only the wifi row uses its own method.
     * Placeholders go through the handler in order, so real values posted later in onResume
     * replace them.
     */
    private void initViews() {
        rootView.findViewById(R.id.settings_back).setOnClickListener(this);
        rootView.findViewById(R.id.settings_title).setOnClickListener(this);

        tvUnbind = rootView.findViewById(R.id.settings_unbind);
        tvUnbind.setOnClickListener(this);

        tvImei = rootView.findViewById(R.id.settings_tv_imei);
        tvIccid = rootView.findViewById(R.id.settings_tv_iccid);
        tvSimState = rootView.findViewById(R.id.settings_tv_sim_state);
        tvSimCertificate = rootView.findViewById(R.id.settings_tv_sim_certificate);
        // setFlags replaces the whole paint flag set, which also clears anti-aliasing, so the next
        // line turns anti-aliasing back on.
        tvSimCertificate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvSimCertificate.getPaint().setAntiAlias(true);
        tvSimCertificate.setOnClickListener(this);
        tvToLook = rootView.findViewById(R.id.settings_tv_to_look);
        tvToLook.setOnClickListener(this);
        // postImei and postIccid drop empty strings, so these non-empty placeholders are always
        // posted and shown until real values arrive.
        postImei("未知");
        postIccid("未知");

        tvSeverName = rootView.findViewById(R.id.settings_tv_sever_name);
        tvLeftFlow = rootView.findViewById(R.id.settings_tv_left_flow);
        tvLeftFlow.setVisibility(View.GONE);
        edogLayout = rootView.findViewById(R.id.settings_edog_layout);
        switchEdogReport = rootView.findViewById(R.id.settings_switch_edog_report);
        switchEdogReport.setOnCheckedChangeListener(this);
        rootView.findViewById(R.id.settings_wifi_layout_cloud_security).setOnClickListener(this);
        rootView.findViewById(R.id.settings_wifi_go_cloud_security).setOnClickListener(this);

        switchTrafficReport = rootView.findViewById(R.id.settings_wifi_switch_traffic_report);
        switchTrafficReport.setOnCheckedChangeListener(this);

        rootView.findViewById(R.id.settings_layout_videoset).setOnClickListener(this);
        rootView.findViewById(R.id.settings_video_go).setOnClickListener(this);

        rootView.findViewById(R.id.settings_layout_sdcard).setOnClickListener(this);
        rootView.findViewById(R.id.settings_sdcard_go).setOnClickListener(this);

        rootView.findViewById(R.id.settings_layout_version).setOnClickListener(this);
        rootView.findViewById(R.id.settings_version_go).setOnClickListener(this);

        tvSdcardConfig = rootView.findViewById(R.id.settings_sdcard_config);
        tvSdcardConfig.setOnClickListener(this);
        // Posting a zero size makes the SD card row show the no-card text or stay blank, depending
        // on whether a connection is active when the post runs.
        postSdcardStorage(0, 0);

        tvVersionConfig = rootView.findViewById(R.id.settings_version_config);
        tvVersionConfig.setOnClickListener(this);

        ((RadioButton) rootView.findViewById(R.id.setting_wake_up_low)).setOnCheckedChangeListener(this);
        ((RadioButton) rootView.findViewById(R.id.setting_wake_up_mid)).setOnCheckedChangeListener(this);
        ((RadioButton) rootView.findViewById(R.id.setting_wake_up_high)).setOnCheckedChangeListener(this);

        tvWifiConfig = rootView.findViewById(R.id.settings_wifi_config);
        wifiLayout = rootView.findViewById(R.id.settings_wifi_layout);

        // The wifi row bypasses onClick so it can refuse to open the dialog when no device
        // connection is active.
        wifiLayout.setOnClickListener(this::onWifiConfigClick);

        imgEdogReportEnable = rootView.findViewById(R.id.settings_switch_edog_report_enable);
        imgEdogReportEnable.setOnClickListener(this);

        imgAccidentSensitivityEnable = rootView.findViewById(R.id.settings_accident_sensitivity_enable);
        imgAccidentSensitivityEnable.setOnClickListener(this);

        imgEditWifiApEnable = rootView.findViewById(R.id.settings_edit_wifi_ap_enable);
        imgEditWifiApEnable.setOnClickListener(this);

        imgVideoSetEnable = rootView.findViewById(R.id.settings_video_set_enable);
        imgVideoSetEnable.setOnClickListener(this);

        imgSdcardSetEnable = rootView.findViewById(R.id.settings_sdcard_set_enable);
        imgSdcardSetEnable.setOnClickListener(this);

        imgVersionSetEnable = rootView.findViewById(R.id.settings_version_set_enable);
        imgVersionSetEnable.setOnClickListener(this);

        imgLoginGray = rootView.findViewById(R.id.iv_login_gray);
        imgLoginGray.setOnClickListener(this);
        //云镜-sdcard
        layoutCloudSdcard = rootView.findViewById(R.id.settings_wifi_layout_cloud_sdcard);
        seekBarCloudSdcard = rootView.findViewById(R.id.settings_cloud_sdcard_progressbar);
        // The cloud SD card bar is display only; 20 is its starting position and stays until
        // updateSdcardProgress runs, which happens only when loadCloudSdcardInfo finds an IMEI.
        seekBarCloudSdcard.setEnabled(false);
        seekBarCloudSdcard.setProgress(20);
        tvCloudSdcardUse = rootView.findViewById(R.id.settings_cloud_sdcard_use);
        tvCloudSdcardLeft = rootView.findViewById(R.id.settings_cloud_sdcard_left);
        //相关sim卡信息
        tvFlowBuy = rootView.findViewById(R.id.settings_tv_flow_buy);
        tvFlowBuy.setOnClickListener(this);

        layoutSimState = rootView.findViewById(R.id.settings_layout_sim_state);
        layoutFlowInfo = rootView.findViewById(R.id.layout_flow_info);
        tvFlowExpirationDate = rootView.findViewById(R.id.tv_flow_expiration_date);
        ivFlowInfoTips = rootView.findViewById(R.id.iv_flow_info_tips);
        ivFlowInfoTips.setOnClickListener(this);
        tvFlowOverdue = rootView.findViewById(R.id.tv_flow_overdue);
        layoutLoginShow = rootView.findViewById(R.id.layout_login_show);
        // The logged-out content and, just below, the device info block both start hidden.
        layoutLoginShow.setVisibility(View.GONE);
        // 隐藏设备信息布局
        rootView.findViewById(R.id.layout_device_show).setVisibility(View.GONE);


        // Built up front so showFlowTipsDialog can use the dialog without creating it on demand.
        initFlowTipsDialog();
    }

    /**
     * When isServerBusy() returns false, the page treats the device as disconnected: only a toast
     * shows and nothing is reported. Otherwise the click is reported under the current model and
     * the edit dialog opens, prefilled from the cached ssid and password.
     */
    private void onWifiConfigClick(View view) {
        if (!ConnectManager.isServerBusy()) {
            ToastHelper.showShortResId(R.string.public_live_device_disconnect_tips);
            return;
        }
        UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDvrModel(), "wifi_config");
        AnalyticsCollector.getInstance().trackEvent("settings_wifi_set");
        showWifiEditDialog(getContext());
    }

    /*---is show layout flow start---*/
    //控制是否显示流量套餐信息

    private boolean shouldShowSimCheck() {
        // SIM checks are hidden in cloud mode when the wifi name has a supported prefix, or in
        // direct mode when the bound device id is one of the five listed models; otherwise they
        // are shown. The decision lands in hideSimCheck, which launchFlowPurchase reads, and the
        // returned flag is its opposite. Example: direct mode with the id equal to
        // DEVICE_ID_DVR_XJ sets hideSimCheck to true and returns false.
        boolean isOnline = false;
        if ((isCloudMode && isCloudModelSupported())
                || (!isCloudMode && ((HttpConst.DEVICE_ID_DVR_PFD_R9.intValue() == BindDevicesManager.getInstance().getCurDeviceId())
                || (HttpConst.DEVICE_ID_DVR_PFD_R8.intValue() == BindDevicesManager.getInstance().getCurDeviceId())
                || (HttpConst.DEVICE_ID_DVR_XJ.intValue() == BindDevicesManager.getInstance().getCurDeviceId())
                || (HttpConst.DEVICE_ID_DVR_XJ_LED.intValue() == BindDevicesManager.getInstance().getCurDeviceId())
                || (HttpConst.DEVICE_ID_AIBOX.intValue() == BindDevicesManager.getInstance().getCurDeviceId())))) {
            LogUtils.d(TAG, "isR9Device, is R9 device.hide sim check");
            isOnline = false;
            hideSimCheck = true;
        } else {
            LogUtils.d(TAG, "isR9Device, is not R9 device.show sim check");
            isOnline = true;
            hideSimCheck = false;
        }
        return isOnline;
    }

    /**
     * Returns true only when a context exists and the current wifi name starts with one of the
     * four prefixes. For example, a network named "C530_ab12" passes, while an empty name or a
     * missing context gives false.
     */
    private boolean isCloudModelSupported() {
        boolean isOnline = false;
        Context context = getContext();
        if (context == null) {
            return isOnline;
        }
        String wifiName = AppUtils.getCurWifiName(getContext());
        if (!TextUtils.isEmpty(wifiName)) {
            if (wifiName.startsWith("R9") || wifiName.startsWith("C520") || wifiName.startsWith("C540") || wifiName.startsWith("C530")) {
                isOnline = true;
            }
        }
        return isOnline;
    }
    /*---is show layout flow end---*/

    //获取当前型号
    private String getDvrModel() {
        // Maps the device to the model label passed to every reportDvrSettingEvent call. Cloud
        // mode decides by wifi name prefix and direct mode by bound device id. Unmatched cases, a
        // C530 wifi name among them, give an empty string. Example: in cloud mode, a network whose
        // name starts with C520 reports "R8".
        if (isCloudMode) {
            String wifiName = AppUtils.getCurWifiName(getContext());
            if (!TextUtils.isEmpty(wifiName)) {
                if (wifiName.startsWith("R9")) {
                    return "R9";
                } else if (wifiName.startsWith("C520")) {
                    return "R8";
                } else if (wifiName.startsWith("C540")) {
                    return "R9";
                }
            }
        } else {
            int deviceId = BindDevicesManager.getInstance().getCurDeviceId();
            if (deviceId == HttpConst.DEVICE_ID_DVR_PFD_R9) {
                return "R9";
            } else if (deviceId == HttpConst.DEVICE_ID_DVR_PFD_R8) {
                return "R8";
            } else if (deviceId == HttpConst.DEVICE_ID_DVR_XJ || deviceId == HttpConst.DEVICE_ID_DVR_XJ_LED) {
                return "XJ";
            } else if (deviceId == HttpConst.DEVICE_ID_AIBOX.intValue()) {
                return "AIBOX";
            }
        }
        return "";
    }

    /**
     * Takes IMEI and ICCID from the account's current bound device rather than the live device.
     * When a device exists, mIccid is overwritten even by an empty ICCID, while the text views
     * keep their old value because empty strings are not posted. Flow text is refreshed whether or
     * not a device is bound.
     */
    private void loadDeviceInfo() {
        AccountDeviceBindInfoItem accountDeviceBindInfoItem = BindDevicesManager.getInstance().getCurrentDevice();
        if (accountDeviceBindInfoItem != null) {
            String imei = accountDeviceBindInfoItem.getImei();
            String iccid = accountDeviceBindInfoItem.getIccid();
            mIccid = iccid;
            if (!TextUtils.isEmpty(imei)) {
                postImei(imei);
            }
            if (!TextUtils.isEmpty(iccid)) {
                postIccid(iccid);
            }
        }
        updateFlowInfo();
    }

    /**
     * 加载云镜 sdcard的总容量
     */
    private void loadCloudSdcardInfo() {
        String imei = "";
        // Cloud mode with a bound, connected device uses the live device IMEI; every other case
        // uses the account's current device. With no IMEI from either, the bar and its texts keep
        // their previous state.
        if (isCloudMode && isCurrentWifiDeviceBound()) {
            imei = DeviceStatus.getInstance().getMobileImei();
        } else {
            AccountDeviceBindInfoItem accountDeviceBindInfoItem = BindDevicesManager.getInstance().getCurrentDevice();
            if (accountDeviceBindInfoItem != null) {
                imei = accountDeviceBindInfoItem.getImei();
            }
        }

        if (!TextUtils.isEmpty(imei)) {
            String total = PackageFlowsManager.getInstance().getDeviceCloudSdcardTotal(imei);
            String use = PackageFlowsManager.getInstance().getDeviceCloudSdcardUse(imei);
            LogUtils.d(TAG, "loadCurDeviceCloudSdcardInfo,total=" + total + ",use=" + use);
            // Sizes arrive as strings, and missing or malformed values count as 0. The first
            // argument passed on is the free amount: total "1000" and used "250" become 750 and
            // 250.
            float sTotal = toFloatOrZero(total);
            float sUse = toFloatOrZero(use);
            updateSdcardProgress(sTotal - sUse, sUse);
        }
    }

    /**
     * Parses through BigDecimal, so plain and exponent forms both work ("1.5E3" gives 1500.0).
     * Null, empty or non-numeric input throws inside the try and yields 0.
     */
    private float toFloatOrZero(String val) {
        try {
            BigDecimal bigDecimal = new BigDecimal(val);
            return bigDecimal.floatValue();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Expects free space first and used space second. The bar shows used as a truncated percentage
     * of free plus used: free 750 and used 250 give 25, with texts "750.0M" and "250.0M". When
     * both are 0, the texts read as unknown and the bar returns to 0.
     */
    private void updateSdcardProgress(float sTotal, float sUse) {
        int progress = 0;
        String finalTotal;
        String finalUse;
        if (sTotal == 0 && sUse == 0) {
            finalTotal = "未知";
            finalUse = "未知";
        } else {
            progress = (int) ((sUse / (sTotal + sUse)) * 100);
            finalTotal = sTotal + "M";
            finalUse = sUse + "M";
        }
        // Each string resource carries one format slot: the free amount fills the space-left text
        // and the used amount fills the used-space text.
        finalTotal = String.format(getResources().getString(R.string.public_settings_sdcard_left), finalTotal);
        finalUse = String.format(getResources().getString(R.string.public_settings_sdcard_use), finalUse);
        seekBarCloudSdcard.setProgress(progress);
        tvCloudSdcardLeft.setText(finalTotal);
        tvCloudSdcardUse.setText(finalUse);
    }

    /**
     * The listener is registered before the status request, so any callback delivered after the
     * request finds this fragment registered. The account refresh then decides the cloud SD card
     * row, and the device refresh fills values already cached in DeviceStatus. Login callbacks are
     * registered last and removed in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        LogUtils.d(TAG, "onResume()");
        registerDeviceListener();
        requestDeviceStatus();
        refreshAccountState();
        refreshDeviceInfo();
        LoginManager.getInstance().registerListener(this);
    }

    /**
     * Undoes both registrations from onResume; the device listener is removed unconditionally,
     * even when registerDeviceListener skipped adding it.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        LoginManager.getInstance().unregisterListener(this);
        unregisterDeviceListener();
    }

    /**
     * Showing the fragment again re-registers and re-requests status as onResume does, but skips
     * the account and device refresh. Hiding it does not unregister, so callbacks keep arriving
     * until onPause.
     */
    @Override
    public void onHiddenChanged(boolean isHidden) {
        if (!isHidden) {
            registerDeviceListener();
            requestDeviceStatus();
        }
        super.onHiddenChanged(isHidden);
    }

    /**
     * In cloud mode with an active connection, every row comes from the DeviceStatus cache;
     * otherwise values come from the account's bound device. The second block then sets overlays
     * by mode alone: cloud mode hides them all, and direct mode hides the wifi row and bind button
     * and shows every overlay.
     */
    private void refreshDeviceInfo() {
        if (isCloudMode && ConnectManager.isServerBusy()) {
            //设备信息
            long sdTotal = DeviceStatus.getInstance().getSdcardLeft();
            postSdcardStorage(DeviceStatus.getInstance().getSdcardTotal(), sdTotal);
            postVersionText(DeviceStatus.getInstance().getUpdateVersion());

            String mobileImei = DeviceStatus.getInstance().getMobileImei();
            String mobileIccid = DeviceStatus.getInstance().getMobileIccid();
            postImei(mobileImei);
            postIccid(mobileIccid);
            setSensitivity(DeviceStatus.getInstance().getGsensorSensitivity());
            String ssid = DeviceStatus.getInstance().getSoftApSsid();
            String password = DeviceStatus.getInstance().getSoftApPassword();
            wifiLayout.setVisibility(View.VISIBLE);//云镜-wifi配置
            edogLayout.setVisibility(View.VISIBLE);//云镜-雷达预警
            postWifiConfig(ssid, password);
            //车机状态-云镜
            postEdogState(DeviceStatus.getInstance().getEdogMode());

            // The bind button appears only for an unbound device and carries the bind label; a
            // bound device gets the unbind label but stays hidden. onClick later compares this
            // label to choose its action.
            if (BindDevicesManager.getInstance().isWifiDeviceBind(mobileImei)) {
                tvUnbind.setText(R.string.public_settings_unbind);
                tvUnbind.setVisibility(View.GONE);
            } else {
                tvUnbind.setText(R.string.public_device_bind);
                tvUnbind.setVisibility(View.VISIBLE);
            }

        } else {
            loadDeviceInfo();
        }
        if (isCloudMode) {
            //隐藏按钮
            imgAccidentSensitivityEnable.setVisibility(View.GONE);//云镜-事故等级设置
            imgEdogReportEnable.setVisibility(View.GONE);//云镜-测速感设置
            imgEditWifiApEnable.setVisibility(View.GONE);//云镜-wifi热点编辑
            imgVideoSetEnable.setVisibility(View.GONE);//云镜-视频设置
            imgSdcardSetEnable.setVisibility(View.GONE);//云镜-存储卡设置
            imgVersionSetEnable.setVisibility(View.GONE);//云镜-版本升级设置
        } else {
            wifiLayout.setVisibility(View.GONE);//隐藏wifi配置
            tvUnbind.setVisibility(View.GONE);//云镜-描述:绑定云镜
            //显示不可点击
            imgAccidentSensitivityEnable.setVisibility(View.VISIBLE);//云镜-事故等级设置
            imgEdogReportEnable.setVisibility(View.VISIBLE);//云镜-测速感设置
            imgEditWifiApEnable.setVisibility(View.VISIBLE);//云镜-wifi热点编辑
            imgVideoSetEnable.setVisibility(View.VISIBLE);//云镜-视频设置
            imgSdcardSetEnable.setVisibility(View.VISIBLE);//云镜-存储卡设置
            imgVersionSetEnable.setVisibility(View.VISIBLE);//云镜-版本升级设置
        }
    }

    /**
     * When logged in, the traffic switch and its state follow the server route setting, and the
     * cloud SD card row shows unless cloud mode lacks a bound connected device. When logged out,
     * the gray overlay covers the page and that row is hidden.
     */
    private void refreshAccountState() {
        boolean isLogin = AccountManager.getInstance().isLogin();
        imgLoginGray.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        if (isLogin) {
            boolean gotoCompanyRouteOpen = SubscriberRouteManager.getInstance().isGotoCompanyRouteOpen();
            // The state is stored before setChecked; the switch change is not a press, so
            // onCheckedChanged ignores it and sends nothing.
            trafficReportState = gotoCompanyRouteOpen ? 1 : 0;
            switchTrafficReport.setChecked(gotoCompanyRouteOpen);
            if (isCloudMode && !isCurrentWifiDeviceBound()) {
                layoutCloudSdcard.setVisibility(View.GONE);
            } else {
                loadCloudSdcardInfo();
                layoutCloudSdcard.setVisibility(View.VISIBLE);
            }
        } else {
            layoutCloudSdcard.setVisibility(View.GONE);
        }
    }

    //更新套餐流量相关信息
    private void updateFlowInfo() {
        // Reads the package name, remaining flow and card type that MMKV stores under per-family
        // keys. PFD, R9 and R8 share one key set; any other device id keeps the empty defaults and
        // shows as not activated.
        String flow_packageName = "";
        String flow_remaining = "";
        int flow_proCardType = 0;
        int curDeviceId = BindDevicesManager.getInstance().getCurDeviceId();
        if (HttpConst.DEVICE_ID_DVR_PFD == curDeviceId || HttpConst.DEVICE_ID_DVR_PFD_R9 == curDeviceId || HttpConst.DEVICE_ID_DVR_PFD_R8 == curDeviceId) {
            flow_packageName = MmkvStore.getString("pref_package_name_pfd", "");
            flow_remaining = MmkvStore.getString("pref_flow_remain_pfd", "");
            flow_proCardType = MmkvStore.getInt("pref_pro_card_type_pfd", 0);
        } else if ((HttpConst.DEVICE_ID_AIBOX == curDeviceId)) {
            flow_packageName = MmkvStore.getString("pref_package_name_aibox", "");
            flow_remaining = MmkvStore.getString("pref_flow_remain_aibox", "");
            flow_proCardType = MmkvStore.getInt("pref_pro_card_type_aibox", 0);
        } else if ((HttpConst.DEVICE_ID_DVR_XJ == curDeviceId)) {
            flow_packageName = MmkvStore.getString("pref_package_name_xj", "");
            flow_remaining = MmkvStore.getString("pref_flow_remain_xj", "");
            flow_proCardType = MmkvStore.getInt("pref_pro_card_type_xj", 0);
        } else if ((HttpConst.DEVICE_ID_DVR_XJ_LED == curDeviceId)) {
            flow_packageName = MmkvStore.getString("pref_package_name_xj_led", "");
            flow_remaining = MmkvStore.getString("pref_flow_remain_xj_led", "");
            flow_proCardType = MmkvStore.getInt("pref_pro_card_type_xj_led", 0);
        }

        if (TextUtils.isEmpty(flow_packageName)) {
            tvSeverName.setText("流量套餐：未激活");
        } else {
            tvSeverName.setText("流量套餐：" + flow_packageName);
        }
        // Card type 5 shows a fixed string instead of a number. Otherwise, a remaining value above
        // 1 is shown with "M", -1 means unknown, anything else such as "0.8" or exactly "1" shows
        // 0M, and an empty value shows a dash.
        if (flow_proCardType == 5) {
            tvLeftFlow.setText(R.string.my_server_left_flow);
        } else {
            if (!TextUtils.isEmpty(flow_remaining)) {
                double dFlow_remaining = CommonUtils.parseDoubleSafe(flow_remaining);
                if (dFlow_remaining > 1) {
                    tvLeftFlow.setText("剩余流量：" + flow_remaining + "M");
                } else if (dFlow_remaining == -1) {
                    tvLeftFlow.setText("剩余流量：未知");
                } else {
                    tvLeftFlow.setText("剩余流量：0M");
                }
            } else {
                tvLeftFlow.setText("剩余流量：——");
            }
        }

    }

    /**
     * Sends the switch change to the server. On success, the local route object's auto-remind flag
     * is set to 1 or 0 to match. On failure, both state and switch flip back. Example: a failed
     * turn-on leaves the switch checked, so state becomes 0 and the switch is unchecked. That
     * setChecked is not a press, so no new request follows.
     */
    private void setTrafficReport(boolean flag) {
        SubscriberRouteManager.getInstance().switchTrafficRoadReport(flag, new SubscriberRouteManager.GotoCompanySubscriberCallback() {
            @Override
            public void onSubscriberSuccess() {
                ToastHelper.showShortText("设置成功");
                SubscriberRouteManager.getInstance().getTrafficCompany().setAutoRemind(flag ? 1 : 0);
            }

            @Override
            public void onSubscriberFailure() {
                ToastHelper.showShortText("设置失败");
                boolean checked = switchTrafficReport.isChecked();
                trafficReportState = checked ? 0 : 1;
                switchTrafficReport.setChecked(!checked);
            }
        }, this);
    }

    /**
     * Used both for the value the device reports and right after a local tap; the update is posted
     * to the handler and then run with runOnUiThread, and it is dropped if the fragment is
     * detached by then.
     */
    private void setSensitivity(int sensity) {
        LogUtils.d(TAG, "updateGsensorSensity,sensity = " + sensity);
        handler.post(() -> applySensitivity(sensity));
    }

    private void applySensitivity(int sensity) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> checkSensitivityRadio(sensity));
        }
    }

    /**
     * 0 is low, 1 is mid and 2 is high; any other value, such as -1 or 3, falls back to mid. Each
     * case sets all three radios, so exactly one ends up checked, and these are not presses, so no
     * command is resent.
     */
    private void checkSensitivityRadio(int sensity) {
        switch (sensity) {
            case 0:
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_low)).setChecked(true);
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_mid)).setChecked(false);
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_high)).setChecked(false);
                break;
            case 1:
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_low)).setChecked(false);
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_mid)).setChecked(true);
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_high)).setChecked(false);
                break;
            case 2:
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_low)).setChecked(false);
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_mid)).setChecked(false);
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_high)).setChecked(true);
                break;
            default:
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_low)).setChecked(false);
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_mid)).setChecked(true);
                ((RadioButton) rootView.findViewById(R.id.setting_wake_up_high)).setChecked(false);
                break;
        }
    }

    /**
     * Called from onResume and onHiddenChanged, in both cases after the listener has been
     * registered.
     */
    private void requestDeviceStatus() {
        DeviceCommander.getInstance().requestStatus();
    }

    /**
     * Adds the listener only while isServerBusy() is true; removing first keeps a repeat call from
     * onResume or onHiddenChanged from adding the fragment a second time.
     */
    private void registerDeviceListener() {
        if (ConnectManager.isServerBusy()) {
            DeviceStatus.getInstance().removeListener(this);
            DeviceStatus.getInstance().addListener(this);
        }
    }

    private void unregisterDeviceListener() {
        DeviceStatus.getInstance().removeListener(this);
    }

    private void postSdcardStorage(long total, long left) {
        handler.post(() -> showSdcardStorage(total, left));
    }

    /**
     * A total below 1 means no card: with a connection the no-card text shows, without one the row
     * is blank. Otherwise only the free size is shown, formatted by the platform into a unit such
     * as MB or GB.
     */
    private void showSdcardStorage(long total, long left) {
        if (getActivity() == null) return;

        if (total < 1) {
            if (ConnectManager.isServerBusy()) {
                tvSdcardConfig.setText(R.string.public_nosdcard);
            } else {
                tvSdcardConfig.setText("");
            }
        } else {
            String leftString = Formatter.formatFileSize(getContext(), left);

            String finalStr = String.format(getResources().getString(R.string.sdcard_storage_info), leftString);

            tvSdcardConfig.setText(finalStr);
        }
    }

    private void postVersionText(String version) {
        handler.post(() -> setVersionText(version));
    }

    /**
     * The version is shown as given, from onUpdate or the cached update version; a null value
     * leaves the view empty.
     */
    private void setVersionText(String version) {
        tvVersionConfig.setText(version);
    }

    private void postWifiConfig(String ssid, String password) {
        handler.post(() -> applyWifiConfig(ssid, password));
    }

    /**
     * If the fragment is detached when the post runs, the text is not set and the cached ssid and
     * password are not updated either.
     */
    private void applyWifiConfig(String ssid, String password) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> setWifiConfigText(ssid, password));
        }
    }

    /**
     * The cache is written after the text, so the edit dialog always compares against what was
     * last set on screen.
     */
    private void setWifiConfigText(String ssid, String password) {
        Context context = getContext();
        if (context != null) {
            tvWifiConfig.setText(String.format(context.getResources().getString(R.string.public_softap_config), ssid, password));
        }
        this.ssid = ssid;
        this.password = password;
    }

    /**
     * Empty values are dropped here, so a device that reports an empty IMEI leaves the previous
     * text in place.
     */
    private void postImei(String imei) {
        if (!TextUtils.isEmpty(imei)) {
            handler.post(() -> applyImei(imei));
        }
    }

    private void applyImei(String imei) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> setImeiText(imei));
        }
    }

    private void setImeiText(String imei) {
        Context context = getContext();
        if (context != null) {
            tvImei.setText(String.format(context.getResources().getString(R.string.public_settings_imei_format), imei));
        }
    }

    private void postEdogState(int state) {
        handler.post(() -> setEdogSwitch(state));
    }

    /**
     * Any positive device mode counts as on; for example, mode 3, which this page sends for on,
     * gives state 1. The state is synced first so the next user tap is compared against the
     * device's real mode, and setChecked is skipped when the switch already matches.
     */
    private void setEdogSwitch(int state) {
        boolean isOpen = state > 0;
        edogReportState = isOpen ? 1 : 0;
        if (switchEdogReport.isChecked() != isOpen) {
            switchEdogReport.setChecked(isOpen);
        }
    }

    private void postIccid(String iccid) {
        if (!TextUtils.isEmpty(iccid)) {
            handler.post(() -> applyIccid(iccid));
        }
    }

    private void applyIccid(String iccid) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> setIccidText(iccid));
        }
    }

    /**
     * Each displayed ICCID also re-runs shouldShowSimCheck; this is how hideSimCheck stays current
     * for launchFlowPurchase.
     */
    private void setIccidText(String iccid) {
        Context context = getContext();
        if (context != null) {
            tvIccid.setText(String.format(context.getResources().getString(R.string.public_settings_iccid_format), iccid));
        }
        //显示sim状态，显示隐藏sim信息
        shouldShowSimCheck();
    }

    /**
     * Callbacks with empty bodies here and below are ignored by this page.
     */
    @Override
    public void onAutoSleepTime(int state) {
    }

    @Override
    public void onSoftApConfig(String ssid, String password) {
        postWifiConfig(ssid, password);
    }

    @Override
    public void onSdcardSize(long total, long left, long sdcardPhoto) {
        postSdcardStorage(total, left);
    }

    @Override
    public void onEdogMode(int state) {
        postEdogState(state);
    }

    @Override
    public void onSatellites(boolean isForward, int speedLeft, long distanceLeft, String hour) {
    }

    @Override
    public void onMobileState(boolean hasCamera, boolean memoryCardState, boolean onLowerState, int voltageState, long battState) {
    }

    /**
     * The model value is not used; IMEI and ICCID are posted only when non-empty, and the post
     * methods check again.
     */
    @Override
    public void onMobileInfo(String imei, String iccid, String model) {
        if (!TextUtils.isEmpty(imei)) {
            postImei(imei);
        }
        if (!TextUtils.isEmpty(iccid)) {
            postIccid(iccid);
        }
    }

    /**
     * Only the version text is used; the state code is ignored.
     */
    @Override
    public void onUpdate(int state, String hardwareversion) {
        postVersionText(hardwareversion);
    }

    @Override
    public void onJt808(JSONObject json) {
    }

    /**
     * 车机-状态-点击 处理
     */
    @Override
    public void onClick(View v) {
        // Several ids share each branch, so tapping a row, its arrow or its value does the same
        // thing. Every sub-page branch reports the event under the current model before opening
        // the page.
        switch (v.getId()) {
            case R.id.settings_back:
            case R.id.settings_title:
                // Stops device callbacks before leaving.
                unregisterDeviceListener();
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            case R.id.settings_layout_sdcard:
            case R.id.settings_sdcard_go:
            case R.id.settings_sdcard_config: {
                UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDvrModel(), "sdcard");
                AnalyticsCollector.getInstance().trackEvent("settings_sdcard");
                start(SettingSdcardFragment.newInstance());
                break;
            }

            case R.id.settings_layout_version:
            case R.id.settings_version_go:
            case R.id.settings_version_config: {
                UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDvrModel(), "version");
                AnalyticsCollector.getInstance().trackEvent("settings_version");
                start(SettingVersionFragment.newInstance());
                break;
            }

            case R.id.settings_layout_videoset:
            case R.id.settings_video_go: {
                UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDvrModel(), "videoset");
                AnalyticsCollector.getInstance().trackEvent("settings_video");
                start(SettingVideoFragment.newInstance());
                break;
            }
            // Opens the flow purchase mini program; the target depends on hideSimCheck.
            case R.id.settings_tv_flow_buy:
                launchFlowPurchase();
                break;
            case R.id.settings_tv_sim_certificate:
                UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDvrModel(), "certificate");
                startActivity(new Intent(getContext(), CertificationFragment.class));
                break;
            // The web page receives the ICCID as a query parameter; with no ICCID stored, the tap
            // does nothing.
            case R.id.settings_tv_to_look:
                if (!TextUtils.isEmpty(mIccid)) {
                    String url = "http://sim.example/alipayService.portal?func=naviInit&iccid=" + mIccid;
                    Intent intent = new Intent(requireContext(), GlWebActivity.class);
                    intent.putExtra("loadurl", url);
                    intent.putExtra("loadtitle", "");
                    intent.putExtra("showTitle", true);
                    startActivity(intent);
                }
                break;
            // A login is required first. The action follows the label that refreshDeviceInfo set:
            // the unbind label only tracks an event, while any other label reports the click and
            // opens the bind dialog.
            case R.id.settings_unbind://绑定取消
                if (!AccountManager.getInstance().isLogin()) {
                    startLoginActivity();
                    return;
                }
                String status = tvUnbind.getText().toString();
                if (getResources().getString(R.string.public_settings_unbind).equalsIgnoreCase(status)) {
                    AnalyticsCollector.getInstance().trackEvent("settings_bind_device");
                } else {
                    UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDvrModel(), "UnBing");//上报
                    AnalyticsCollector.getInstance().trackEvent("settings_unbind_device");
                    showBindDialog();
                }
                break;
            // In cloud mode, the anti-theft page needs a bound, connected device and a known
            // device user id, otherwise a toast explains the reason. Direct mode opens the page
            // without either check.
            case R.id.settings_wifi_layout_cloud_security://云镜设备
            case R.id.settings_wifi_go_cloud_security://云镜设备
                if (isCloudMode) {//是否是云镜模式
                    if (!isCurrentWifiDeviceBound()) {//首先检测是否绑定设备
                        ToastHelper.showShortText("绑定设备后解锁更多功能");
                        return;
                    }
                    if (TextUtils.isEmpty(BindDevicesManager.getInstance().getDeviceUserId())) {
                        ToastHelper.showShortText("正在获取设备信息中,请稍后再试");
                        return;
                    }
                }
                UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDvrModel(), "cloud_security");
                AnalyticsCollector.getInstance().trackEvent("settings_cloud_antitheft");
                start(CloudAntiTheftFragment.newInstance());
                break;
            // The overlays only ever show the disconnect toast; the rows underneath cannot be
            // reached while they are visible.
            case R.id.settings_accident_sensitivity_enable://状态-禁用-事故等级设置
            case R.id.settings_switch_edog_report_enable://状态-禁用-测速感设置
            case R.id.settings_edit_wifi_ap_enable://状态-禁用-wifi热点编辑
            case R.id.settings_video_set_enable://状态-禁用-视频设置
            case R.id.settings_sdcard_set_enable://状态-禁用-存储卡设置
            case R.id.settings_version_set_enable://状态-禁用-版本升级设置
                ToastHelper.showShortResId(R.string.public_live_device_disconnect_tips);
                break;
            case R.id.iv_flow_info_tips:
                showFlowTipsDialog();
                break;
            default:
                break;
        }
    }

    private void startLoginActivity() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Needs a network and an installed WX app, each with its own toast when missing. With SIM
     * checks shown, the flow-buy mini program opens, with the ICCID in the path only when one is
     * known. With them hidden, the VIP mini program's index page opens. Type 0 targets the release
     * build.
     */
    private void launchFlowPurchase() {

        BindDevicesManager.getInstance().getIsOnlyBindPfdDevice();
        String iccid = BindDevicesManager.getInstance().getCurDeviceIccid();
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(getContext(), CommonConst.weixinAppID);  //初始化wxapi
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        if (NetworkUtils.isNetworkAvailable()) {
            if (!iwxapi.isWXAppInstalled()) {
                ToastHelper.showLongText(getContext(), "微信应用未安装，请安装后重试。");
            } else {
                if (!hideSimCheck) {
                    req.userName = CommonConst.WX_MINIPROGRAM_ID_FLOW_BUY;
                    if (!TextUtils.isEmpty(iccid))
                        req.path = "/pages/sim/sim?iccid=" + iccid; //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                } else {
                    req.userName = CommonConst.WX_MINIPROGRAM_ID;
                    req.path = "packageVip/pages/index/index";
                }
                req.miniprogramType = 0;// 正式版
                iwxapi.sendReq(req);
            }
        } else {
            ToastHelper.showShortResId(R.string.public_network_off);
        }
    }

    /**
     * Shared by every post helper and by the two delayed switch messages. It is built with the
     * no-argument constructor, so it runs on the looper of the thread that constructs the
     * fragment. The state fields are read only when a message fires, so the last state within 500
     * ms wins.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == msgEdog) {
                UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDvrModel(), "edog");//测速感应上报
                AnalyticsCollector.getInstance().trackSwitchEvent("settings_edog_set", (edogReportState != 0));
                // Off sends edog mode 0 and on sends mode 3.
                DeviceCommander.getInstance().setEdogMode(edogReportState == 0 ? 0 : 3);
            } else if (msg.what == msgTrafficReport) {
                if (trafficReportState == 0) {
                    UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDvrModel(), "traffic_report");//实时交通上报
                    AnalyticsCollector.getInstance().trackSwitchEvent("settings_traffic_report", false);
                    setTrafficReport(false);
                } else {
                    // Turning the report on needs both a saved home and a saved company location.
                    // If either is missing, the switch and state reset to off and nothing is sent
                    // to the server.
                    boolean wHome = HomeCompanyManager.getInstance().getHomeLocation()!=null;
                    boolean wCompany = HomeCompanyManager.getInstance().getCompanyLocation()!=null;
                    if (!wHome) {
                        ToastHelper.showShortText("请先设置家的位置");
                        trafficReportState = 0;
                        switchTrafficReport.setChecked(false);
                        return;
                    }
                    if (!wCompany) {
                        ToastHelper.showShortText("请先设置公司的位置");
                        trafficReportState = 0;
                        switchTrafficReport.setChecked(false);
                        return;
                    }
                    UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDvrModel(), "traffic_report");//实时交通上报
                    AnalyticsCollector.getInstance().trackSwitchEvent("settings_traffic_report", true);
                    setTrafficReport(true);
                }
            }
        }
    };

    /**
     * True only with an active connection, a non-empty live IMEI and that IMEI bound to the
     * account; if any of these is missing, the result is false.
     */
    private boolean isCurrentWifiDeviceBound() {
        if (ConnectManager.isServerBusy()) {
            String imei = DeviceStatus.getInstance().getMobileImei();
            LogUtils.d(TAG, "isCurrentWifiDeviceBind IMEI:" + imei);
            if (!TextUtils.isEmpty(imei)) {
                return BindDevicesManager.getInstance().isWifiDeviceBind(imei);
            }
        }
        return false;
    }

    /**
     * The isPressed check below drops every change made by code (setChecked from device reports,
     * account refresh or rollback), so only real taps send commands.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogUtils.d(TAG, "onCheckedChanged(),buttonView=" + buttonView.getId() + ",isChecked=" + isChecked);
        if (!buttonView.isPressed()) {//确定这个控件的事件是由用户引发的
            LogUtils.d(TAG, "onCheckedChanged(),buttonView.isPressed()=false");
            return;
        }
        switch (buttonView.getId()) {
            // Each radio sends its level to the device and then redraws all three radios.
            // Unchecking events are skipped, so moving from low to high sends one command, not
            // two.
            case R.id.setting_wake_up_high:
                if (isChecked) {
                    UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDvrModel(), "sensitivity");//事故等级上报
                    AnalyticsCollector.getInstance().trackEventWithState("settings_wake_up", "high");
                    DeviceCommander.getInstance().setGsensorSensitivity(2);
                    setSensitivity(2);
                }
                break;
            case R.id.setting_wake_up_mid:
                if (isChecked) {
                    UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDvrModel(), "sensitivity");//事故等级上报
                    AnalyticsCollector.getInstance().trackEventWithState("settings_wake_up", "mid");
                    DeviceCommander.getInstance().setGsensorSensitivity(1);
                    setSensitivity(1);
                }
                break;
            case R.id.setting_wake_up_low:
                if (isChecked) {
                    UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDvrModel(), "sensitivity");//事故等级上报
                    AnalyticsCollector.getInstance().trackEventWithState("settings_wake_up", "low");
                    DeviceCommander.getInstance().setGsensorSensitivity(0);
                    setSensitivity(0);
                }
                break;
            case R.id.settings_switch_edog_report:
                // A toggle matching the recorded state is ignored; otherwise the state is stored
                // and any pending message is replaced by one due in 500 ms. Example: off to on to
                // off within half a second leaves state 0 and one message, which then sends edog
                // mode 0.
                int newState = isChecked ? 1 : 0;
                if (edogReportState == newState) {
                    return;
                }
                edogReportState = newState;//记录edog状态修改变化
                handler.removeMessages(msgEdog);
                handler.sendEmptyMessageDelayed(msgEdog, 500);
                break;
            case R.id.settings_wifi_switch_traffic_report:
                int newState2 = isChecked ? 1 : 0;
                if (trafficReportState == newState2) {
                    return;
                }
                trafficReportState = newState2;//记录高德导航上报状态变化
                handler.removeMessages(msgTrafficReport);
                handler.sendEmptyMessageDelayed(msgTrafficReport, 500);
                break;
            default:
                break;
        }
    }


    /**
     * Only the positive button is wired; closing the dialog by touching outside does nothing
     * further.
     */
    private void showBindDialog() {
        new GlDialog.Builder(getContext()).setMessage(R.string.public_bind_device_tips)
                .setPositiveButton(R.string.public_device_bind_now, this::onBindDialogConfirm)
                .setCanceledOnTouchOutside(true).buildBindDialog().show();
    }

    /**
     * The IMEI is read from the live device when the user confirms; if it is empty, binding stops
     * without a message.
     */
    private void onBindDialogConfirm(DialogInterface dialogInterface, int which) {
        String imei = DeviceStatus.getInstance().getMobileImei();
        if (!TextUtils.isEmpty(imei)) {
            checkAndBindDevice(imei);
        }
    }

    /**
     * Binding takes two server calls: this check, then the actual bind, which runs only when the
     * check returns 0.
     */
    private void checkAndBindDevice(String mobileImei) {
        BindDevicesManager.getInstance().bindCheckDevice(mobileImei, "", (statusCode, statusMessage) -> onBindCheckResult(mobileImei, statusCode, statusMessage));
    }

    /**
     * 0 proceeds to bind, 3 shows a fixed other-account message, and every other code, including
     * -1001, 1 and 2, shows the server's own message.
     */
    private void onBindCheckResult(String mobileImei, int statusCode, String statusMessage) {
        if (statusCode == 0) {//设备可绑定，下一步进行设备绑定
            bindDevice(mobileImei);
        } else if (statusCode == -1001
                || statusCode == 1
                || statusCode == 2) {
            ToastHelper.showShortText(statusMessage);
        } else if (statusCode == 3) {
            ToastHelper.showShortResId(R.string.public_device_bind_other_account);
        } else {
            ToastHelper.showShortText(statusMessage);
        }
    }

    /**
     * On success, the IMEI is stored and the account's bind list is requested again with this
     * fragment as observer, before the button is relabelled. UI updates in both callbacks go
     * through runOnUiThread and are skipped if the fragment is detached.
     */
    private void bindDevice(final String deviceImei) {
        BindDevicesManager.getInstance().bindActiveDevice(deviceImei, "", "", "", new CarBindDeviceCallBack() {
            @Override
            public void onCarBindDeviceSuccess(CarBindDeviceEntity carBindDeviceEntity) {
                UploadMPaaSManager.getInstance().reportBindDeviceSuccessEvent(deviceImei, "WiFi");
                BindDevicesManager.getInstance().setDeviceIMEI(deviceImei);
                BindDevicesManager.getInstance().requestUserDeviceBindInfo(SettingsNewFragment2.this);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(this::showBindSuccess);
                }
            }

            private void showBindSuccess() {
                ToastHelper.showShortResId(R.string.public_device_bind_success);
                tvUnbind.setText(R.string.public_settings_unbind);
                tvUnbind.setVisibility(View.GONE);
            }

            @Override
            public void onCarBindDeviceFailure(int statusCode, String statusMessage) {
                UploadMPaaSManager.getInstance().reportBindDeviceFailEvent(deviceImei, "WiFi", statusCode, statusMessage);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(this::showBindFailure);
                }
            }

            private void showBindFailure() {
                ToastHelper.showShortResId(R.string.public_device_bind_failed);
            }
        });
    }

    /**
     * Builds a new dialog on each open from the cached ssid and password, and selects the whole
     * password on focus so it can be retyped. The window is sized to 90% of screen width and 40%
     * of screen height, for example 972 by 936 pixels on a 1080 by 2340 screen.
     */
    private void showWifiEditDialog(Context context) {
        View inputView = LayoutInflater.from(context).inflate(R.layout.dialog_layout_edit_wifi, null);

        Button cancelButton = inputView.findViewById(R.id.dialog_btn_cancel);
        Button confirmButton = inputView.findViewById(R.id.dialog_btn_confirm);

        tvEditUsername = inputView.findViewById(R.id.edit_username);
        etPassword = inputView.findViewById(R.id.edit_password);

        tvEditUsername.setText(ssid);
        etPassword.setText(password);

        etPassword.setSelectAllOnFocus(true);

        wifiDialog = new GlDialog(context);
        wifiDialog.setContentView(inputView);
        Objects.requireNonNull(wifiDialog.getWindow()).setBackgroundDrawableResource(R.drawable.dialog_corner_bg);

        cancelButton.setOnClickListener(this::dismissWifiDialog);
        confirmButton.setOnClickListener(this::onWifiDialogConfirm);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();    //获取屏幕尺寸
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        if (wifiDialog != null) {
            WindowManager.LayoutParams params = wifiDialog.getWindow().getAttributes();
            params.width = (int) (screenWidth * 0.9);
            params.height = (int) (screenHeight * 0.4);
            // Touching outside closes the dialog without sending anything, and wifiDialog keeps
            // the old reference until the next open replaces it.
            wifiDialog.setCanceledOnTouchOutside(true);
            wifiDialog.getWindow().setAttributes(params);
            wifiDialog.show();
        }
    }

    /**
     * Clears the reference so the next open builds a new dialog.
     */
    private void dismissWifiDialog(View v) {
        if (wifiDialog != null) {
            wifiDialog.dismiss();
            wifiDialog = null;
        }
    }

    /**
     * With "MyAp" and "12345678" cached, entering "myap" with the same password sends nothing,
     * while "MyAp2" or a new password sends setSoftAp. With nothing cached, the null comparisons
     * count as different, so the command is sent.
     */
    private void onWifiDialogConfirm(View v) {
        String ssid = tvEditUsername.getText().toString();
        String password = etPassword.getText().toString();
        // The SSID must be non-empty and the password at least 8 characters, or only a prompt is
        // shown. A change is sent only when the SSID differs ignoring case or the password
        // differs. The dialog closes in every case.
        if (ssid.length() <= 0 || password.length() < 8) {
            Toast.makeText(getContext(), R.string.public_softap_prompt, Toast.LENGTH_LONG).show();
        } else if (!ssid.equalsIgnoreCase(this.ssid) || !password.equals(this.password)) {
            DeviceCommander.getInstance().setSoftAp(ssid, password);
        }

        if (wifiDialog != null) {
            wifiDialog.dismiss();
            wifiDialog = null;
        }
    }

    /**
     * Login and logout redraw only the account part: the overlay, the traffic switch and the cloud
     * SD card row. A login failure changes nothing.
     */
    @Override
    public void loginSuccess() {
        refreshAccountState();
    }

    @Override
    public void loginFailure() {
    }

    @Override
    public void logout() {
        refreshAccountState();
    }

    /**
     * Removes the login listener a second time; the device listener is handled only in onPause.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoginManager.getInstance().unregisterListener(this);
    }

    // 流量套餐说明提示窗口
    private void initFlowTipsDialog() {
        // Creates the dialog once and gives it a fresh content view; the got-it text closes it,
        // and so does a touch outside.
        if (null == flowTipsDialog) {
            flowTipsDialog = new AlertDialog.Builder(getContext()).create();
        }
        View view = View.inflate(getContext(), R.layout.layout_dialog_flow_tips, null);
        TextView tvTipsBt = view.findViewById(R.id.tv_flow_tips_got_it);
        tvTipsBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissFlowTipsDialog();
            }
        });
        flowTipsDialog.setCanceledOnTouchOutside(true); //点击外面可以取消
        flowTipsDialog.setView(view);
    }

    private void showFlowTipsDialog() {
        // The background and layout params are applied after show(). Width is fixed at 318 dp
        // converted to pixels and height wraps the content. A tap while the dialog is already
        // showing does nothing.
        if (!flowTipsDialog.isShowing()) {
            flowTipsDialog.show();
            Objects.requireNonNull(flowTipsDialog.getWindow()).setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
            WindowManager.LayoutParams params = flowTipsDialog.getWindow().getAttributes();
            params.width = CommonUtils.dpToPx(getContext(), 318f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            flowTipsDialog.getWindow().setAttributes(params);
        }
    }

    private void dismissFlowTipsDialog() {
        if (flowTipsDialog.isShowing())
            flowTipsDialog.dismiss();
    }
}
