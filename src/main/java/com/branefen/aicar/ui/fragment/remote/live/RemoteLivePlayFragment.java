/*
 * Runs the remote live-view screen for a bound device. The screen combines a video player driven
 * by the shared LivePlayPresenter, a map that plots positions pushed by CarPositionTracker, a
 * five-entry operation grid and five nearby-place search buttons. onCreateView builds the views at
 * once, then 400 ms later fills the grid, registers for login events and refreshes the remote
 * media lists; the map view joins its parent after a separate 1000 ms delay. Each onResume
 * registers the position callback and requests device settings, and each onPause removes the
 * callback and stops playback. A flow-card expiry check runs when the views are built, and its
 * result is kept in a static flag that is read by the file list screen and by the player, which
 * can show a purchase dialog through a callback.
 */
package com.branefen.aicar.ui.fragment.remote.live;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.adapter.RemoteIconAdapter;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.helper.CarPositionTracker;
import com.branefen.aicar.helper.LivePlayPresenter;
import com.branefen.aicar.helper.RemoteMediaListManager;
import com.branefen.aicar.live.LiveViewController;
import com.branefen.aicar.map.MapTrackView;
import com.branefen.aicar.model.ItemMeta;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.hc.SettingsNewFragment2;
import com.branefen.aicar.ui.fragment.itinerary.ItineraryFragment;
import com.branefen.aicar.ui.fragment.main.MainFragment;
import com.branefen.aicar.ui.fragment.remote.file.RemoteFileListFragment;
import com.branefen.aicar.ui.fragment.server.PoiSearchFragment;
import com.branefen.aicar.ui.fragment.socket.setting.SettingsNewFragment;
import com.branefen.commonres.file.Permissions;
import com.branefen.commonres.player.GlVideoPlayerView;
import com.branefen.commonres.util.ClickUtils;
import com.branefen.commonres.util.OverdueStateCallback;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.CommonConst;
import com.branefen.libaccount.DvrSettingsManager;
import com.branefen.libaccount.RemoteApiManager;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.entity.devices.AccountDeviceBindInfoItem;
import com.branefen.libaccount.http.entity.remote.FlowCardInfoEntityitem;
import com.branefen.libaccount.http.inface.account.ILoginBaseObserver;
import com.branefen.libaccount.http.inface.account.RequestFlowCardInfoCallBack;
import com.branefen.libaccount.login.LoginManager;
import com.branefen.libnet.connect.manager.ConnectManager;
import com.media.tool.GPSData;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 * Receives clicks for the back and place-search buttons, map points from CarPositionTracker, and
 * login events, of which only logout acts.
 */
public class RemoteLivePlayFragment extends BaseFragment implements View.OnClickListener, CarPositionTracker.CarPositionCallback, ILoginBaseObserver {

    /**
     * Serves as both the log tag and the analytics page name, so the page start in onResume and
     * the page end in onPause carry the same key.
     */
    private String logTag = RemoteLivePlayFragment.class.getSimpleName();

    private Context context;

    // 流量卡过期相关
    private static boolean flowCardOverdue = false;
    private MapTrackView mapTrackView;
    /**
     * Switched to ExoPlayer when the views are built and back to Ijk in onPause, after playback is
     * stopped.
     */
    private GlVideoPlayerView videoPlayer;
    /**
     * Static and written only by newInstance, so every instance reads the type from the most
     * recent newInstance call; updateTitle maps it to a title.
     */
    private static String deviceType;
    private GridView operateGridView;
    private RemoteIconAdapter operateAdapter;
    /**
     * Rebuilt on each initOperateItems call, and the order of the list gives the grid positions
     * that handleOperateClick switches on.
     */
    private List<ItemMeta> operateItems = new ArrayList<>();
    private TextView titleView;
    private AlertDialog overdueDialog;
    /**
     * Set on every onResume and cleared by the first position update that passes the near-zero
     * filter.
     */
    boolean locationPending = false; // 是否处于等待获取位置信息的状态

    /**
     * 记录超时
     */
    private final int pollIntervalMs = 5000;
    /**
     * Counted in handler ticks that repost every 1000 ms, so 60 ticks span about sixty seconds and
     * the short limit about thirty.
     */
    private final int recordTimeLimit = 60;
    private final int shortRecordTimeLimit = 30;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     */
    private final RemoteLivePlayFragment.RecordingTimeoutHandler timeoutHandler = new RemoteLivePlayFragment.RecordingTimeoutHandler();
    /**
     * Shared by both message codes of the handler and reset to 0 whenever either limit is reached.
     */
    private int recordingElapsed = 0;

    /**
     * The arguments bundle stays empty; the type reaches the fragment only through the static
     * field.
     */
    public static RemoteLivePlayFragment newInstance(String type) {
        deviceType = type;
        RemoteLivePlayFragment fragment = new RemoteLivePlayFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_live_play_new, container, false);
        // The activity is kept as the context for the presenter attach, the grid adapter and the
        // back-press check.
        context = getActivity();
        // Exceptions from view setup are printed and swallowed, so the view is still returned if
        // setup stops partway.
        try {
            initViews(view, savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The grid, the login listener and the media refresh wait 400 ms; the listener registered
        // here is removed in onDestroyView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initOperateItems();
                LoginManager.getInstance().registerListener(RemoteLivePlayFragment.this);
                RemoteMediaListManager.getInstance().refreshAll();
            }
        }, 400L);

        return view;
    }

    private void initViews(View v, Bundle savedInstanceState) throws Exception {
        // 返回按钮
        v.findViewById(R.id.iv_back_remote_live_play).setOnClickListener(this);

        titleView = v.findViewById(R.id.tv_live_title);

        v.findViewById(R.id.btn_add_device).setOnClickListener(this);

        videoPlayer = (GlVideoPlayerView) v.findViewById(R.id.video_player_remote);
        // The player engine is chosen before the presenter attaches, so the attach sees ExoPlayer.
        videoPlayer.useExoPlayer();
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        LivePlayPresenter.getInstance().attach(context, videoPlayer, null);

        // The map gets its onCreate and onResume here at once; onResume later calls onResume again
        // on each resume.
        mapTrackView = MapTrackView.create(getActivity(), savedInstanceState);
        mapTrackView.onCreate(savedInstanceState);
        mapTrackView.onResume();
        mapTrackView.setLocationEnabled(true);
        mapTrackView.setFragment(this);

        final RelativeLayout trackMapParentView = (RelativeLayout) v.findViewById(R.id.track_map_parent_view);
        // The map view is created now but placed into its parent only after a 1000 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                trackMapParentView.addView(mapTrackView);
            }
        }, 1000L);

        operateGridView = (GridView) v.findViewById(R.id.gd_icon_remote);

        v.findViewById(R.id.tv_live_poi_search_type1).setOnClickListener(this);
        v.findViewById(R.id.tv_live_poi_search_type2).setOnClickListener(this);
        v.findViewById(R.id.tv_live_poi_search_type3).setOnClickListener(this);
        v.findViewById(R.id.tv_live_poi_search_type4).setOnClickListener(this);
        v.findViewById(R.id.tv_live_poi_search_type5).setOnClickListener(this);

        // The dialog is built before the expiry check starts, so the callback that shows it never
        // finds it unset once a result arrives.
        initOverdueDialog();
        checkFlowCardInfo();
    }

    private void initOperateItems() {
        // 底部菜单：拍照、录像、文件列表、行驶历程、设置
        Context c = context != null ? context : AiCarApplication.getConext();
        operateItems.clear();

        ItemMeta takePicture = new ItemMeta();
        takePicture.width = 0; // 位置序号
        takePicture.height = R.drawable.icon_remote_take_photo; // 图标
        takePicture.format = c.getString(R.string.public_live_operate_take_photo); // 名称
        takePicture.hidden = false; // 隐藏
        operateItems.add(takePicture);

        ItemMeta mileage = new ItemMeta();
        mileage.width = 1;
        mileage.height = R.drawable.icon_remote_take_record;
        mileage.format = c.getString(R.string.public_live_operate_take_record);
        mileage.hidden = false;
        operateItems.add(mileage);

        ItemMeta files_list = new ItemMeta();
        files_list.width = 2;
        files_list.height = R.drawable.icon_remote_look_back;
        files_list.format = c.getString(R.string.public_live_operate_file_list);
        files_list.hidden = false;
        operateItems.add(files_list);

        ItemMeta itinerary = new ItemMeta();
        itinerary.width = 3;
        itinerary.height = R.drawable.icon_remote_mileage;
        itinerary.format = c.getString(R.string.public_live_operate_itinerary);
        itinerary.hidden = false;
        operateItems.add(itinerary);

        ItemMeta settings = new ItemMeta();
        settings.width = 4;
        settings.height = R.drawable.icon_remote_setting;
        settings.format = c.getString(R.string.public_live_operate_settings);
        settings.hidden = false;
        operateItems.add(settings);

        // Each item's width holds its grid position, height its icon resource and format its
        // label, as the existing comments on the first item mark.
        operateAdapter = new RemoteIconAdapter(context, operateItems);
        operateGridView.setAdapter(operateAdapter);
        // Grid clicks are routed by position only; the parent, view and id are passed on but not
        // read.
        operateGridView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> onOperateItemClick(parent, view, position, id));
    }

    private void onOperateItemClick(AdapterView<?> parent, View view, int position, long id) {
        handleOperateClick(position);
    }

    /**
     * Positions 0 to 4 match the order the items were added: photo, record, file list, itinerary
     * and settings; any other position does nothing.
     */
    private void handleOperateClick(int position) {
        switch (position) {
            case 0:
                // A rapid second tap on the photo button is ignored before any report or capture,
                // so only one photo is taken.
                if (ClickUtils.isFastClickShort()) {
                    return;
                }
                // take photo
                UploadMPaaSManager.getInstance().reportDvrUseEvent("Photo", "4G");
                AnalyticsCollector.getInstance().trackEvent("remote_take_picture");
                LivePlayPresenter.getInstance().takePhoto();
                break;
            case 1:
                // 录像
                UploadMPaaSManager.getInstance().reportDvrUseEvent("Record", "4G");
                AnalyticsCollector.getInstance().trackEvent("remote_take_record");
                LivePlayPresenter.getInstance().recordVideo();
                break;
            case 2:
                // 文件列表
                UploadMPaaSManager.getInstance().reportDvrUseEvent("Back", "4G");
                AnalyticsCollector.getInstance().trackEvent("remote_file_list");
                // Passes the expiry flag as it stands at tap time, which stays false until a
                // flow-card check has reported overdue.
                start(RemoteFileListFragment.newInstance(flowCardOverdue));
                break;
            case 3:
                // 行驶历程
                // 检查是否登录
                if (!AccountManager.getInstance().isLogin()) {
                    ToastHelper.showShortResId(R.string.public_login_bind_tips);
                } else {
                    UploadMPaaSManager.getInstance().reportDvrUseEvent("Mileage", "4G");
                    AnalyticsCollector.getInstance().trackEvent("remote_take_record");
                    start(ItineraryFragment.newInstance());
                }
                break;
            case 4:
                // 设置
                UploadMPaaSManager.getInstance().reportDvrUseEvent("Setting", "4G");
                AnalyticsCollector.getInstance().trackEvent("remote_settings");
                // Chooses between the two settings screens by the device's live-play capability,
                // then sends the settings request after the screen is pushed.
                if (BindDevicesManager.getInstance().isDvrCanLivePlay2()) {
                    start(SettingsNewFragment2.newInstance(false));
                } else {
                    start(SettingsNewFragment.newInstance(false));
                }
                DvrSettingsManager.getInstance().sendRequestDeviceSettingsCmd();
                break;
            default:
                break;
        }
    }

    /**
     * Called from every onResume: it marks a position as pending, refreshes the title and IMEI,
     * resumes map location and registers for position updates, which onPause removes again.
     */
    private void onDeviceConnectionChanged(boolean connected) {
        locationPending = true;
        updateTitle();
        syncDeviceImei();
        // 打开定位
        mapTrackView.setLocationPaused(false);
        CarPositionTracker.getInstance().addCallback(this);
        DvrSettingsManager.getInstance().sendRequestDeviceSettingsCmd();
    }

    private void updateTitle() {
        if (titleView == null) {
            return;
        }
        // A null type or any value other than the two listed leaves the title text as the layout
        // set it.
        if (deviceType != null) {
            switch (deviceType) {
                case "6":
                    titleView.setText(R.string.public_live_title_dvr_remote);
                    break;
                case "12499":
                    titleView.setText(R.string.public_live_title_aibox_remote);
                    break;
            }
        }
    }

    /**
     * Copies the bound device's IMEI into the manager only when it is non-empty and differs
     * ignoring case; a device IMEI "ABC" against a stored "abc" causes no write.
     */
    private void syncDeviceImei() {
        AccountDeviceBindInfoItem currentDevice = BindDevicesManager.getInstance().getCurrentDevice();
        if (currentDevice == null) {
            return;
        }
        String deviceImei = currentDevice.getImei();
        String imei = BindDevicesManager.getInstance().getDeviceImei();
        // 同步IMEI
        if (!TextUtils.isEmpty(deviceImei) && !deviceImei.equalsIgnoreCase(imei)) {
            BindDevicesManager.getInstance().setDeviceIMEI(deviceImei);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding acts here; becoming visible again leaves playback as it is.
        if (!hidden) {
            return;
        }
        // 界面被隐藏时停止播放
        LivePlayPresenter.getInstance().stopPlayback();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back presses are consumed while the presenter reports a player attached for this
        // context; otherwise the default handling runs.
        if (LivePlayPresenter.getInstance().isPlayerAttached(context)) {
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(logTag);

        LogUtils.v(logTag, "onResume..");

        // A null ConnectManager instance counts as not connected instead of throwing.
        boolean isConnected = ConnectManager.getInstance() != null && ConnectManager.getInstance().isConnected();
        if (mapTrackView != null) {
            mapTrackView.onResume();
        }
        onDeviceConnectionChanged(isConnected);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(logTag);

        if (mapTrackView != null) {
            mapTrackView.initMap();
        }
        // Removing the callback here pairs with the add in onDeviceConnectionChanged, so the map
        // gets no points while the fragment is paused.
        CarPositionTracker.getInstance().removeCallback(this);

        LogUtils.v(logTag, "onPause..");

        LivePlayPresenter.getInstance().stopPlayback();
        videoPlayer.useIjkPlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The login listener registered in the delayed runnable is removed here, and the presenter
        // is released along with the view.
        LoginManager.getInstance().unregisterListener(this);

        LivePlayPresenter.getInstance().release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * With a known location it opens the place search with a 5000 radius, the tapped type as
     * keyword and the current latitude and longitude; tapping type 3 with a location passes
     * keyword 3.
     */
    private void searchPoi(int type) {
        if (mapTrackView.hasMyLocation()) {
            Bundle extras = new Bundle();
            extras.putInt("radius", 5000);
            extras.putInt("keyword", type);
            double myLocationLat = mapTrackView.getMyLocationLat();
            double myLocationLng = mapTrackView.getMyLocationLng();
            extras.putDouble("location_lat", myLocationLat);
            extras.putDouble("location_lng", myLocationLng);
            PoiSearchFragment fragment = PoiSearchFragment.newInstance(extras);
            start(fragment);
        } else {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Both fine and coarse location must be granted; if either is missing a permission
            // request is made and no search opens.
            boolean locationGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (locationGranted) {
                // Permission is present but the map has no fix yet, so the user is only asked to
                // retry.
                ToastHelper.showShortText("未获的定位信息,请稍后重试");
            } else {
                Permissions.requestLocationPermissions(getContext());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_remote_live_play:
                // 返回
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;

            // 下面是五个按钮动作
            case R.id.tv_live_poi_search_type1:
                // 加油站
                UploadMPaaSManager.getInstance().reportDvrMapEvent("Station", "4G");
                AnalyticsCollector.getInstance().trackEvent("map_poi_gas_station");
                searchPoi(1);
                break;
            case R.id.tv_live_poi_search_type2:
                // 充电站
                UploadMPaaSManager.getInstance().reportDvrMapEvent("Charge", "4G");
                AnalyticsCollector.getInstance().trackEvent("map_poi_charging_pile");
                searchPoi(2);
                break;
            case R.id.tv_live_poi_search_type3:
                // 停车场
                UploadMPaaSManager.getInstance().reportDvrMapEvent("Parking", "4G");
                AnalyticsCollector.getInstance().trackEvent("map_poi_parking_lot");
                searchPoi(3);
                break;
            case R.id.tv_live_poi_search_type4:
                // 洗车店
                UploadMPaaSManager.getInstance().reportDvrMapEvent("Laundry", "4G");
                AnalyticsCollector.getInstance().trackEvent("map_poi_car_washing");
                searchPoi(4);
                break;
            case R.id.tv_live_poi_search_type5:
                // 维修店
                UploadMPaaSManager.getInstance().reportDvrMapEvent("Shop", "4G");
                AnalyticsCollector.getInstance().trackEvent("map_poi_maintenance_shop");
                searchPoi(5);
                break;
        }
    }

    @Override
    public void loginSuccess() {

    }

    @Override
    public void loginFailure() {

    }

    @Override
    public void logout() {
        // On logout the stack is popped back to MainFragment, and the false flag keeps
        // MainFragment itself on the stack.
        popTo(MainFragment.class, false);
    }

    /* CarPositionCallback */
    @Override
    public void onPositionUpdated(boolean isSelf, double latitude, double longitude, String cityName) throws Exception {
        // 不考虑车机发过来的经纬度是0的情况
        if (Math.abs(latitude) <= 0.1 || Math.abs(longitude) <= 0.1) {
            return;
        }
        GPSData gpsData = new GPSData();
        gpsData.longitude = longitude;
        gpsData.latitude = latitude;
        // The tracker's coordinates are AMap's GCJ-02.
        gpsData.coordType = GPSData.COORD_TYPE_AMAP;
        mapTrackView.recordGps(gpsData);
        // The first recorded point ends the pending state that onDeviceConnectionChanged set.
        if (locationPending) {
            locationPending = false;
        }
    }

    @Override
    public void onPositionCleared() {

    }

    @Override
    public void onAddressUpdated(String currentAddress, String replaceAddress) {

    }

    /*
     * 檢測流量卡流量卡信息
     */
    private void checkFlowCardInfo() {
        // Without a bound device or ICCID no request is made and the static flag keeps whatever
        // value it already had, even from an earlier instance.
        AccountDeviceBindInfoItem currentDevice = BindDevicesManager.getInstance().getCurrentDevice();
        String icccid = null;
        if (currentDevice != null) {
            icccid = currentDevice.getIccid();
        }
        if (TextUtils.isEmpty(icccid)) {
            return;
        }
        RemoteApiManager.getInstance().getFlowCardInfo(icccid, new RequestFlowCardInfoCallBack() {
            @Override
            public void onRequestFlowCardInfoSuccess(FlowCardInfoEntityitem flowCardInfoEntity) {
                // A result that arrives after the fragment left its activity, or with no entity,
                // is ignored.
                if (getActivity() == null || flowCardInfoEntity == null) {
                    return;
                }
                // 1: 过期
                flowCardOverdue = flowCardInfoEntity.getExpireStatus() == 1;
                LogUtils.v(logTag, "onRequestFlowCardInfoSuccess   isFlowCardOverdue =" + flowCardOverdue);
                applyFlowCardOverdueState();
            }

            @Override
            public void onRequestFlowCardInfoFailure(int errorCode, String errMsg) {
                // A failed request is only logged, and the flag and player state stay unchanged.
                LogUtils.v(logTag, "onRequestFlowCardInfoFailure errorCode=" + errorCode);
            }
        }, getActivity());
    }

    /**
     * Handed to the player along with the expiry flag; the player decides when to invoke it, and
     * it shows the dialog built in initOverdueDialog.
     */
    private final OverdueStateCallback overdueCallback = new OverdueStateCallback() {
        @Override
        public void exec() {
            overdueDialog.show();
        }
    };

    private void applyFlowCardOverdueState() {
        // Reapplies the current flag to the player each time a check succeeds.
        videoPlayer.setFlowCardOverdueState(flowCardOverdue, overdueCallback);
    }

    /**
     * 流量卡过期的对话框
     */
    private void initOverdueDialog() {
        // The dialog object is created once, while the content view is inflated on every call and
        // replaces the previous one.
        if (overdueDialog == null) {
            overdueDialog = new AlertDialog.Builder(getContext()).create();
        }

        View view = View.inflate(getContext(), R.layout.layout_dialog_flow_overdue, null);

        TextView goToPlay = view.findViewById(R.id.tv_go_to_play);
        TextView gotIt = view.findViewById(R.id.tv_got_it);
        // 前往购买流量
        goToPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the mini program opens, so it is no longer showing
                // when the user returns.
                dismissOverdueDialog();
                openFlowPurchaseMiniProgram();
            }
        });

        gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOverdueDialog();
            }
        });

        // Touching outside cancels the dialog, as the "got it" button does.
        overdueDialog.setCanceledOnTouchOutside(true);
        overdueDialog.setView(view);
    }

    private void dismissOverdueDialog() {
        // Dismiss runs only while the dialog is showing.
        if (overdueDialog.isShowing()) {
            overdueDialog.dismiss();
        }
    }

    private void openFlowPurchaseMiniProgram() {
        // With no network a toast is shown and no launch request is built.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastHelper.showShortResId(R.string.public_network_off);
            return;
        }
        String iccid = BindDevicesManager.getInstance().getCurDeviceIccid();
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), CommonConst.weixinAppID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = CommonConst.WX_MINIPROGRAM_ID_FLOW_BUY; // 填小程序原始id
        // With an ICCID the mini program opens the SIM page for that card; without one no path is
        // set.
        if (!TextUtils.isEmpty(iccid)) {
            req.path = "/pages/sim/sim?iccid=" + iccid; // 填小程序页面路径
        }
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * 录像计时超时 Handler
     */
    private final class RecordingTimeoutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Each handled message adds one tick and reposts itself after 1000 ms until its limit;
            // code 1006 stops after 60 ticks and code 1007 after 30.
            switch (msg.what) {
                case 1006:
                    recordingElapsed += 1;
                    if (recordingElapsed >= recordTimeLimit) {
                        recordingElapsed = 0;
                        // Clearing pending messages of the same code stops any other queued copy
                        // from continuing the count after the reset.
                        timeoutHandler.removeMessages(1006);
                        LogUtils.d(LiveViewController.TAG, "mRecordingTime timeout,doClickTakeRecord");
                        return;
                    }
                    timeoutHandler.sendEmptyMessageDelayed(1006, 1000);
                    break;
                case 1007:
                    recordingElapsed += 1;
                    if (recordingElapsed >= shortRecordTimeLimit) {
                        recordingElapsed = 0;
                        timeoutHandler.removeMessages(1007);
                        LogUtils.d(LiveViewController.TAG, "mRecordingTime timeout,doClickTakeRecord");
                        return;
                    }
                    timeoutHandler.sendEmptyMessageDelayed(1007, 1000);
                    break;
            }
        }
    }
}
