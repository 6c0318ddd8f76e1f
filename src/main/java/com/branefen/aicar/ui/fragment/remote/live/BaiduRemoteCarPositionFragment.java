/*
 * Shows a remote car's last known position on a Baidu map next to the phone's own location, with
 * the distance between them drawn on the car marker. CarPositionTracker supplies car coordinates,
 * name, address and record time, both at resume and through callbacks that are moved onto the main
 * thread. A LocationClient reports the phone position every minute in bd09ll. Each fix recenters
 * the map the first time and then recomputes the distance. Car coordinates are converted to Baidu
 * coordinates before they are drawn or measured, and any value whose magnitude is at most 0.1 is
 * treated as "no position".
 */
package com.branefen.aicar.ui.fragment.remote.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.helper.CarPositionTracker;
import com.branefen.aicar.c.cdp.AdManager;
import com.branefen.aicar.live.AppLogger;
import com.branefen.aicar.map.model.LocationPoint;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.util.MapNavigator;
import com.branefen.commonres.file.LocationPermissions;
import com.branefen.commonres.util.ToastHelper;
import com.media.tool.GPSData;
import com.mpaas.cdp.CdpAdvertisementView;
import com.mpaas.cdp.structure.SpaceInfo;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 * Registers itself with CarPositionTracker only between onResume and onPause. The location client
 * and map view live until onDestroy.
 */
public class BaiduRemoteCarPositionFragment extends BaseFragment implements SensorEventListener, View.OnClickListener, CarPositionTracker.CarPositionCallback {
    private String tag = BaiduRemoteCarPositionFragment.class.getSimpleName();

    ImageView locateButton;
    private MapView mapView;
    private BaiduMap baiduMap;
    private LocationClient locationClient = null;
    /**
     * Guards startLocation so the client is started at most once, and is reset when the client is
     * stopped in onDestroy.
     */
    private boolean locationStarted = false;
    /**
     * Makes the permission request in onResume happen only on the first resume of this instance.
     */
    private boolean initialized = false;
    private LocationReceiver locationListener = new LocationReceiver();
    private boolean isFirstLoc = true; // 是否首次定位
    boolean firstShow = true;
    /**
     * Rebuilt on every fix. The direction field in it stays at 0 because onSensorChanged does
     * nothing.
     */
    private MyLocationData locationData;

    private float accuracy;// 当前精度
    private double myLat;// 我的纬度
    private double myLng;// 我的经度

    private Marker carMarker;// 车辆标记
    private SensorManager mSensorManager;
    private MyLocationConfiguration.LocationMode locationMode;// 定位模式

    private double carLat;
    private double carLng;
    private TextView nameView;
    private TextView addressView;
    private TextView distanceView;
    private TextView lastRecordTimeView;

    private CdpAdvertisementView bannerView;
    private ImageView bannerPlaceholder;

    private String carName;
    private String carAddress;
    private String lastRecordTime;

    /**
     * Toggle for the locate button: false means the next press centers on the phone, true means
     * the next press centers on the car.
     */
    private boolean navigatingToMe = false;
    /**
     * Used only to post view updates from tracker callbacks onto the main thread. Its
     * handleMessage ignores messages.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    private int direction = 0;
    /**
     * Plain car icon used by drawCarMarker before any distance is known; drawDistanceMarker
     * replaces it with a text icon.
     */
    private BitmapDescriptor carIcon = BitmapDescriptorFactory.fromResource(R.drawable.car);

    public static BaiduRemoteCarPositionFragment newInstance() {
        Bundle args = new Bundle();
        BaiduRemoteCarPositionFragment fragment = new BaiduRemoteCarPositionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * initViews must run here because it creates the location client that startLocation later
     * starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remote_car_position_baidu, container, false);
        initViews(view, savedInstanceState);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(tag);
        // Redraws from the tracker's cached values first, then subscribes and asks for a fresh
        // position, whose result arrives through onPositionUpdated.
        refreshCarInfo();
        CarPositionTracker.getInstance().addCallback(this);
        CarPositionTracker.getInstance().updateCarPos();

        if (!initialized) {
            initialized = true;
            // If permission is granted, startLocation runs; onLocationFailed does nothing, so a
            // refusal leaves the map without a phone position.
            LocationPermissions.requestLocation(getActivity(), this::startLocation, BaiduRemoteCarPositionFragment::onLocationFailed);
        }
    }

    private void startLocation() {
        // A null client means initLocation has not run; the flag prevents a second start on a
        // later call.
        if (locationClient != null && !locationStarted) {
            locationClient.start();
            locationStarted = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
        // Stops tracker callbacks while hidden. The location client keeps running until onDestroy.
        CarPositionTracker.getInstance().removeCallback(this);
    }

    private void initViews(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.iv_common_back).setOnClickListener(this);
        TextView title_name = view.findViewById(R.id.tv_common_title_name);
        title_name.setText("位置");
        title_name.setOnClickListener(this);

        bannerView = view.findViewById(R.id.cdp_car_location_banner);
        bannerPlaceholder = view.findViewById(R.id.iv_car_location_banner);

        mapView = view.findViewById(R.id.map_view_remote_car_position);
        // baiduMap must be set before initLocation, which enables the location layer on it.
        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);
        mSensorManager = (SensorManager) requireContext().getSystemService(Context.SENSOR_SERVICE);

        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        // Registered here and unregistered in onDestroyView, so each created view has one
        // registration.
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);
        this.initLocation();

        locateButton = view.findViewById(R.id.map_btn_remote_car_location);
        locateButton.setOnClickListener(this);

        nameView = view.findViewById(R.id.tv_remote_car_position_name);
        addressView = view.findViewById(R.id.tv_remote_car_position_address);
        distanceView = view.findViewById(R.id.tv_remote_car_position_distance);
        lastRecordTimeView = view.findViewById(R.id.tv_remote_car_position_last_record_time);
        view.findViewById(R.id.tv_remote_car_position_navi).setOnClickListener(this);
    }

    /**
     * Shows the placeholder until an ad space with at least one object loads. The visibility swaps
     * go through runOnUiThread so the views are touched on the UI thread, and they are skipped
     * once the fragment is detached.
     */
    private void loadBanner() {
        bannerView.setVisibility(View.GONE);
        bannerPlaceholder.setVisibility(View.VISIBLE);
        AdManager.getInstance().fetchSpaceInfo("service_car_location", new AdManager.AdLoadCallback() {
            @Override
            public void onSuccess2(String spaceCode, SpaceInfo space) {
                // An empty or null object list leaves the placeholder showing; the success path
                // does nothing else in that case.
                if (space.spaceObjectList != null && space.spaceObjectList.size() > 0) {
                    bannerView.updateSpaceCode(spaceCode);

                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bannerView.setVisibility(View.VISIBLE);
                            bannerPlaceholder.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onFail2() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bannerView.setVisibility(View.GONE);
                        bannerPlaceholder.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Called on every resume. It reloads the banner and copies name, address, coordinates and
     * record time from the tracker, but draws only the plain car marker; the distance appears once
     * a position update arrives.
     */
    private void refreshCarInfo() {
        loadBanner();

        carName = CarPositionTracker.getInstance().getFormattedAddress();
        carAddress = CarPositionTracker.getInstance().getAddress();
        LogUtils.d(new Object[]{tag, "initData,carLocation:name=" + carName + ",address=" + carAddress});
        nameView.setText(carName);
        addressView.setText(carAddress);

        carLat = CarPositionTracker.getInstance().getAMapLatitude();
        carLng = CarPositionTracker.getInstance().getAMapLongitude();

        lastRecordTime = CarPositionTracker.getInstance().getRecordTime();

        LogUtils.d(new Object[]{tag, "initData,carLocation:lat=" + carLat + ",lng=" + carLng});
        // Requires both coordinates to exceed 0.1 in magnitude, so an unset 0,0 position draws
        // nothing. For example, lat 39.9 and lng 116.4 pass.
        if (Math.abs(carLat) > 0.1 && Math.abs(carLng) > 0.1) {
            drawCarMarker(carLat, carLng);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_common_back:
            case R.id.tv_common_title_name:
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            case R.id.tv_remote_car_position_navi:
                // myLat and myLng stay 0 until the first fix, so this check stops navigation
                // before the phone has a position.
                if (Math.abs(myLat) <= 0.1 && Math.abs(myLng) <= 0.1) {
                    ToastHelper.showShortText("手机定位失败,请重试");
                    return;
                }
                if (Math.abs(carLat) <= 0.1 && Math.abs(carLng) <= 0.1) {
                    ToastHelper.showShortText("车辆位置获取失败");
                    return;
                }

                // The phone position is in bd09ll and is converted to GCJ-02 for the route
                // chooser; the car is passed both as its cached carLat/carLng and as the tracker's
                // other coordinate pair.
                double[] start = MapNavigator.bd09ToGcj02(this.myLat, myLng);
                MapNavigator.showRouteMapChooser(getContext(),
                        start[0], start[1], "我的位置",
                        this.carLat,
                        this.carLng,
                        CarPositionTracker.getInstance().getLatitude(),
                        CarPositionTracker.getInstance().getLongitude(),
                        carName);
                break;
            case R.id.map_btn_remote_car_location:
                // Each press alternates targets. A press whose target has no valid position
                // returns without flipping the flag, so the next press tries the same target
                // again.
                if (!navigatingToMe) {
                    if (Math.abs(this.myLat) <= 0.1 && Math.abs(this.myLng) <= 0.1) {
                        return;
                    }
                    navigatingToMe = true;
                    this.animateMap(null, new LatLng(myLat, myLng), 0);
                } else {
                    if (Math.abs(carLat) <= 0.1 && Math.abs(carLng) <= 0.1) {
                        return;
                    }
                    navigatingToMe = false;
                    // The car coordinates are stored unconverted and must be converted to Baidu
                    // coordinates before the map can center on them.
                    this.animateMap(null, this.convertToBaidu(carLat, carLng), 0);
                }
                break;


        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the orientation listener registered in initViews when the view goes away.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener before stopping, so no fix arrives after the map is destroyed. The
        // flag is reset so a new start would be allowed.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
            locationStarted = false;
        }
        try {
            if (mapView != null) {
                mapView.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates over 500 ms. A zoom of 0 keeps the current zoom and only moves the center, which is
     * how both locate-button presses call it. The bounds argument is only logged, and the move
     * still targets latLng.
     */
    protected void animateMap(LatLngBounds latLngBounds, LatLng latLng, float zoom) {
        if (baiduMap == null) {
            return;
        }
        if (latLngBounds != null) {
            LogUtils.v(tag, "doAnimateMapStatus," + latLngBounds);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, zoom), 500);
        }
        if (latLng != null) {
            LogUtils.v(tag, "doAnimateMapStatus," + latLng + ",zoom:" + zoom);

            if (zoom == 0) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng), 500);
            } else {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, zoom), 500);
            }
        }
    }

    protected void drawCarMarker(double lat, double lng) {
        if (baiduMap == null) {
            LogUtils.w(new Object[]{tag, "mMap is not ready."});
            return;
        }
        // Removes every overlay first, so only one car marker is on the map at a time.
        baiduMap.clear();
        LogUtils.d(new Object[]{tag, "doDrawTrackCar,lat=" + lat + ",lng=" + lng});

        LatLng baiduLatLng = convertToBaidu(lat, lng);

        MarkerOptions overlayOptions = new MarkerOptions().position(baiduLatLng).icon(carIcon);
        baiduMap.addOverlay(overlayOptions);
    }


    /**
     * Called by the tracker possibly off the main thread. Only fields change here, and drawing is
     * posted to the main thread. Updates without a valid position, or with the same position as
     * before, are dropped.
     */
    @Override
    public void onPositionUpdated(boolean hasLocation, double lat, double lng, String lastRecordTime) {
        if (Math.abs(lat) > 0.1 && Math.abs(lng) > 0.1) {
            if (lat != this.carLat || lng != this.carLng) {
                this.carLat = lat;
                this.carLng = lng;
                this.lastRecordTime = lastRecordTime;
                mainHandler.post(this::updateDistanceMarker);
            }
        }
    }

    /**
     * Uses the last phone fix. Before any fix, myLat and myLng are 0, so the marker shows the
     * waiting text instead of a distance.
     */
    private void updateDistanceMarker() {
        String distance = calcDistanceText(carLat, carLng, myLat, myLng);
        drawDistanceMarker(distance, lastRecordTime);
    }

    @Override
    public void onPositionCleared() {

    }

    /**
     * Each value is applied only when non-empty and different from the cached one, ignoring case,
     * so repeated callbacks do not rewrite the views.
     */
    @Override
    public void onAddressUpdated(String carName, String carAddress) {
        LogUtils.d(new Object[]{tag, "onUpdateCarAddress,name=" + carName + ",\naddress=" + carAddress});
        if (!TextUtils.isEmpty(carName) && !carName.equalsIgnoreCase(this.carName)) {
            this.carName = carName;
            mainHandler.post(() -> setCarName(carName));
        }
        if (!TextUtils.isEmpty(carAddress) && !carAddress.equalsIgnoreCase(this.carAddress)) {
            this.carAddress = carAddress;
            mainHandler.post(() -> setCarAddress(carAddress));
        }
    }

    private void setCarName(String name) {
        nameView.setText(name);
    }

    private void setCarAddress(String address) {
        addressView.setText(address);
    }

    /**
     * Updates the text views even when the map is not ready, then replaces all overlays with one
     * car marker showing the distance. It keeps that marker so later phone fixes can read the car
     * position from it.
     */
    protected void drawDistanceMarker(String distance, String lastRecordTime) {
        distanceView.setText(distance);
        lastRecordTimeView.setText(lastRecordTime);

        if (baiduMap == null) {
            LogUtils.w(new Object[]{tag, "mMap is not ready."});
            return;
        }

        baiduMap.clear();
        LogUtils.d(new Object[]{tag, "doDrawTrackCarDistance,distance=" + distance});

        LatLng baiduLatLng = convertToBaidu(carLat, carLng);
        MarkerOptions overlayOptions = new MarkerOptions().position(baiduLatLng).icon(createDistanceIcon(distance));
        carMarker = (Marker) baiduMap.addOverlay(overlayOptions);
    }

    @SuppressLint("InflateParams")
    private BitmapDescriptor createDistanceIcon(String distance) {
        LayoutInflater inflater = LayoutInflater.from(AiCarApplication.getConext());
        View iconView = inflater.inflate(R.layout.layout_map_mark, null);
        TextView markDistanceTextView = iconView.findViewById(R.id.baidumap_custom_text);
        markDistanceTextView.setText("   " + distance + "  ");
        return BitmapDescriptorFactory.fromView(iconView);
    }

    /**
     * Any coordinate exactly 0 means it has not been set yet. The car position is converted to
     * Baidu coordinates so both points share the bd09ll system before DistanceUtil measures them
     * in meters.
     */
    public String calcDistanceText(double carLat, double carLng, double myLat, double myLng) {
        if (carLat == 0 || carLng == 0 || myLat == 0 || myLng == 0) {
            return "定位计算中，请稍等";
        }
        LatLng carLatLng = convertToBaidu(carLat, carLng);
        LatLng myLatLng = new LatLng(myLat, myLng);
        return "距您" + formatDistance((int) DistanceUtil.getDistance(carLatLng, myLatLng));
    }

    /**
     * Receives whole meters widened to double, so 532 meters gives "532.0米". At 1000 or more it
     * divides by 1000 and keeps one decimal, so 1534 gives "1.5公里".
     */
    private String formatDistance(double distance) {
        if (distance < 1000) {
            return distance + "米";
        } else {
            float km = (float) distance / 1000;
            DecimalFormat df = new DecimalFormat("0.0");
            return df.format(km) + "公里";

        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Must run after baiduMap is set. The privacy flag is set before the client is constructed,
     * and a construction failure is rethrown unchecked.
     */
    public void initLocation() {
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        try {
            LocationClient.setAgreePrivacy(true);
            locationClient = new LocationClient(requireContext());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        locationClient.registerLocationListener(locationListener);
        LocationClientOption mOption = new LocationClientOption();
        mOption.setOpenGps(true);
        mOption.setCoorType("bd09ll");
        // Requests a fix every 60 seconds once started; each fix goes to LocationReceiver.
        mOption.setScanSpan(60 * 1000);
        locationClient.setLocOption(mOption);
    }

    private static void onLocationFailed() {

    }

    /**
     * Prefers the position of the distance marker, which is already in Baidu coordinates. Before
     * that marker exists, it falls back to the tracker's cached coordinates, converting them first
     * and skipping the update if they are not valid.
     */
    private void onMyLocationChanged(final LocationPoint myLocation) {
        if (baiduMap == null) {
            LogUtils.w(tag, "mMap is not ready.");
            return;
        }

        LatLng myLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        Marker m = carMarker;
        if (m != null) {
            LatLng carLatLng = m.getPosition();
            AppLogger.INSTANCE.writeLog("updateMarkDistance1  car.lat=" + carLatLng.latitude + " car.lon=" + carLatLng.longitude +
                    "  my.lat=" + myLatLng.latitude + " my.lon=" + myLatLng.longitude);
            BaiduRemoteCarPositionFragment.this.updateDistance(carLatLng, myLatLng);
        } else {
            double latitude = CarPositionTracker.getInstance().getAMapLatitude();
            double longtide = CarPositionTracker.getInstance().getAMapLongitude();
            AppLogger.INSTANCE.writeLog("updateMarkDistance2  car.lat=" + latitude + " car.lon=" + longtide +
                    "  my.lat=" + myLatLng.latitude + " my.lon=" + myLatLng.longitude);
            if (Math.abs(latitude) > 0.1 && Math.abs(longtide) > 0.1) {
                LatLng carLatLng = convertToBaidu(latitude, longtide);
                BaiduRemoteCarPositionFragment.this.updateDistance(carLatLng, myLatLng);
            }
        }
    }

    /**
     * Converts from the COMMON coordinate type to Baidu coordinates. If conversion throws, the
     * input point is returned unchanged, so the caller still gets a point, only in the wrong
     * coordinate system.
     */
    private LatLng convertToBaidu(double lat, double lng) {
        LatLng amapLatLng = new LatLng(lat, lng);
        LatLng baiduLatLng = amapLatLng;
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(amapLatLng);
        try {
            baiduLatLng = converter.convert();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baiduLatLng;
    }

    /**
     * Copies the car point before measuring. The distance is truncated to whole meters and redrawn
     * with the last record time received.
     */
    private void updateDistance(LatLng carLatLng, LatLng myLatLng) {
        LatLng ll = new LatLng(carLatLng.latitude, carLatLng.longitude);
        double distance = DistanceUtil.getDistance(ll, myLatLng);
        String distanceText = "距您" + formatDistance((int) distance);
        drawDistanceMarker(distanceText, lastRecordTime);
    }


    /**
     * Runs for each fix after startLocation. It stores the bd09ll position, feeds the map's
     * my-location layer, centers at zoom 18 on the first fix only, and then refreshes the
     * distance.
     */
    public class LocationReceiver extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null) {
                // Fixes that arrive while mapView is null are dropped entirely, including the
                // stored coordinates.
                if (mapView == null)
                    return;
                myLat = bdLocation.getLatitude();
                myLng = bdLocation.getLongitude();
                accuracy = bdLocation.getRadius();
                locationData = new MyLocationData.Builder().accuracy(bdLocation.getRadius()).direction(direction).latitude(bdLocation.getLatitude()).longitude(bdLocation.getLongitude()).build();
                baiduMap.setMyLocationData(locationData);
                if (isFirstLoc) {
                    isFirstLoc = false;
                    LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll).zoom(18.0f);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
                // The point is only used for its latitude and longitude in onMyLocationChanged;
                // the coordinate type tag is not read there.
                LocationPoint myLocation = new LocationPoint(GPSData.COORD_TYPE_AMAP, myLat, myLng);
                BaiduRemoteCarPositionFragment.this.onMyLocationChanged(myLocation);
            }
        }
    }
}
