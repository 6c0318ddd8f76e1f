/*
 * Shows and edits the settings of a paired device in one of two modes fixed at creation: Wi‑Fi
 * mode reads live values from DeviceStatus and sends changes through DeviceCommander, while the
 * other mode shows the account's bound device record from BindDevicesManager and flow-package data
 * cached in MmkvStore. onResume registers this fragment as a DeviceStatusListener and login
 * observer, requests a status push and refreshes both login and device state. onPause removes
 * those listeners again. Device callbacks and refreshes route UI updates through post helpers on
 * messageHandler, which also debounces the two report switches. The SIM check decision sets
 * hideSimCheck, and the flow-purchase button later reads it.
 */
package com.branefen.aicar.ui.fragment.socket.setting;

import android.app.AlertDialog;
import android.content.Context;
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
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.cloudsecurity.CloudAntiTheftFragment;
import com.branefen.aicar.ui.fragment.mine.CertificationFragment;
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
import com.branefen.libaccount.RemoteApiManager;
import com.branefen.libaccount.SubscriberRouteManager;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.entity.devices.AccountDeviceBindInfoItem;
import com.branefen.libaccount.http.entity.devices.CarBindDeviceEntity;
import com.branefen.libaccount.http.entity.remote.FlowCardInfoEntityitem;
import com.branefen.libaccount.http.inface.account.ILoginBaseObserver;
import com.branefen.libaccount.http.inface.account.RequestFlowCardInfoCallBack;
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

/**
 * Acts as its own click, checked-change, login and device-status listener, so every view and every
 * callback is dispatched through the switch statements and overrides below.
 */
public class SettingsNewFragment extends BaseFragment
    implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ILoginBaseObserver,
    DeviceStatusListener {

  /**
   * Inflated once in onCreateView. Every findViewById call in this class, including those in the
   * sensitivity update lambdas, searches this view.
   */
  private View rootView;
  /**
   * This is set per instance by newInstance and kept in the arguments Bundle, from which
   * onCreateView reads it back.
   */
  private boolean isWifiMode = false;

  private TextView unbindText;
  private TextView sdcardConfigText;
  private SeekBar cloudSdcardProgressBar;
  private TextView cloudSdcardUseText, cloudSdcardLeftText;
  private TextView versionConfigText;
  private TextView imeiText;
  private TextView iccidText;
  private TextView simStateText;
  private TextView simCertificateText;
  private TextView serverNameText;  //套餐名称
  private TextView leftFlowText;  //剩余流量
  private TextView flowBuyText;
  private TextView wifiConfigText;
  private RelativeLayout wifiLayout;
  private RelativeLayout edogLayout;
  private LinearLayout loginShowLayout;
  private RelativeLayout cloudSdcardLayout; //网盘布局
  private LinearLayout simStateLayout;

  private RelativeLayout flowInfoLayout;
  private TextView flowExpirationDateText;
  private ImageView flowInfoTipsIcon;
  private TextView flowOverdueText;
  private AlertDialog flowTipsDialog;

  private Switch edogReportSwitch;
  private Switch trafficReportSwitch;
  private ImageView loginGrayIcon;
  private ImageView edogReportEnableIcon;
  private ImageView accidentSensitivityEnableIcon;
  private ImageView videoSetEnableIcon;
  private ImageView wifiApEnableIcon;
  private ImageView sdcardSetEnableIcon;
  private ImageView versionSetEnableIcon;

  /**
   * Non-null only while the softAP edit dialog is open; both the cancel and the confirm paths
   * dismiss it and reset it to null.
   */
  private GlDialog wifiEditDialog;
  private TextView editUsernameText;
  private EditText editPasswordText;
  /**
   * wifiName and wifiPassword hold the last softAP config written by setWifiConfigText; they
   * pre-fill the edit dialog and are compared against the entered values on confirm.
   */
  private String wifiPassword;
  private String wifiName;

  /**
   * Message codes for messageHandler; onCheckedChanged sends them delayed so that a quick series
   * of toggles yields one device or server command.
   */
  private final int edogReportMsg = 101;
  private final int trafficReportMsg = 105;

  /**
   * Each state is -1 until first set, then 0 for off and 1 for on. onCheckedChanged uses it to
   * drop a change that matches the last requested state, and the handler reads it to decide what
   * to send.
   */
  private int edogReportState = -1;
  private int trafficReportState = -1;

  /**
   * Set by shouldShowSimCheck and by a flow-card reply whose realNameStatus is -1;
   * launchFlowBuyMiniProgram uses it to choose which mini program to open.
   */
  private boolean hideSimCheck = false;

  /**
   * Processes the delayed switch messages and also runs the Runnables posted by the post* helpers,
   * so UI updates and debounced commands share one queue.
   */
  private Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Edog switch: state 0 sends mode 0, any other state sends mode 3. setEdogSwitch reads any
      // mode above 0 as on, so mode 3 shows the switch as on when the device reports it back.
      if (msg.what == edogReportMsg) {
        // 测速
        UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDeviceModel(), "edog");
        AnalyticsCollector.getInstance().trackSwitchEvent("settings_edog_set", edogReportState != 0);
        DeviceCommander.getInstance()
            .setEdogMode((edogReportState == 0 ? 0 : 3));
      } else if (msg.what == trafficReportMsg) {
        // Turning traffic reports off needs no saved locations, so it goes straight to the server
        // call.
        if (trafficReportState == 0) {
          UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDeviceModel(), "traffic_report");
          AnalyticsCollector.getInstance().trackSwitchEvent("settings_traffic_report", false);
          switchTrafficReport(false);
          return;
        }

        // Turning it on needs both a home and a company location. If either is missing a toast is
        // shown and the switch and state revert to off; setChecked from code is ignored by
        // onCheckedChanged because the button is not pressed.
        boolean isHaveHome = HomeCompanyManager.getInstance().getHomeLocation() != null;
        boolean isHaveCompany = HomeCompanyManager.getInstance().getCompanyLocation() != null;
        if (!isHaveHome) {
          ToastHelper.showShortText("请先设置家的位置");
          trafficReportState = 0;
          trafficReportSwitch.setChecked(false);
          return;
        }

        if (!isHaveCompany) {
          ToastHelper.showShortText("请先设置公司的位置");
          trafficReportState = 0;
          trafficReportSwitch.setChecked(false);
          return;
        }

        UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDeviceModel(), "traffic_report");
        AnalyticsCollector.getInstance().trackSwitchEvent("settings_traffic_report", true);
        switchTrafficReport(true);
      }
    }
  };

  /**
   * Returns the model label sent with each setting analytics event, or an empty string when
   * nothing matches.
   */
  private String getDeviceModel() {
    String model = "";
    if (isWifiMode) {
      String strWiFiName = AppUtils.getCurWifiName(getContext());
      if (!TextUtils.isEmpty(strWiFiName)) {
        // In Wi‑Fi mode the model comes from the current SSID prefix: "R9" and "C540" map to R9,
        // "C520" maps to R8. For example, an SSID of "C520_1234" yields "R8", and any other prefix
        // leaves the label empty.
        if (strWiFiName.startsWith("R9")) {
          model = "R9";
        } else if (strWiFiName.startsWith("C520")) {
          model = "R8";
        } else if (strWiFiName.startsWith("C540")) {
          model = "R9";
        }
      }
    } else {
      // Otherwise the bound device id decides; the two XJ ids share one label, and ids with no
      // branch return an empty string.
      int curDeviceId = BindDevicesManager.getInstance().getCurDeviceId();
      if (curDeviceId == HttpConst.DEVICE_ID_DVR_PFD_R9) {
        model = "R9";
      } else if (curDeviceId == HttpConst.DEVICE_ID_DVR_PFD_R8) {
        model = "R8";
      } else if (curDeviceId == HttpConst.DEVICE_ID_DVR_XJ
          || curDeviceId == HttpConst.DEVICE_ID_DVR_XJ_LED) {
        model = "XJ";
      } else if (curDeviceId == HttpConst.DEVICE_ID_AIBOX) {
        model = "AIBOX";
      }
    }
    return model;
  }

  public static SettingsNewFragment newInstance(boolean isShowWifiMode) {
    SettingsNewFragment fragment = new SettingsNewFragment();
    fragment.isWifiMode = isShowWifiMode;
    Bundle args = new Bundle();
    args.putBoolean("is_wifi_mode", isShowWifiMode);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    Bundle args = getArguments();
    // Missing arguments leave Wi‑Fi mode off, so a fragment built without newInstance behaves as
    // the bound-device screen.
    isWifiMode = args != null && args.getBoolean("is_wifi_mode", false);
    rootView = inflater.inflate(R.layout.layout_settings_new_fragment, null);
    initViews();
    return rootView;
  }

  /**
   * Looks up and wires every view once, then fills rows with placeholder values that later
   * refreshes and device callbacks overwrite.
   */
  private void initViews() {
    rootView.findViewById(R.id.settings_back).setOnClickListener(this);
    rootView.findViewById(R.id.settings_title).setOnClickListener(this);

    //====== 基本信息
    unbindText = (TextView) rootView.findViewById(R.id.settings_unbind);
    unbindText.setOnClickListener(this);

    imeiText = (TextView) rootView.findViewById(R.id.settings_tv_imei);
    iccidText = (TextView) rootView.findViewById(R.id.settings_tv_iccid);
    simStateText = (TextView) rootView.findViewById(R.id.settings_tv_sim_state);
    simCertificateText = (TextView) rootView.findViewById(R.id.settings_tv_sim_certificate);
    simCertificateText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
    simCertificateText.getPaint().setAntiAlias(true);//抗锯齿
    simCertificateText.setOnClickListener(this);
    // Placeholder IMEI and ICCID keep the rows filled until real values arrive. The placeholder
    // ICCID still reaches setIccidText, but requestFlowCardInfo returns early on it, so no request
    // goes out for it.
    postImei("未知");
    postIccid("未知");
    postSimState(false, false);

    serverNameText = (TextView) rootView.findViewById(R.id.settings_tv_sever_name);//套餐名称
    leftFlowText = (TextView) rootView.findViewById(R.id.settings_tv_left_flow);//剩余流量
    // Hidden at start; refreshFlowInfo sets its text, but no shown code changes this visibility
    // back.
    leftFlowText.setVisibility(View.GONE);

    /**
     * === 测速上报
     */
    edogLayout = (RelativeLayout) rootView.findViewById(R.id.settings_edog_layout);
    edogReportSwitch = (Switch) rootView.findViewById(R.id.settings_switch_edog_report);//测速开关
    edogReportSwitch.setOnCheckedChangeListener(this);

    /**
     * === 云盾
     */
    rootView.findViewById(R.id.settings_wifi_layout_cloud_security)
        .setOnClickListener(this);
    rootView.findViewById(R.id.settings_wifi_go_cloud_security)
        .setOnClickListener(this);

    /**
     * === 路况上报
     */
    trafficReportSwitch = (Switch) rootView.findViewById(R.id.settings_wifi_switch_traffic_report);//路况上报开关
    trafficReportSwitch.setOnCheckedChangeListener(this);

    /**
     * === 视频设置
     */
    rootView.findViewById(R.id.settings_layout_videoset).setOnClickListener(this);
    rootView.findViewById(R.id.settings_video_go).setOnClickListener(this);

    /**
     * === 内存卡设置
     */
    rootView.findViewById(R.id.settings_layout_sdcard).setOnClickListener(this);
    rootView.findViewById(R.id.settings_sdcard_go).setOnClickListener(this);

    /**
     * === 固件升级
     */
    rootView.findViewById(R.id.settings_layout_version).setOnClickListener(this);
    rootView.findViewById(R.id.settings_version_go).setOnClickListener(this);

    sdcardConfigText = (TextView) rootView.findViewById(R.id.settings_sdcard_config);//sd卡的剩余存储空间
    sdcardConfigText.setOnClickListener(this);
    // Total 0 makes setSdcardText show the no-card text when connected or an empty string when
    // not.
    postSdcardInfo(0, 0);

    versionConfigText = (TextView) rootView.findViewById(R.id.settings_version_config);//固件版本号
    versionConfigText.setOnClickListener(this);

    //唤醒灵敏度
    RadioButton wakeUpLow = (RadioButton) rootView.findViewById(R.id.setting_wake_up_low);
    wakeUpLow.setOnCheckedChangeListener(this);

    RadioButton wakeUpMid = (RadioButton) rootView.findViewById(R.id.setting_wake_up_mid);
    wakeUpMid.setOnCheckedChangeListener(this);

    RadioButton wakeUpHigh = (RadioButton) rootView.findViewById(R.id.setting_wake_up_high);
    wakeUpHigh.setOnCheckedChangeListener(this);

    wifiConfigText = (TextView) rootView.findViewById(R.id.settings_wifi_config); //WiFi名称与密码
    wifiLayout = (RelativeLayout) rootView.findViewById(R.id.settings_wifi_layout); //WiFi名称与密码点击
    // The row works only while ConnectManager.isServerBusy() is true; when it is false the
    // device-disconnected tip is shown, so the dialog is never opened offline.
    wifiLayout.setOnClickListener(view -> {
      if (!ConnectManager.isServerBusy()) {
        ToastHelper.showShortResId(R.string.public_live_device_disconnect_tips);
        return;
      }
      //设备上报
      UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDeviceModel(), "wifi_config");
      AnalyticsCollector.getInstance().trackEvent("settings_wifi_set");
      showWifiConfigDialog(getContext());
    });

    // These overlay icons are made visible in bound-device mode by refreshDeviceState; tapping any
    // of them only shows the disconnect tip.
    edogReportEnableIcon = (ImageView) rootView.findViewById(R.id.settings_switch_edog_report_enable);
    edogReportEnableIcon.setOnClickListener(this);
    accidentSensitivityEnableIcon = (ImageView) rootView.findViewById(R.id.settings_accident_sensitivity_enable);
    accidentSensitivityEnableIcon.setOnClickListener(this);
    wifiApEnableIcon = (ImageView) rootView.findViewById(R.id.settings_edit_wifi_ap_enable);
    wifiApEnableIcon.setOnClickListener(this);
    videoSetEnableIcon = (ImageView) rootView.findViewById(R.id.settings_video_set_enable);
    videoSetEnableIcon.setOnClickListener(this);
    sdcardSetEnableIcon = (ImageView) rootView.findViewById(R.id.settings_sdcard_set_enable);
    sdcardSetEnableIcon.setOnClickListener(this);
    versionSetEnableIcon = (ImageView) rootView.findViewById(R.id.settings_version_set_enable);
    versionSetEnableIcon.setOnClickListener(this);

    loginGrayIcon = (ImageView) rootView.findViewById(R.id.iv_login_gray);//登录提示灰色图标
    loginGrayIcon.setOnClickListener(this);

    //==== 网盘
    cloudSdcardLayout = (RelativeLayout) rootView.findViewById(R.id.settings_wifi_layout_cloud_sdcard);//网盘布局
    cloudSdcardProgressBar = (SeekBar) rootView.findViewById(R.id.settings_cloud_sdcard_progressbar);//网盘进度
    // Disabled so the user cannot drag it; the bar is display only, and the starting value 20 is
    // replaced once updateCloudSdcardProgress runs.
    cloudSdcardProgressBar.setEnabled(false);
    cloudSdcardProgressBar.setProgress(20);
    cloudSdcardUseText = (TextView) rootView.findViewById(R.id.settings_cloud_sdcard_use);//使用大小
    cloudSdcardLeftText = (TextView) rootView.findViewById(R.id.settings_cloud_sdcard_left);//剩余大小

    //== 最后的流量购买
    flowBuyText = (TextView) rootView.findViewById(R.id.settings_tv_flow_buy);
    flowBuyText.setOnClickListener(this);
    simStateLayout = (LinearLayout) rootView.findViewById(R.id.settings_layout_sim_state);//sim卡状态
    flowInfoLayout = (RelativeLayout) rootView.findViewById(R.id.layout_flow_info);//套餐信息
    flowExpirationDateText = (TextView) rootView.findViewById(R.id.tv_flow_expiration_date);//到期时间
    flowInfoTipsIcon = (ImageView) rootView.findViewById(R.id.iv_flow_info_tips);//套餐说明图标
    flowInfoTipsIcon.setOnClickListener(this);
    flowOverdueText = (TextView) rootView.findViewById(R.id.tv_flow_overdue);
    loginShowLayout = (LinearLayout) rootView.findViewById(R.id.layout_login_show);
    // Only this visibility depends on the mode at view creation; the rest of the mode-dependent
    // layout is set in refreshDeviceState on each resume.
    if (isWifiMode) {
      loginShowLayout.setVisibility(View.GONE);
    } else {
      loginShowLayout.setVisibility(View.VISIBLE);
    }
    initFlowTipsDialog();
  }

  /**
   * Decides whether the real SIM state must be fetched and records the answer in hideSimCheck.
   * Wi‑Fi mode on an R9-series SSID, or bound-device mode with an R9, R8, XJ, XJ LED or AIBOX id,
   * skips the check; everything else needs it.
   */
  private boolean shouldShowSimCheck() {
    if (isWifiMode && isR9SeriesDevice()) {
      LogUtils.d("SettingsNewFragment", "isR9Device, is R9 device.hide sim check");
      hideSimCheck = true;
      return false;
    } else if (!isWifiMode && (HttpConst.DEVICE_ID_DVR_PFD_R9 == BindDevicesManager.getInstance().getCurDeviceId()
        || HttpConst.DEVICE_ID_DVR_PFD_R8 == BindDevicesManager.getInstance().getCurDeviceId()
        || HttpConst.DEVICE_ID_DVR_XJ == BindDevicesManager.getInstance().getCurDeviceId()
        || HttpConst.DEVICE_ID_DVR_XJ_LED == BindDevicesManager.getInstance().getCurDeviceId()
        || HttpConst.DEVICE_ID_AIBOX == BindDevicesManager.getInstance().getCurDeviceId()
    )) {
      LogUtils.d("SettingsNewFragment", "isR9Device, is R9 device.hide sim check");
      hideSimCheck = true;
      return false;
    } else {
      LogUtils.d("SettingsNewFragment", "isR9Device, is not R9 device.show sim check");
      hideSimCheck = false;
      return true;
    }
  }

  /**
   * True when the current SSID starts with one of four prefixes. The list adds "C530", which
   * getDeviceModel does not map, so such a device skips the SIM check but reports an empty model.
   */
  private boolean isR9SeriesDevice() {
    Context context = getContext();
    if (context != null) {
      String strWiFiName = AppUtils.getCurWifiName(getContext());
      if (!TextUtils.isEmpty(strWiFiName)) {
        if (strWiFiName.startsWith("R9") || strWiFiName.startsWith("C520")
            || strWiFiName.startsWith("C540") || strWiFiName.startsWith("C530")) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Bound-device path: shows the stored IMEI and ICCID when non-empty, then fills the flow package
   * rows from the cache. Posting the ICCID also triggers the SIM check through setIccidText.
   */
  private void loadCurrentDeviceInfo() {
    AccountDeviceBindInfoItem deviceBinderInfoItem =
        BindDevicesManager.getInstance().getCurrentDevice();
    if (deviceBinderInfoItem != null) {
      String IMEI = deviceBinderInfoItem.getImei();
      String ICCID = deviceBinderInfoItem.getIccid();

      if (!TextUtils.isEmpty(IMEI)) {
        postImei(IMEI);
      }

      if (!TextUtils.isEmpty(ICCID)) {
        postIccid(ICCID);
      }
    }

    refreshFlowInfo();
  }

  /**
   * Both sizes are read from PackageFlowsManager keyed by IMEI; with no IMEI the cloud storage
   * rows keep their previous values.
   */
  private void loadCloudSdcardInfo() {
    //当前在线使用，当前直接显示进度条
    String IMEI = "";
    // A bound Wi‑Fi device is identified by the IMEI it reported; otherwise the bound device
    // record is used, including in Wi‑Fi mode when the connected device is not bound.
    if (isWifiMode && isWifiDeviceBound()) {
      IMEI = DeviceStatus.getInstance().getMobileImei();
    } else {
      AccountDeviceBindInfoItem deviceBinderInfoItem =
          BindDevicesManager.getInstance().getCurrentDevice();
      if (deviceBinderInfoItem != null) {
        IMEI = deviceBinderInfoItem.getImei();
      }
    }

    //=== 进度管理
    if (!TextUtils.isEmpty(IMEI)) {
      String totalSize =
          PackageFlowsManager.getInstance().getDeviceCloudSdcardTotal(IMEI);
      String usedSize =
          PackageFlowsManager.getInstance().getDeviceCloudSdcardUse(IMEI);
      LogUtils.d("SettingsNewFragment",
          "loadCurDeviceCloudSdcardInfo,total=" + totalSize + ",use=" + usedSize);

      // Unparseable or null strings become 0, so a missing total and usage end up in the "unknown"
      // branch of updateCloudSdcardProgress.
      float total = parseSizeValue(totalSize);
      float used = parseSizeValue(usedSize);

      //=== 更新进度
      updateCloudSdcardProgress(total - used, used);
    }
  }

  /**
   * Parses through BigDecimal and narrows to float; any exception, including a null argument,
   * yields 0.
   */
  private float parseSizeValue(String value) {
    float fValue = 0;
    try {
      BigDecimal bigDecimal = new BigDecimal(value);
      fValue = bigDecimal.floatValue();
    } catch (Exception ex) {
      fValue = 0;
    }

    return fValue;
  }

  /**
   * Sizes are in M. When both are 0 the bar is empty and both labels show the unknown text;
   * otherwise the bar shows the used share of left plus used.
   */
  private void updateCloudSdcardProgress(float leftSize, float usedSize) {
    String leftText;
    String useText;
    int progress;
    if (leftSize == 0 && usedSize == 0) {
      progress = 0;

      leftText = String.format(getResources().getString(R.string.public_settings_sdcard_left),
          "未知");
      useText = String.format(getResources().getString(R.string.public_settings_sdcard_use),
          "未知");
    } else {
      // Example: total "1000" and used "250" give left 750, so progress is (250 / 1000) * 100 = 25
      // and the labels read 750.0M and 250.0M, since a float is concatenated.
      progress = (int) ((usedSize / (leftSize + usedSize)) * 100);
      leftText = String.format(getResources().getString(R.string.public_settings_sdcard_left),
          leftSize + "M");
      useText = String.format(getResources().getString(R.string.public_settings_sdcard_use),
          usedSize + "M");
    }

    cloudSdcardProgressBar.setProgress(progress);
    cloudSdcardLeftText.setText(leftText);
    cloudSdcardUseText.setText(useText);
  }

  /**
   * Order matters: the listener is registered before requestStatus so the status push it triggers
   * reaches onSdcardSize and the other callbacks. The login listener is added last and removed in
   * onPause.
   */
  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onPageStart("SettingsNewFragment"); // 统计页面
    LogUtils.d("SettingsNewFragment", "onResume()");
    registerDeviceListener();
    syncDeviceData();

    refreshLoginState();
    refreshDeviceState();

    LoginManager.getInstance().registerListener(this);
  }

  /**
   * Mirrors onResume so no login or device callback reaches this fragment while it is paused.
   */
  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("SettingsNewFragment");
    LoginManager.getInstance().unregisterListener(this);
    unregisterDeviceListener();
  }

  /**
   * Re-registers and re-requests status when the fragment is shown again; hiding it does not
   * remove the listener.
   */
  @Override
  public void onHiddenChanged(boolean hidden) {
    if (!hidden) {
      registerDeviceListener();
      syncDeviceData();
    }
    super.onHiddenChanged(hidden);
  }

  private void refreshDeviceState() {
    // Live device values are used only in Wi‑Fi mode while isServerBusy() is true; in the other
    // mode, or when that is false, the bound device record and cached flow data are shown instead.
    boolean isDevicebusy = ConnectManager.isServerBusy();
    //更新设备状态及固件版本信息
    if (!isWifiMode || !isDevicebusy) {
      loadCurrentDeviceInfo();
    } else {
      //=== sdcard状态
      long leftSize = DeviceStatus.getInstance().getSdcardLeft();
      postSdcardInfo(DeviceStatus.getInstance().getSdcardTotal(), leftSize);

      //=== 固件版本
      String updateVersion = DeviceStatus.getInstance().getUpdateVersion();
      postVersionText(updateVersion);

      //=== IMEI CCID
      String IMEI = DeviceStatus.getInstance().getMobileImei();
      String ICCID = DeviceStatus.getInstance().getMobileIccid();
      postImei(IMEI);
      postIccid(ICCID);
      //=== 灵敏

      int sensity = DeviceStatus.getInstance().getGsensorSensitivity();
      updateSensitivity(sensity);

      //=== softAP 配置
      String ssid = DeviceStatus.getInstance().getSoftApSsid();
      String password = DeviceStatus.getInstance().getSoftApPassword();
      wifiLayout.setVisibility(View.VISIBLE);
      edogLayout.setVisibility(View.VISIBLE);
      postWifiConfig(ssid, password);

      //=== 测速设置
      postEdogState(DeviceStatus.getInstance().getEdogMode());

      //=== 绑定状态
      if (BindDevicesManager.getInstance().isWifiDeviceBind(IMEI)) {
        // A bound Wi‑Fi device hides the action, whose text is set to the unbind string; an
        // unbound one shows it as the bind action, which onClick opens as the bind dialog.
        unbindText.setText(R.string.public_settings_unbind);
        unbindText.setVisibility(View.GONE);
      } else {
        unbindText.setText(R.string.public_device_bind);
        unbindText.setVisibility(View.VISIBLE);
      }
    }

    // In Wi‑Fi mode the disabled-overlay icons are hidden so the settings rows respond; otherwise
    // the Wi‑Fi and bind rows are hidden and the overlays cover the device-only settings.
    if (isWifiMode) {
      accidentSensitivityEnableIcon.setVisibility(View.GONE);
      edogReportEnableIcon.setVisibility(View.GONE);
      wifiApEnableIcon.setVisibility(View.GONE);
      videoSetEnableIcon.setVisibility(View.GONE);
      sdcardSetEnableIcon.setVisibility(View.GONE);
      versionSetEnableIcon.setVisibility(View.GONE);
    } else {
      wifiLayout.setVisibility(View.GONE);
      unbindText.setVisibility(View.GONE);
      accidentSensitivityEnableIcon.setVisibility(View.VISIBLE);
      edogReportEnableIcon.setVisibility(View.VISIBLE);
      wifiApEnableIcon.setVisibility(View.VISIBLE);
      videoSetEnableIcon.setVisibility(View.VISIBLE);
      sdcardSetEnableIcon.setVisibility(View.VISIBLE);
      versionSetEnableIcon.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Called on resume and on login or logout. Logged out, the gray login icon is shown and cloud
   * storage is hidden.
   */
  private void refreshLoginState() {
    boolean isLogin = AccountManager.getInstance().isLogin();
    loginGrayIcon.setVisibility(isLogin ? View.GONE : View.VISIBLE);
    if (isLogin) {
      //=== 路况上报
      trafficReportState = SubscriberRouteManager.getInstance().isGotoCompanyRouteOpen() ? 1 : 0;
      trafficReportSwitch.setChecked(trafficReportState == 1);

      // In Wi‑Fi mode cloud storage is shown only for a bound connected device; otherwise it shows
      // whenever the user is logged in.
      if (isWifiMode && !isWifiDeviceBound()) {
        cloudSdcardLayout.setVisibility(View.GONE);
      } else {
        loadCloudSdcardInfo();
        //== 网盘
        cloudSdcardLayout.setVisibility(View.VISIBLE);
      }
    } else {
      cloudSdcardLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Reads the package name, remaining flow and card type cached under per-device-family keys and
   * fills the package rows.
   */
  private void refreshFlowInfo() {
    String pkgName = "";
    String remainFlow = "";
    int cardProType = 0;
    int curDeviceId = BindDevicesManager.getInstance().getCurDeviceId();
    // The plain PFD, R9 and R8 ids share one key set; any id with no branch keeps the empty
    // defaults, which display as not activated and a dash for remaining flow.
    if (HttpConst.DEVICE_ID_DVR_PFD == curDeviceId
        || HttpConst.DEVICE_ID_DVR_PFD_R9 == curDeviceId
        || HttpConst.DEVICE_ID_DVR_PFD_R8 == curDeviceId) {
      pkgName = MmkvStore.getString("pref_package_name_pfd", "");
      remainFlow = MmkvStore.getString("pref_flow_remain_pfd", "");
      cardProType = MmkvStore.getInt("pref_pro_card_type_pfd", 0);
    } else if (HttpConst.DEVICE_ID_AIBOX == curDeviceId) {
      pkgName = MmkvStore.getString("pref_package_name_aibox", "");
      remainFlow = MmkvStore.getString("pref_flow_remain_aibox", "");
      cardProType = MmkvStore.getInt("pref_pro_card_type_aibox", 0);
    } else if (HttpConst.DEVICE_ID_DVR_XJ == curDeviceId) {
      pkgName = MmkvStore.getString("pref_package_name_xj", "");
      remainFlow = MmkvStore.getString("pref_flow_remain_xj", "");
      cardProType = MmkvStore.getInt("pref_pro_card_type_xj", 0);
    } else if (HttpConst.DEVICE_ID_DVR_XJ_LED == curDeviceId) {
      pkgName = MmkvStore.getString("pref_package_name_xj_led", "");
      remainFlow = MmkvStore.getString("pref_flow_remain_xj_led", "");
      cardProType = MmkvStore.getInt("pref_pro_card_type_xj_led", 0);
    }

    if (TextUtils.isEmpty(pkgName)) {
      serverNameText.setText("流量套餐：未激活");
    } else {
      serverNameText.setText("流量套餐：" + pkgName);
    }

    String leftFlowStr = "";
    // Card type 5 shows a fixed resource text instead of a remaining amount.
    if (cardProType == 5) {
      leftFlowStr = getResources().getString(R.string.my_server_left_flow);
      leftFlowText.setText(leftFlowStr);
    } else {
      if (!TextUtils.isEmpty(remainFlow)) {
        double flowRemain = CommonUtils.parseDoubleSafe(remainFlow);

        // Example: "1.5" shows "1.5M"; "-1" shows unknown; "1", "0.5" or "0" all show "0M",
        // because only values above 1 are printed as they are.
        if (flowRemain > 1) { // 流量单位M
          leftFlowStr = "剩余流量：" + remainFlow + "M";
        } else if (flowRemain == -1) { // 流量异常
          leftFlowStr = "剩余流量：未知";
        } else { // 流量为0
          leftFlowStr = "剩余流量：0M";
        }
      } else {
        leftFlowStr = "剩余流量：——";
      }

      leftFlowText.setText(leftFlowStr);
    }
  }

  /**
   * Sends the traffic report subscription change with a callback that confirms or reverts the
   * switch.
   */
  private void switchTrafficReport(boolean isChecked) {
    SubscriberRouteManager.GotoCompanySubscriberCallback callBack =
        new SubscriberRouteManager.GotoCompanySubscriberCallback() {
          @Override
          public void onSubscriberSuccess() {
            ToastHelper.showShortText("设置成功");
            SubscriberRouteManager.getInstance().getTrafficCompany()
                .setAutoRemind(isChecked ? 1 : 0);
          }

          @Override
          public void onSubscriberFailure() {
            ToastHelper.showShortText("设置失败");
            boolean isBtnChecked = trafficReportSwitch.isChecked();
            trafficReportSwitch.setChecked(!isBtnChecked);
            trafficReportState = !isBtnChecked ? 1 : 0;
          }
        };
    SubscriberRouteManager.getInstance()
        .switchTrafficRoadReport(isChecked, callBack, SettingsNewFragment.this);
  }

  /**
   * Marks exactly one of the three sensitivity buttons as checked. The setChecked calls re-enter
   * onCheckedChanged, which ignores them unless the button reports being pressed.
   */
  private void updateSensitivity(final int sensity) {
    LogUtils.d("SettingsNewFragment", "updateGsensorSensity,sensity = " + sensity);
    messageHandler.post(() -> {
      if (getActivity() != null) {
        getActivity().runOnUiThread(() -> {
          // 0 selects low and 2 selects high; default catches every other value, so 1 and any
          // unexpected value select mid.
          switch (sensity) {
            case 0:
              RadioButton low = (RadioButton) rootView.findViewById(R.id.setting_wake_up_low);
              low.setChecked(true);

              RadioButton mid = (RadioButton) rootView.findViewById(R.id.setting_wake_up_mid);
              mid.setChecked(false);

              RadioButton high = (RadioButton) rootView.findViewById(R.id.setting_wake_up_high);
              high.setChecked(false);
              break;
            default:
              RadioButton lowre = (RadioButton) rootView.findViewById(R.id.setting_wake_up_low);
              lowre.setChecked(false);

              RadioButton midre = (RadioButton) rootView.findViewById(R.id.setting_wake_up_mid);
              midre.setChecked(true);

              RadioButton highre = (RadioButton) rootView.findViewById(R.id.setting_wake_up_high);
              highre.setChecked(false);
              break;
            case 2:
              RadioButton lows = (RadioButton) rootView.findViewById(R.id.setting_wake_up_low);
              lows.setChecked(false);

              RadioButton mids = (RadioButton) rootView.findViewById(R.id.setting_wake_up_mid);
              mids.setChecked(false);

              RadioButton highs = (RadioButton) rootView.findViewById(R.id.setting_wake_up_high);
              highs.setChecked(true);
              break;
          }
        });
      }
    });
  }

  //数据同步
  private void syncDeviceData() {
    // Asks the device to push its status; the answers come back through the DeviceStatusListener
    // callbacks below.
    DeviceCommander.getInstance().requestStatus();
  }

  private void registerDeviceListener() {
    // The listener is added only while isServerBusy() is true. unregisterDeviceListener removes
    // it whatever the connection state.
    if (ConnectManager.isServerBusy()) {
      DeviceStatus.getInstance().addListener(this);
    }
  }

  private void unregisterDeviceListener() {
    DeviceStatus.getInstance().removeListener(this);
  }

  /**
   * Posted through messageHandler so callback threads never touch the view directly.
   */
  private void postSdcardInfo(final long sdcardTotal, final long sdcardLeft) {
    messageHandler.post(() -> setSdcardText(sdcardTotal, sdcardLeft));
  }

  private void setSdcardText(final long sdcardTotal, final long sdcardLeft) {
    if (getActivity() == null) {
      return;
    }

    // A total below 1 byte means no card: the no-card text when connected, otherwise an empty
    // string.
    if (sdcardTotal < 1) {
      if (ConnectManager.isServerBusy()) {
        sdcardConfigText.setText(R.string.public_nosdcard);
      } else {
        sdcardConfigText.setText("");
      }
      return;
    }

    // Shows only the remaining space, formatted by Formatter.formatFileSize from a byte count.
    String string = String.format(getResources().getString(R.string.sdcard_storage_info),
        Formatter.formatFileSize(getContext(), sdcardLeft));
    sdcardConfigText.setText(string);
  }

  private void postVersionText(final String updateVersion) {
    messageHandler.post(() -> setVersionText(updateVersion));
  }

  //固件版本号
  private void setVersionText(final String updateVersion) {
    versionConfigText.setText(updateVersion);
  }

  /**
   * Posts, then hops to the UI thread via the activity; nothing happens if the fragment is
   * detached by then.
   */
  private void postWifiConfig(final String ssid, final String password) {
    messageHandler.post(() -> {
      if (getActivity() != null) {
        getActivity().runOnUiThread(() -> setWifiConfigText(ssid, password));
      }
    });
  }

  //wifi显示文本
  private void setWifiConfigText(final String ssid, final String password) {
    Context context = getContext();
    if (context != null) {
      wifiConfigText.setText(
          String.format(context.getResources().getString(R.string.public_softap_config), ssid,
              password));
    }

    // Stored even when the context is null, so the edit dialog and the confirm comparison always
    // see the latest reported config.
    wifiName = ssid;
    wifiPassword = password;
  }

  /**
   * Empty IMEIs are dropped, so a blank callback never clears a value already shown.
   */
  private void postImei(final String IMEI) {
    if (!TextUtils.isEmpty(IMEI)) {
      messageHandler.post(() -> {
        if (getActivity() != null) {
          getActivity().runOnUiThread(() -> setImeiText(IMEI));
        }
      });
    }
  }

  //IMEI
  private void setImeiText(String imei) {
    Context context = getContext();
    if (context != null) {
      imeiText.setText(
          String.format(context.getResources()
              .getString(R.string.public_settings_imei_format), imei));
    }
  }

  private void postEdogState(final int edogMode) {
    messageHandler.post(() -> setEdogSwitch(edogMode));
  }

  //测速设置
  private void setEdogSwitch(int edogReportState) {
    boolean isOn = edogReportState > 0;
    // Setting only on a difference avoids redundant checked-change events.
    if (edogReportSwitch.isChecked() != isOn) {
      edogReportSwitch.setChecked(isOn);
    }
  }

  /**
   * Empty ICCIDs are dropped; each non-empty one runs the SIM check again in setIccidText.
   */
  private void postIccid(final String ICCID) {
    if (!TextUtils.isEmpty(ICCID)) {
      messageHandler.post(() -> {
        if (getActivity() != null) {
          getActivity().runOnUiThread(() -> setIccidText(ICCID));
        }
      });
    }
  }

  private void setIccidText(String iccid) {
    Context context = getContext();
    if (context != null) {
      iccidText.setText(
          String.format(context.getResources()
              .getString(R.string.public_settings_iccid_format), iccid));
    }
    // The SIM check reads the ICCID back from the text just set; devices that skip the check are
    // shown as real-name and card certified.
    if (shouldShowSimCheck()) { // 需要检测sim卡，显示真实的状态值
      requestFlowCardInfo();
    } else {
      postSimState(true, true);
    }
  }

  /**
   * Posted and then run on the UI thread like the other view updates.
   */
  private void postSimState(final boolean realName, final boolean cardCertified) {
    messageHandler.post(() -> {
      if (getActivity() != null) {
        getActivity().runOnUiThread(() -> setSimState(realName, cardCertified));
      }
    });
  }

  //卡认证
  private void setSimState(boolean realName, boolean cardCertified) {
    // Maps the two flags to one of three states and sets which of the certificate link, package
    // info and buy button are visible.
    String simState;
    // Without network the state is shown as unknown and the package info is hidden, whatever the
    // flags say.
    if (!NetworkUtils.isNetworkAvailable()) {
      showSimStateUnknown(); // 无网显示未知
      return;
    }

    flowInfoLayout.setVisibility(View.VISIBLE);
    // Both true: card certified, package info and buy button hidden. Real name only: buy button
    // shown. Not real name: certificate link and buy button shown.
    if (realName) { // 已实名认证
      simCertificateText.setVisibility(View.GONE);

      if (cardCertified) { // 卡片已认证
        simState = "卡片已认证";
        flowInfoLayout.setVisibility(View.GONE);
        flowBuyText.setVisibility(View.GONE);
      } else {
        flowBuyText.setVisibility(View.VISIBLE);
        simState = "已实名认证";
      }

      simStateText
          .setTextColor(getActivity().getResources().getColor(R.color.public_color_1CB954));
    } else { // 未实名认证
      simCertificateText.setVisibility(View.VISIBLE);
      simStateText
          .setTextColor(getActivity().getResources().getColor(R.color.public_color_D70405));
      flowBuyText.setVisibility(View.VISIBLE);
      simState = "未实名认证";
    }
    simStateText.setText(simState);
  }

  /**
   * Used for no network and for a failed package request; it also hides the package info layout.
   */
  private void showSimStateUnknown() {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        simStateText
            .setTextColor(getActivity().getResources().getColor(R.color.public_color_D70405));
        simStateText.setText("未知");
        flowInfoLayout.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Fetches real-name and expiry data for the shown ICCID from the server and applies it on the UI
   * thread.
   */
  private void requestFlowCardInfo() {
    String iccid = iccidText.getText().toString();
    // The initial placeholder text makes this return, so no request is made until a real ICCID has
    // been shown.
    if (iccid.contains("未知")) { // iccid未知不处理
      return;
    }
    // Drops the first six characters, taken as the label from the ICCID format string, leaving the
    // bare ICCID to send.
    iccid = iccid.substring(6); // 去掉最前面的标签

    if (!TextUtils.isEmpty(iccid)) {
      RemoteApiManager.getInstance().getFlowCardInfo(iccid, new RequestFlowCardInfoCallBack() {
        @Override
        public void onRequestFlowCardInfoSuccess(FlowCardInfoEntityitem result) {
          // A null result or a detached fragment leaves the SIM state as it was.
          if (getActivity() != null) {
            if (result != null) {
              getActivity().runOnUiThread(() -> applyFlowCardInfo(result));
            }
          }
        }

        private void applyFlowCardInfo(FlowCardInfoEntityitem result) {
          LogUtils.v("SettingsNewFragment",
              "onRequestFlowCardInfoSuccess entity=" + result.toString());
          // Status 1 means real name but no card data (buy button shown); -1 means real name and
          // card data, which also sets hideSimCheck for the purchase flow; any other value means
          // not real-name verified.
          if (result.getRealNameStatus() == 1) { // 已实名未读取到卡片信息
            postSimState(true, false);
          } else if (result.getRealNameStatus() == -1) { // 已实名并读到卡片信息
            postSimState(true, true);
            hideSimCheck = true;
          } else {
            postSimState(false, false);
          }

          setFlowCardInfo(result);
        }

        @Override
        public void onRequestFlowCardInfoFailure(int errorCode, String msg) {
          LogUtils.v("SettingsNewFragment",
              "onRequestFlowCardInfoFailure errorCode=" + errorCode);

          // The error toast is queued on the UI thread and the unknown state is shown right after.
          if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showFlowInfoError(msg));
            showSimStateUnknown(); // 请求套餐接口错误显示未知
          }
        }

        private void showFlowInfoError(String msg) {
          ToastHelper.showShortText("获取套餐信息" + msg);
        }
      }, getActivity());
    }
  }

  /**
   * Fills the expiry row only for a positive expiry time and shows the overdue tag when
   * expireStatus is 1.
   */
  private void setFlowCardInfo(FlowCardInfoEntityitem entity) {
    // Format style 11 is passed to CommonUtils.formatDate; the result is used only when the time
    // is above 0.
    String strExpreTime = CommonUtils.formatDate(entity.getExpireTime(), 11);
    // 流量卡到期时间
    if (entity.getExpireTime() > 0) {
      flowExpirationDateText.setText("畅享服务到期时间：" + strExpreTime);
      LogUtils.d("SettingsNewFragment", "FlowCardInfoEntityitem getExpreTime，畅享服务到期时间 " +
          "" + strExpreTime);
    }

    // 流量卡到期标签
    flowOverdueText.setVisibility(
        entity.getExpireStatus() == 1 ? View.VISIBLE : View.GONE);
  }

  /**
   * The SD card type is not used; only total and left reach the label.
   */
  @Override
  public void onSdcardSize(long total, long left, long sdcardType) {
    postSdcardInfo(total, left);
  }

  @Override
  public void onUpdate(int updateStatus, String updateVersion) {
    postVersionText(updateVersion);
  }

  /**
   * Each value is forwarded only when non-empty; the result string is not read.
   */
  @Override
  public void onMobileInfo(String IMEI, String ICCID, String result) {
    if (!TextUtils.isEmpty(IMEI)) {
      postImei(IMEI);
    }

    if (!TextUtils.isEmpty(ICCID)) {
      postIccid(ICCID);
    }
  }

  @Override
  public void onSoftApConfig(String ssid, String password) {
    postWifiConfig(ssid, password);
  }

  @Override
  public void onEdogMode(int edogmode) {
    postEdogState(edogmode);
  }

  /**
   * The remaining DeviceStatusListener callbacks do not change this screen.
   */
  @Override
  public void onAutoSleepTime(int sensitivity) {

  }

  @Override
  public void onJt808(JSONObject jtJson) {

  }

  @Override
  public void onSatellites(boolean GPSEnabled, int netSatellites, long GPSTime,
      String strLocaltion) {

  }

  @Override
  public void onMobileState(boolean networkAvail, boolean mobileExist,
      boolean mobileEnabled, int netActiveType,
      long SignalDbm) {

  }

  /**
   * One dispatcher for every click listener set in initViews, keyed by view id.
   */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.iv_flow_info_tips:
        showFlowTipsDialog();
        break;
      // Overlay icons over device-only settings: a tap only explains that the device is not
      // connected.
      case R.id.settings_edit_wifi_ap_enable:
      case R.id.settings_sdcard_set_enable:
      case R.id.settings_video_set_enable:
      case R.id.settings_version_set_enable:
      case R.id.settings_accident_sensitivity_enable:
      case R.id.settings_switch_edog_report_enable:
        ToastHelper.showShortResId(R.string.public_live_device_disconnect_tips);
        break;
      //返回
      case R.id.settings_back:
      case R.id.settings_title:
        // The device listener is removed before leaving so no callback arrives while the fragment
        // is being popped.
        unregisterDeviceListener();

        if (getActivity() != null) {
          ((ISupportActivity) getActivity()).onBackPressed();
        }
        break;

      //== SDCARD
      case R.id.settings_layout_sdcard:
      case R.id.settings_sdcard_config:
      case R.id.settings_sdcard_go:
        UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDeviceModel(), "sdcard");
        AnalyticsCollector.getInstance().trackEvent("settings_sdcard");
        start(SettingSdcardFragment.newInstance());
        break;

      //== 固件升级
      case R.id.settings_layout_version:
      case R.id.settings_version_config:
      case R.id.settings_version_go:
        UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDeviceModel(), "version");
        AnalyticsCollector.getInstance().trackEvent("settings_version");
        start(SettingVersionFragment.newInstance());
        break;

      //== 视频
      case R.id.settings_layout_videoset:
      case R.id.settings_video_go:
        UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDeviceModel(), "videoset");
        AnalyticsCollector.getInstance().trackEvent("settings_video");
        start(SettingVideoFragment.newInstance());
        break;

      //== 流量购买
      case R.id.settings_tv_flow_buy:
        launchFlowBuyMiniProgram();
        break;

      //== 实名认证
      case R.id.settings_tv_sim_certificate:
        UploadMPaaSManager.getInstance()
            .reportDvrSettingEvent(getDeviceModel(), "certificate");
        startActivity(new Intent(getContext(), CertificationFragment.class));
        break;

      //解绑
      case R.id.settings_unbind:
        //wifi模式需要显示绑定
        boolean isLogin = AccountManager.getInstance().isLogin();
        // Bind and unbind both need an account; a logged-out user is sent to login instead.
        if (!isLogin) {
          startLoginActivity();
          return;
        }

        // The label decides the action: the unbind text only records an analytics event, and any
        // other text opens the bind dialog.
        String bind_unbind = unbindText.getText().toString();
        if (getResources().getString(R.string.public_settings_unbind)
            .equalsIgnoreCase(bind_unbind)) {
          AnalyticsCollector.getInstance().trackEvent("settings_bind_device");
        } else {
          //设备上报
          UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDeviceModel(), "UnBing");
          AnalyticsCollector.getInstance().trackEvent("settings_unbind_device");
          showUnbindDialog();
        }
        break;
      case R.id.settings_wifi_go_cloud_security:
      case R.id.settings_wifi_layout_cloud_security:
        // In Wi‑Fi mode the cloud security page requires a bound device and a known device user
        // id; the other mode opens it directly.
        if (isWifiMode) {
          boolean wifiDeviceBound = isWifiDeviceBound();
          if (wifiDeviceBound) {
            if (TextUtils.isEmpty(BindDevicesManager.getInstance().getDeviceUserId())) {
              ToastHelper.showShortText("正在获取设备信息中,请稍后再试");
              return;
            }
          } else {
            ToastHelper.showShortText("绑定设备后解锁更多功能");
            return;
          }
        }
        //设备上报
        UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDeviceModel(), "cloud_security");
        AnalyticsCollector.getInstance().trackEvent("settings_cloud_antitheft");
        start(CloudAntiTheftFragment.newInstance());
        break;
    }
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK is added to the login intent before it is started.
   */
  private void startLoginActivity() {
    Intent themeintent = new Intent(getContext(), LoginActivity.class);
    themeintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(themeintent);
  }

  /**
   * Opens a WeChat mini program for buying flow; it needs network and an installed WeChat app, and
   * each failure shows a toast.
   */
  private void launchFlowBuyMiniProgram() {
    BindDevicesManager.getInstance().getIsOnlyBindPfdDevice();
    String iccid = BindDevicesManager.getInstance().getCurDeviceIccid();
    IWXAPI api = WXAPIFactory.createWXAPI(getContext(), CommonConst.weixinAppID); //appId为当前APP的appid
    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
    if (NetworkUtils.isNetworkAvailable()) {
      if (!api.isWXAppInstalled()) {
        ToastHelper.showLongText(getContext(), "微信应用未安装，请安装后重试。");
        return;
      }

      // When the SIM check was needed, the SIM mini program opens, with the ICCID in the path when
      // one is known; otherwise the separate flow-purchase program opens at its fixed page.
      if (!hideSimCheck) { // 检测sim卡小程序
        req.userName = CommonConst.WX_MINIPROGRAM_ID_FLOW_BUY; //微信流量购小程序ID

        if (!TextUtils.isEmpty(iccid)) {
          req.path = "/pages/sim/sim?iccid=" + iccid;
        }
      } else { // 非检测sim卡独立流量购小程序
        req.userName = CommonConst.WX_MINIPROGRAM_ID; //微信小程序ID 流量购买
        req.path = "packageVip/pages/index/index";
      }
      req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
      api.sendReq(req);
    } else {
      ToastHelper.showShortResId(R.string.public_network_off);
    }
  }

  /**
   * Handles the two report switches and the three sensitivity buttons.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    LogUtils.d("SettingsNewFragment",
        "onCheckedChanged(),buttonView=" + buttonView.getId() + ",isChecked=" + isChecked);
    // Only changes made by the user's press are handled; setChecked calls from refreshes, reverts
    // and updateSensitivity are ignored here.
    if (!buttonView.isPressed()) {
      LogUtils.d("SettingsNewFragment",
          "onCheckedChanged(),buttonView.isPressed()=false");
      return;
    }

    switch (buttonView.getId()) {
      case R.id.settings_switch_edog_report:
        // A change equal to the last requested state is dropped, so repeated events do not queue
        // another command.
        if (edogReportState == (isChecked ? 1 : 0)) {
          return;
        }
        edogReportState = isChecked ? 1 : 0;

        // Debounce: a pending message is removed and a new one sent 500 ms later. Toggling on, off
        // and on within 500 ms sends one command for the final state.
        messageHandler.removeMessages(edogReportMsg);
        messageHandler.sendEmptyMessageDelayed(edogReportMsg, 500);
        break;
      case R.id.settings_wifi_switch_traffic_report:
        if (trafficReportState == (isChecked ? 1 : 0)) {
          return;
        }
        trafficReportState = isChecked ? 1 : 0;

        messageHandler.removeMessages(trafficReportMsg);
        messageHandler.sendEmptyMessageDelayed(trafficReportMsg, 500);
        break;
      // Sensitivity values sent are 0 low, 1 mid and 2 high; the buttons are then re-marked to
      // match.
      case R.id.setting_wake_up_low:
        if (isChecked) {
          UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDeviceModel(), "sensitivity");
          AnalyticsCollector.getInstance().trackEventWithState("settings_wake_up", "low");
          DeviceCommander.getInstance().setGsensorSensitivity(0);
          updateSensitivity(0);
        }
        break;
      case R.id.setting_wake_up_mid:
        if (isChecked) {
          UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDeviceModel(), "sensitivity");
          AnalyticsCollector.getInstance().trackEventWithState("settings_wake_up", "mid");
          DeviceCommander.getInstance().setGsensorSensitivity(1);
          updateSensitivity(1);
        }
        break;
      case R.id.setting_wake_up_high:
        if (isChecked) {
          UploadMPaaSManager.getInstance().reportDvrSettingEvent(getDeviceModel(), "sensitivity");
          AnalyticsCollector.getInstance().trackEventWithState("settings_wake_up", "high");
          DeviceCommander.getInstance().setGsensorSensitivity(2);
          updateSensitivity(2);
        }
        break;
    }
  }

  /**
   * One-button dialog; the bind uses the IMEI currently reported by the device and does nothing if
   * it is empty.
   */
  private void showUnbindDialog() {
    new GlDialog.Builder(getContext()).setMessage(R.string.public_bind_device_tips)
        .setPositiveButton(R.string.public_device_bind_now, (dialog, which) -> {
          String IMEI = DeviceStatus.getInstance().getMobileImei();
          if (!TextUtils.isEmpty(IMEI)) {
            bindDevice(IMEI);
          }
        })
        .setCancelable(true).buildOneButtonDialog().show();
  }

  /**
   * First checks whether the IMEI can be bound: code 0 goes on to bindWifiDevice, code 3 shows the
   * other-account message, and every other code shows the server's error text.
   */
  private void bindDevice(String IMEI) {
    BindDevicesManager.getInstance().bindCheckDevice(IMEI, "",
        (code, error_info) -> {
          if (code == 0) {
            bindWifiDevice(IMEI);
          } else if (code == -1001 || code == 1 || code == 2) {
            ToastHelper.showShortText(error_info);
          } else if (code == 3) {
            ToastHelper.showShortResId(R.string.public_device_bind_other_account);
          } else {
            ToastHelper.showShortText(error_info);
          }
        });
  }

  /**
   * Completes the bind and reports success or failure to analytics; UI changes run on the UI
   * thread only while the fragment is attached.
   */
  private void bindWifiDevice(final String IMEI) {
    BindDevicesManager.getInstance().bindActiveDevice(IMEI, "", "", "",
        new CarBindDeviceCallBack() {
          @Override
          public void onCarBindDeviceSuccess(CarBindDeviceEntity result) {
            //upload to mPaaS
            UploadMPaaSManager.getInstance().reportBindDeviceSuccessEvent(IMEI, "WiFi");

            BindDevicesManager.getInstance().setDeviceIMEI(IMEI);

            // Refreshes the account's binding list with this fragment as observer, so
            // isWifiDeviceBound reflects the new bind later.
            BindDevicesManager.getInstance().requestUserDeviceBindInfo(SettingsNewFragment.this);

            if (getActivity() != null) {
              getActivity().runOnUiThread(() -> {
                ToastHelper.showShortResId(R.string.public_device_bind_success);
                unbindText.setText(R.string.public_settings_unbind);
                unbindText.setVisibility(View.GONE);
              });
            }
          }

          @Override
          public void onCarBindDeviceFailure(int errorCode, String msg) {
            //upload to mPaaS
            UploadMPaaSManager.getInstance()
                .reportBindDeviceFailEvent(IMEI, "WiFi", errorCode, msg);

            if (getActivity() != null) {
              getActivity()
                  .runOnUiThread(() -> ToastHelper.showShortResId(R.string.public_device_bind_failed));
            }
          }
        });
  }

  /**
   * Builds a new dialog on each open, so the edit fields always point at the current dialog's
   * views.
   */
  private void showWifiConfigDialog(Context context) {
    View content = LayoutInflater.from(context).inflate(R.layout.dialog_layout_edit_wifi, null);
    Button cancel = content.findViewById(R.id.dialog_btn_cancel);
    Button confirm = content.findViewById(R.id.dialog_btn_confirm);
    editUsernameText = content.findViewById(R.id.edit_username);
    editPasswordText = content.findViewById(R.id.edit_password);

    // Pre-filled with the last reported config; before any report both fields are set from null
    // values.
    editUsernameText.setText(wifiName);
    editPasswordText.setText(wifiPassword);
    editPasswordText.setSelectAllOnFocus(true);

    wifiEditDialog = new GlDialog(context);
    wifiEditDialog.setContentView(content);
    Objects.requireNonNull(wifiEditDialog.getWindow()).setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
    cancel.setOnClickListener(view -> dismissWifiDialog(view));
    confirm.setOnClickListener(view -> confirmWifiConfig(view));

    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    int screenWidth = dm.widthPixels;
    int screenHeight = dm.heightPixels;
    if (wifiEditDialog != null) {
      WindowManager.LayoutParams layoutParams = wifiEditDialog.getWindow().getAttributes();
      // Sized from the screen: on a 1080 × 2340 display the dialog is 972 × 936 pixels.
      layoutParams.width = (int) (screenWidth * 0.9);
      layoutParams.height = (int) (screenHeight * 0.4);
      wifiEditDialog.setCanceledOnTouchOutside(true);
      wifiEditDialog.getWindow().setAttributes(layoutParams);
      wifiEditDialog.show();
    }
  }

  /**
   * Also resets the field so a later confirm cannot act on a closed dialog.
   */
  private void dismissWifiDialog(View view) {
    if (wifiEditDialog != null) {
      wifiEditDialog.dismiss();
      wifiEditDialog = null;
    }
  }

  private void confirmWifiConfig(View view) {
    String ssid = editUsernameText.getText().toString();
    String password = editPasswordText.getText().toString();
    // The SSID must not be empty, and the password must be at least 8 characters, the WPA2
    // minimum. A command is sent only if the name differs ignoring case or the password differs,
    // so a change in the password's letter case alone is sent. The dialog closes in both branches.
    if (ssid.length() > 0 && password.length() >= 8) {
      // wifiName and wifiPassword come from setWifiConfigText. Before a softAP config arrives
      // they are null, which counts as different.
      if (!ssid.equalsIgnoreCase(wifiName) || !password.equals(wifiPassword)) {
        DeviceCommander.getInstance().setSoftAp(ssid, password);
      }
    } else {
      Toast.makeText(getContext(), R.string.public_softap_prompt,
          Toast.LENGTH_LONG).show();
    }

    if (wifiEditDialog != null) {
      wifiEditDialog.dismiss();
      wifiEditDialog = null;
    }
  }

  /**
   * Login and logout both re-run refreshLoginState; a failed login changes nothing.
   */
  @Override
  public void loginSuccess() {
    refreshLoginState();
  }

  @Override
  public void loginFailure() {

  }

  @Override
  public void logout() {
    refreshLoginState();
  }

  /**
   * Removes the login listener again in case the view is destroyed without a matching onPause.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();

    LoginManager.getInstance().unregisterListener(this);
  }

  /**
   * True only when isServerBusy() is true, the device reported a non-empty IMEI, and
   * BindDevicesManager lists that IMEI as bound.
   */
  private boolean isWifiDeviceBound() {
    boolean isCurrentWifiDeviceBind = false;

    boolean isDevicebusy = ConnectManager.isServerBusy();
    if (isDevicebusy) {
      String IMEI = DeviceStatus.getInstance().getMobileImei();
      LogUtils.d("SettingsNewFragment", "isCurrentWifiDeviceBind IMEI:" + IMEI);
      if (!TextUtils.isEmpty(IMEI)) {
        isCurrentWifiDeviceBind =
            BindDevicesManager.getInstance().isWifiDeviceBind(IMEI);
      }
    }

    return isCurrentWifiDeviceBind;
  }

  /**
   * Called from initViews on each view creation; the dialog object is built once and reused, and a
   * new content layout is set each time.
   */
  private void initFlowTipsDialog() {
    if (flowTipsDialog == null) {
      flowTipsDialog = new AlertDialog.Builder(getContext()).create();
    }
    View layout = View.inflate(getContext(), R.layout.layout_dialog_flow_tips, null);
    TextView gotItText = layout.findViewById(R.id.tv_flow_tips_got_it);
    gotItText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissFlowTipsDialog();
      }
    });
    flowTipsDialog.setCanceledOnTouchOutside(true);
    flowTipsDialog.setView(layout);
  }

  /**
   * Background and width are applied after show(); the width is fixed at 318 dp and the height
   * wraps the content.
   */
  private void showFlowTipsDialog() {
    if (!flowTipsDialog.isShowing()) {
      flowTipsDialog.show();
      Objects.requireNonNull(flowTipsDialog.getWindow()).setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
      WindowManager.LayoutParams params = flowTipsDialog.getWindow().getAttributes();
      params.width = CommonUtils.dpToPx(getContext(), 318);
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      flowTipsDialog.getWindow().setAttributes(params);
    }
  }

  /**
   * Called by the dialog's got-it button; dismisses only when it is showing.
   */
  private void dismissFlowTipsDialog() {
    if (flowTipsDialog.isShowing()) {
      flowTipsDialog.dismiss();
    }
  }
}
