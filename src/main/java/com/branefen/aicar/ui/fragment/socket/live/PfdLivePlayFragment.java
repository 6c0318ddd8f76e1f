/*
 * Shows the live camera preview of a device reached over Wi-Fi, next to a map, a grid of five
 * action buttons and five nearby-place search shortcuts. onCreateView builds the views, then fills
 * the action grid after 400 ms, and the map is attached after 1000 ms. Each onResume refreshes the
 * title and may offer to bind the device, and onPause stops the preview. Device GPS fixes come in
 * through onLocationUpdate and are compared with the phone's own fix to choose which position the
 * map shows. Binding runs from the dialog or the bind button through checkAndBindDevice,
 * onBindCheckResult and activateDevice.
 */
package com.branefen.aicar.ui.fragment.socket.live;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.adapter.RemoteIconAdapter;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.map.MapTrackView;
import com.branefen.aicar.model.ItemMeta;
import com.branefen.aicar.ui.activity.login.LoginActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.itinerary.ItineraryFragment;
import com.branefen.aicar.ui.fragment.server.PoiSearchFragment;
import com.branefen.aicar.ui.fragment.socket.file.FileListFragment;
import com.branefen.aicar.ui.fragment.socket.setting.SettingsNewFragment;
import com.branefen.aicar.util.MapNavigator;
import com.branefen.commonres.file.Permissions;
import com.branefen.commonres.util.AppUtils;
import com.branefen.commonres.util.ClickUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.DvrSettingsManager;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.entity.devices.CarBindDeviceEntity;
import com.branefen.libaccount.http.inface.devicebind.CarBindDeviceCallBack;
import com.branefen.libnet.connect.manager.ConnectManager;
import com.branefen.libnet.protocol.client.DeviceStatus;
import com.media.tool.GPSData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 * Implements RecordStateListener so the camera view can report when a recording starts and stops,
 * but it is registered as that listener only for the length of one recording.
 */
public class PfdLivePlayFragment extends BaseFragment implements View.OnClickListener, CameraViewLive.RecordStateListener {

    private final String logTag = PfdLivePlayFragment.class.getSimpleName();

    private Context context;

    /**
     * Static, so it is shared by every instance: newInstance sets it and updateTitle reads it, and
     * the most recent newInstance call decides the value for all of them.
     */
    private static String deviceType;

    private TextView titleView;

    //绑定按钮
    private TextView bindButton;

    private CameraViewLive cameraView;

    private MapTrackView mapView;

    //绑定提示对话框
    private GlDialog bindDialog = null;

    /**
     * Has no message handling; it only posts runnables to the thread that created the fragment, so
     * map updates run there whatever thread delivers a fix.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * The argument is kept in the static field, not in the arguments Bundle, which is attached
     * empty.
     */
    public static PfdLivePlayFragment newInstance(String dvrWifi) {
        deviceType = dvrWifi;
        PfdLivePlayFragment fragment = new PfdLivePlayFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pfd_live_play, container, false);
        context = getActivity();
        // Any failure in initViews is printed and swallowed so a view is still returned; fields
        // after the failing step stay null.
        try {
            initViews(view, savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The action grid is built 400 ms later; initMenu returns early if the fragment is
        // detached by then.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        initMenu();
                    }
                }, 400);
        return view;
    }

    private void initViews(View view, Bundle savedInstanceState) throws Exception {
        view.findViewById(R.id.iv_back_live_play).setOnClickListener(this);
        bindButton = (TextView) view.findViewById(R.id.btn_device_bind_pfd);
        bindButton.setOnClickListener(this);
        bindButton.setVisibility(View.GONE);
        titleView = (TextView) view.findViewById(R.id.tv_live_title);

        cameraView = (CameraViewLive) view.findViewById(R.id.socket_camera_view_live);
        cameraView.setFragment(this);
        cameraView.setmCurrentDeviceTypeId(getDeviceTypeId());

        // The map gets onCreate and onResume here directly, and onResume calls it again when the
        // fragment resumes.
        mapView = MapTrackView.create(getActivity(), savedInstanceState);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.setLocationEnabled(true);

        final RelativeLayout mapParentView = (RelativeLayout) view.findViewById(R.id.track_map_parent_view);
        // The map view is added to its parent only after 1000 ms, so for the first second it
        // exists and is configured but is not in the layout.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        mapParentView.addView(mapView);
                    }
                }, 1000);

        gridView = (GridView) view.findViewById(R.id.gd_icon_remote);

        view.findViewById(R.id.tv_live_poi_search_type1).setOnClickListener(this);
        view.findViewById(R.id.tv_live_poi_search_type2).setOnClickListener(this);
        view.findViewById(R.id.tv_live_poi_search_type3).setOnClickListener(this);
        view.findViewById(R.id.tv_live_poi_search_type4).setOnClickListener(this);
        view.findViewById(R.id.tv_live_poi_search_type5).setOnClickListener(this);
    }

    /**
     * Maps the current Wi-Fi SSID prefix to a type id, checking prefixes in order: "C540_01" gives
     * "AIBOX", "C520_01" and "R9_01" both give "R9", "C410_01" gives "R8", and no Wi-Fi or any
     * other name gives an empty string.
     */
    private String getDeviceTypeId() {
        String deviceType = "";
        String ssid = AppUtils.getCurWifiName(getContext());
        if (!TextUtils.isEmpty(ssid)) {
            if (ssid.startsWith("R9")) {
                deviceType = "R9";
            } else if (ssid.startsWith("C520")) {
                deviceType = "R9";
            } else if (ssid.startsWith("C540")) {
                deviceType = "AIBOX";
            } else if (ssid.startsWith("C410")) {
                deviceType = "R8";
            }
        }
        return deviceType;
    }

    /**
     * The list order is the grid order, so an item's index is the position that onMenuItemClick
     * switches on.
     */
    private final List<ItemMeta> items = new ArrayList<>();
    private GridView gridView;
    private RemoteIconAdapter adapter;

    private void initMenu() {
        if (getActivity() == null) {
            return;
        }
        items.clear();

        // Here width holds the item's grid position, height holds a drawable resource id and
        // format holds the label text; hidden is flipped for the record item by onRecordStarted
        // and onRecordStopped.
        ItemMeta item1 = new ItemMeta();
        item1.width = 0;
        item1.height = R.drawable.icon_remote_take_photo;
        // Only this item falls back to the application context; the others call getActivity
        // directly and rely on the null check at the top of the method.
        item1.format = getActivity() != null ? getActivity().getString(R.string.public_live_operate_take_photo) : AiCarApplication.getConext().getString(R.string.public_live_operate_take_photo);
        item1.hidden = false;
        items.add(item1);

        ItemMeta item2 = new ItemMeta();
        item2.width = 1;
        item2.height = R.drawable.icon_remote_take_record;
        item2.format = getActivity().getString(R.string.public_live_operate_take_record);
        item2.hidden = false;
        items.add(item2);

        ItemMeta item3 = new ItemMeta();
        item3.width = 2;
        item3.height = R.drawable.icon_remote_look_back;
        item3.format = getActivity().getString(R.string.public_live_operate_file_list);
        item3.hidden = false;
        items.add(item3);

        ItemMeta item5 = new ItemMeta();
        item5.width = 3;
        item5.height = R.drawable.icon_remote_mileage;
        item5.format = getActivity().getString(R.string.public_live_operate_itinerary);
        item5.hidden = false;
        items.add(item5);

        ItemMeta item6 = new ItemMeta();
        item6.width = 4;
        item6.height = R.drawable.icon_remote_setting;
        item6.format = getActivity().getString(R.string.public_live_operate_settings);
        item6.hidden = false;
        items.add(item6);

        // The adapter is given the same list, so later changes to items only need
        // notifyDataSetChanged.
        adapter = new RemoteIconAdapter(context, items);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(((parent, arg1, pos, id) -> onMenuItemClick(parent, arg1, pos, id)));
    }

    /**
     * Positions follow the items list: 0 photo, 1 record, 2 file list, 3 itinerary, 4 settings;
     * any other position does nothing.
     */
    private void onMenuItemClick(AdapterView parent, View arg1, int pos, long id) {
        switch (pos) {
            case 0: {
                // Only the photo action ignores rapid repeated taps.
                if (ClickUtils.isFastClickShort()) {
                    return;
                }
                //拍照
                UploadMPaaSManager.getInstance().reportDvrUseEvent("Photo", "WiFi");
                AnalyticsCollector.getInstance().trackEvent("wifi_take_picture");

                cameraView.takePhoto3();
                break;
            }
            case 1: {
                //录制
                UploadMPaaSManager.getInstance().reportDvrUseEvent("Record", "WiFi");
                AnalyticsCollector.getInstance().trackEvent("wifi_take_record");

                // The callback is set before recording starts so the start event reaches this
                // fragment, and it is removed again if takeLocalRecord2 reports that recording did
                // not start.
                cameraView.setRecordStateCallback(this);
                boolean success = cameraView.takeLocalRecord2();
                if (!success) {
                    cameraView.setRecordStateCallback(null);
                }
                break;
            }
            case 2: {
                //录像回看
                UploadMPaaSManager.getInstance().reportDvrUseEvent("Back", "WiFi");
                AnalyticsCollector.getInstance().trackEvent("wifi_file_list");
                // The preview is stopped before the file list opens, as it is before settings.
                stopCamera();
                start(FileListFragment.newInstance());
                break;
            }
            case 3: {
                // The itinerary needs both a logged-in account and a bound device; without login
                // only a toast is shown, and without a bound device the bind dialog opens.
                if (!AccountManager.getInstance().isLogin()) {
                    ToastHelper.showShortResId(R.string.public_login_bind_tips);
                    return;
                }
                if (isCurrentWifiDeviceBound()) {
                    //行车里程
                    UploadMPaaSManager.getInstance().reportDvrUseEvent("Mileage", "WiFi");
                    AnalyticsCollector.getInstance().trackEvent("remote_take_record");
                    start(ItineraryFragment.newInstance());
                } else
                    showBindDialog();
                break;
            }
            case 4: {
                //设置
                UploadMPaaSManager.getInstance().reportDvrUseEvent("Setting", "WiFi");
                AnalyticsCollector.getInstance().trackEvent("wifi_settings");
                stopCamera();
                start(SettingsNewFragment.newInstance(true));
                // The device settings request is sent after the settings screen has been started.
                DvrSettingsManager.getInstance().sendRequestDeviceSettingsCmd();
                break;
            }
            default:
                break;
        }
    }

    public void stopCamera() {
        if (null != cameraView) {
            cameraView.stopPreview();
        }
    }

    private void updateTitle() {
        LogUtils.d(new Object[]{logTag, "updateTitle,type=" + deviceType});
        // "WIFI_DVR_MSTAR" matches in any letter case, while the other two type strings must match
        // exactly; anything else, including null, gets the unknown title.
        if ("WIFI_DVR".equals(deviceType)
                || "WIFI_DVR_MSTAR".equalsIgnoreCase(deviceType)) { //记录仪
            titleView.setText(R.string.public_live_title_dvr_wifi);
        } else if ("WIFI_AIBOX".equals(deviceType)) { //盒子
            titleView.setText(R.string.public_live_title_aibox_wifi);
        } else {
            titleView.setText(R.string.public_live_title_unknown);
        }
        cameraView.setVisibility(View.VISIBLE);
        cameraView.setDeviceType(deviceType);
        // Runs on every resume, but promptBindIfNeeded shows the dialog at most once for each
        // IMEI.
        promptBindIfNeeded();
        // Location updates on the map are paused once the live view is shown.
        mapView.setLocationPaused(true);
        mapView.invalidate();
    }

    /**
     * Returns quietly when logged out or when the device counts as bound; otherwise the dialog
     * shows once for the current IMEI, which is then recorded at application level so later
     * resumes skip it.
     */
    private void promptBindIfNeeded() {
        if (!AccountManager.getInstance().isLogin()) {
            return;
        }

        if (!isCurrentWifiDeviceBound()) {
            String imei = DeviceStatus.getInstance().getMobileImei();
            if (!AiCarApplication.isImeiShowBind(imei)) {
                showBindDialog();
                AiCarApplication.addImeiShowBind(imei);
            }
        }
    }

    /**
     * 判断当前wifi设备是否已经绑定
     */
    private boolean isCurrentWifiDeviceBound() {
        // Gives false when ConnectManager.isServerBusy() is false; when it is true, gives the bind
        // manager's answer for a non-empty IMEI and true when the IMEI is empty.
        if (ConnectManager.isServerBusy()) {
            String imei = DeviceStatus.getInstance().getMobileImei();
            LogUtils.d(new Object[]{logTag, "isCurrentWifiDeviceBind IMEI:" + imei});
            if (!TextUtils.isEmpty(imei)) {
                return BindDevicesManager.getInstance().isWifiDeviceBind(imei);
            }
        } else {
            return false;
        }
        return true;
    }

    private void showBindDialog() {
        // One dialog is built on the first call and reused afterwards; a call while it is already
        // showing does nothing.
        if (null != bindDialog) {
            if (bindDialog.isShowing()) {
                return;
            }

            bindDialog.show();
        } else {
            bindDialog = new GlDialog.Builder(getContext())
                    .setMessage(R.string.public_bind_device_tips)
                    .setPositiveButton(R.string.public_device_bind_now, (dialogInterface, i) -> {
                        onBindDialogConfirm(dialogInterface, i);
                    })
                    .setCanceledOnTouchOutside(true)
                    .buildBindDialog();

            bindDialog.show();
        }
    }

    private void onBindDialogConfirm(DialogInterface dialogInterface, int i) {
        String imei = DeviceStatus.getInstance().getMobileImei();
        // With no IMEI there is nothing to check, so the tap is ignored.
        if (TextUtils.isEmpty(imei)) {
            return;
        }
        checkAndBindDevice(imei);
    }

    private void checkAndBindDevice(String imei) {
        AnalyticsCollector.getInstance().trackEvent("wifi_unbind_dialog_bind");

        //此处需先判断当前设备是否可绑定，如可绑定则需要先注册设备
        BindDevicesManager.getInstance().bindCheckDevice(imei, "", ((resultCode, message) -> {
            onBindCheckResult(imei, resultCode, message);
        }));
    }

    private void onBindCheckResult(String imei, int resultCode, String message) {
        // Codes -1001, 1 and 2 show the server's message, 3 shows a fixed string, and any other
        // nonzero code also shows the server's message.
        if (resultCode == 0) {
            //可绑定
            activateDevice(imei);
        } else if (resultCode == -1001
                || resultCode == 1
                || resultCode == 2) {
            ToastHelper.showShortText(message);
        } else if (resultCode == 3) { //此设备已绑定其他账号
            ToastHelper.showShortResId(R.string.public_device_bind_other_account);
        } else { //其他错误
            ToastHelper.showShortText(message);
        }
    }

    private void activateDevice(String imei) {
        // The three extra parameters are passed as empty strings.
        BindDevicesManager.getInstance().bindActiveDevice(imei, "", "", "", new CarBindDeviceCallBack() {
            @Override
            public void onCarBindDeviceSuccess(CarBindDeviceEntity carBindDeviceEntity) {
                //绑定记录仪事件
                UploadMPaaSManager.getInstance().reportBindDeviceSuccessEvent(imei, "WiFi");
                //重新请求用户设备列表
                BindDevicesManager.getInstance().setDeviceIMEI(imei);
                BindDevicesManager.getInstance().requestUserDeviceBindInfo(PfdLivePlayFragment.this);
                ToastHelper.showShortResId(R.string.public_device_bind_success);
            }

            @Override
            public void onCarBindDeviceFailure(int errorCode, String msg) {
                //绑定记录仪事件
                UploadMPaaSManager.getInstance().reportBindDeviceFailEvent(imei, "WiFi", errorCode, msg);
                ToastHelper.showShortResId(R.string.public_device_bind_failed);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(logTag);
        LogUtils.v(new Object[]{logTag, "onResume.."});
        if (null != cameraView) {
            // Shows the start button rather than restarting the preview directly.
            cameraView.showPreviewStartButton();
        }
        if (mapView != null) {
            mapView.onResume();
        }
        updateTitle();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        LogUtils.v(new Object[]{logTag, "onSupportVisible.."});
        // When returning from full-screen mode the flag is cleared first, so the preview restarts
        // only once, one second after the fragment becomes visible.
        if (null != cameraView && cameraView.isStartFullMode()) {
            LogUtils.v(new Object[]{logTag, "CameraView.isStartFullMode = true"});
            cameraView.setStartFullMode(false);
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            cameraView.startPreview2();
                        }
                    }, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(logTag);
        if (mapView != null) {
            // The map is reset on pause, before the camera preview is stopped.
            mapView.initMap();
        }
        LogUtils.v(new Object[]{logTag, "onPause.."});
        stopCamera();
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed before the fragment's own view teardown.
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroyView();
    }

    //接收主控的位置信息，进行位置更新
    public void onLocationUpdate(GPSData gpsData) {
        // Can be called from any thread; the update runs on the handler's thread.
        handler.post(
                () -> {
                    updateVideoLocation(gpsData);
                });
    }

    /**
     * 更新地图上显示的位置信息
     */
    private void updateVideoLocation(GPSData gpsData) {
        // The phone coordinates come from the map view (Baidu's BD-09). The car coordinates come
        // from the device (GPS). Both are converted to AMap's GCJ-02 below.
        double phoneLat = mapView.getMyLocationLat(); //手机当前的经纬度.
        double phoneLng = mapView.getMyLocationLng(); //手机当前的经纬度.
        double carLat = gpsData.latitude; //本车的经纬度
        double carLng = gpsData.longitude;
        // A phone fix counts as missing only when both values are within 0.1: (0.0, 0.0) returns
        // here, while (0.05, 120.0) goes on.
        if ((Math.abs(phoneLat) <= 0.1) && (Math.abs(phoneLng) <= 0.1)) {
            //手机没有或无效定位信息，直接返回
            LogUtils.d(logTag, new Object[]{"setVideoLocation phone not location = "});
            return;
        }

        // The car fix is converted from GPS coordinates, and the phone fix from bd09ToGcj02, which
        // returns latitude then longitude in a two-element array.
        DPoint dp1 = convertGpsToAmap(carLat, carLng);
        double[] phone = MapNavigator.bd09ToGcj02(phoneLat, phoneLng);
        DPoint dp2 = new DPoint(phone[0], phone[1]);
        // If the car's conversion fails, both points keep their raw values.
        if (null != dp1 && null != dp2) {
            carLat = dp1.getLatitude();
            carLng = dp1.getLongitude();
            phoneLat = dp2.getLatitude();
            phoneLng = dp2.getLongitude();
        }

        // Straight-line distance in metres between the two converted points.
        double carPhoneDistance = AMapUtils.calculateLineDistance(new LatLng(carLat, carLng),
                new LatLng(phoneLat, phoneLng));
        LogUtils.d(new Object[]{logTag, "setVideoLocation,carPhoneDistance = " + carPhoneDistance});
        // Within 800 m, for example 650, the car's original gpsData is shown unchanged, not the
        // converted values; beyond it, for example 1200, a new fix holding the phone's
        // coordinates, tagged as AMap coordinates, is shown instead.
        if (carPhoneDistance <= 800) {
            try {
                // Map update failures are printed and do not stop later updates.
                mapView.updateGps(gpsData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //手机和车的偏差较大，显示手机当前定位信息
            GPSData phoneGpsData = new GPSData();
            phoneGpsData.latitude = phoneLat;
            phoneGpsData.longitude = phoneLng;
            phoneGpsData.coordType = GPSData.COORD_TYPE_AMAP;
            try {
                mapView.updateGps(phoneGpsData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null if convert throws; a failure in coord is printed and conversion is still
     * attempted.
     */
    private static DPoint convertGpsToAmap(double latitude, double longitude) {
        DPoint gpsPoint = new DPoint(latitude, longitude);
        // A new converter is made on each call with the application context, so this works even
        // when the fragment is detached.
        CoordinateConverter converter = new CoordinateConverter(AiCarApplication.getConext());
        converter.from(CoordinateConverter.CoordType.GPS);
// 待转换坐标点
        try {
            converter.coord(gpsPoint);
        } catch (Exception e) {
            e.printStackTrace();
        }
// 执行转换操作
        DPoint desLatLng = null;
        try {
            desLatLng = converter.convert();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return desLatLng;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_live_play:
                // The host activity must implement ISupportActivity or this cast throws.
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            case R.id.tv_live_poi_search_type1: {
                UploadMPaaSManager.getInstance().reportDvrMapEvent("Station", "WiFi");
                AnalyticsCollector.getInstance().trackEvent("map_poi_gas_station");
                // The five shortcuts pass search types 1 to 5 to searchPoi.
                searchPoi(1);
                break;
            }
            case R.id.tv_live_poi_search_type2: {
                UploadMPaaSManager.getInstance().reportDvrMapEvent("Charge", "WiFi");
                AnalyticsCollector.getInstance().trackEvent("map_poi_charging_pile");
                searchPoi(2);
                break;
            }
            case R.id.tv_live_poi_search_type3: {
                UploadMPaaSManager.getInstance().reportDvrMapEvent("Parking", "WiFi");
                AnalyticsCollector.getInstance().trackEvent("map_poi_parking_lot");
                searchPoi(3);
                break;
            }
            case R.id.tv_live_poi_search_type4: {
                UploadMPaaSManager.getInstance().reportDvrMapEvent("Laundry", "WiFi");
                AnalyticsCollector.getInstance().trackEvent("map_poi_car_washing");
                searchPoi(4);
                break;
            }
            case R.id.tv_live_poi_search_type5: {
                UploadMPaaSManager.getInstance().reportDvrMapEvent("Shop", "WiFi");
                AnalyticsCollector.getInstance().trackEvent("map_poi_maintenance_shop");
                searchPoi(5);
                break;
            }
            case R.id.btn_device_bind_pfd: {
                // Logged-out users go to login; otherwise this runs the same check-and-bind path
                // as the dialog.
                if (!AccountManager.getInstance().isLogin()) {
                    gotoLogin();
                } else {
                    String imei = DeviceStatus.getInstance().getMobileImei();
                    if (TextUtils.isEmpty(imei)) {
                        return;
                    }
                    checkAndBindDevice(imei);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens the place search with a 5000 m radius around the map's own location, passing the
     * search type in "keyword".
     */
    private void searchPoi(int keyword) {
        if (mapView.hasMyLocation()) {
            Bundle bundle = new Bundle();
            bundle.putInt("radius", 5000);
            bundle.putInt("keyword", keyword);
            bundle.putDouble("location_lat", mapView.getMyLocationLat());
            bundle.putDouble("location_lng", mapView.getMyLocationLng());
            start(PoiSearchFragment.newInstance(bundle));
        } else {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // If either fine or coarse location permission is missing, the system settings
                // open; with both granted but no fix yet, a retry toast is shown.
                if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Permissions.startSettings(getContext());
                } else {
                    ToastHelper.showShortText("未获的定位信息,请稍后重试");
                }
            }
        }
    }

    /**
     * 前往登录页面.
     */
    private void gotoLogin() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        // NEW_TASK is added because the intent is started from the fragment's context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onRecordStarted() {
        //更新按钮状态
        items.get(1).hidden = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRecordStopped() {
        //更新按钮状态
        items.get(1).hidden = false;
        adapter.notifyDataSetChanged();

        //使用一次录制后要清空回调
        cameraView.setRecordStateCallback(null);
    }
}
