/*
 * Shows the phone's own position and a distance label at the car's position on a Baidu map, as the
 * concrete map behind HCMapTrackView. Construction runs initView, which inflates the map, briefly
 * switches the network binding, registers for orientation events, starts a LocationClient and
 * finally calls the base bindControls. Each location fix arrives in LocationReceiver, which
 * updates the map's location layer, hands the point to the base updateMyLocation and then redraws
 * the car-distance marker. Car GPS updates reach updateWithGps and draw the same marker. These
 * paths share mapView, baiduMap and distanceMarker, and destroyMap sets mapView to null so that
 * later fixes are dropped.
 */
package com.branefen.aicar.ui.fragment.hc.live;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.helper.CarPositionTracker;
import com.branefen.aicar.live.AppLogger;
import com.branefen.aicar.live.WifiStatusObserver;
import com.branefen.aicar.map.model.LocationPoint;
import com.branefen.aicar.map.model.MapBounds;
import com.branefen.aicar.map.model.MapControlViews;
import com.media.tool.GPSData;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class HCBaiDuMapTrackView extends HCMapTrackView implements SensorEventListener {
    private String tag = HCBaiDuMapTrackView.class.getSimpleName();
    /**
     * Static, so every constructor overwrites it. All instances then use the application context
     * of the most recently constructed view for the sensor service and the location client.
     */
    private static Context appContext;
    // 定位相关
    private LocationClient trackingLocationClient;
    /**
     * One listener instance per view; startLocation registers it with the location client, and it
     * writes fields of the enclosing view.
     */
    private HCBaiDuMapTrackView.LocationReceiver locationListener = new HCBaiDuMapTrackView.LocationReceiver();
    private MyLocationConfiguration.LocationMode locationMode;
    // 方向传感器的管理器
    private SensorManager sensorManager;
    /**
     * Raw latitude and longitude of the latest fix, written by LocationReceiver and used to build
     * the LocationPoint passed to the base class.
     */
    private double myLatitude = 0;

    private double myLongitude = 0;

    /**
     * Radius of the latest fix as reported by BDLocation.getRadius.
     */
    private float accuracy;

    private MyLocationData locationData;

    // 地图相关，现在使用的是百度地图
    private MapView mapView;
    private BaiduMap baiduMap;
    private LocationClient locationClient;
    // 地图控制相关的view
    private View followButton;
    private View fullscreenButton;
    private View zoomInButton;
    private View zoomOutButton;
    private MapControlViews controls;

    private TextView timeText3;

    private MapView fallbackMapView = null;

    private GPSData lastGpsData = null;

    /**
     * When true, updateCarDistance returns without redrawing the marker.
     */
    private boolean suppressDistanceUpdate = false;
    /**
     * Kept from the last drawDistanceMarker call; once it exists, updateCarDistance takes its
     * position as the car location instead of asking CarPositionTracker.
     */
    private Marker distanceMarker;      // 百度地图上的距离标记


    /**
     * Shared by all instances, starts at 1 and is read then incremented in initView to give each
     * view its own log tag suffix.
     */
    private static int instanceCount = 1;

    private boolean initialized = true;
    /**
     * Cleared on the first fix so the camera jumps to the user only once per view.
     */
    private boolean awaitingFirstFix = true;

    // 当前方向
    private int direction = 0;

    /**
     * Static, so only the Bundle constructor writes it and every instance sees the last value.
     */
    private static Bundle initialBundle;

    /**
     * Only this constructor records the Bundle; every constructor calls initView, whose exceptions
     * reach the caller.
     */
    public HCBaiDuMapTrackView(Context context, Bundle bundle) throws Exception {
        super(context);
        appContext = context.getApplicationContext();
        initialBundle = bundle;
        initView();
    }

    public HCBaiDuMapTrackView(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);
        appContext = context.getApplicationContext();
        initView();
    }

    public HCBaiDuMapTrackView(Context context, AttributeSet attrs, int defStyleAttr) throws Exception {
        super(context, attrs, defStyleAttr);
        appContext = context.getApplicationContext();
        initView();
    }

    private void initView() throws Exception {
        // With logTag starting as "MapTrackView", the first view gets "MapTrackViewAMap_1" and the
        // second "MapTrackViewAMap_2".
        logTag += "AMap_" + HCBaiDuMapTrackView.instanceCount++;
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.amap_track_view_baidu, this);

        // 切换网络绑定, 2秒后再切换回来
        WifiStatusObserver.Companion.getInstance().switchNetworkBinding(0);
        // A one-shot Timer calls switchNetworkBinding(1) 2000 ms after the call with 0. It runs on
        // the timer's own thread and then cancels itself, so that thread ends.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                WifiStatusObserver.Companion.getInstance().switchNetworkBinding(1);
                timer.cancel();
            }
        }, 2000);

        // baiduMap must be assigned before startLocation, which enables the location layer on it.
        mapView = findViewById(R.id.amap_tarck_mapView_baidu);
        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);

        //获取传感器管理器的实例
        sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        //注册方向传感器
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);

        // 开始定位流程
        startLocation();

        // 显示当前位置在地图上
        BitmapDescriptor mMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_search_my_position);
        // The arrow icon and sizes are built now but applied only in onMapLoaded, so the location
        // layer gets this style once the map has finished loading.
        MyLocationConfiguration configuration = new MyLocationConfiguration.Builder(locationMode, true).setArrow(mMarker)
                .setArrowSize(0.5f)
                .setMarkerSize(0.2f)
                .setAnimation(true)
                .setMarkerRotation(false)
                .build();

        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                applyLocationConfiguration(configuration);
            }
        });

        //地图控制相关的变量
        followButton = findViewById(R.id.aumap_tarck_follow_button);
        fullscreenButton = findViewById(R.id.aumap_button_fullscreen);
        zoomInButton = findViewById(R.id.amap_tarck_zoom_in);
        zoomOutButton = findViewById(R.id.amap_tarck_zoom_out);
        timeText3 = findViewById(R.id.amap_track_time);
        // bindControls attaches click listeners to these views, so they must all be looked up
        // before it is called.
        controls = new MapControlViews(followButton, fullscreenButton, zoomInButton,
                zoomOutButton, timeText3);

        // 基类控制绑定
        super.bindControls(controls);
    }

    /**
     * Runs from onMapLoaded. It turns the location layer on, even though startLocation already
     * did, and then sets its style.
     */
    private void applyLocationConfiguration(MyLocationConfiguration configuration) {
        //显示定位图层
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMyLocationConfiguration(configuration);
    }


    /**
     * Returns 0 for every input and does not move the map.
     */
    @Override
    protected float computeZoomLevel(MapBounds bounds, LocationPoint center, float zoom)
            throws Exception {
        return 0;
    }

    @Override
    public void restoreMapState(Bundle bundle) {

    }

    /**
     * Must run after startLocation has created locationClient. Location updates and sensor events
     * are stopped before the view is destroyed. Setting mapView to null afterwards makes onPause,
     * onResume and LocationReceiver skip their work.
     */
    @Override
    public void destroyMap() {
        locationClient.stop();
        sensorManager.unregisterListener(this);
        //关闭定位图层
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    /**
     * Without a user fix there is nothing to measure from, so car data is ignored until myLocation
     * is set. The car point is converted from COMMON to Baidu coordinates before measuring, while
     * myLocation is used as it is.
     */
    @Override
    protected void updateWithGps(GPSData data) throws Exception {
        if (myLocation == null) return;

        // Removes every overlay; drawDistanceMarker also clears before adding the new marker.
        baiduMap.clear();
        LatLng latLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        LatLng carLatLng = toBaiduCoord(data.latitude, data.longitude);

        // 在车的位置画距离标记
        drawDistanceMarker(carLatLng, latLng);
    }

    /**
     * Below 1000 the double is appended directly, so an int 523 widened to double prints "523.0米".
     * Otherwise the value is shown in kilometres with one decimal, e.g. 1560 → 1.56 → "1.6公里".
     */
    private String formatDistance(double distance) {
        String d;

        if (distance < 1000) {
            d = distance + "米";
        } else {
            d = new DecimalFormat("0.0").format((float) distance / 1000) + "公里";
        }

        return d;
    }

    // 创建标记
    private BitmapDescriptor createMarkerIcon(String distance) {
        // fromView captures the inflated view as a bitmap, so a new icon is built for every
        // redraw.
        View marker = LayoutInflater.from(AiCarApplication.getConext()).inflate(R.layout.layout_map_mark, null);

        //在view中找到子控件
        TextView distanceText = marker.findViewById(R.id.baidumap_custom_text);
        distanceText.setText("   " + distance + "  ");

        return BitmapDescriptorFactory.fromView(marker);
    }

    //转换为百度地图的坐标系
    private LatLng toBaiduCoord(double latitude, double longitude) {
        // Treats the input as COMMON coordinates and converts it for Baidu. If convert throws, the
        // original point is returned instead of passing the error on.
        LatLng srcLatLng = new LatLng(latitude, longitude);
        CoordinateConverter converter = new CoordinateConverter()
                .from(CoordinateConverter.CoordType.COMMON)
                .coord(srcLatLng);
        try {
            return converter.convert();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return srcLatLng;
    }


    /**
     * Each call creates a new LocationClient and replaces the field. Privacy consent is set before
     * the client is constructed, and a failure there is rethrown unchecked. The options turn GPS
     * on, ask for results in bd09ll and request one fix every 60 s, all delivered to
     * locationListener.
     */
    public void startLocation() {
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        try {
            LocationClient.setAgreePrivacy(true);
            locationClient = new LocationClient(appContext);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        //通过LocationClientOption设置LocationClient相关参数
        LocationClientOption option = new LocationClientOption();
        //打开gps
        option.setOpenGps(true);
        //设置坐标类型
        option.setCoorType("bd09ll");
        //每60秒定位一次
        option.setScanSpan(60 * 1000);

        locationClient.registerLocationListener(locationListener);
        //设置locationClientOption
        locationClient.setLocOption(option);
        //开始定位
        locationClient.start();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }


    /**
     * Receives each fix from the client started in startLocation and runs the display and distance
     * updates for it.
     */
    public class LocationReceiver extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 没有定位结果或地图已释放
            if (location == null || mapView == null) {
                return;
            }

            myLatitude = location.getLatitude();
            myLongitude = location.getLongitude();
            accuracy = location.getRadius();

            // Builds location-layer data from the fix together with the current direction field.
            locationData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())// 定位精度
                    .direction(direction)// 方向信息，顺时针0-360
                    .latitude(location.getLatitude())// 定位经纬度
                    .longitude(location.getLongitude())
                    .build();
            //为自己的位置设置图标
            baiduMap.setMyLocationData(locationData);

            //第一次定位时直接移动到当前位置
            if (awaitingFirstFix) {
                // The flag is cleared before animating so that only the first fix moves the
                // camera, centering on the user at zoom 18.
                awaitingFirstFix = false;
                LatLng location2 = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder2 = new MapStatus.Builder();
                builder2.target(location2).zoom(18.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder2.build()));
            }

            // The point is tagged GPSData.COORD_TYPE_AMAP and holds the fix's latitude and
            // longitude as received. Checked exceptions are rethrown unchecked because the
            // listener method cannot declare them.
            LocationPoint currentGpsLatLng = new LocationPoint(GPSData.COORD_TYPE_AMAP, myLatitude, myLongitude);
            try {
                onMyLocationUpdated(currentGpsLatLng);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The base class records the point and may center on it first. The marker is then redrawn from
     * the same point, whether or not the base class accepted it.
     */
    private void onMyLocationUpdated(LocationPoint loc) throws Exception {
        super.updateMyLocation(loc);

        updateCarDistance(loc);
    }


    // 更新地图上用户位置与车辆位置之间的距离
    private void updateCarDistance(LocationPoint myloc) throws Exception {
        if (baiduMap == null) {
            LogUtils.w(tag, new Object[]{"mMap is not ready."});
            return;
        }

        if (suppressDistanceUpdate) {
            return;
        }

        LatLng latLng = new LatLng(myloc.getLatitude(), myloc.getLongitude());

        // Once a marker exists, its position is already in Baidu coordinates and is taken as the
        // car position, so only the user end of the distance changes here.
        if (distanceMarker != null) {
            LatLng carLatLon = distanceMarker.getPosition();
            AppLogger.INSTANCE.writeLog("updateMarkDistance1  car.lat=" + carLatLon.latitude
                    + " car.lon=" + carLatLon.longitude
                    + "  my.lat=" + latLng.latitude
                    + " my.lon=" + latLng.longitude);
            drawDistanceMarker(carLatLon, latLng);
        } else {
            // Before any marker exists, the car position comes from CarPositionTracker and is
            // converted to Baidu coordinates below.
            double carLat = CarPositionTracker.getInstance().getAMapLatitude();
            double carLon = CarPositionTracker.getInstance().getAMapLongitude();
            AppLogger.INSTANCE.writeLog("updateMarkDistance2  car.lat=" + carLat
                    + " car.lon=" + carLon
                    + "  my.lat=" + latLng.latitude
                    + " my.lon=" + latLng.longitude);
            // Both components must exceed 0.1 in magnitude; e.g. lat 31.2 with lon 0.05 is
            // skipped, as is 0,0.
            if (Math.abs(carLat) > 0.1 && Math.abs(carLon) > 0.1) {      // 避免值无效
                LatLng carLatLng = toBaiduCoord(carLat, carLon);
                drawDistanceMarker(carLatLng, latLng);
            }
        }
    }

    // 在车的位置绘制一个标记, 用来显示距离
    private void drawDistanceMarker(LatLng carloc, LatLng myloc) {
        if (baiduMap == null) {
            return;        // 地图还没初始化好
        }

        // Clearing every overlay first means only one distance marker is shown at a time.
        baiduMap.clear();   // 移除原来所有的overlay

        // 画距离标记
        int distance = (int) DistanceUtil.getDistance(carloc, myloc);
        // DistanceUtil gives metres and the cast truncates, e.g. 1234.9 → 1234 → "距您1.2公里".
        String distanceStr = "距您" + formatDistance(distance);
        MarkerOptions markOptions = new MarkerOptions().position(carloc).icon(createMarkerIcon(distanceStr)).zIndex(9);
        // The marker is kept so the next location fix can reuse its car position.
        distanceMarker = (Marker) baiduMap.addOverlay(markOptions);


    }

    //================================相关动作的回调========================================


    //精度变化的回调
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Does nothing in this class.
     */
    @Override
    public void setLocationEnabled(boolean enabled) {

    }

    /**
     * Does nothing here; the base setManualMode still stores the flag that the locate button
     * reads.
     */
    @Override
    public void setPositionLocked(boolean locked) {

    }

    /**
     * Does nothing; map and location resources are released in destroyMap.
     */
    @Override
    public void release() {

    }

}
