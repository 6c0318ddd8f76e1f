/*
 * Runs the remote live-view screen for a bound device: a video player driven by the shared
 * LivePlayPresenter, a map that follows the car's reported position, a grid of five actions, and
 * five nearby-search shortcuts. onCreateView builds the views, but the map is added 1000 ms later
 * and the action grid 400 ms later, so code that touches either must cope with it being absent.
 * Starting a photo or a recording marks the matching grid item hidden. That flag acts as a busy
 * flag and blocks every grid action and button click until one of three things ends it: a
 * one-second tick count on RecordingTimerHandler reaches its timeout, a SysMessageEvent arrives,
 * or onOperateLimited fires. Position callbacks are added on each resume and removed on pause. The
 * flow-card expiry for the device's ICCID is fetched each time the view is built and shown on the
 * player.
 */
package com.branefen.aicar.ui.fragment.hc.live;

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
import com.branefen.aicar.live.AppLogger;
import com.branefen.aicar.live.LiveViewController;
import com.branefen.aicar.model.ItemMeta;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.hc.SettingsNewFragment2;
import com.branefen.aicar.ui.fragment.itinerary.ItineraryFragment;
import com.branefen.aicar.ui.fragment.main.MainFragment;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 远程直播 + 地图轨迹
 */
public class HCRemoteLivePlayFragment extends BaseFragment implements View.OnClickListener,
        CarPositionTracker.CarPositionCallback, LivePlayPresenter.OperateLimitListener, ILoginBaseObserver {

    /**
     * Used both as the log tag and as the page name given to MobclickAgent, so onPageStart and
     * onPageEnd pair up under the same name.
     */
    private final String tag = HCRemoteLivePlayFragment.class.getSimpleName();
    /**
     * Set to the host activity in onCreateView; initOperateItems falls back to the application
     * context when this is still null.
     */
    private Context context;

    // 视频播放控件
    private GlVideoPlayerView videoPlayer;
    // 地图轨迹视图容器
    private HCMapTrackView mapTrackView;

    private GridView operateGrid;
    private TextView titleView;
    private RemoteIconAdapter operateAdapter;
    /**
     * Static, so it is shared by every instance and the last newInstance call wins; updateTitle
     * reads it on each resume.
     */
    private static String deviceType;

    // 周边检索半径(单位m)
    private final int searchRadius = 5000;
    /**
     * Counted in one-second ticks by RecordingTimerHandler, and passed to the adapter as 60 * 1000
     * = 60000 ms when a recording starts.
     */
    private final int videoTimeoutSeconds = 60;
    /**
     * Same scheme for the photo busy state: 30 ticks, and 30000 ms given to the adapter.
     */
    private final int photoTimeoutSeconds = 30;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs the fragment.
     */
    private final RecordingTimerHandler recordingHandler = new RecordingTimerHandler();
    /**
     * One counter shared by the photo and recording timers; starting either resets it to 0.
     */
    private int recordingSeconds = 0;

    // 流量卡到期状态
    private static boolean flowCardOverdue;

    /**
     * Holds five entries only after initOperateItems runs. The busy checks in performOperate
     * index 0 and 1 directly; onClick's check them only once they are there.
     */
    private List<ItemMeta> operateItems = new ArrayList<>();

    /**
     * The device type goes into a static field, not the argument bundle, which stays empty.
     */
    public static HCRemoteLivePlayFragment newInstance(String deviceType) {
        HCRemoteLivePlayFragment.deviceType = deviceType;
        HCRemoteLivePlayFragment fragment = new HCRemoteLivePlayFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hc_remote_live_play, container, false);
        context = getActivity();
        // Any exception from initViews is only printed, and the view is still returned and
        // registered on EventBus.
        try {
            initViews(view, savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 注册EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Runs 400 ms after the view is created and relies on operateGrid, which initViews
        // assigns. Once the view is destroyed (back within the 400 ms) it does nothing, as
        // onDestroyView has already dropped the login listener.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) return;
                initOperateItems();
                // 监听登录状态
                LoginManager.getInstance().registerListener(HCRemoteLivePlayFragment.this);
                // Asks the shared media list manager to refresh once the grid and login listener
                // are in place.
                RemoteMediaListManager.getInstance().refreshAll();
            }
        }, 400);
        return view;
    }

    /**
     * Attaches the player to the presenter at once but defers the map by 1000 ms through
     * view.postDelayed. Until that runs, mapTrackView is null, which is why searchPoi,
     * onPositionUpdated, onResume and onPause all check it.
     */
    private void initViews(View view, Bundle savedInstanceState) throws Exception {
        // 返回按钮
        view.findViewById(R.id.iv_back_remote_live_play).setOnClickListener(this);

        titleView = view.findViewById(R.id.tv_live_title);

        // 添加设备按钮
        view.findViewById(R.id.btn_add_device).setOnClickListener(this);

        // 视频播放布局初始化
        videoPlayer = view.findViewById(R.id.video_player_remote);
        // Selects ExoPlayer for live view; onPause switches the same view to the Ijk player, and
        // only this method switches back.
        videoPlayer.useExoPlayer();
        // GSYVideoType.setShowType is a static setting, so it applies to every GSY player in the
        // process, not just this one.
        GSYVideoType.setShowType(0);

        LivePlayPresenter.getInstance().attach(context, videoPlayer, null);
        // 延时加载地图
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // 地图轨迹视图初始化
                    mapTrackView = HCMapTrackView.create(getActivity(), savedInstanceState);
                    // savedInstanceState is null on a first creation and carries saved map state
                    // when the view is recreated.
                    mapTrackView.restoreMapState(savedInstanceState);

                    // 初始化时开启定位
                    mapTrackView.setLocationEnabled(true);
                    mapTrackView.setFragment(HCRemoteLivePlayFragment.this);
                    ((RelativeLayout) view.findViewById(R.id.track_map_parent_view)).addView(mapTrackView);
                    // Called by hand because the fragment's own onResume has usually already run
                    // before this delayed map exists.
                    mapTrackView.onResume();
                    mapTrackView.setManualMode(false);
                    // 启动位置追踪
                    CarPositionTracker.getInstance().updateCarPos();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);

        // gridview
        operateGrid = view.findViewById(R.id.gd_icon_remote);

        // 周边检索入口
        view.findViewById(R.id.tv_live_poi_search_type1).setOnClickListener(this);
        // All five search entries share this fragment's onClick, which maps each id to a keyword
        // from 1 to 5.
        view.findViewById(R.id.tv_live_poi_search_type2).setOnClickListener(this);
        view.findViewById(R.id.tv_live_poi_search_type3).setOnClickListener(this);
        view.findViewById(R.id.tv_live_poi_search_type4).setOnClickListener(this);
        view.findViewById(R.id.tv_live_poi_search_type5).setOnClickListener(this);

        // The dialog is built before the flow-card request so it exists whenever the request
        // returns.
        initOverdueDialog();
        requestFlowCardInfo();

        // Opens the app's log display over the current activity with an empty string argument.
        view.findViewById(R.id.viewLog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.INSTANCE.scheduleLogDisplay(requireActivity(), "");
            }
        });
    }

    /**
     * Builds the five grid entries in a fixed order, so a grid position equals the index handled
     * in performOperate. width holds that index, height a drawable id, format the label, and
     * hidden false means idle. Go by the order rather than the local names: entry 0 is the
     * take-photo action and entry 1 the recording.
     */
    private void initOperateItems() {
        // 初始化拍照/录像图片
        Context context = this.context == null ? AiCarApplication.getConext() : this.context;
        // Clearing first keeps a second call from doubling the list past five entries.
        operateItems.clear();

        ItemMeta video = new ItemMeta();
        video.width = 0;
        video.height = R.drawable.icon_remote_take_photo;
        video.format = context.getString(R.string.public_live_operate_take_photo);
        video.hidden = false;
        operateItems.add(video);

        ItemMeta photo = new ItemMeta();
        photo.width = 1;
        photo.height = R.drawable.icon_remote_take_record;
        photo.format = context.getString(R.string.public_live_operate_take_record);
        photo.hidden = false;
        operateItems.add(photo);

        ItemMeta setting = new ItemMeta();
        setting.width = 2;
        setting.height = R.drawable.icon_remote_look_back;
        setting.format = context.getString(R.string.public_live_operate_file_list);
        setting.hidden = false;
        operateItems.add(setting);

        ItemMeta looBack = new ItemMeta();
        looBack.width = 3;
        looBack.height = R.drawable.icon_remote_mileage;
        looBack.format = context.getString(R.string.public_live_operate_itinerary);
        looBack.hidden = false;
        operateItems.add(looBack);

        ItemMeta mileage = new ItemMeta();
        mileage.width = 4;
        mileage.height = R.drawable.icon_remote_setting;
        mileage.format = context.getString(R.string.public_live_operate_settings);
        mileage.hidden = false;
        operateItems.add(mileage);

        operateAdapter = new RemoteIconAdapter(this.context, operateItems);
        operateGrid.setAdapter(operateAdapter);

        // Every grid click goes straight to performOperate with the clicked position.
        operateGrid.setOnItemClickListener((parent, view, position, id)
                -> onOperateItemClick(parent, view, position, id));
    }

    private void onOperateItemClick(AdapterView<?> parent, View view, int position, long id) {
        performOperate(position);
    }

    /**
     * Checks the recording flag before the photo flag, so the recording toast wins when both are
     * set. While either flag is set, nothing runs, including file list and settings.
     */
    private void performOperate(int operateIndex) {
        if (operateItems.get(1).hidden) { //视频中
            ToastHelper.showShortResId(R.string.text_is_cut_video);
            return;
        } else if (operateItems.get(0).hidden) { //拍照中
            ToastHelper.showShortResId(R.string.text_is_cut_photo);
            return;
        }
        switch (operateIndex) {
            case 0: //拍照
                // Only the photo action is guarded against a fast double tap.
                if (ClickUtils.isFastClickShort()) return;
                UploadMPaaSManager.getInstance().reportDvrUseEvent("Photo", "4G");
                AnalyticsCollector.getInstance().trackEvent("remote_take_picture");
                // Only the photo path registers this fragment for onOperateLimited, and that
                // callback clears the registration again.
                LivePlayPresenter.getInstance().setOperateListener(this);
                LivePlayPresenter.getInstance().takePhoto();
                // The busy state starts right after the request, without waiting for the device to
                // answer.
                startPhotoTimer();
                break;
            case 1://录像
                UploadMPaaSManager.getInstance().reportDvrUseEvent("Record", "4G");
                AnalyticsCollector.getInstance().trackEvent("remote_take_record");
                LivePlayPresenter.getInstance().recordVideo();
                startRecording();
                break;
            case 2://回放
                UploadMPaaSManager.getInstance().reportDvrUseEvent("Back", "4G");
                AnalyticsCollector.getInstance().trackEvent("remote_file_list");
                // The file list receives the static expiry flag as it stands now, which is false
                // until a successful flow-card response sets it.
                start(HCRemoteFileListFragment.newInstance(flowCardOverdue));
                break;
            case 3: //里程
                // Itinerary is the only action that requires a logged-in account.
                if (!AccountManager.getInstance().isLogin()) {
                    ToastHelper.showShortResId(R.string.public_login_bind_tips);
                    return;
                }
                UploadMPaaSManager.getInstance().reportDvrUseEvent("Mileage", "4G");
                AnalyticsCollector.getInstance().trackEvent("remote_take_record");
                start(ItineraryFragment.newInstance());
                break;
            case 4://设置
                UploadMPaaSManager.getInstance().reportDvrUseEvent("Setting", "4G");
                AnalyticsCollector.getInstance().trackEvent("remote_settings");
                // isDvrCanLivePlay2 decides which of the two settings screens opens.
                if (BindDevicesManager.getInstance().isDvrCanLivePlay2()) {
                    start(SettingsNewFragment2.newInstance(false));
                } else {
                    start(SettingsNewFragment.newInstance(false));
                }
                // The settings request goes out after the screen is started, so that screen is in
                // place when the reply arrives.
                DvrSettingsManager.getInstance().sendRequestDeviceSettingsCmd();
                break;
        }
    }

    @Override
    public void onOperateLimited() {
        LogUtils.d("   onRemoteVideoOperateFailure======");
        recordingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (operateItems.get(1).hidden) {
                    stopRecording();
                }
                if (operateItems.get(0).hidden) {
                    stopPhotoTimer();
                }
            }
        }, 600);

        LivePlayPresenter.getInstance().setOperateListener(null);
    }

    /**
     * Hops to the UI thread. If the fragment has no activity, nothing happens and the busy flag is
     * never set.
     */
    private void startRecording() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> doStartRecording());
        }
    }

    /**
     * Sends the first tick with no delay. The counter reaches 1 at 0 s and then rises by 1 each
     * second, so it hits 60 at about 59 s and recording is stopped.
     */
    private void doStartRecording() {
        recordingSeconds = 0;
        recordingHandler.sendEmptyMessage(1006);
        operateAdapter.setCountdownMillis(videoTimeoutSeconds * 1000);
        // Setting hidden on entry 1 is what blocks performOperate and onClick until
        // doStopRecording clears it.
        operateItems.get(1).hidden = true;
        operateAdapter.notifyDataSetChanged();
        // Fullscreen stays off for as long as an operation is busy; both stop paths turn it back
        // on.
        LivePlayPresenter.getInstance().setFullscreenEnabled(false);
    }

    private void startPhotoTimer() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> doStartPhotoTimer());
        }
    }

    /**
     * Mirrors doStartRecording with message 1007: the count hits 30 at about 29 s, and entry 0 is
     * marked busy.
     */
    private void doStartPhotoTimer() {
        recordingSeconds = 0;
        recordingHandler.sendEmptyMessage(1007);
        operateAdapter.setCountdownMillis(photoTimeoutSeconds * 1000);
        operateItems.get(0).hidden = true;
        operateAdapter.notifyDataSetChanged();
        LivePlayPresenter.getInstance().setFullscreenEnabled(false);
    }

    private void stopRecording() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> doStopRecording());
        }
    }

    /**
     * Removes only pending recording ticks and leaves the counter as it is; the next start resets
     * it.
     */
    private void doStopRecording() {
        recordingHandler.removeMessages(1006);
        LivePlayPresenter.getInstance().setFullscreenEnabled(true);
        operateItems.get(1).hidden = false;
        operateAdapter.notifyDataSetChanged();
    }

    private void stopPhotoTimer() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> doStopPhotoTimer());
        }
    }

    /**
     * Removes only pending photo ticks, so a running recording timer keeps counting.
     */
    private void doStopPhotoTimer() {
        recordingHandler.removeMessages(1007);
        LivePlayPresenter.getInstance().setFullscreenEnabled(true);
        operateItems.get(0).hidden = false;
        operateAdapter.notifyDataSetChanged();
    }

    /**
     * Delivered on the main thread. Type "1" ends the photo busy state and any other value ends
     * the recording one, even if neither is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSysMessageEvent(SysMessageEvent event) {
        if (event.getType().equals("1")) { //拍照
            stopPhotoTimer();
        } else { //录像
            stopRecording();
        }
    }

    /** 当前是否需要初始化定位 */
    boolean waitingFirstLocation = false;

    // 更新地图状态
    private void updateMapState(boolean isConnected) {
        // Runs on every resume. It re-adds the position callback removed in onPause and arms
        // waitingFirstLocation, so the next accepted fix calls mapTrackView.release.
        waitingFirstLocation = true;
        updateTitle();
        syncDeviceImei();

        if (mapTrackView != null) {
            mapTrackView.setManualMode(false);
        }

        // 注册位置更新回调
        CarPositionTracker.getInstance().addCallback(this);
        DvrSettingsManager.getInstance().sendRequestDeviceSettingsCmd();
    }

    /**
     * Type "6" and "12499" pick their titles; a null or other type leaves the layout's text in
     * place.
     */
    private void updateTitle() {
        if (titleView == null) return;
        if (deviceType != null) {
            switch (deviceType) {
                case "6": //远程直播
                    titleView.setText(R.string.public_live_title_dvr_remote);
                    break;
                case "12499": //AI魔方直播
                    titleView.setText(R.string.public_live_title_aibox_remote);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 当前绑定设备的IMEI与本地保存的不一致时，更新本地IMEI。
     */
    private void syncDeviceImei() {
        // The comparison ignores case, and an empty IMEI from the bound device never overwrites
        // the stored one.
        AccountDeviceBindInfoItem bindDevice = BindDevicesManager.getInstance().getCurrentDevice();
        if (bindDevice != null) {
            String detectDevice = bindDevice.getImei();
            String currentDeviceIMEI = BindDevicesManager.getInstance().getDeviceImei();
            if (!TextUtils.isEmpty(detectDevice) && !detectDevice.equalsIgnoreCase(currentDeviceIMEI)) {
                BindDevicesManager.getInstance().setDeviceIMEI(detectDevice);
            }
        }
    }

    /**
     * Hiding the fragment stops playback; showing it again does not restart playback here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            LivePlayPresenter.getInstance().stopPlayback();
        }
    }

    /**
     * Back is consumed while the presenter reports a player attached for this context; otherwise
     * the default back handling runs.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (LivePlayPresenter.getInstance().isPlayerAttached(context)) {
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onResume() {
        super.onResume();
        LivePlayPresenter.getInstance().enableErrorToast();

        // 友盟统计
        MobclickAgent.onPageStart(tag);
        LogUtils.v(tag, "onResume..");

        // Passes whether ConnectManager exists and reports a connection; a missing manager counts
        // as not connected.
        updateMapState(ConnectManager.getInstance() != null && ConnectManager.getInstance().isConnected());
        if (mapTrackView != null) {
            mapTrackView.onResume();
        }
    }

    @Override
    public void onPause() {
        // Playback stops and the player is switched to Ijk on every pause.
        super.onPause();
        LivePlayPresenter.getInstance().disableErrorToast();

        // 友盟统计
        MobclickAgent.onPageEnd(tag);
        if (mapTrackView != null) {
            mapTrackView.onPause();
        }
        // updateMapState adds it again on resume
        CarPositionTracker.getInstance().removeCallback(this);

        LogUtils.v(tag, "onPause..");
        LivePlayPresenter.getInstance().stopPlayback();
        videoPlayer.useIjkPlayer();
    }

    /**
     * destroyMap sits in a try because mapTrackView is still null if the view dies before the 1000
     * ms map task runs.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            mapTrackView.destroyMap();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LoginManager.getInstance().unregisterListener(this);
        // Releases the shared presenter that initViews attached to this player.
        LivePlayPresenter.getInstance().release();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 跳转到周边检索页面
     */
    private void searchPoi(int type) {
        // If a location is known, the search opens centred on it within searchRadius, 5000 m.
        // Otherwise (also before the delayed map is made) a toast is shown when permission is
        // granted, or permission is requested.
        if (mapTrackView != null && mapTrackView.hasLocation()) {
            Bundle bundle = new Bundle();
            bundle.putInt("radius", searchRadius);
            bundle.putInt("keyword", type);
            bundle.putDouble("location_lat", mapTrackView.getMyLocationLat());
            bundle.putDouble("location_lng", mapTrackView.getMyLocationLng());
            start(PoiSearchFragment.newInstance(bundle));
        } else {
            // When no location is known, the fallback needs an activity for the permission check;
            // with none, the click does nothing.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Both fine and coarse location must be granted; if either is missing, permission
                // is requested instead of showing the toast.
                boolean locationPermission = ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                if (locationPermission) {
                    ToastHelper.showShortText("未获的定位信息,请稍后重试");
                } else {
                    Permissions.requestLocationPermissions(getContext());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Busy flags also block the back button and all five search shortcuts, not just the grid.
        if (!operateItems.isEmpty() && operateItems.get(1).hidden) { //视频中
            ToastHelper.showShortResId(R.string.text_is_cut_video);
            return;
        } else if (!operateItems.isEmpty() && operateItems.get(0).hidden) { //拍照中
            ToastHelper.showShortResId(R.string.text_is_cut_photo);
            return;
        }

        switch (v.getId()) {
            case R.id.iv_back_remote_live_play:
                // Goes through the activity's back handling, so onBackPressedSupport still gets a
                // chance to consume it.
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            // Each shortcut first reports a map event and an analytics event, then searches with
            // its keyword from 1 to 5.
            case R.id.tv_live_poi_search_type1: // 加油站
                UploadMPaaSManager.getInstance().reportDvrMapEvent("Station", "4G");
                AnalyticsCollector.getInstance().trackEvent("map_poi_gas_station");
                searchPoi(1);
                break;
            case R.id.tv_live_poi_search_type2: // 充电桩
                UploadMPaaSManager.getInstance().reportDvrMapEvent("Charge", "4G");
                AnalyticsCollector.getInstance().trackEvent("map_poi_charging_pile");
                searchPoi(2);
                break;
            case R.id.tv_live_poi_search_type3: // 停车场
                UploadMPaaSManager.getInstance().reportDvrMapEvent("Parking", "4G");
                AnalyticsCollector.getInstance().trackEvent("map_poi_parking_lot");
                searchPoi(3);
                break;
            case R.id.tv_live_poi_search_type4: // 洗车场
                UploadMPaaSManager.getInstance().reportDvrMapEvent("Laundry", "4G");
                AnalyticsCollector.getInstance().trackEvent("map_poi_car_washing");
                searchPoi(4);
                break;
            case R.id.tv_live_poi_search_type5: // 维修点
                UploadMPaaSManager.getInstance().reportDvrMapEvent("Shop", "4G");
                AnalyticsCollector.getInstance().trackEvent("map_poi_maintenance_shop");
                searchPoi(5);
                break;
        }
    }

    @Override
    public void logout() {
        // On logout, screens above MainFragment are popped and MainFragment itself stays.
        popTo(MainFragment.class, false);
    }

    @Override
    public void loginSuccess() {

    }

    @Override
    public void loginFailure() {

    }

    @Override
    public void onPositionUpdated(boolean satellite, double lat, double lng, String locationDescription) throws Exception {
        // A coordinate within 0.1 degree of zero on either axis is dropped, so lat 0.05 with any
        // longitude is ignored, and so is a fix that comes before the delayed map is made.
        if (mapTrackView != null && Math.abs(lat) > 0.1 && Math.abs(lng) > 0.1) {
            GPSData data = new GPSData();
            data.longitude = lng;
            data.latitude = lat;
            // Fixes are tagged with the COORD_TYPE_BD0911 constant before they are handed to the
            // map.
            data.coordType = GPSData.COORD_TYPE_BD0911;
            mapTrackView.updateGpsData(data);

            if (waitingFirstLocation) {
                waitingFirstLocation = false;
                // Runs only for the first accepted fix after each resume, because the flag is
                // cleared here and set again in updateMapState.
                mapTrackView.release();
            }
        }
    }

    @Override
    public void onPositionCleared() {

    }

    @Override
    public void onAddressUpdated(String addresssTitle, String addressDesc) {

    }

    /**
     * Asks only when the current bound device has a non-empty ICCID. A success with expire status
     * 1 sets the static flag true, and any other status sets it false. A failure only logs, so the
     * flag keeps its earlier value, which may come from another instance.
     */
    private void requestFlowCardInfo() {
        String iccid = null;
        AccountDeviceBindInfoItem bindInfoItem = BindDevicesManager.getInstance().getCurrentDevice();
        if (bindInfoItem != null) {
            iccid = bindInfoItem.getIccid();
        }
        if (!TextUtils.isEmpty(iccid)) {
            RemoteApiManager.getInstance().getFlowCardInfo(iccid, new RequestFlowCardInfoCallBack() {
                @Override
                public void onRequestFlowCardInfoSuccess(FlowCardInfoEntityitem entityitem) {
                    // A reply that arrives after the fragment lost its activity, or with no
                    // entity, is dropped.
                    if (getActivity() == null || entityitem == null) return;
                    flowCardOverdue = entityitem.getExpireStatus() == 1;
                    LogUtils.v(tag, "onRequestFlowCardInfoSuccess   isFlowCardOverdue =" + flowCardOverdue);
                    showFlowOverdueState();
                }

                @Override
                public void onRequestFlowCardInfoFailure(int errorCode, String content) {
                    LogUtils.v(tag, "onRequestFlowCardInfoFailure errorCode=" + errorCode);
                }
            }, getActivity());
        }
    }

    private void showFlowOverdueState() {
        // The player gets the current flag and the shared overdueListener.
        videoPlayer.setFlowCardOverdueState(flowCardOverdue, overdueListener);
    }

    /**
     * An anonymous instance that declares no methods of its own; one instance is reused for every
     * call to showFlowOverdueState.
     */
    private final OverdueStateCallback overdueListener = new OverdueStateCallback() {
    };

    private AlertDialog flowOverdueDialog;

    private void initOverdueDialog() {
        // The dialog object is created once and reused, while the content view is inflated again
        // on each call.
        if (flowOverdueDialog == null) {
            flowOverdueDialog = new AlertDialog.Builder(getContext()).create();
        }
        View flowOverdueView = View.inflate(getContext(), R.layout.layout_dialog_flow_overdue, null);
        TextView btGoToPlay = (TextView) flowOverdueView.findViewById(R.id.tv_go_to_play);
        TextView btGotIt = (TextView) flowOverdueView.findViewById(R.id.tv_got_it);
        btGoToPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOverdueDialog();
                buyFlowCard();
            }
        });
        btGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOverdueDialog();
            }
        });
        // Tapping outside closes the dialog; both buttons also close it before doing anything
        // else.
        flowOverdueDialog.setCanceledOnTouchOutside(true);
        flowOverdueDialog.setView(flowOverdueView);
    }

    private void dismissOverdueDialog() {
        // The check keeps dismiss from being called on a dialog that is not showing.
        if (flowOverdueDialog.isShowing())
            flowOverdueDialog.dismiss();
    }

    private void buyFlowCard() {
        // With no network, only a toast is shown and WeChat is not opened.
        if (NetworkUtils.isNetworkAvailable()) {
            String iccid = BindDevicesManager.getInstance().getCurDeviceIccid();
            IWXAPI api = WXAPIFactory.createWXAPI(getContext(), CommonConst.weixinAppID);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = CommonConst.WX_MINIPROGRAM_ID_FLOW_BUY;
            // Without an ICCID, no path is set, so the mini program opens at its default page.
            if (!TextUtils.isEmpty(iccid))
                req.path = "/pages/sim/sim?iccid=" + iccid;
            req.miniprogramType = 0; //正式版：0，测试版：1，体验版：2
            // The request goes through a WeChat API object created for the app's WeChat id on each
            // purchase.
            api.sendReq(req);
        } else {
            ToastHelper.showShortResId(R.string.public_network_off);
        }
    }

    /**
     * Counts one-second ticks for both busy states using the shared recordingSeconds: 1006 drives
     * recording and 1007 drives the photo timer. Message 1012 returns early, and any other message
     * falls through without effect.
     */
    private final class RecordingTimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1012) {
                return;
            }

            if (msg.what == 1006) {
                // The counter is checked after incrementing, so the count that reaches the timeout
                // stops the timer instead of scheduling another tick.
                recordingSeconds++;
                if (recordingSeconds >= videoTimeoutSeconds) {
                    recordingSeconds = 0;
                    recordingHandler.removeMessages(1006);
                    LogUtils.d(LiveViewController.TAG, "mRecordingTime timeout,doClickTakeRecord");
                    stopRecording();
                    return;
                }
                // Reschedules itself one second later; removeMessages(1006) in doStopRecording is
                // what breaks this chain early.
                recordingHandler.sendEmptyMessageDelayed(1006, 1000);
            } else if (msg.what == 1007) {
                recordingSeconds++;
                if (recordingSeconds >= photoTimeoutSeconds) {
                    recordingSeconds = 0;
                    recordingHandler.removeMessages(1007);
                    LogUtils.d(LiveViewController.TAG, "mRecordingTime timeout,doClickTakeRecord");
                    stopPhotoTimer();
                    return;
                }
                // Same self-rescheduling chain for the photo timer, broken early by
                // removeMessages(1007) in doStopPhotoTimer.
                recordingHandler.sendEmptyMessageDelayed(1007, 1000);
            }
        }
    }
}
