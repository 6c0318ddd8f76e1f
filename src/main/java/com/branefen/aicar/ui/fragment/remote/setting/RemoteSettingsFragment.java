/*
 * Drives the remote device settings page: it fills IMEI, ICCID, SIM real-name status, SD card,
 * firmware version, G-sensor sensitivity and home and company places from the account and device
 * managers, and it turns user taps into device commands or stored preferences. Switch changes go
 * through one shared Handler. onCheckedChanged stores the new value in a per-switch state field
 * and posts a delayed message, and handleMessage reads that field only when the message fires, so
 * the field must be set before the message goes out. Display updates are posted through the same
 * Handler and then run on the UI thread after a check that the activity still exists. onResume
 * registers the device listener and reloads settings, onPause removes it, and the login listener
 * is registered in onCreateView and removed in onDestroyView. A device connect or disconnect
 * closes the WiFi dialog and pops back to MainFragment.
 */
package com.branefen.aicar.ui.fragment.remote.setting;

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
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.ui.activity.traffic.TrafficHomeOrCompanyActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.cloudsecurity.CloudAntiTheftFragment;
import com.branefen.aicar.ui.fragment.main.MainFragment;
import com.branefen.aicar.ui.fragment.mine.CertificationFragment;
import com.branefen.aicar.ui.fragment.socket.setting.SettingCloudSdcardFragment;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.DvrSettingsManager;
import com.branefen.libaccount.HomeCompanyManager;
import com.branefen.libaccount.RemoteApiManager;
import com.branefen.libaccount.SubscriberRouteManager;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.entity.devices.AccountDeviceBindInfoItem;
import com.branefen.libaccount.http.entity.remote.RemoteAuthStatusEntityitem;
import com.branefen.libaccount.http.entity.traffic.CommonAddressResultEntity;
import com.branefen.libaccount.http.inface.account.ILoginBaseObserver;
import com.branefen.libaccount.http.inface.dvr4G.RequstAuthStatusCallBack;
import com.branefen.libaccount.login.LoginManager;
import com.branefen.libnet.connect.manager.ConnectManager;
import com.branefen.libnet.protocol.client.DeviceCommander;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.Objects;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 * Acts as listener for its own clicks and checked changes, for device connection events and for
 * login events, all handled in this one class.
 */
public class RemoteSettingsFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DeviceConnectionManager.DeviceListener, ILoginBaseObserver {
	private View rootView;
	
	private TextView imeiText;
	private TextView iccidText;
	private TextView simStateText;
	private TextView simCertificateText;
	private Switch trafficReportSwitch;
	private Switch trafficReportDvrSwitch;
	private Switch edogReportSwitch;
	private Switch parkingMonitorSwitch;
	private TextView homeLocationText;
	private TextView companyLocationText;
	private TextView sdcardConfigText;
	private TextView versionConfigText;
	private Switch tendCaptureSwitch;
	private Switch rescueReportSwitch;
	
	/**
	 * Created in the constructor, before any view exists. It debounces switch changes through the
	 * message codes below and queues UI updates through post.
	 */
	private Handler handler;
	/**
	 * One message code per switch, so removeMessages can cancel a pending send for one switch
	 * without touching the others.
	 */
	private static final int parkingMonitorWhat = 100;
	private static final int cloudDvrWhat = 101;
	private static final int recordWhat = 102;
	private static final int tendCaptureWhat = 103;
	private static final int rescueReportWhat = 104;
	private static final int trafficReportWhat = 105;
	private static final int trafficReportDvrWhat = 106;
	private static final int edogReportWhat = 107;
	
	/**
	 * MMKV key for the rescue report choice. refreshLoginState reads it with a default of true.
	 */
	private static final String rescueReportKey = "SettingsRescueReport";


	private long sdcardFreeSize = 0;

	// wifi配置相关
	private GlDialog wifiDialog;

	/**
	 * Rebound each time showWifiDialog inflates a new dialog. saveWifiConfig reads them, so they
	 * only hold meaning while that dialog exists.
	 */
	private EditText wifiSsidEdit;
	
	private EditText wifiPasswordEdit;
	private RelativeLayout edogLayout;
	private TextView wifiConfigText;
	private RelativeLayout wifiLayout;
	/**
	 * These prefill the dialog fields and are the baseline that saveWifiConfig compares against. A
	 * new SSID or password reaches the device only when it differs from these.
	 */
	private String wifiSsid;
	private String wifiPassword;

	// 是否显示防盗报警
	private ImageView accidentSensitivityImage;
	// 是否显示Edog报警
	private ImageView edogReportEnableImage;
	// 登录状态
	private LinearLayout loginShowLayout;
	private ImageView loginGrayImage;

	// 当前控件状态，需要与当前状态不一致时才传
	private int parkingMonitorState = -1;
	/**
	 * Like parkingMonitorState, each field holds -1 until the user first toggles, then 0 or 1.
	 * onCheckedChanged drops a change equal to the stored value, and handleMessage reads the field
	 * when the delayed message fires.
	 */
	private int cloudDvrState = -1;
	private int recordState = -1;
	private int tendCaptureState = -1;
	private int rescueReportState = -1;
	private int trafficReportState = -1;
	private int trafficReportDvrState = -1;
	private int edogReportState = -1;


	/**
	 * Builds the Handler at construction so the post helpers called from initViews already have
	 * it.
	 */
	public RemoteSettingsFragment() {
		initHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout params are not resolved against the
		// container.
		rootView = inflater.inflate(R.layout.layout_remote_settings_fragment, null);
		// The views must exist before the login listener is registered, because loginSuccess and
		// logout call refreshLoginState, which touches them.
		initViews();
		LoginManager.getInstance().registerListener(this);
		return rootView;
	}

	/**
	 * Binds every view and sets this fragment as its click or checked-change listener. It then
	 * seeds placeholders: IMEI and ICCID as unknown, SIM as not verified, SD card text cleared.
	 * initWifiViews runs last, and it must not be dropped because refreshSettings uses wifiLayout.
	 */
	private void initViews() {
		imeiText = rootView.findViewById(R.id.settings_remote_tv_imei);
		iccidText = rootView.findViewById(R.id.settings_remote_tv_iccid);
		simStateText = rootView.findViewById(R.id.settings_remote_tv_sim_state);
		simCertificateText = rootView.findViewById(R.id.settings_remote_tv_sim_certificate);

		// Underlining and anti-aliasing make the certification text look like a link. A tap on it
		// is handled in onClick.
		simCertificateText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		simCertificateText.getPaint().setAntiAlias(true);//抗锯齿
		simCertificateText.setOnClickListener(this);
		// checkRealNameAuth looks for this unknown placeholder and skips the SIM lookup until a
		// real ICCID has been shown.
		postImei("未知");
		postIccid("未知");
		postRealNameStatus(false);
		parkingMonitorSwitch = rootView.findViewById(R.id.settings_remote_parking_monitoring_switch);
		parkingMonitorSwitch.setOnCheckedChangeListener(this);
		Switch recordSwitch = rootView.findViewById(R.id.settings_remote_record_switch);
		recordSwitch.setOnCheckedChangeListener(this);
		Switch cloudDvrSwitch = rootView.findViewById(R.id.settings_remote_cloud_dvr_switch);
		cloudDvrSwitch.setOnCheckedChangeListener(this);
		loginShowLayout = rootView.findViewById(R.id.layout_login_show);
		loginGrayImage = rootView.findViewById(R.id.iv_login_gray);
		loginGrayImage.setOnClickListener(this);

		tendCaptureSwitch = rootView.findViewById(R.id.settings_remote_switch_tend_capture);
		tendCaptureSwitch.setOnCheckedChangeListener(this);

		rescueReportSwitch = rootView.findViewById(R.id.settings_remote_switch_store_rescue_report);
		rescueReportSwitch.setOnCheckedChangeListener(this);

		trafficReportSwitch = rootView.findViewById(R.id.settings_remote_switch_traffic_report);
		trafficReportSwitch.setOnCheckedChangeListener(this);

		trafficReportDvrSwitch = rootView.findViewById(R.id.settings_remote_switch_traffic_report_dvr);
		trafficReportDvrSwitch.setOnCheckedChangeListener(this);

		edogLayout = rootView.findViewById(R.id.settings_remote_edog_layout);
		edogReportEnableImage = rootView.findViewById(R.id.settings_remote_switch_edog_report_enable);
		edogReportEnableImage.setOnClickListener(this);
		edogReportSwitch = rootView.findViewById(R.id.settings_remote_switch_edog_report);
		edogReportSwitch.setOnCheckedChangeListener(this);

		
		// 视频设置相关
		View videoSettings = rootView.findViewById(R.id.settings_remote_layout_videoset);
		videoSettings.setOnClickListener(this);
		View sdcardSettings = rootView.findViewById(R.id.settings_remote_layout_sdcard);
		sdcardSettings.setOnClickListener(this);
		View versionSettings = rootView.findViewById(R.id.settings_remote_layout_version);
		versionSettings.setOnClickListener(this);

		View disasterSettings = rootView.findViewById(R.id.settings_remote_layout_cloud_security);
		disasterSettings.setOnClickListener(this);
		View disasterSettingsGoView = rootView.findViewById(R.id.settings_remote_go_cloud_security);
		disasterSettingsGoView.setOnClickListener(this);

		View cloudSettings = rootView.findViewById(R.id.settings_remote_layout_cloud_sdcard);
		cloudSettings.setOnClickListener(this);
		View cloudSettingsGoView = rootView.findViewById(R.id.settings_remote_go_cloud_sdcard);
		cloudSettingsGoView.setOnClickListener(this);

		View layoutHomeSet = rootView.findViewById(R.id.settings_remote_layout_home_set);
		layoutHomeSet.setOnClickListener(this);
		View goHomeSet = rootView.findViewById(R.id.settings_remote_go_home_set);
		goHomeSet.setOnClickListener(this);

		View layoutCompanySet = rootView.findViewById(R.id.settings_remote_layout_company_set);
		layoutCompanySet.setOnClickListener(this);
		View goCompanySet = rootView.findViewById(R.id.settings_remote_go_company_set);
		goCompanySet.setOnClickListener(this);

		homeLocationText = rootView.findViewById(R.id.setting_home_location);
		companyLocationText = rootView.findViewById(R.id.setting_company_location);

		sdcardConfigText = rootView.findViewById(R.id.settings_remote_sdcard_config);
		sdcardConfigText.setOnClickListener(this);
		View sdcardGoView = rootView.findViewById(R.id.settings_remote_sdcard_go);
		sdcardGoView.setOnClickListener(this);
		// With a free size of 0, showSdcardStorage shows either the no-card string or empty text,
		// depending on ConnectManager.isServerBusy().
		postSdcardStorage(0, 0);

		View videoSettingsGoView = rootView.findViewById(R.id.settings_remote_video_go);
		videoSettingsGoView.setOnClickListener(this);
		

		versionConfigText = rootView.findViewById(R.id.settings_remote_version_config);
		versionConfigText.setOnClickListener(this);
		View versionGoView = rootView.findViewById(R.id.settings_remote_version_go);
		versionGoView.setOnClickListener(this);

		rootView.findViewById(R.id.settings_remote_back).setOnClickListener(this);
		rootView.findViewById(R.id.settings_remote_title).setOnClickListener(this);
		
		accidentSensitivityImage = rootView.findViewById(R.id.settings_remote_accident_sensitivity_enable);
		accidentSensitivityImage.setOnClickListener(this);
		// 防盗灵敏度
		RadioButton wakeUpLow = rootView.findViewById(R.id.setting_wake_up_low);
		// The three radio buttons share onCheckedChanged, which maps low, mid and high to
		// sensitivity 0, 1 and 2.
		wakeUpLow.setOnCheckedChangeListener(this);
		RadioButton wakeUpMid = rootView.findViewById(R.id.setting_wake_up_mid);
		wakeUpMid.setOnCheckedChangeListener(this);
		RadioButton wakeUpHigh = rootView.findViewById(R.id.setting_wake_up_high);
		wakeUpHigh.setOnCheckedChangeListener(this);

		// Both images stay visible and answer a tap only with the device-disconnected toast, as
		// handled in onClick.
		accidentSensitivityImage.setVisibility(View.VISIBLE);
		edogReportEnableImage.setVisibility(View.VISIBLE);
		initWifiViews();
	}

	@Override
	public void onResume() {
		// Device events are received only while the page is resumed. After registering, it fetches
		// device settings, fills the page from cached values and refreshes the home and company
		// places.
		super.onResume();
		MobclickAgent.onPageStart("SettingsFragment");
		DeviceConnectionManager.getInstance().addDeviceListener(this);
		LogUtils.d("SettingsFragment", "onResume()");

		// requestDeviceSettings only starts the fetch. refreshSettings right after it reads
		// whatever DvrSettingsManager currently holds.
		requestDeviceSettings();
		refreshSettings();
		loadLocations();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingsFragment");
		DeviceConnectionManager.getInstance().removeDeviceListener(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Showing the page again after it was hidden re-requests device settings. Unlike onResume,
		// it does not rerun refreshSettings or loadLocations.
		if (!hidden) {
			requestDeviceSettings();
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * When logged in, it hides the gray overlay and sets the traffic switch from the subscribed
	 * route and the rescue switch from storage. When logged out, it unchecks rescue and all three
	 * sensitivity buttons. None of these setChecked calls sends anything, because onCheckedChanged
	 * ignores buttons that are not pressed.
	 */
	private void refreshLoginState() {
		boolean isLogin = AccountManager.getInstance().isLogin();
		loginGrayImage.setVisibility(isLogin ? View.GONE : View.VISIBLE);
		if(isLogin){
			// Syncs the state field with the switch, so a later user toggle to the same value is
			// treated as a duplicate.
			trafficReportState = SubscriberRouteManager.getInstance().isGotoCompanyRouteOpen() ? 1 : 0;
			trafficReportSwitch.setChecked(trafficReportState == 1);
			boolean toStoreRescue = MmkvStore.getBoolean(rescueReportKey, true);
			rescueReportSwitch.setChecked(toStoreRescue);
		}else {
			rescueReportSwitch.setChecked(false);
			// 防盗灵敏度
			RadioButton wakeUpLow = rootView.findViewById(R.id.setting_wake_up_low);
			wakeUpLow.setChecked(false);
			RadioButton wakeUpMid = rootView.findViewById(R.id.setting_wake_up_mid);
			wakeUpMid.setChecked(false);
			RadioButton wakeUpHigh = rootView.findViewById(R.id.setting_wake_up_high);
			wakeUpHigh.setChecked(false);
		}
	}

	private void refreshSettings() {
		refreshLoginState();

		// Hides the WiFi row on every refresh, which also hides the tap target that opens the WiFi
		// dialog.
		wifiLayout.setVisibility(View.GONE);

		edogLayout.setVisibility(View.VISIBLE);
		// The parking switch is disabled and shown as off, because setParkingMonitorState checks
		// it only for status 0 and 30 is passed here.
		parkingMonitorSwitch.setEnabled(false);
		postParkingMonitorState(30);

		AccountDeviceBindInfoItem currentDevice = BindDevicesManager.getInstance().getCurrentDevice();
		// 只有这几类设备才能获取IMEI和ICCID
		if (currentDevice != null && (HttpConst.DEVICE_ID_DVR_PFD.equals(currentDevice.getDeviceId())
				|| HttpConst.DEVICE_ID_DVR_PFD_R9.equals(currentDevice.getDeviceId())
				|| HttpConst.DEVICE_ID_DVR_PFD_R8.equals(currentDevice.getDeviceId())
				|| HttpConst.DEVICE_ID_DVR_XJ.equals(currentDevice.getDeviceId())
				|| HttpConst.DEVICE_ID_DVR_XJ_LED.equals(currentDevice.getDeviceId())
				|| HttpConst.DEVICE_ID_AIBOX.equals(currentDevice.getDeviceId()))) {

			// A missing value, or the literal text null in any letter case, leaves the unknown
			// placeholder in place. The same rule applies to the ICCID and the version below.
			String imei = currentDevice.getImei();
			if (!TextUtils.isEmpty(imei) && !"null".equalsIgnoreCase(imei)) {
				postImei(imei);
			}

			String iccid = currentDevice.getIccid();
			if (!TextUtils.isEmpty(iccid) && !"null".equalsIgnoreCase(iccid)) {
				// Posting an ICCID also triggers the SIM real-name check from showIccid.
				postIccid(iccid);
			}
		}
		if(AccountManager.getInstance().isLogin()) {
			// Sensitivity is applied only when logged in. When logged out, refreshLoginState has
			// just cleared the three buttons.
			updateGsensorSensity(DvrSettingsManager.getInstance().getGsensorSensity());
		}
		// This is posted after the postSdcardStorage call from initViews, so it overwrites that
		// text. formatStorageSize treats the values as megabytes.
		postSdcardSpace(DvrSettingsManager.getInstance().getSdcardTotal(), DvrSettingsManager.getInstance().getSdcardLeft());

		String version = DvrSettingsManager.getInstance().getVersionInfo();
		if (!TextUtils.isEmpty(version) && !"null".equalsIgnoreCase(version)) {
			postVersionInfo(version);
		}

		boolean isOpenEdogReport = DvrSettingsManager.getInstance().isEDogEnable();
		// Writes the switch only when it differs. Because the switch is not pressed, the change
		// sends no command, and edogReportState is left as it was.
		if (edogReportSwitch.isChecked() != isOpenEdogReport) {
			edogReportSwitch.setChecked(isOpenEdogReport);
		}
	}


	/**
	 * The no-argument Handler binds to the Looper of the thread that runs the constructor. Each
	 * case reads the state field when the message fires, so only the latest value inside the 500
	 * ms window is sent.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case parkingMonitorWhat:
						// Parking on (state 1) sends auto-sleep 0, and off sends 30. This matches
						// setParkingMonitorState, which shows the switch as checked only for 0.
						int status = parkingMonitorState == 0 ? 30 : 0;
						DeviceCommander.getInstance().setAutoSleepTime(status);
						break;

					case rescueReportWhat:
						// 紧急救援上报
						AnalyticsCollector.getInstance().trackSwitchEvent("settings_rescue_report", rescueReportState == 1);
						// The rescue choice is only tracked and stored locally; no device command
						// is sent.
						MmkvStore.putBoolean(rescueReportKey, rescueReportState == 1);
						break;

					case trafficReportWhat:
						// 实时路况预警
						if (trafficReportState == 0) {
							AnalyticsCollector.getInstance().trackSwitchEvent("settings_traffic_report", false);
							setTrafficReport(false);
						} else {
							// Turning on needs both places, and home is checked first, so with
							// neither set only the home prompt appears. The switch is unchecked
							// and the state reset to 0, so the next tap is not seen as a
							// duplicate. setChecked does not loop back here because the button is
							// not pressed.
							boolean isHomeSetted = HomeCompanyManager.getInstance().getHomeLocation() != null;
							boolean isCompanySetted = HomeCompanyManager.getInstance().getCompanyLocation() != null;
							if (!isHomeSetted) {
								ToastHelper.showShortText("请先设置家的位置");
								trafficReportSwitch.setChecked(false);
								trafficReportState = 0;
								return ;
							} else if (!isCompanySetted) {
								ToastHelper.showShortText("请先设置公司的位置");
								trafficReportSwitch.setChecked(false);
								trafficReportState = 0;
								return ;
							}
							AnalyticsCollector.getInstance().trackSwitchEvent("settings_traffic_report", true);
							setTrafficReport(true);
						}
						break;
					case edogReportWhat:
						// 电子眼设置
						AnalyticsCollector.getInstance().trackSwitchEvent("settings_edog_set", edogReportState == 1);
						// Any state other than 0 maps to edog mode 3. The state can only be 0 or 1
						// at this point, since onCheckedChanged sets it from isChecked.
						DeviceCommander.getInstance().setEdogMode(edogReportState != 0 ? 3 : 0);
						break;
				}
			}
		};
	}

	
	/**
	 * Logs and then posts. postSensityToUi moves the work onto the UI thread, so a call from any
	 * thread ends in showGsensorSensity.
	 */
	private void updateGsensorSensity(final int sensity) {
		LogUtils.d("SettingsFragment", "updateGsensorSensity,sensity = " + sensity);
		handler.post(() -> postSensityToUi(sensity));
	}

	/**
	 * Drops the update when the fragment is no longer attached to an activity.
	 */
	private void postSensityToUi(final int sensity) {
		if (getActivity() == null) {
			return;
		}

		getActivity().runOnUiThread(() -> showGsensorSensity(sensity));
	}
	
	/**
	 * A value of 0 checks low and 2 checks high. Any other value, including 1, a negative number
	 * or 5, checks mid. Each case also clears the other two buttons explicitly.
	 */
	private void showGsensorSensity(int sensity) {
		switch (sensity) {
		case 0:
			RadioButton wakeUpLow = rootView.findViewById(R.id.setting_wake_up_low);
			wakeUpLow.setChecked(true);
			RadioButton wakeUpMid = rootView.findViewById(R.id.setting_wake_up_mid);
			wakeUpMid.setChecked(false);
			RadioButton wakeUpHigh = rootView.findViewById(R.id.setting_wake_up_high);
			wakeUpHigh.setChecked(false);
			break;
		default:
			RadioButton wakeUpLow1 = rootView.findViewById(R.id.setting_wake_up_low);
			wakeUpLow1.setChecked(false);
			RadioButton wakeUpMid1 = rootView.findViewById(R.id.setting_wake_up_mid);
			wakeUpMid1.setChecked(true);
			RadioButton wakeUpHigh1 = rootView.findViewById(R.id.setting_wake_up_high);
			wakeUpHigh1.setChecked(false);
			break;
		case 2:
			RadioButton wakeUpLow2 = rootView.findViewById(R.id.setting_wake_up_low);
			wakeUpLow2.setChecked(false);
			RadioButton wakeUpMid2 = rootView.findViewById(R.id.setting_wake_up_mid);
			wakeUpMid2.setChecked(false);
			RadioButton wakeUpHigh2 = rootView.findViewById(R.id.setting_wake_up_high);
			wakeUpHigh2.setChecked(true);
			break;
		}
	}
	
	/**
	 * Fetches only when the bound device has a non-empty IMEI. Otherwise it does nothing, and the
	 * page keeps showing cached values.
	 */
	private void requestDeviceSettings() {
		String imei = BindDevicesManager.getInstance().getDeviceImei();
		if (!TextUtils.isEmpty(imei)) {
			DvrSettingsManager.getInstance().getDeviceSettings(imei);
		}
	}
	
	private void postSdcardStorage(long freeSize, long totalSize) {
		handler.post(() -> showSdcardStorage(freeSize, totalSize));
	}
	
	/**
	 * A free size below 1 counts as no card: the text becomes the no-card string when
	 * ConnectManager.isServerBusy() is true, and empty otherwise. With space left, it shows the
	 * total size, formatted by the platform Formatter, not the free size.
	 */
	private void showSdcardStorage(long freeSize, long totalSize) {
		if(getActivity() == null) {
			return;
		}

		sdcardFreeSize = freeSize;

		if (freeSize < 1) {
			if (ConnectManager.isServerBusy()) {
				sdcardConfigText.setText(R.string.public_nosdcard);
			} else {
				sdcardConfigText.setText("");
			}
		} else {
			String temp = String.format(getResources().getString(R.string.sdcard_storage_info),
					Formatter.formatFileSize(getContext(), totalSize));
			sdcardConfigText.setText(temp);
		}
	}
	
	private void postSdcardSpace(final double sdcardTotal, final double sdcardLeft) {
		handler.post(() -> showSdcardSpace(sdcardTotal,sdcardLeft));
	}
	
	/**
	 * A total below 1 clears the text. Otherwise the remaining space goes through
	 * formatStorageSize, so a left value of 15360 shows as 15.4GB inside the resource string.
	 */
	private void showSdcardSpace(double sdcardTotal, double sdcardLeft) {
		if(getActivity() == null) {
			return;
		}

		if (sdcardTotal < 1) {
			sdcardConfigText.setText("");
		} else {
			String temp = String.format(getResources().getString(R.string.sdcard_storage_info), formatStorageSize(sdcardLeft));
			sdcardConfigText.setText(temp);
		}
	}
	
	/**
	 * Values of 1000 and above are divided by 1000 and shown with one decimal and GB, so 15360
	 * gives 15.4GB. Smaller values keep the double's own text, so 512 gives 512.0MB.
	 */
	private String formatStorageSize(double size) {
		if (size >= 1000) {
			DecimalFormat df1 = new DecimalFormat("0.0");
			String mFormat = df1.format((float) size / 1000f) + "GB";
			return mFormat;
		}
		return size + "MB";
	}
	
	private void postVersionInfo(final String version) {
		handler.post(() -> showVersionInfo(version));
	}
	
	private void showVersionInfo(String version) {
        versionConfigText.setText(version);
    }
	
	private void postParkingMonitorState(final int status) {
		handler.post(() -> setParkingMonitorState(status));
	}
	
	/**
	 * Checked means monitoring is on, which the handler sends to the device as auto-sleep 0.
	 */
	private void setParkingMonitorState(int status) {
		parkingMonitorSwitch.setChecked(status == 0);
	}
	
	
	/**
	 * Shows the cached home and company names at once, then asks HomeCompanyManager to refresh
	 * each one. A successful refresh overwrites the name and shows the row, and a failed one keeps
	 * what is shown. A place with no cached value stays hidden until a refresh succeeds.
	 */
	private void loadLocations() {
		LogUtils.d("SettingsFragment", "loadLocationsInfo()");
		if (HomeCompanyManager.getInstance().getHomeLocation() != null) {
			String homeName = HomeCompanyManager.getInstance().getHomeLocation().getHomeName();
			homeLocationText.setText(homeName);
			homeLocationText.setVisibility(View.VISIBLE);
		} else {
			homeLocationText.setVisibility(View.GONE);
		}
		HomeCompanyManager.getInstance().refreshHomeLocation(new HomeCompanyManager.RefreshLocationCallback() {
			@Override
			public void onRefreshSuccess(CommonAddressResultEntity addressEntity) {
				homeLocationText.setText(addressEntity.getHomeName());
				homeLocationText.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onRefreshFailed() {
				
			}
		},this);
		if (HomeCompanyManager.getInstance().getCompanyLocation() != null) {
			String homeName = HomeCompanyManager.getInstance().getCompanyLocation().getHomeName();
			companyLocationText.setText(homeName);
			companyLocationText.setVisibility(View.VISIBLE);
		} else {
			companyLocationText.setVisibility(View.GONE);
		}
		HomeCompanyManager.getInstance().refreshCompanyLocation(new HomeCompanyManager.RefreshLocationCallback() {
			@Override
			public void onRefreshSuccess(CommonAddressResultEntity addressEntity) {
				companyLocationText.setText(addressEntity.getHomeName());
				companyLocationText.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onRefreshFailed() {
				
			}
		},this);
		
	}
	
	
	/**
	 * Subscribes to or unsubscribes from the route alert. On success, 1 or 0 is stored as
	 * auto-remind on the cached company entry. On failure, the switch is flipped back and the
	 * state field set to match, so the page again shows the previous setting.
	 */
	private void setTrafficReport(final boolean enable) {
		SubscriberRouteManager.getInstance().switchTrafficRoadReport(enable, new SubscriberRouteManager.GotoCompanySubscriberCallback() {
			@Override
			public void onSubscriberSuccess() {
				ToastHelper.showShortText("设置成功");
				int setValue = enable ? 1 : 0;
				SubscriberRouteManager.getInstance().getTrafficCompany().setAutoRemind(setValue);
			}
			
			@Override
			public void onSubscriberFailure() {
				ToastHelper.showShortText("设置失败");
				boolean checked = trafficReportSwitch.isChecked();
				trafficReportSwitch.setChecked(!checked);
				trafficReportState = !checked ? 1 : 0;
			}
		},this);
	}
	
	/**
	 * Empty values are dropped here, so the unknown placeholder stays.
	 */
	private void postImei(final String imei) {
		if (TextUtils.isEmpty(imei)) {
			return;
		}

		handler.post(() -> postImeiToUi(imei));
	}

	/**
	 * Second step of the path: after the Handler post, it checks for an activity, then runs
	 * showImei on the UI thread. The ICCID and real-name helpers below follow the same path.
	 */
	private void postImeiToUi(final String imei) {
		if (getActivity() == null) {
			return;
		}

		getActivity().runOnUiThread(() -> showImei(imei));
	}

	private void showImei(String imei) {
		Context context = getContext();
		if (context != null) {
			// Puts the value into the localized format string. checkRealNameAuth later parses the
			// ICCID back out of this displayed text.
			imeiText.setText(String.format(context.getResources().getString(R.string.public_settings_imei_format), imei));
		}
	}

	private void postIccid(final String iccid) {
		if (TextUtils.isEmpty(iccid)) {
			return;
		}

		handler.post(() -> postIccidToUi(iccid));
	}

	private void postIccidToUi(final String iccid) {
		if (getActivity() == null) {
			return;
		}

		getActivity().runOnUiThread(() -> showIccid(iccid));
	}

	private void showIccid(String iccid) {
		Context context = getContext();
		if (context != null) {
			iccidText.setText(String.format(context.getResources().getString(R.string.public_settings_iccid_format), iccid));
		}
		// This runs even when the context is null, and in that case it reads whatever text was
		// shown before.
		checkRealNameAuth();
	}

	private void postRealNameStatus(final boolean realNameStatus) {
		handler.post(() -> postRealNameStatusToUi(realNameStatus));
	}

	private void postRealNameStatusToUi(final boolean realNameStatus) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(() -> showRealNameStatus(realNameStatus));
	}

	/**
	 * Verified hides the certification link and switches the text color resource. Not verified
	 * shows the link and uses the other color.
	 */
	private void showRealNameStatus(boolean realNameStatus) {
		String text = "";
		if (realNameStatus) {
			simCertificateText.setVisibility(View.GONE);
			simStateText.setTextColor(getActivity().getResources().getColor(R.color.public_color_1CB954));
			text = "已实名认证";
		} else {
			simCertificateText.setVisibility(View.VISIBLE);
			simStateText.setTextColor(getActivity().getResources().getColor(R.color.public_color_D70405));
			text = "未实名认证";
		}
		simStateText.setText(text);
	}

	/**
	 * Reads the ICCID back from the displayed text, not from the device entry. If the text still
	 * holds the unknown placeholder, there is no ICCID yet, so no request is made.
	 */
	private void checkRealNameAuth() {
		String temp = iccidText.getText().toString();
		if (temp.contains("未知")) {
			return;
		}
		// Drops the first six characters, so it relies on the ICCID format string putting exactly
		// six characters before the value. substring throws if the text is shorter than six.
		String iccid = temp.substring(6);

		if (!TextUtils.isEmpty(iccid)) {
			// 查询SIM卡实名认证状态
			RemoteApiManager.getInstance().getAuthStatus(iccid, new RequstAuthStatusCallBack() {
				@Override
				public void onRequestAuthStatusSuccess(RemoteAuthStatusEntityitem authStatusEntity) {
					LogUtils.v("SettingsFragment", "onRequestAuthStatusSuccess authStatusEntity=" + authStatusEntity);
					// Only a status of 1 counts as verified. A null entity or any other status
					// shows not verified, and the server message is toasted when an entity came
					// back.
					if (authStatusEntity != null && authStatusEntity.getRealNameStatus() == 1) {
						postRealNameStatus(true);
					} else {
						postRealNameStatus(false);
						if (authStatusEntity != null) {
							ToastHelper.showShortText("" + authStatusEntity.getMsg());
						}
					}
				}

				@Override
				public void onRequestAuthStatusFailure(int errCode, String errMsg) {
					LogUtils.v("SettingsFragment", "onRequestAuthStatusFailure errorCode=" + errCode);
					// A failed request toasts the error but leaves the displayed status unchanged.
					ToastHelper.showShortText("" + errMsg);
				}
			}, getActivity());
		}
	}

	/**
	 * Several ids share a case, so tapping a row, its value text or its arrow does the same thing.
	 * Each navigation case logs an analytics event first, then pushes the sub-page with start or
	 * opens an activity.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.settings_remote_title:
            case R.id.settings_remote_back:
				// Both title and back hand off to the host activity's back handling, which
				// requires the host to be an ISupportActivity.
				if(getActivity()!=null){
					((ISupportActivity)getActivity()).onBackPressed();
				}
				break;
			case R.id.settings_remote_video_go:
            case R.id.settings_remote_layout_videoset:
            	AnalyticsCollector.getInstance().trackEvent("settings_video");
                start(RemoteSettingVideoFragment.newInstance());
				break;
			case R.id.settings_remote_sdcard_config:
			case R.id.settings_remote_sdcard_go:
            case R.id.settings_remote_layout_sdcard:
            	AnalyticsCollector.getInstance().trackEvent("settings_sdcard");
                start(RemoteSettingSdcardFragment.newInstance());
				break;
				
			case R.id.settings_remote_version_config:
			case R.id.settings_remote_version_go:
            case R.id.settings_remote_layout_version:
            	AnalyticsCollector.getInstance().trackEvent("settings_version");
                start(RemoteSettingVersionFragment.newInstance());
				break;
				
			case R.id.settings_remote_go_cloud_security:
            case R.id.settings_remote_layout_cloud_security:
            	AnalyticsCollector.getInstance().trackEvent("settings_cloud_antitheft");
                start(CloudAntiTheftFragment.newInstance());
				break;
				
			case R.id.settings_remote_go_cloud_sdcard:
            case R.id.settings_remote_layout_cloud_sdcard:
            	AnalyticsCollector.getInstance().trackEvent("settings_cloud_sdcard");
                start(SettingCloudSdcardFragment.newInstance());
				break;
				
			case R.id.settings_remote_go_home_set:
            case R.id.settings_remote_layout_home_set:
            	AnalyticsCollector.getInstance().trackEvent("settings_home_set");
				openHomeOrCompany(true);
                break;

			case R.id.settings_remote_go_company_set:
            case R.id.settings_remote_layout_company_set:
            	AnalyticsCollector.getInstance().trackEvent("settings_company_set");
				openHomeOrCompany(false);
                break;
				
			case R.id.iv_login_gray:
				ToastHelper.showShortResId(R.string.public_login_bind_tips);
				break;
			// These two images only show the device-disconnected tip and change no setting.
			case R.id.settings_remote_accident_sensitivity_enable: // 防盗设置开关
			case R.id.settings_remote_switch_edog_report_enable: // 电子眼报警
				ToastHelper.showShortResId(R.string.public_live_device_disconnect_tips);
				break;
			case R.id.settings_remote_tv_sim_certificate:
				startActivity(new Intent(getContext(), CertificationFragment.class));
				break;

			default:
				break;
		}
	}


	/**
	 * Puts 0 for home and 1 for company in the search_home_or_company extra.
	 */
	private void openHomeOrCompany(final boolean enableHome) {
		if (getActivity() == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), TrafficHomeOrCompanyActivity.class);
		intent.putExtra("search_home_or_company", enableHome ? 0 : 1);
		getActivity().startActivity(intent);
	}
	
	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only user presses get through. setChecked from code arrives with isPressed false and is
        // ignored, which keeps refreshes and reverts from sending commands.
        LogUtils.d("SettingsFragment", "onCheckedChanged(),buttonView=" + buttonView.getId() + ",isChecked=" + isChecked);

		if (!buttonView.isPressed()) {
            LogUtils.d("SettingsFragment", "onCheckedChanged(),buttonView.isPressed()=false");
			return;
		}

        switch (buttonView.getId()) {
            case R.id.setting_wake_up_low:
                // A radio button also fires when it loses its check, so only the newly checked one
                // acts. The command is sent at once, with no debounce, and the buttons are then
                // redrawn through updateGsensorSensity.
                if (isChecked) {
                    AnalyticsCollector.getInstance().trackEventWithState("settings_wake_up", "low");
                    DeviceCommander.getInstance().setGsensorSensitivity(0);
                    updateGsensorSensity(0);
                }
                break;

            case R.id.setting_wake_up_mid:
                if (isChecked) {
					AnalyticsCollector.getInstance().trackEventWithState("settings_wake_up", "mid");
                    DeviceCommander.getInstance().setGsensorSensitivity(1);
                    updateGsensorSensity(1);
                }
                break;

            case R.id.setting_wake_up_high:
                if (isChecked) {
					AnalyticsCollector.getInstance().trackEventWithState("settings_wake_up", "high");
                    DeviceCommander.getInstance().setGsensorSensitivity(2);
                    updateGsensorSensity(2);
                }
                break;

			case R.id.settings_remote_parking_monitoring_switch: // 停车守卫
				// Every switch below follows the same pattern: skip a value equal to the stored
				// state, store the new one, cancel any pending message with this code and send it
				// again 500 ms later. Toggling on, off and on within 500 ms sends one message that
				// reads 1. Toggling back to the starting value still sends that value once.
				if (parkingMonitorState == (isChecked ? 1 : 0)) {
		            return;
				}
				parkingMonitorState = isChecked ? 1 : 0;
				handler.removeMessages(parkingMonitorWhat);
				handler.sendEmptyMessageDelayed(parkingMonitorWhat, 500);
				break;

			case R.id.settings_remote_cloud_dvr_switch:
				if(cloudDvrState == (isChecked ? 1 : 0)) {
					return;
				}
				cloudDvrState = isChecked ? 1 : 0;
				handler.removeMessages(cloudDvrWhat);
				handler.sendEmptyMessageDelayed(cloudDvrWhat, 500);
				break;
				
			case R.id.settings_remote_record_switch:
				if(recordState == (isChecked ? 1 : 0)) {
					return;
				}
				recordState = isChecked ? 1 : 0;
				handler.removeMessages(recordWhat);
				handler.sendEmptyMessageDelayed(recordWhat, 500);
				break;

			case R.id.settings_remote_switch_tend_capture:
				if (tendCaptureState == (isChecked ? 1 : 0)) {
					return;
				}
				tendCaptureState = isChecked ? 1 : 0;
				handler.removeMessages(tendCaptureWhat);
				handler.sendEmptyMessageDelayed(tendCaptureWhat, 500);
				break;

			case R.id.settings_remote_switch_store_rescue_report:
				if (rescueReportState == (isChecked ? 1 : 0)) {
					return;
				}
				rescueReportState = isChecked ? 1 : 0;
				handler.removeMessages(rescueReportWhat);
				handler.sendEmptyMessageDelayed(rescueReportWhat, 500);
				break;

			case R.id.settings_remote_switch_traffic_report:
				if (trafficReportState == (isChecked ? 1 : 0)) {
					return;
				}
				trafficReportState = isChecked ? 1 : 0;
				handler.removeMessages(trafficReportWhat);
				handler.sendEmptyMessageDelayed(trafficReportWhat, 500);
				break;
			case R.id.settings_remote_switch_traffic_report_dvr:
				if (trafficReportDvrState == (isChecked ? 1 : 0)) {
					return;
				}
				trafficReportDvrState = isChecked ? 1 : 0;
				handler.removeMessages(trafficReportDvrWhat);
				handler.sendEmptyMessageDelayed(trafficReportDvrWhat, 500);
				break;
			case R.id.settings_remote_switch_edog_report:
				if (edogReportState == (isChecked ? 1 : 0)) {
					return;
				}
				edogReportState = isChecked ? 1 : 0;
				handler.removeMessages(edogReportWhat);
				handler.sendEmptyMessageDelayed(edogReportWhat, 500);
				break;
		}
    }

	/**
	 * Looks up the WiFi row and its text. A tap on the row goes to onWifiConfigClick.
	 */
	private void initWifiViews() {
		wifiConfigText = rootView.findViewById(R.id.settings_remote_wifi_config);
		wifiLayout = rootView.findViewById(R.id.settings_remote_wifi_layout);
		wifiLayout.setOnClickListener((view) -> onWifiConfigClick(view));
	}

	/**
	 * 点击WiFi设置
	 */
	private void onWifiConfigClick(View view) {
		// The dialog opens only when ConnectManager.isServerBusy() is true. Otherwise the
		// device-disconnected toast is shown instead.
		if (!ConnectManager.isServerBusy()) {
			ToastHelper.showShortResId(R.string.public_live_device_disconnect_tips);
			return;
		}

		AnalyticsCollector.getInstance().trackEvent("settings_wifi_set");
		showWifiDialog(getContext());
	}

	/**
	 * 显示WiFi设置对话框
	 */
	private void showWifiDialog(Context context) {
		// Each call inflates a fresh view and a fresh dialog and rebinds the two edit fields that
		// saveWifiConfig reads.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout_edit_wifi, null);

		// 取消/确定按钮
		Button btnCancel = view.findViewById(R.id.dialog_btn_cancel);
		Button btnConfirm = view.findViewById(R.id.dialog_btn_confirm);

		// 用户名/密码
		wifiSsidEdit = view.findViewById(R.id.edit_username);
		wifiPasswordEdit = view.findViewById(R.id.edit_password);
		wifiSsidEdit.setText(wifiSsid);
		wifiSsidEdit.setSelectAllOnFocus(true);
		wifiPasswordEdit.setText(wifiPassword);
		wifiPasswordEdit.setSelectAllOnFocus(true);

		// 初始化Dialog
		wifiDialog = new GlDialog(context);
		wifiDialog.setContentView(view);
		// requireNonNull throws here if the dialog has no window, rather than failing later at
		// getAttributes.
		Objects.requireNonNull(wifiDialog.getWindow()).setBackgroundDrawableResource(R.drawable.dialog_corner_bg);

		// 设置事件
		btnCancel.setOnClickListener((cancelClickView) -> dismissWifiDialog(cancelClickView));
		btnConfirm.setOnClickListener((confirmClickView) -> saveWifiConfig(confirmClickView));

		// 获得屏幕分辨率
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// 获得Window的LayoutParams
		WindowManager.LayoutParams layoutParams = wifiDialog.getWindow().getAttributes();
		// Sizes the window to 90% of the screen width and 40% of its height. A 1080 by 2340 screen
		// gives 972 by 936 pixels, truncated by the int cast.
		layoutParams.width = (int)(screenWidth * 0.9);
		layoutParams.height = (int)(screenHeight * 0.4);

		// touch外面的时候，dialog消失
		wifiDialog.setCanceledOnTouchOutside(true);
		wifiDialog.getWindow().setAttributes(layoutParams);
		wifiDialog.show();
	}

	/**
	 * Setting the field to null marks the dialog as gone for the device callbacks, which check it
	 * before dismissing.
	 */
	private void dismissWifiDialog(View view) {
		wifiDialog.dismiss();
		wifiDialog = null;
	}

	/**
	 * 保存WiFi设置
	 */
	private void saveWifiConfig(View view) {
		// The SSID must not be empty, and the password needs at least 8 characters. The SSID
		// comparison ignores case; the password's does not. The dialog closes either way.
		String usernameString = wifiSsidEdit.getText().toString();
		String passwordString = wifiPasswordEdit.getText().toString();
		// SSID不能为空，密码至少8位
		if (usernameString.length() <= 0 || passwordString.length() < 8) {
			// Invalid input shows a long toast and sends nothing to the device.
			Toast.makeText(getContext(), R.string.public_softap_prompt, Toast.LENGTH_LONG).show();
		} else {
			// An unchanged pair sends no command. When wifiSsid is null, equalsIgnoreCase returns
			// false, so the pair counts as changed and is sent.
			boolean isChanged = !usernameString.equalsIgnoreCase(wifiSsid) || !passwordString.equals(wifiPassword);
			if (isChanged) {
				DeviceCommander.getInstance().setSoftAp(usernameString, passwordString);
			}
		}

		wifiDialog.dismiss();
		wifiDialog = null;
	}

	@Override
	public void loginSuccess() {
		// Both login and logout re-read the login state, while a failed login leaves the page
		// untouched.
		refreshLoginState();
	}

	@Override
	public void loginFailure() {

	}

	@Override
	public void logout() {
		refreshLoginState();
	}

	@Override
	public void onDeviceConnected() {
        // A connect or disconnect closes any open WiFi dialog, then pops the stack back to
        // MainFragment. With false passed, MainFragment itself stays.
        if (null != wifiDialog && wifiDialog.isShowing()) {
			wifiDialog.dismiss();
			wifiDialog = null;
		}
		popTo(MainFragment.class, false);
	}

	@Override
	public void onDeviceDisconnected() {
        if (null != wifiDialog && wifiDialog.isShowing()) {
			wifiDialog.dismiss();
			wifiDialog = null;
		}
		popTo(MainFragment.class, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the login listener registered in onCreateView, so login events no longer reach
		// views that have been destroyed.
		LoginManager.getInstance().unregisterListener(this);
	}
}
