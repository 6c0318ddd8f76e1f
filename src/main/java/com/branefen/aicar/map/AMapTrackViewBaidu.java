/*
 * Sets up a Baidu map with its own Baidu LocationClient and my-location layer, binds the same
 * control views as the AMap view, and fills in the inherited drawing hooks. initView inflates the
 * layout, registers an orientation sensor, starts location and installs a map-loaded callback that
 * turns on the location layer and calls the inherited onMapReady. LocationReceiver handles each
 * fix: it updates the layer, centers the map on the first fix and passes a BD-09 LocationPoint to
 * the base class. onDestroy releases the client, the sensor and the map, and sets mapView to null
 * so later fixes are dropped.
 */
package com.branefen.aicar.map;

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

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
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
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.live.WifiStatusObserver;
import com.branefen.aicar.map.model.LocationPoint;
import com.branefen.aicar.map.model.MapBounds;
import com.branefen.aicar.map.model.MapControlViews;
import com.branefen.aicar.util.MapNavigator;
import com.media.tool.GPSData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Track view on a Baidu MapView, with own location from Baidu LocationClient. The car, its track and
 * its distance label are drawn in Baidu's BD-09; the car's GPS points go there through AMap's GCJ-02.
 */
public class AMapTrackViewBaidu extends MapTrackView implements SensorEventListener {
    private LocationClient locationClient;
    /**
     * Static; each constructor overwrites it with the application context, which the sensor
     * manager and LocationClient are created from.
     */
    private static Context appContext;
    /**
     * Shared by all instances, so each view adds its own number to the inherited logTag.
     */
    private static int instanceCount = 1;
    private String tag = AMapTrackViewBaidu.class.getSimpleName();
    private MapView mapView;
    private BaiduMap baiduMap;
    private ArrayList<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private static Bundle savedState;
    private MapControlViews controls;
    private View followButton;
    private View fullscreenButton;
    private View zoomInButton;
    private View zoomOutButton;
    private TextView timeText;
    /**
     * A single receiver object lasts as long as the view, so onDestroy can unregister the same
     * instance it registered.
     */
    private LocationReceiver locationListener = new LocationReceiver();
    private BitmapDescriptor carIcon = BitmapDescriptorFactory.fromResource(R.drawable.car);
    private BitmapDescriptor carIconBackup = BitmapDescriptorFactory.fromResource(R.drawable.car);
    private GPSData lastGps = null;
    //定位图层显示方式
    private MyLocationConfiguration.LocationMode locationMode;

    private boolean hidden = false;
    private boolean centered = true;
    /**
     * Cleared by the first fix, so only that fix animates the map to own location.
     */
    private boolean firstFix = true;
    private SensorManager sensorManager;
    private MyLocationData locData;
    private float accuracy;
    private int heading = 0;
    /**
     * Latitude of the latest fix, written by LocationReceiver, with longitude below.
     */
    private double latitude = 0;
    private double longitude = 0;

    public AMapTrackViewBaidu(Context context, Bundle savedInstance) throws Exception {
        super(context);
        this.appContext = context.getApplicationContext();
        this.savedState = savedInstance;
        this.initView();
    }

    public AMapTrackViewBaidu(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);
        this.appContext = context.getApplicationContext();
        this.initView();
    }

    public AMapTrackViewBaidu(Context context, AttributeSet attrs, int defStyleAttr) throws Exception {
        super(context, attrs, defStyleAttr);
        this.appContext = context.getApplicationContext();
        this.initView();
    }

    /**
     * Order matters: the layout must be inflated before mapView is looked up, and baiduMap must
     * exist before startLocation enables its location layer. The location layer configuration
     * waits for the map-loaded callback.
     */
    private void initView() throws Exception {
        logTag += "AMap_" + (this.instanceCount++);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.amap_track_view_baidu, this);
        // Calls switchNetworkBinding with 0 now and with 1 two seconds later on a Timer thread.
        // Each view creates a new Timer.
        WifiStatusObserver.Companion.getInstance().switchNetworkBinding(0);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                WifiStatusObserver.Companion.getInstance().switchNetworkBinding(1);
            }
        }, 2000);
        this.mapView = (MapView) this.findViewById(R.id.amap_tarck_mapView_baidu);
        this.baiduMap = mapView.getMap();
        //定位依赖的传感器服务
        sensorManager = (SensorManager)appContext.getSystemService(Context.SENSOR_SERVICE);
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        // Registered here and unregistered in onDestroy. onSensorChanged is empty.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
        startLocation();
        //初始化定位图标
        com.baidu.mapapi.map.BitmapDescriptor mCurrentMarker =com.baidu.mapapi.map.BitmapDescriptorFactory.fromResource(R.drawable.icon_map_search_my_position);
        //设置小蓝点配置
        final MyLocationConfiguration configuration = new MyLocationConfiguration.Builder(locationMode ,
                true).setArrow(mCurrentMarker)
                .setArrowSize(0.5F).setMarkerSize(0.2F)
                .setAnimation(true) // 跳跃效果
                .setMarkerRotation(false).build();
        // The location layer settings are applied only after the map reports that it has loaded.
        // Exceptions from onMapReady are printed and not rethrown.
        this.baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                baiduMap.setMyLocationEnabled(true);
                baiduMap.setMyLocationConfiguration(configuration);
                try {
                    onMapReady();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        followButton = findViewById(R.id.aumap_tarck_follow_button);
        fullscreenButton = findViewById(R.id.aumap_button_fullscreen);
        zoomInButton = findViewById(R.id.amap_tarck_zoom_in);
        zoomOutButton = findViewById(R.id.amap_tarck_zoom_out);
        timeText = (TextView) findViewById(R.id.amap_track_time);
        controls = new MapControlViews(
                followButton,
                fullscreenButton,
                zoomInButton,
                zoomOutButton,
                timeText
        );
        super.bindControls(controls);
    }

    /**
     * The privacy agreement must precede the LocationClient constructor, and the listener and
     * options must precede start. A constructor failure is rethrown unchecked, so the view's
     * constructor fails too. With scan span 1000 the client reports about once per second, in
     * bd09ll coordinates.
     */
    public void startLocation() {
        //定位图层显示
        baiduMap.setMyLocationEnabled(true);
        //定位初始化
        try {
            // 必须首先调用接口
            LocationClient.setAgreePrivacy(true);
            locationClient = new LocationClient(appContext);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        //设置定位监听
        locationClient.registerLocationListener(locationListener);
        //设置定位参数
        LocationClientOption mLocOption = new LocationClientOption();
        mLocOption.setOpenGps(true);// 打开gps
        mLocOption.setCoorType("bd09ll"); // 设置坐标类型
        mLocOption.setScanSpan(1000);
        locationClient.setLocOption(mLocOption);
        //启动定位
        locationClient.start();
    }

    @Override
    public void initMap() {
        if (this.mapView != null)
            mapView.onPause();
    }

    @Override
    public void onResume() {
        if (this.mapView != null)
            mapView.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    /**
     * Converts both points to BD-09, draws a line of width 10 from the previous car point when one
     * is given, and then adds the car icon.
     */
    @Override
    protected void drawTrack(GPSData car, GPSData last) throws Exception {
        // As in AMapTrackView, the earlier car and line are cleared first.
        baiduMap.clear();
        LogUtils.v(this.tag, "draw car marker :" + car.time + ",corrdtype:" + car.coordType);
        //轨迹
        LatLng latlng = this.toLatLng(car);
        LatLng lastLatlng = last != null ? this.toLatLng(last) : null;

        if (last != null) {
            ArrayList<LatLng> points = new ArrayList<LatLng>();
            points.add(lastLatlng);
            points.add(latlng);
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.width(10);
            polylineOptions.color(trackColors[0]);
            polylineOptions.points(points);
            baiduMap.addOverlay(polylineOptions);
        }
        MarkerOptions options = new MarkerOptions()
                .position(latlng)
                .icon(this.carIcon)
                .zIndex(9)
                .draggable(true);
        baiduMap.addOverlay(options);
    }

    /**
     * Converts own location and the car to BD-09 according to their coordinate types, centers on
     * the car without animation and replaces all overlays with one distance label. Does nothing
     * until the base class has set myLocation.
     */
    @Override
    protected void moveToGps(GPSData car) throws Exception {

        if (myLocation == null) {
            return;
        }

        //获取真实的坐标
        LatLng latlngMy = this.gpsPointToLatLng(myLocation);
        LatLng latlng = this.toLatLng(car);
        baiduMap.clear();
        // Distance in meters between the two BD-09 points, truncated to an int.
        int distance = (int) DistanceUtil.getDistance(latlng, latlngMy);
        String disStr = "距您" + this.formatDistance(distance);

        latlng = new LatLng(latlng.latitude, latlng.longitude);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latlng));
        MarkerOptions options = new MarkerOptions()
                .position(latlng)
                .icon(this.buildLabelIcon(disStr))
                .zIndex(9)
                .draggable(true);
        baiduMap.addOverlay(options);
    }

    /**
     * Same format as the AMap view: 523 gives "523.0米", and 2049 gives 2.049 and "2.0公里".
     */
    private String formatDistance(double distance) {

        if (distance < 1000)
            return distance + "米";
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format((float) distance / 1000f) + "公里";

    }

    private BitmapDescriptor buildLabelIcon(String labelText) {
        View labelView = LayoutInflater.from(AiCarApplication.getConext()).inflate(R.layout.layout_map_mark, null);
        TextView textView = (TextView) labelView.findViewById(R.id.baidumap_custom_text);
        textView.setText("   " + labelText + "  ");
        return BitmapDescriptorFactory.fromView(labelView);
    }

    @Override
    public void setLocationEnabled(boolean enabled) {
    }

    @Override
    protected float moveCamera(MapBounds bounds, LocationPoint loc, float zoom) throws Exception {
        // 1000 and 2000 step the zoom in and out, 0 keeps it, any other value is the zoom itself.
        float current = baiduMap.getMapStatus().zoom;
        // At current zoom 15, 1000 gives 16, 2000 gives 14, 0 keeps 15 and 12 sets 12. The
        // returned value is this computed zoom, not one read back from the map.
        zoom = zoom == 1000f ? current + 1 : zoom == 2000f ? current - 1 : zoom == 0f ? current : zoom;
        MapStatus.Builder builder = new MapStatus.Builder().zoom(zoom);
        // Without loc, the animation keeps the current center.
        if (loc != null)
            builder.target(this.gpsPointToLatLng(loc));
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        return zoom;
    }

    /**
     * 百度定位回调，更新定位图层数据，首次定位时移动地图到当前位置
     */
    public class LocationReceiver extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //mapView 销毁后不在处理新接收的位置
            if (location == null || mapView == null) {
                return;
            } else {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                accuracy = location.getRadius();
                //显示定位小蓝点

                // 设置定位数据
                locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius()) //坐标精度
                        .direction(heading)  //图标方向
                        .latitude(location.getLatitude()).longitude(location.getLongitude())
                        .build();
                // Puts the fix position and its accuracy radius on the location layer, with
                // heading as the icon direction.
                baiduMap.setMyLocationData(locData);


                // Only the first fix animates the map, centering at zoom 18.
                if (firstFix) {
                    firstFix = false;
                    com.baidu.mapapi.model.LatLng center = new com.baidu.mapapi.model.LatLng(
                            location.getLatitude(),
                            location.getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(center).zoom(18);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
                try {
                    // The client reports bd09ll, so the point is labeled BD0911 and toBaidu later
                    // passes it through unchanged. Errors from the base class are printed.
                    onMyLocation(new LocationPoint(GPSData.COORD_TYPE_BD0911, latitude, longitude));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private LatLng toLatLng(GPSData gps) throws Exception {
        return toBaidu(gps.coordType, gps.latitude, gps.longitude);
    }

    /**
     * A point of the given system (GPSData.COORD_TYPE_*) in Baidu's BD-09, as the map draws it.
     */
    private static LatLng toBaidu(int coordType, double latitude, double longitude) throws Exception {
        // GPS points take two conversions and AMap points one. Any other type is taken as already
        // BD-09.
        if (coordType == GPSData.COORD_TYPE_GPS)
            return gpsToLatLng(latitude, longitude);
        // gcj02ToBd09 takes longitude first. Index 0 of its result is used as latitude and index 1
        // as longitude.
        double[] bd = coordType == GPSData.COORD_TYPE_AMAP ? MapNavigator.gcj02ToBd09(longitude, latitude) : new double[]{latitude, longitude};
        return new LatLng(bd[0], bd[1]);
    }

    /**
     * Converts GPS coordinates into AMap's GCJ-02 and that into Baidu's BD-09. If the GPS
     * conversion throws, the error is only printed and the unconverted point is taken as GCJ-02.
     */
    private static LatLng gpsToLatLng(double dLatitude, double dLongitude) throws Exception {

        DPoint srcLatLng = new DPoint(dLatitude, dLongitude);
        CoordinateConverter converter = new CoordinateConverter(AiCarApplication.getConext());
        // CoordType.GPS 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
        // srcLatLng待转换坐标点 DPoint类型
        try {
            converter.coord(srcLatLng);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 执行转换操作
        try {
            srcLatLng = converter.convert();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same argument order as in toBaidu: longitude, then latitude.
        double[] bd = MapNavigator.gcj02ToBd09(srcLatLng.getLongitude(), srcLatLng.getLatitude());
        return new LatLng(bd[0], bd[1]);
    }

    private static LatLng gpsPointToLatLng(LocationPoint point) throws Exception {
        // Unlike the AMap view, this respects the point's coordType, so own-location points
        // labeled BD0911 are not converted again.
        return toBaidu(point.coordType, point.getLatitude(), point.getLongitude());
    }

    @Override
    public void applyLocationPaused(boolean pause) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onDestroy() {
        // Unregisters and stops location first, then the sensor, then disables the layer and
        // destroys the map.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
        if (this.mapView != null) {
            baiduMap.setMyLocationEnabled(false);
            mapView.onDestroy();
            // Setting mapView to null makes LocationReceiver drop any fix that arrives afterwards.
            mapView = null;
        }
    }
}
