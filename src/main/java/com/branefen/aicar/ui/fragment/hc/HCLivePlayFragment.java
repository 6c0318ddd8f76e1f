/*
 * Shows a dashcam's live video next to a map, with a menu for photos, short clip capture, the
 * device file list, trips and settings, plus shortcuts to nearby place searches. Setup in
 * onCreateView starts the map, a GPS poll loop and a keep-alive runner. onResume and onPause gate
 * car events and polling, and onDestroy stops all of them. Clip capture is a chain: a record
 * command, then a per-second tick on the shared handler, then a status poll that shows and
 * downloads the clip. The busy flag blocks every menu and click action until that chain ends, and
 * car positions from the poll are compared with the phone's to choose which point the map shows.
 */
package com.branefen.aicar.ui.fragment.hc;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.util.MapNavigator;
import com.branefen.aicar.R;
import com.branefen.aicar.adapter.RemoteIconAdapter;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.helper.CaptureDialogHelper;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.helper.WifiDvrManager;
import com.branefen.aicar.live.LiveViewController;
import com.branefen.aicar.live.LyService;
import com.branefen.aicar.live.PeriodicRunner;
import com.branefen.aicar.live.Response2;
import com.branefen.aicar.live.StatusParser;
import com.branefen.aicar.model.ItemMeta;
import com.branefen.aicar.map.MapTrackView;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.itinerary.ItineraryFragment;
import com.branefen.aicar.ui.fragment.nvt.NvtLivePlayFragment;
import com.branefen.aicar.ui.fragment.server.PoiSearchFragment;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.commonres.file.Permissions;
import com.branefen.commonres.util.ClickUtils;
import com.branefen.commonres.util.DensityUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.entity.devices.CarBindDeviceEntity;
import com.branefen.libaccount.http.inface.account.ILoginBaseObserver;
import com.branefen.libaccount.http.inface.devicebind.CarBindDeviceCallBack;
import com.branefen.libnet.file.manager.DownloadManager;
import com.branefen.libnet.file.task.DownloadTask;
import com.branefen.libnet.file.worker.AppDirectories;
import com.tortetec.wifi.util.NetUtils;
import com.branefen.libnova.NovaSession;
import com.media.tool.GPSData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportActivity;

import okhttp3.Call;
import okhttp3.Response;

public class HCLivePlayFragment extends BaseFragment implements View.OnClickListener, View.OnLayoutChangeListener, DeviceConnectionManager.CarListener, ILoginBaseObserver {
    /**
     * Passed to the place search page as its "radius" argument.
     */
    private final int searchRadius = 5000;
    /**
     * Number of one-second ticks (message 1006) after which the recording indicator is hidden.
     */
    private final int recordTimeLimit = 15;
    /**
     * Shared by the recording tick, the auto-hide of the stop button, delayed clip polling and the
     * GPS poll loop; onDestroy clears all of its pending work.
     */
    private final LiveHandler handler = new LiveHandler();
    private String tag = NvtLivePlayFragment.class.getSimpleName();
    private Context context;
    private MapTrackView mapTrackView;
    private FrameLayout videoSurfaceFrame;
    private TextureView textureView;
    private ImageView previewStartButton;
    private ImageView previewStopButton;
    private RelativeLayout previewContainer;
    private RelativeLayout tipsLayout;
    private ImageView recordRedPoint;
    private TextView recordRedPointText;
    private RelativeLayout liveTitleLayout;
    private TextView liveTitle;
    private LinearLayout nvtButtonLayout;
    private RelativeLayout mapParent;
    private ProgressDialog progressDialog;
    private GridView iconGrid;
    /**
     * Five menu entries built by initOperationMenu. The entry at index 1 (record) is hidden while
     * a clip is being made, so the list order must stay fixed.
     */
    private List<ItemMeta> iconItems = new ArrayList<>();
    private RemoteIconAdapter adapter;
    /**
     * Seconds counted by the 1006 tick since the recording indicator appeared; reset to 0 on each
     * new recording and on timeout.
     */
    private int recordingSeconds = 0;
    /**
     * Set when live preview starts; the stop button reports the time elapsed since then.
     */
    private long liveStartTime = System.currentTimeMillis();
    private GlDialog bindDialog = null;
    /**
     * Empty until fetchImei gets an answer. While it is empty the device counts as bound and
     * confirming the bind dialog does nothing.
     */
    private String imei = "";
    /**
     * True from the moment the recording indicator appears until the clip status poll ends in any
     * way. While it is true, every click and menu action only shows a toast.
     */
    private Boolean busy = false;
    private GlDialog otherDialog = null;
    Boolean destroyed;
    /**
     * Kept as one instance so scheduleGpsPoll can remove a pending copy before posting again,
     * which leaves at most one poll queued.
     */
    private Runnable gpsPollTask;
    private PeriodicRunner lifecycleHelper;
    private Boolean resumed;
    /**
     * Number of clip status answers received in the current poll chain; reset before the first
     * poll of each chain.
     */
    private int pollCount = 0;

    public HCLivePlayFragment() {
        // Both flags start false, so a poll that fires before onResume only reschedules itself.
        destroyed = false;
        resumed = false;
        gpsPollTask = new Runnable() {
            @Override
            public void run() {
                HCLivePlayFragment.this.pollGps();
            }
        };
    }

    public static HCLivePlayFragment newInstance() {
        HCLivePlayFragment fragment = new HCLivePlayFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only logs download progress and outcome; start and error events are ignored, so a failed
     * photo or clip download is not shown to the user.
     */
    private final DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {

        @Override
        public void onStart(DownloadTask task) {

        }

        @Override
        public void onProgress(DownloadTask task, int progress) {
            LogUtils.d(new Object[]{tag, "onDownloadProgress progress=" + progress});
        }

        @Override
        public void onFinish(DownloadTask task, boolean success) {
            LogUtils.d(new Object[]{tag, "onDownloadEnd succeed=" + success});
        }

        @Override
        public void onError(DownloadTask task) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_hc_live_play, container, false);
        this.context = getActivity();
        // Exceptions from view setup are printed and swallowed, and the inflated root is returned
        // either way.
        try {
            initViews(root, savedInstanceState);
        }catch (Exception e){
            e.printStackTrace();
        }

        return root;
    }

    /**
     * Binds views and click handlers, builds the menu and creates the map, then starts the GPS
     * poll and the keep-alive runner. It runs on each view creation.
     */
    private void initViews(View v, Bundle savedInstanceState) throws Exception {
        tipsLayout = v.findViewById(R.id.ll_tvTips);
        tipsLayout.setVisibility(View.GONE);
        liveTitle = v.findViewById(R.id.tv_live_title);
        liveTitleLayout = v.findViewById(R.id.layout_live_title);
        nvtButtonLayout = v.findViewById(R.id.layout_nvt_btn);
        mapParent = v.findViewById(R.id.mapParent);
        v.findViewById(R.id.iv_nvt_live_fullscreen).setOnClickListener(this);
        v.findViewById(R.id.iv_back_nvt_live_play).setOnClickListener(this);
        videoSurfaceFrame = v.findViewById(R.id.video_surface_frame);
        textureView = v.findViewById(R.id.texture_view_nvt_live);
        previewContainer = v.findViewById(R.id.preview_container);
        previewContainer.setOnClickListener(this);
        previewStartButton = v.findViewById(R.id.iv_nvt_live_preview_start);
        previewStartButton.setOnClickListener(this);
        previewStopButton = v.findViewById(R.id.preview_stop);
        previewStopButton.setOnClickListener(this);
        recordRedPoint = v.findViewById(R.id.record_redpoint);
        recordRedPointText = v.findViewById(R.id.record_redpoint_tv);
        iconGrid = v.findViewById(R.id.gd_icon_nvt);
        ImageView watermarkImage = v.findViewById(R.id.watermark);
        // The watermark drawable depends on which app source is active.
        if (AppSrcConst.currentSource == AppSrcConst.aicarLifeSource) {
            watermarkImage.setBackgroundResource(R.drawable.public_app_watermark_aicarlife);
        } else {
            watermarkImage.setBackgroundResource(R.drawable.public_app_watermark_aicar);
        }
        initOperationMenu();
        // The map view is created and resumed here, before onResume, but attached to its container
        // only 1000 ms later by the posted runnable.
        mapTrackView = MapTrackView.create(getActivity(), savedInstanceState);
        mapTrackView.onCreate(savedInstanceState);
        mapTrackView.onResume();
        mapTrackView.setLocationEnabled(true);
        final RelativeLayout rlMapContainer = v.findViewById(R.id.track_map_parent_view);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rlMapContainer.addView(mapTrackView);
            }
        }, 1000);
        v.findViewById(R.id.tv_live_poi_search_type1).setOnClickListener(this);
        v.findViewById(R.id.tv_live_poi_search_type2).setOnClickListener(this);
        v.findViewById(R.id.tv_live_poi_search_type3).setOnClickListener(this);
        v.findViewById(R.id.tv_live_poi_search_type4).setOnClickListener(this);
        v.findViewById(R.id.tv_live_poi_search_type5).setOnClickListener(this);
        // The first GPS poll fires in 3 s and does no request until onResume sets resumed.
        scheduleGpsPoll();

        DeviceCommandManager.getInstance().syncTimeToDevice();

        // The keep-alive call is handed to the runner, which onDestroy stops; the lambda returns
        // null as its result.
        lifecycleHelper = new PeriodicRunner();
        lifecycleHelper.start(() -> {
            LyService.getInstance().keepAlive();
            return null;
        });
    }

    /**
     * Car events are received, and the map view runs, only between onResume and onPause. resumed also
     * gates GPS polling.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapTrackView.onResume();
        DeviceConnectionManager.getInstance().addCarListener(this);
        // Runs on every resume, so the IMEI is re-read and a bind prompt can appear when the user
        // comes back to the page.
        refreshLiveState();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mapTrackView.initMap();
        DeviceConnectionManager.getInstance().removeCarListener(this);
        resumed = false;
    }

    /**
     * Together with onSupportInvisible, this ties the live controller to page visibility: showing
     * the page calls startRecord, and hiding it (for example when another page opens on top) stops
     * live play and resets the preview buttons.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        LogUtils.d(new Object[]{tag, "onSupportVisible, startRecord"});
        LiveViewController.getInstance().startRecord();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        LogUtils.d(new Object[]{tag, "onSupportInvisible,stopLivePlay"});
        stopLivePlay();
    }

    /**
     * Builds the five menu entries in a fixed order. width carries the position that
     * handleMenuAction switches on, height the icon drawable and format the label. Only the first
     * label falls back to the application context when no activity is attached; the others read
     * the activity directly.
     */
    private void initOperationMenu() {
        iconItems.clear();
        ItemMeta item = new ItemMeta();
        item.width = 0;
        item.height = R.drawable.icon_remote_take_photo;
        item.format =getActivity() != null ? getActivity().getString(R.string.public_live_operate_take_photo): AiCarApplication.getConext().getString(R.string.public_live_operate_take_photo);
        item.hidden = false;
        iconItems.add(item);

        item = new ItemMeta();
        item.width = 1;
        item.height = R.drawable.icon_remote_take_record;
        item.format = getActivity().getString(R.string.public_live_operate_take_record);
        item.hidden = false;
        iconItems.add(item);

        item = new ItemMeta();
        item.width = 2;
        item.height = R.drawable.icon_remote_look_back;
        item.format = getActivity().getString(R.string.public_live_operate_file_list);
        item.hidden = false;
        iconItems.add(item);

        item = new ItemMeta();
        item.width = 3;
        item.height = R.drawable.icon_remote_mileage;
        item.format = getActivity().getString(R.string.public_live_operate_itinerary);
        item.hidden = false;
        iconItems.add(item);

        item = new ItemMeta();
        item.width = 4;
        item.height = R.drawable.icon_remote_setting;
        item.format = getActivity().getString(R.string.public_live_operate_settings);
        item.hidden = false;
        iconItems.add(item);

        adapter = new RemoteIconAdapter(context, iconItems);
        iconGrid.setAdapter(adapter);
        // A click passes the grid position, which equals the entry's width value, to
        // handleMenuAction.
        iconGrid.setOnItemClickListener(this::onMenuItemClick);
    }

    private void onMenuItemClick(AdapterView<?> parent, View view, int position, long id) {
        handleMenuAction(position);
    }

    /**
     * Position 0 takes a photo, 1 cuts a clip, 2 opens the device file list, 3 opens trips and 4
     * opens settings. Nothing runs while busy.
     */
    private void handleMenuAction(int action) {
        if (busy) {
            ToastHelper.showShortResId(R.string.text_is_cut_video);
        } else {
            switch (action) {
                case 0:
                    // Photo taking uses the long debounce, clip recording below uses the short
                    // one.
                    if (ClickUtils.isFastClickLong()){
                        return;
                    }
                    UploadMPaaSManager.getInstance().reportDvrUseEvent("Photo", "WiFi");
                    takePhoto();
                    break;
                case 1:
                    if (ClickUtils.isFastClickShort()){
                        return;
                    }
                    UploadMPaaSManager.getInstance().reportDvrUseEvent("Record", "WiFi");
                    startRecording();
                    LogUtils.d(new Object[]{tag, "startToPage TAKE_RECORD,stopLivePlay"});
                    return;
                case 2:
                    LogUtils.d(new Object[]{tag, "startToPage PLAYBACK,stopLivePlay"});
                    UploadMPaaSManager.getInstance().reportDvrUseEvent("Back", "WiFi");
                    stopLivePlay();
                    openFileList();
                    return;
                case 3:
                    // Trips need a logged-in account. With an unknown IMEI the device counts as
                    // bound, so the trips page opens without a bind check.
                    if(!AccountManager.getInstance().isLogin()){
                        ToastHelper.showShortResId(R.string.public_login_bind_tips);
                        return;
                    }
                    if (isDeviceBoundOnWifi()){
                        UploadMPaaSManager.getInstance().reportDvrUseEvent("Mileage", "WiFi");
                        AnalyticsCollector.getInstance().trackEvent("remote_take_record");
                        start(ItineraryFragment.newInstance());
                    } else {
                        showBindDialog();
                    }
                    return;
                case 4:
                    LogUtils.d(new Object[]{tag, "startToPage SETTINGS,stopLivePlay"});
                    UploadMPaaSManager.getInstance().reportDvrUseEvent("Setting", "WiFi");
                    // Live play is stopped before leaving for settings; openSettings stops it
                    // again and passes the current IMEI to the settings page.
                    stopLivePlay();
                    sendNovaHeartbeat();
                    openSettings();
                default:
                    return;
            }
        }
    }

    /**
     * Keeps one dialog per fragment, built on first use and reshown later. A call while it is
     * already showing does nothing.
     */
    private void showBindDialog() {
        if (bindDialog != null) {
            if (bindDialog.isShowing()) {
                return;
            }
            bindDialog.show();
        } else {
            bindDialog = new GlDialog.Builder(getContext()).setMessage(R.string.public_bind_device_tips).setPositiveButton(R.string.public_device_bind_now, this::onBindDialogConfirm).setCanceledOnTouchOutside(true).buildBindDialog();
            bindDialog.show();
        }
    }

    /**
     * Confirm starts the bind check only when an IMEI is known; with an empty IMEI nothing further
     * happens.
     */
    private void onBindDialogConfirm(DialogInterface dialog, int arg1) {
        if(!TextUtils.isEmpty(imei)){
            checkDeviceBind(imei);
        }
    }

    private void checkDeviceBind(String imei) {
        AnalyticsCollector.getInstance().trackEvent("wifi_unbind_dialog_bind");
        // The result is routed back with the same IMEI so that a passing check can bind it.
        BindDevicesManager.getInstance().bindCheckDevice(imei, "", (status, msg) -> onBindCheckResult(imei, status, msg));
    }

    /**
     * Status 0 proceeds to bindDevice, and status 3 shows the bound-to-another-account message.
     * Every other status, including -1001, 1 and 2, shows the server's own message.
     */
    private void onBindCheckResult(String imei, int status, String msg) {
        if (status == 0) {
            bindDevice(imei);
        } else if (status == -1001 || status == 1 || status == 2) {
            ToastHelper.showShortText(msg);
        } else if (status == 3) {
            ToastHelper.showShortResId(R.string.public_device_bind_other_account);
        } else {
            ToastHelper.showShortText(msg);
        }
    }

    /**
     * On success the IMEI is stored as the current device and the account's bind info is requested
     * with this fragment as observer. Failures are reported with their code and message before a
     * failure toast.
     */
    private void bindDevice(String imei) {
        BindDevicesManager.getInstance().bindActiveDevice(imei, "", "", "", new CarBindDeviceCallBack() {
            @Override
            public void onCarBindDeviceSuccess(CarBindDeviceEntity entity) {
                UploadMPaaSManager.getInstance().reportBindDeviceSuccessEvent(imei, "WiFi");
                BindDevicesManager.getInstance().setDeviceIMEI(imei);
                BindDevicesManager.getInstance().requestUserDeviceBindInfo(HCLivePlayFragment.this);
                ToastHelper.showShortResId(R.string.public_device_bind_success);
            }

            @Override
            public void onCarBindDeviceFailure(int errorCode, String errorMsg) {
                UploadMPaaSManager.getInstance().reportBindDeviceFailEvent(imei, "WiFi", errorCode, errorMsg);
                ToastHelper.showShortResId(R.string.public_device_bind_failed);
            }
        });
    }

    /**
     * Every click is ignored with a toast while a clip is being cut. Back leaves the page through
     * the activity, preview start records liveStartTime, and the five place buttons log events and
     * open a search for types 1 to 5.
     */
    public void onClick(View v) {
        if (busy) {
            ToastHelper.showShortResId(R.string.text_is_cut_video);
        } else {
            switch (v.getId()) {
                case R.id.iv_back_nvt_live_play:
                    if (getActivity() != null) {
                        ((ISupportActivity) getActivity()).onBackPressed();
                        return;
                    }
                    return;
                case R.id.iv_nvt_live_preview_start:
                    UploadMPaaSManager.getInstance().reportDvrUseEvent("Live", "WiFi");
                    liveStartTime = System.currentTimeMillis();
                    startLivePreview();
                    return;
                case R.id.iv_nvt_live_fullscreen:
                    LogUtils.d(new Object[]{tag, "onClick fullscreen,stopLivePlay"});
                    // Fixed or sensor portrait switches to landscape, and any other requested mode
                    // switches back to portrait. onConfigurationChanged then adjusts the layout.
                    if (requireActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || requireActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        return;
                    } else {
                        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        return;
                    }
                case R.id.preview_container:
                    togglePreviewButtons();
                    return;
                case R.id.preview_stop:
                    LogUtils.d(new Object[]{tag, "onClick preview_stop,stopLivePlay"});
                    // Elapsed time in seconds with millisecond precision; for example, 12,345 ms
                    // since start is reported as "12.345".
                    double durationSeconds = (System.currentTimeMillis() - liveStartTime) / 1000.0;
                    UploadMPaaSManager.getInstance().reportDvrLiveVideoEvent("NVT", "WiFi", String.valueOf(durationSeconds));
                    stopLivePlay();
                    return;
                case R.id.tv_live_poi_search_type1://加油站
                    UploadMPaaSManager.getInstance().reportDvrMapEvent("Station", "WiFi");
                    AnalyticsCollector.getInstance().trackEvent("map_poi_gas_station");
                    searchPoi(1);
                    break;
                case R.id.tv_live_poi_search_type2://充电桩
                    UploadMPaaSManager.getInstance().reportDvrMapEvent("Charge", "WiFi");
                    AnalyticsCollector.getInstance().trackEvent("map_poi_charging_pile");
                    searchPoi(2);
                    break;
                case R.id.tv_live_poi_search_type3://停车场
                    UploadMPaaSManager.getInstance().reportDvrMapEvent("Parking", "WiFi");
                    AnalyticsCollector.getInstance().trackEvent("map_poi_parking_lot");
                    searchPoi(3);
                    break;
                case R.id.tv_live_poi_search_type4://洗车场
                    UploadMPaaSManager.getInstance().reportDvrMapEvent("Laundry", "WiFi");
                    AnalyticsCollector.getInstance().trackEvent("map_poi_car_washing");
                    searchPoi(4);
                    break;
                case R.id.tv_live_poi_search_type5://维修店
                    UploadMPaaSManager.getInstance().reportDvrMapEvent("Shop", "WiFi");
                    AnalyticsCollector.getInstance().trackEvent("map_poi_maintenance_shop");
                    searchPoi(5);
                    break;
            }
        }
    }

    /**
     * Run on each resume: sets the title, asks the device for its IMEI and pauses the map's own
     * location updates.
     */
    private void refreshLiveState() {
        liveTitle.setText(R.string.public_live_title_dvr_wifi);
        fetchImei();
        mapTrackView.setLocationPaused(true);
        mapTrackView.invalidate();
    }

    /**
     * Only runs when logged in. The answer arrives on a network thread, where the IMEI is stored,
     * and the bind prompt then runs on the UI thread if an activity is still attached. A failed
     * request leaves the previous IMEI in place.
     */
    private void fetchImei() {
        if (!AccountManager.getInstance().isLogin()) {
            return;
        }
        LyService.getInstance().queryImeiAsync(new okhttp3.Callback() {
            public void onFailure(Call call, IOException e) {
            }

            public void onResponse(Call call, Response response) throws IOException {
                String payload = response.body().string();
                LogUtils.d(tag, "getIMEI, result=" + payload);
                // The IMEI is the value of the "String" tag in the parsed answer.
                String imeiValue = new StatusParser().parse(payload).getTagValue("String");
                imei = imeiValue;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> promptBindIfNeeded(imeiValue));
                }
            }

            // Prompts at most once per IMEI as recorded by the application. The dialog shows only
            // when the device is not bound and this IMEI is not yet marked, and the IMEI is marked
            // right after.
            private void promptBindIfNeeded(String imeiValue) {
                if (!isDeviceBoundOnWifi() && !AiCarApplication.isImeiShowBind(imeiValue)) {
                    showBindDialog();
                    AiCarApplication.addImeiShowBind(imeiValue);
                }
            }
        });
    }

    /**
     * Returns the account's bind state for the known IMEI. With no IMEI yet it returns true, so
     * callers treat the device as bound and show no bind dialog.
     */
    private boolean isDeviceBoundOnWifi() {
        LogUtils.d(new Object[]{tag, "isCurrentWifiDeviceBind IMEI:" + imei});
        if(!TextUtils.isEmpty(imei)){
            return BindDevicesManager.getInstance().isWifiDeviceBind(imei);
        }
        return true;
    }

    /**
     * With a known phone location, opens the search page with radius, type and the phone's
     * coordinates. Without one, it shows a retry toast if both location permissions are granted,
     * and otherwise asks for them.
     */
    private void searchPoi(int type) {
        if (mapTrackView.hasMyLocation()) {
            Bundle params = new Bundle();
            params.putInt("radius", searchRadius);
            params.putInt("keyword", type);
            double myLat = mapTrackView.getMyLocationLat();
            double myLng = mapTrackView.getMyLocationLng();
            params.putDouble("location_lat", myLat);
            params.putDouble("location_lng", myLng);
            start(PoiSearchFragment.newInstance(params));
        } else {
            FragmentActivity activityHc = getActivity();
            if (activityHc != null) {
                if (ContextCompat.checkSelfPermission(activityHc, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activityHc, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    ToastHelper.showShortText("未获的定位信息,请稍后重试");
                } else {
                    Permissions.requestLocationPermissions(getContext());
                }
            }
        }
    }

    private void sendNovaHeartbeat() {
        NovaSession.getInstance().sendHeartbeat();
    }

    /**
     * Stops playback and swaps the buttons so that only the start button is visible.
     */
    private void stopLivePlay() {
        previewStopButton.setVisibility(View.GONE);
        LiveViewController.getInstance().stopLivePlay();
        previewStartButton.setVisibility(View.VISIBLE);
    }

    public void onCarConnected() {
    }

    /**
     * Leaves the page only when the WiFi dashcam link is reported down, with a centered toast;
     * other disconnect events are ignored.
     */
    public void onCarDisconnected() {
        if (!WifiDvrManager.getInstance().isWifiDvrConnected()) {
            ToastHelper.showCenteredText("记录仪WiFi已断开.");
            if (getActivity() != null) {
                ((ISupportActivity) getActivity()).onBackPressed();
            }
        }
    }

    /**
     * Works only while preview runs, which is when the start button is gone. The first tap shows
     * the stop button and schedules message 1012 to hide it 5 s later; a second tap hides it at
     * once and drops that message. Showing it again restarts the 5 s timer.
     */
    private void togglePreviewButtons() {
        if (previewStartButton.getVisibility() != View.GONE) {
            return;
        }
        if (previewStopButton.getVisibility() == View.GONE) {
            previewStopButton.setVisibility(View.VISIBLE);
            handler.removeMessages(1012);
            handler.sendEmptyMessageDelayed(1012, 5000);
            return;
        }
        handler.removeMessages(1012);
        previewStopButton.setVisibility(View.GONE);
    }

    /**
     * Shows the tips layout and hides the start button as soon as playback is requested. Both
     * callbacks switch to the UI thread and are skipped once no activity is attached.
     */
    private void startLivePreview() {
        tipsLayout.setVisibility(View.VISIBLE);
        LiveViewController.getInstance().startLivePlay(getActivity(), getContext(), videoSurfaceFrame, textureView, this, new LiveViewController.PlayCallback() {
            @Override
            public void onPlayStarted() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        showToastOnUi("请求直播失败,请稍后重试");
                        tipsLayout.setVisibility(View.GONE);
                        previewStartButton.setVisibility(View.VISIBLE);
                    });
                }
            }

            @Override
            public void onPlayFailed() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        tipsLayout.setVisibility(View.GONE);
                        previewStartButton.setVisibility(View.GONE);
                    });
                }
            }
        });
        previewStartButton.setVisibility(View.GONE);
    }

    /**
     * Drops any running second tick, then sends option 1 to the device. Only a successful answer
     * starts the indicator and the clip poll; a network error only shows a toast.
     */
    private void startRecording() {
        handler.removeMessages(1006);
        LyService.getInstance().applyOptionAsync(1, new LyService.ResponseCallback() {
            public void onSuccess(Call call, Response2 response) {
                if (response.success) {
                    showToastOnUi("开始录像成功");
                    onRecordStarted();
                }
            }

            public void onError(Call call, IOException e) {
                showToastOnUi("开始录像失败");
            }
        });
    }

    private void onRecordStarted() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showRecordingIndicator());
        }
    }

    /**
     * Starts the clip sequence on the UI thread: marks busy, resets the counter and starts the
     * 1006 tick, hides the record entry, and after 14 s shows a blocking dialog and starts polling
     * for the clip. For example, the tick reaches the 15 s limit one second after polling starts
     * and hides the indicator then, unless the poll has already finished.
     */
    private void showRecordingIndicator() {
        if (recordRedPoint.getVisibility() != View.VISIBLE) {
            recordRedPoint.setVisibility(View.VISIBLE);
            recordRedPointText.setVisibility(View.VISIBLE);
            busy = true;
        }
        recordingSeconds = 0;
        handler.sendEmptyMessage(1006);
        // Index 1 is the record entry, hidden so a second clip cannot be started meanwhile.
        iconItems.get(1).hidden = true;
        adapter.notifyDataSetChanged();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pollCount = 0;
                showProgressDialog();
                pollVideoStatus();
            }
        }, 14000);
    }
    /**
     * Built once and reused. The user cannot cancel it, so only dismissProgressDialog closes it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(requireContext(), R.style.CustomProgressDialog);
            progressDialog.setMessage(getString(R.string.text_get_cut_video));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * Posted to the UI thread because it is called from network callbacks. After the page has been
     * left (no activity), nothing is posted.
     */
    private void dismissProgressDialog() {
        if (getActivity() == null) {
            return;
        }
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Asks the device for the clip status. Status "1" retries after 1 s until four answers have
     * come in, then fails; "2" shows and downloads the clip; any other status, an unsuccessful
     * answer or a network error fails at once. Every ending clears busy, hides the indicator and
     * closes the dialog.
     */
    private void pollVideoStatus() {
        LyService.getInstance().sendCommand("8604", new LyService.ResponseCallback() {
            public void onSuccess(Call call, Response2 response) {
                pollCount++;
                if (response.success) {
                    String status = response.getTagValue("Status");
                    if (status.equals("1")) {//抓拍中
                        // pollCount includes this answer, so if every answer is "1", answers 1 to
                        // 3 retry and the fourth fails, about 3 s after the first.
                        if (pollCount < 4) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pollVideoStatus();
                                }
                            }, 1000);
                        } else {
                            busy = false;
                            hideRecordingIndicatorDelayed();
                            showToastOnUi("抓拍视频失败");
                            dismissProgressDialog();
                        }
                    } else if (status.equals("2")) {//成功
                        dismissProgressDialog();
                        String path = response.getTagValue("FPATH");
                        requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The device path, with "/sd01/" removed, is opened as a path on
                                // the device's own web host.
                                CaptureDialogHelper.getInstance().showCaptureDialogInContext(requireContext(), "http://" + NetUtils.getHost() + "/" + path.replace("/sd01/", ""), false,
                                        "");
                            }
                        });
                        busy = false;
                        hideRecordingIndicatorDelayed();
                        String[] arr = path.split("/");
                        if (arr.length > 1) {
                            String localName = arr[arr.length - 1];
                            String filePath = AppDirectories.captureDir + "/" + localName;
                            DownloadTask downloadTask = new DownloadTask(filePath, downloadListener, "http://" + NetUtils.getHost() + "/" + path.replace("/sd01/", ""));
                            DownloadManager.getInstance().addTask(downloadTask);
                        }
                    } else {//其他
                        busy = false;
                        hideRecordingIndicatorDelayed();
                        dismissProgressDialog();
                        showToastOnUi("抓拍视频失败");
                    }
                } else {//失败
                    busy = false;
                    dismissProgressDialog();
                    hideRecordingIndicatorDelayed();
                    showToastOnUi("抓拍视频失败");
                }
            }

            public void onError(Call call, IOException e) {
                busy = false;
                dismissProgressDialog();
                hideRecordingIndicatorDelayed();
                showToastOnUi("抓拍视频失败");
            }
        });
    }

    private void hideRecordingIndicatorDelayed() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> hideRecordingIndicator());
        }
    }

    /**
     * Hides the red dot, stops the tick and shows the record entry again. It may run twice, once
     * from the timeout and once from the poll's end, with the same result.
     */
    private void hideRecordingIndicator() {
        if (recordRedPoint.getVisibility() == View.VISIBLE) {
            recordRedPoint.setVisibility(View.GONE);
            recordRedPointText.setVisibility(View.GONE);
        }
        handler.removeMessages(1006);
        iconItems.get(1).hidden = false;
        adapter.notifyDataSetChanged();
    }

    /**
     * On success the controller's photo path is shown and downloaded the same way as a clip, and
     * an empty path shows an error toast instead. A card problem and other errors only show a
     * toast.
     */
    private void takePhoto() {
        LiveViewController.getInstance().takePhoto(new LiveViewController.PhotoCallback() {
            @Override
            public void onPhotoTaken(String filePath) {
                showToastOnUi("抓拍图片成功");
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!filePath.isEmpty()) {
                            CaptureDialogHelper.getInstance().showCaptureDialogInContext(requireContext(), "http://" + NetUtils.getHost() + "/" + filePath.replace("/sd01/", ""), true,"");
                            String[] arr = filePath.split("/");
                            // Same naming rule as for clips: the last path segment becomes the
                            // file name in the capture folder.
                            if (arr.length > 1) {
                                String localName = arr[arr.length - 1];
                                String localFilePath = AppDirectories.captureDir + "/" + localName;
                                DownloadTask downloadTask = new DownloadTask(localFilePath, downloadListener, "http://" + NetUtils.getHost() + "/" + filePath.replace("/sd01/", ""));
                                DownloadManager.getInstance().addTask(downloadTask);
                            }
                        }else {
                            showToastOnUi(getString(R.string.text_image_url_error));
                        }

                    }
                });
            }

            @Override
            public void onPhotoUnavailable() {
                showToastOnUi("存储卡异常");
            }

            @Override
            public void onPhotoError() {
                showToastOnUi("抓拍图片失败");
            }
        });
    }

    /**
     * Live play is stopped before the settings page opens, and the current IMEI is passed to it.
     */
    private void openSettings() {
        LiveViewController.getInstance().stopLivePlay();
        start(SettingsHCFragment.newInstance(true, imei));
    }

    /**
     * Live play is stopped before the device file list opens.
     */
    private void openFileList() {
        LiveViewController.getInstance().stopLivePlay();
        start(HCDeviceFileListFragment.newInstance());
    }

    /**
     * Callable from any thread: the toast is posted to the UI thread and dropped if no activity is
     * attached.
     */
    private void showToastOnUi(final String message) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showToast(message));
        }
    }
    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * destroyed ends the GPS poll loop. The pending recording and clip work, the map view, the live
     * controller and the keep-alive runner are released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        mapTrackView.onDestroy();
        LiveViewController.getInstance().release();
        if (lifecycleHelper != null) {
            lifecycleHelper.stop();
        }
    }

    /**
     * Login events from the observer interface are not acted on here.
     */
    public void loginSuccess() {
    }

    public void loginFailure() {
    }

    public void logout() {
    }

    /**
     * The map update is posted to the handler rather than run inline.
     */
    public void onLocationUpdate(final GPSData gpsData) {
        handler.post(() -> setVideoLocation(gpsData));
    }

    /**
     * Decides which point the map shows: the car's raw fix when it lies within 800 m of the phone,
     * otherwise the phone's converted position tagged as AMap coordinates. Nothing happens until
     * the phone has a location.
     */
    private void setVideoLocation(GPSData gpsData) {
        double myLat = mapTrackView.getMyLocationLat();
        double myLng = mapTrackView.getMyLocationLng();
        double carLat = gpsData.latitude;
        double carLng = gpsData.longitude;
        // A phone position within 0.1 degree of 0,0 on both axes counts as having no fix yet.
        if (Math.abs(myLat) <= 0.1d && Math.abs(myLng) <= 0.1d) {
            LogUtils.d(this.tag, "setVideoLocation phone not location = ");
            return;
        }
        // The car's point is converted from GPS and the phone's from Baidu's BD-09 (the map view's) to
        // AMap coordinates. If the car's conversion returns null, both stay raw.
        DPoint trans = convertCoordinate(carLat, carLng);
        double[] phone = MapNavigator.bd09ToGcj02(myLat, myLng);
        DPoint transLoc = new DPoint(phone[0], phone[1]);
        if (!(trans == null || transLoc == null)) {
            carLat = trans.getLatitude();
            carLng = trans.getLongitude();
            myLat = transLoc.getLatitude();
            myLng = transLoc.getLongitude();
        }
        // Straight-line distance in meters between the two points. For example, 500 keeps the
        // car's point and 1200 switches to the phone's.
        double distance = AMapUtils.calculateLineDistance(new LatLng(carLat, carLng), new LatLng(myLat, myLng));
        LogUtils.d(new Object[]{this.tag, "setVideoLocation,carPhoneDistance = " + distance});
        if (distance <= 800.0) {
            try {
                this.mapTrackView.updateGps(gpsData);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        GPSData gpsTmp = new GPSData();
        gpsTmp.latitude = myLat;
        gpsTmp.longitude = myLng;
        gpsTmp.coordType = GPSData.COORD_TYPE_AMAP;
        try {
            this.mapTrackView.updateGps(gpsTmp);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Converts a GPS point with the AMap converter. Exceptions from either step are printed, and
     * the result is null when conversion fails.
     */
    private static DPoint convertCoordinate(double latitude, double longitude) {
        DPoint newSourceLatLng = new DPoint(latitude, longitude);
        CoordinateConverter converter = new CoordinateConverter(AiCarApplication.getConext());
        converter.from(CoordinateConverter.CoordType.GPS);
        DPoint newDesLatLng = null;
        try {
            converter.coord(newSourceLatLng);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            newDesLatLng = converter.convert();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return newDesLatLng;
    }

    /**
     * Removing before posting keeps exactly one poll pending, even when this runs from both the
     * success and error paths or again from initViews.
     */
    private void scheduleGpsPoll() {
        handler.removeCallbacks(gpsPollTask);
        handler.postDelayed(gpsPollTask, 3000L);
    }

    /**
     * GPS poll loop, ended once the fragment is destroyed. While not resumed it only reschedules
     * itself, so polling picks up again within 3 s of onResume. While resumed the next poll is
     * scheduled only after the answer or error, so requests never overlap.
     */
    private void pollGps() {
        if (destroyed) {
            return;
        }
        if (resumed) {
            LyService.getInstance().sendCommand("8601", new LyService.ResponseCallback() {
                public void onSuccess(Call call, Response2 response) {
                    if (destroyed) {
                        return;
                    }
                    requireActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String latitude = response.getTagValue("Glatitude");
                            String longitude = response.getTagValue("Glongitude");
                            // Empty tags or a 0,0 position are skipped, but the next poll is still
                            // scheduled.
                            if (!latitude.isEmpty() && !longitude.isEmpty()) {
                                GPSData gpsData = new GPSData();
                                gpsData.latitude = Double.parseDouble(latitude);
                                gpsData.longitude = Double.parseDouble(longitude);
                                if (gpsData.latitude != 0 || gpsData.longitude != 0) {
                                    onLocationUpdate(gpsData);
                                }
                            }
                            // Rescheduling only after the answer is handled keeps a single request
                            // in flight.
                            scheduleGpsPoll();
                        }
                    });
                }

                public void onError(Call call, IOException e) {
                    scheduleGpsPoll();
                }
            });
            return;
        }
        scheduleGpsPoll();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Landscape hides the title, buttons and map and lets the video fill its parent (height -1 is
     * MATCH_PARENT). Portrait restores them with a 250 dp video height and a 270 dp preview
     * height.
     */
    private void updateLayoutForOrientation(boolean landscape) {
        RelativeLayout.LayoutParams videoLp = (RelativeLayout.LayoutParams) videoSurfaceFrame.getLayoutParams();
        LinearLayout.LayoutParams previewLp = (LinearLayout.LayoutParams) previewContainer.getLayoutParams();
        if (landscape) {
            liveTitleLayout.setVisibility(View.GONE);
            nvtButtonLayout.setVisibility(View.GONE);
            mapParent.setVisibility(View.GONE);
            videoLp.height = -1;
            previewLp.height = -1;
        } else {
            liveTitleLayout.setVisibility(View.VISIBLE);
            nvtButtonLayout.setVisibility(View.VISIBLE);
            mapParent.setVisibility(View.VISIBLE);
            videoLp.height = DensityUtils.dp2px(requireContext(), 250.0F);
            previewLp.height = DensityUtils.dp2px(requireContext(), 270.0F);
        }
        videoSurfaceFrame.setLayoutParams(videoLp);
        previewContainer.setLayoutParams(previewLp);
    }

    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    /**
     * Message 1012 hides the preview stop button, and 1006 is the recording tick, which re-sends
     * itself every second until the limit.
     */
    private final class LiveHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1012) {
                previewStopButton.setVisibility(View.GONE);
                return;
            }
            if (msg.what == 1006) {
                recordingSeconds++;
                // Starting from 0, the fifteenth tick brings the counter to 15 and reaches the
                // limit, so the tick stops and the indicator is hidden about 15 s after recording
                // began. busy is not cleared here; the clip poll does that.
                if (recordingSeconds >= recordTimeLimit) {
                    recordingSeconds = 0;
                    handler.removeMessages(1006);
                    LogUtils.d(new Object[]{LiveViewController.TAG, "mRecordingTime timeout,doClickTakeRecord"});
                    hideRecordingIndicatorDelayed();
                    return;
                }
                handler.sendEmptyMessageDelayed(1006, 1000);
            }
        }
    }
}
