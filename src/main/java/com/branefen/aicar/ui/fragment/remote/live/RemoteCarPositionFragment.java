/*
 * Shows the user's car on an AMap map, fills in its name, address, walking or driving distance and
 * last report time, and lets the user recenter the map or start navigation. On each resume, car
 * data is read from the CarPositionTracker singleton and the fragment registers for its callbacks;
 * the callbacks are removed on pause. Phone fixes come from LocationHelper, once location
 * permission is granted. Car and phone coordinates are kept in fields, with 0 meaning unset. Each
 * new car or phone fix starts an asynchronous route search from the car to the phone, and its
 * result replaces the car marker with a distance bubble.
 */
package com.branefen.aicar.ui.fragment.remote.live;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.helper.CarPositionTracker;
import com.branefen.aicar.helper.LocationHelper;
import com.branefen.aicar.c.cdp.AdManager;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.util.MapNavigator;
import com.branefen.commonres.file.LocationPermissions;
import com.branefen.commonres.util.ToastHelper;
import com.mpaas.cdp.CdpAdvertisementView;
import com.mpaas.cdp.structure.SpaceInfo;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 * 车辆定位页面
 */
public class RemoteCarPositionFragment extends BaseFragment implements View.OnClickListener, LocationHelper.LocationListener,
        CarPositionTracker.CarPositionCallback {
    /**
     * Used both as the log tag and as the page name passed to MobclickAgent start and end.
     */
    private String TAG = RemoteCarPositionFragment.class.getSimpleName();

    private AMap aMap;
    private TextureMapView mapView;         //高德地图

    public static RemoteCarPositionFragment newInstance() {
        RemoteCarPositionFragment fragment = new RemoteCarPositionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_car_position, container, false);
        initViews(view, savedInstanceState);
        return view;
    }

    /**
     * Set only after both the start-locating call and the add-listener call have returned, so
     * later calls to registerLocationListener do nothing.
     */
    private boolean carListenerRegistered = false;
    /**
     * The permission request below is guarded by this flag, so it runs on the first resume only.
     */
    private boolean resumedOnce = false;

    /**
     * The map view's onResume comes first, so the camera and marker work done in refreshCarInfo
     * acts on a resumed map. The tracker callback is added before updateCarPos, so a position the
     * tracker reports in reply can reach onPositionUpdated.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        MobclickAgent.onPageStart(TAG);
        refreshCarInfo();
        CarPositionTracker.getInstance().addCallback(this);
        CarPositionTracker.getInstance().updateCarPos();        //立即更新下车辆位置
        if (!resumedOnce) {
            resumedOnce = true;         //只请求一次位置权限
            LocationPermissions.requestLocation(getActivity(), () -> registerLocationListener(), RemoteCarPositionFragment::onResumeCallback);
        }
    }

    /**
     * Runs as the permission-granted callback. The location listener added here is removed only in
     * onDestroy, not in onPause, so phone fixes keep arriving while the fragment is paused.
     */
    private void registerLocationListener() {
        if (carListenerRegistered) {
            return;
        }
        try {
            LocationHelper.getInstance().startLocating();
            LocationHelper.getInstance().addListener(this);
            carListenerRegistered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passed as the second callback to requestLocation; it does nothing.
     */
    private static void onResumeCallback() {

    }

    /**
     * Removes the tracker callback that onResume added, so car updates stop while the fragment is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPageEnd(TAG);
        CarPositionTracker.getInstance().removeCallback(this);
    }

    //界面UI初始化
    private CdpAdvertisementView bannerView;
    private ImageView placeholderBanner;
    /**
     * Binds views and sets up the map. It must run before onResume, because onResume and
     * refreshCarInfo use mapView, aMap and the text views without checking them for null.
     */
    private void initViews(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.iv_common_back).setOnClickListener(this);
        TextView title = view.findViewById(R.id.tv_common_title_name);
        title.setText("位置");
        title.setOnClickListener(this);

        bannerView = view.findViewById(R.id.cdp_car_location_banner);
        placeholderBanner = view.findViewById(R.id.iv_car_location_banner);


        mapView = (TextureMapView) view.findViewById(R.id.map_view_remote_car_position);
        // The saved state is handed to the map view, which must get onCreate before getMap and
        // before its other lifecycle calls.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        //显示定位蓝点
        MyLocationStyle style = new MyLocationStyle();
        style.myLocationType(0);
        style.showMyLocation(true);
        aMap.setMyLocationStyle(style);
        aMap.setMyLocationEnabled(true);

        aMap.getUiSettings().setZoomControlsEnabled(false);
        // This repeats the previous call on the same map, since getMap returns the map that aMap
        // already holds.
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);

        locationButton = view.findViewById(R.id.map_btn_remote_car_location);
        locationButton.setOnClickListener(this);

        nameView = view.findViewById(R.id.tv_remote_car_position_name);
        addressView = view.findViewById(R.id.tv_remote_car_position_address);
        distanceView = view.findViewById(R.id.tv_remote_car_position_distance);     //距离：*米
        lastRecordTimeView = view.findViewById(R.id.tv_remote_car_position_last_record_time);     //最近上报时间

        view.findViewById(R.id.tv_remote_car_position_navi).setOnClickListener(this);
    }

    /**
     * Shows the placeholder image first and switches to the ad banner only when the space has at
     * least one object. An empty list leaves the placeholder showing. This runs from
     * refreshCarInfo, so the banner is reset on every resume.
     */
    private void subscribeCarLocation() {
        bannerView.setVisibility(View.GONE);
        placeholderBanner.setVisibility(View.VISIBLE);
        AdManager.getInstance().fetchSpaceInfo("service_car_location", new AdManager.AdLoadCallback() {
            @Override
            public void onSuccess2(String spaceCode, SpaceInfo spaceInfo) {
                if (null != spaceInfo.spaceObjectList && spaceInfo.spaceObjectList.size() > 0) {
                    bannerView.updateSpaceCode(spaceCode);
                    // The callback may arrive off the main thread, so visibility changes are
                    // posted to the UI thread. Nothing is posted once the fragment is detached.
                    final Activity activity = getActivity();
                    if (null == activity) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bannerView.setVisibility(View.VISIBLE);
                            placeholderBanner.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onFail2() {
                final Activity activity = getActivity();
                if (null == activity) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bannerView.setVisibility(View.GONE);
                        placeholderBanner.setVisibility(View.VISIBLE);
                    }
                });
            }

        });
    }

    /**
     * These fields hold the last known values and start as null or 0. Coordinates with an absolute
     * value of 0.1 or less count as unset.
     */
    private String carName;            //车辆位置名称
    private String carAddress;         //车辆位置地址
    /**
     * The car fields hold the tracker's AMap coordinates (getAMapLatitude/getAMapLongitude); the
     * tracker's other latitude and longitude getters are read only when starting navigation.
     */
    private double carLongitude;        //车辆经纬度
    private double carLatitude;
    private double myLatitude;
    private double myLongitude;

    private String lastRecordTime;     //最近更新时间

    private TextView nameView;
    private TextView addressView;
    private TextView distanceView;
    private TextView lastRecordTimeView;
    ImageView locationButton;

    /**
     * Copies the tracker's current car data into the fields and views, draws the car marker, then
     * applies the phone's last known fix.
     */
    private void refreshCarInfo() {
        subscribeCarLocation();
        carName = CarPositionTracker.getInstance().getFormattedAddress();
        carAddress = CarPositionTracker.getInstance().getAddress();
        LogUtils.d(new Object[]{TAG, "initData,carLocation:" + "name=" + carName + ",address=" + carAddress});
        nameView.setText(carName);
        addressView.setText(carAddress);

        carLatitude = CarPositionTracker.getInstance().getAMapLatitude();
        carLongitude = CarPositionTracker.getInstance().getAMapLongitude();
        lastRecordTime = CarPositionTracker.getInstance().getRecordTime();
        LogUtils.d(new Object[]{TAG, "initData,carLocation:" + "lat=" + carLatitude + ",lng=" + carLongitude});
        
        // Both coordinates must exceed 0.1 in magnitude here. A car at (0.05, 116.4) is kept in
        // the fields but gets no marker.
        if (Math.abs(carLatitude) > 0.1 && Math.abs(carLongitude) > 0.1) {
            drawCarTrack(carLatitude, carLongitude);
        }

        AMapLocation location = LocationHelper.getInstance().getLastLocation();
        if (null != location) {
            // These are set even for an invalid fix such as (0, 0). For a valid fix,
            // updateMyLocation then writes the same values again.
            myLatitude = location.getLatitude();
            myLongitude = location.getLongitude();

        }
        if (null != location) {
            // May move the camera and start a walk-route search, which later redraws the car
            // marker with a distance bubble.
            updateMyLocation(location);
            LogUtils.d(new Object[]{TAG, "initData,myLocation:" + "lat=" + myLatitude + ",lng=" + myLongitude});
        }
    }

    /**
     * It becomes true on the first valid phone fix and whenever the map is centered on the phone,
     * and false when it is centered on the car.
     */
    private boolean followingCar = false;      //为true时，下次点击切换到车辆位置
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_common_back:
            case R.id.tv_common_title_name:
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            // Zoom 0 keeps the current zoom level. If the target's coordinates are unset, the tap
            // does nothing and the flag is left as it was.
            case R.id.map_btn_remote_car_location: {        //切换地图中心：在我的位置与车辆位置之间切换
                if (!followingCar) {            //以自己为中心
                    // A phone fix counts as valid when either coordinate exceeds 0.1 in magnitude,
                    // so (0, 116.4) passes this check.
                    if (Math.abs(myLatitude) > 0.1 || Math.abs(myLongitude) > 0.1) {
                        followingCar = true;
                        LatLng point = new LatLng(myLatitude, myLongitude);
                        animateMapStatus(null, point, 0);
                    }
                } else {                        //以车辆为中心
                    if (Math.abs(carLatitude) > 0.1 || Math.abs(carLongitude) > 0.1) {
                        followingCar = false;
                        LatLng point = new LatLng(carLatitude, carLongitude);
                        animateMapStatus(null, point, 0);
                    }
                }
            }
            break;
            case R.id.tv_remote_car_position_navi: {
                //启动导航，根据定位
                if (Math.abs(myLatitude) > 0.1 || Math.abs(myLongitude) > 0.1) {     //有效定位

                    // Navigation is offered only when both the phone and the car pass the
                    // either-coordinate check. The message shown names whichever one failed,
                    // checking the phone first.
                    if (Math.abs(carLatitude) > 0.1 || Math.abs(carLongitude) > 0.1) {     //有效定位
                        //带上车辆名
                        MapNavigator.showRouteMapChooser(getContext(), myLatitude, myLongitude, "我的位置", carLatitude, carLongitude, CarPositionTracker.getInstance().getLatitude(), CarPositionTracker.getInstance().getLongitude(), carName);
                    } else {
                        ToastHelper.showShortText("车辆位置获取失败");
                    }
                } else {
                    ToastHelper.showShortText("手机定位失败,请重试");
                }
            }
            break;
            default:break;
        }
    }

    /**
     * Stops phone-fix callbacks and destroys the map. An exception from the map's destroy is only
     * printed, so onDestroy still completes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocationHelper.getInstance().removeListener(this);
        try {
            //地图销毁
            if (null != mapView) {
                mapView.onDestroy();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fixes from LocationHelper take the same path as the last known fix read in refreshCarInfo.
     */
    @Override
    public void onLocationUpdate(AMapLocation location) {      //定位地点更新了
        updateMyLocation(location);
    }


    //更新自己的位置
    private void updateMyLocation(AMapLocation location) {
        // Fixes where both coordinates are within 0.1 of zero are ignored, so (0, 0) never
        // replaces a stored position.
        if (null != location && null != mapView && null != aMap) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            if (Math.abs(latitude) <= 0.1 && Math.abs(longitude) <= 0.1) {
                LogUtils.d(TAG, "未定位，定位数据无效");
                return;
            }

            myLatitude = latitude;
            myLongitude = longitude;
            LatLng latLng = new LatLng(latitude, longitude);

            LogUtils.d(new Object[]{TAG, "onReceiveLocation,myLocation:" + "lat=" + latitude + ",lng=" + longitude});
            // Only the first valid fix moves the camera, snapping to the phone at zoom 15 without
            // animation. It also sets followingCar, so the next button tap centers on the car.
            if (firstLocatePending) {
                firstLocatePending = false;
                followingCar = true;
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
            }

            //计算车辆与我之间的距离
            if (Math.abs(carLatitude) > 0.1 && Math.abs(carLongitude) > 0.1) {     //有效定位
                //步行距离
                searchWalkRoute(latitude, longitude);
            }
        }
    }

    /**
     * Cleared by the first valid fix in updateMyLocation, so later fixes leave the camera alone.
     */
    boolean firstLocatePending = true;
    
    /**
     *将map移动到制定的经、纬度
     * @param bounds    the new bounds to be applied to the map.
     * @param target    the new center of the camera in latitude and longitude
     * @param zoom a zoom level to set the camera to
     */
    protected void animateMapStatus(LatLngBounds bounds, LatLng target, float zoom) {
        if (null == aMap) {
            return;
        }

        CameraUpdateFactory cameraUpdateFactory = new CameraUpdateFactory();
        if (null != bounds) {
            LogUtils.v(TAG, "doAnimateMapStatus,"+bounds);

            // 设置可视区域范围
            aMap.setMapStatusLimits(bounds);

            // 移动到可视区域
            CameraUpdate camera = CameraUpdateFactory.newLatLngBounds(bounds, Float.floatToIntBits(zoom));
            aMap.animateCamera(camera);
        }

        if (null != target) {
            LogUtils.v(TAG, "doAnimateMapStatus,"+target+",zoom:"+zoom);

            // 设置中心点及地图显示级别
            if (zoom == 0) {
                CameraUpdate camera = CameraUpdateFactory.newLatLng(target);
                aMap.animateCamera(camera);
            } else {
                CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(target, zoom);
                aMap.animateCamera(camera);
            }
        }
    }

    /**
     * 绘制车辆位置
     * @param lat 纬度
     * @param lng 经度
     */
    protected void drawCarTrack(double lat, double lng) {
        // Clears all overlays and adds one car marker with the plain car icon. A later
        // drawDistanceMarker replaces it with the distance bubble.
        if (null == aMap) {
            LogUtils.w(new Object[]{TAG, "mMap is not ready."});
            return;
        }

        //清除地图覆盖物
        aMap.clear();

        LogUtils.d(new Object[]{TAG, "doDrawTrackCar,lat=" + lat + "," + "lng=" + lng});

        //车辆位置
        LatLng carLatLng = new LatLng(lat, lng);

        //自定义覆盖物
        MarkerOptions markerMyCarOptions = new MarkerOptions().position(carLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.car)).draggable(true);
        // Kept in a field so the latest marker stays referenced; both drawing methods overwrite
        // it.
        carMarker = aMap.addMarker(markerMyCarOptions);
    }


    /**
     * Only valid car coordinates that differ from the stored ones are accepted, so a repeat of the
     * same position does not start a new route search. The fields are written here, but the search
     * is posted to the main thread.
     */
    @Override
    public void onPositionUpdated(boolean isClear, double latitude, double longitude, String recordTime) {
        //重新绘制车辆位置，并重新计算距离
        if ((Math.abs(latitude) > 0.1 && Math.abs(longitude) > 0.1) && (latitude != carLatitude || longitude != carLongitude)) {
            carLatitude = latitude;
            carLongitude = longitude;
            lastRecordTime = recordTime;
            handler.post(RemoteCarPositionFragment.this::redrawRoute);
        }

    }

    /**
     * Bound to the main looper. Tracker and address callbacks post their UI work through it with
     * post, not by sending messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * This uses the last stored phone coordinates. They stay 0 until a location has been read.
     */
    private void redrawRoute() {
        searchWalkRoute(myLatitude, myLongitude);
    }

    @Override
    public void onPositionCleared() {

    }

    /**
     * Comparisons ignore case, so a name that differs only in letter case is treated as unchanged.
     * The fields are updated at once, while the text views are updated on the main thread.
     */
    @Override
    public void onAddressUpdated(String name, String address) {
        LogUtils.d(new Object[]{TAG, "onUpdateCarAddress,name=" + name + ",\naddress=" + address});
        if (!TextUtils.isEmpty(name) && !name.equalsIgnoreCase(carName)) {
            carName = name;
            handler.post(() -> {
                setCarName(name);
            });
        }
        if (!TextUtils.isEmpty(address) && !address.equalsIgnoreCase(carAddress)) {
            carAddress = address;
            handler.post(() -> {
                setCarAddress(address);
            });
        }
    }

    private void setCarName(String name) {
        nameView.setText(name);
    }

    private void setCarAddress(String address) {
        addressView.setText(address);
    }

    private Marker carMarker;
    /**
     * Created on the first search using the fragment's context, then reused for later searches.
     */
    private RouteSearch routeSearch;
    //步行路线
    private void searchWalkRoute(double myLatitude, double myLongitude) {
        try {
            if (null == routeSearch) {
                routeSearch = new RouteSearch(requireContext());
            }
            //起点为车辆经纬度，终点为我的经纬度
            final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                    new LatLonPoint(carLatitude, carLongitude), new LatLonPoint(myLatitude, myLongitude)
            );
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo);
            routeSearch.calculateWalkRouteAsyn(query);

            // A new listener is set on every search. Each listener keeps its own fromAndTo, so a
            // drive fallback uses the same two points as the walk search that failed.
            routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                @Override
                public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
                    // A drive result counts only with errorCode 1000 and a non-null result. An
                    // empty path list leaves the views unchanged, while any other code shows the
                    // waiting text. No further fallback follows a failed drive search.
                    if (errorCode == 1000 && result != null) {
                        if (result.getPaths() != null) {
                            if (result.getPaths().size() > 0) {
                                DrivePath drivePath = result.getPaths().get(0);
                                float distance = drivePath.getDistance();
                                //驾车距离
                                drawDistanceMarker("距您" + formatDistance(distance), lastRecordTime);
                            }
                        }
                    } else {
                        //计算中，暂未计算，不需要提示
                        drawDistanceMarker("定位计算中，请稍等", lastRecordTime);

                    }
                }

                @Override
                public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
                    // With errorCode 1000 and at least one path, the first path's length is shown,
                    // for example 850 m gives "距您850.0米". Any other code shows the waiting text
                    // and then starts a drive search between the same two points.
                    if (errorCode == 1000 && result != null) {
                        if (result.getPaths() != null) {
                            if (result.getPaths().size() > 0) {
                                WalkPath walkPath = result.getPaths().get(0);
                                float distance = walkPath.getDistance();
                                //计算步行距离
                                drawDistanceMarker("距您" + formatDistance(distance), lastRecordTime);
                            }
                        }
                    } else {
                        //计算中，暂未计算，不需要提示
                        drawDistanceMarker("定位计算中，请稍等", lastRecordTime);

                        //未查询到步行路线，改为查询驾车路线
                        RouteSearch.DriveRouteQuery driveRouteQuery = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
                        routeSearch.calculateDriveRouteAsyn(driveRouteQuery);
                    }
                }

                @Override
                public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

                }

                @Override
                public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

                }
            });
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }


    /**
     * 绘制车辆位置及距离
     * @param distance 距离文案
     * @param lastRecordTime 最近上报时间
     */
    protected void drawDistanceMarker(String distance, String lastRecordTime) {
        distanceView.setText(distance);
        lastRecordTimeView.setText(lastRecordTime);
        if (null == aMap) {
            LogUtils.w(new Object[]{TAG, "mMap is not ready."});
            return;
        }

        //清除地图覆盖物
        aMap.clear(true);

        LogUtils.d(new Object[]{TAG, "doDrawTrackCarDistance,distance="+distance});

        //车辆位置
        LatLng carLatLng = new LatLng(carLatitude, carLongitude);

        //自定义覆盖物
        MarkerOptions markerMyCarOptions = new MarkerOptions().position(carLatLng)
                .icon(createDistanceIcon(distance)).draggable(true);
        carMarker = aMap.addMarker(markerMyCarOptions);
    }

    /**
     * 创建带有距离文案的图标
     */
    private BitmapDescriptor createDistanceIcon(String distance) {
        // Uses the application context to inflate the bubble layout. The spaces added around the
        // text widen the bubble before the view is rendered into a bitmap icon.
        Context context = AiCarApplication.getConext();
        View marker = LayoutInflater.from(context).inflate(R.layout.layout_map_mark, null);
        TextView textView = (TextView) marker.findViewById(R.id.baidumap_custom_text);
        textView.setText("   " + distance +"  ");
        return BitmapDescriptorFactory.fromView(marker);
    }

    /**
     * 格式化距离
     * @param distance 距离，单位米
     */
    private String formatDistance(double distance) {
        if (distance < 1000) {
            return distance + "米";
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            return decimalFormat.format((float) distance / 1000f) + "公里";
        }
    }

}
