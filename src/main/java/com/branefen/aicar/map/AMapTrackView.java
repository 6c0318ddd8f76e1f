/*
 * Shows a car on an AMap TextureMapView together with the user's own location and the distance
 * between them, filling in the MapTrackView drawing hooks. drawTrack, moveToGps and moveCamera
 * convert the car's GPSData and LocationPoints to AMap coordinates with AMap's CoordinateConverter
 * before placing lines, markers or the camera. Own-location fixes come from LocationHelper through
 * onLocationUpdate into updateLocation, which hands them to the base class and then to
 * saveLastLocation, and saveLastLocation redraws a distance label at the car. Every redraw clears
 * the whole map first, so only what the latest draw added stays on it. carMarker always holds the
 * marker added most recently.
 */
package com.branefen.aicar.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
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
import com.amap.api.maps.model.PolylineOptions;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.helper.CarPositionTracker;
import com.branefen.aicar.helper.LocationHelper;
import com.branefen.aicar.map.listener.BitmapCallback;
import com.branefen.aicar.map.model.LocationPoint;
import com.branefen.aicar.map.model.MapBounds;
import com.branefen.aicar.map.model.MapControlViews;
import com.media.tool.GPSData;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AMapTrackView extends MapTrackView implements AMap.OnMapLoadedListener,
        AMap.OnMapScreenShotListener,
        LocationHelper.LocationListener {

    /**
     * Static, so each constructor call overwrites the one shared application context.
     */
    private static Context appContext;
    CameraUpdate cameraUpdate;
    /**
     * Shared by all instances and incremented in initView, so each view appends its own number to
     * the inherited logTag: the first view gets "AMap_1", the second "AMap_2".
     */
    private static int instanceCount = 1;
    private String tag = AMapTrackView.class.getSimpleName();
    private TextureMapView mapView;
    private AMap map;
    private ArrayList<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    /**
     * Holds the marker most recently added by drawTrack, moveToGps or saveLastLocation.
     * saveLastLocation reads its position to place the distance label, and
     * applyLocationPaused(true) sets it to null.
     */
    private Marker carMarker;
    private static Bundle savedState;
    private MapControlViews controls;
    private View followButton;
    private View fullscreenButton;
    private View zoomInButton;
    private View zoomOutButton;
    private TextView timeText;
    private BitmapCallback screenshotCallback;
    private BitmapDescriptor carIcon = BitmapDescriptorFactory.fromResource(R.drawable.car);
    private BitmapDescriptor carIconBackup = BitmapDescriptorFactory.fromResource(R.drawable.car);
    private GPSData lastGps = null;

    /**
     * Set by applyLocationPaused. While it is true, saveLastLocation draws nothing.
     */
    private boolean hidden = false;
    /**
     * Cleared on the first usable own-location fix, so the camera jumps to own location only once
     * per view.
     */
    private boolean firstFix =true;

    public AMapTrackView(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);
        this.appContext = context.getApplicationContext();
        this.initView();
    }

    public AMapTrackView(Context context, AttributeSet attrs, int defStyleAttr) throws Exception {
        super(context, attrs, defStyleAttr);
        this.appContext = context.getApplicationContext();
        this.initView();
    }

    /**
     * Inflates the layout, creates the map from the static savedState, enables the my-location
     * layer, sets zoom 15 and registers with LocationHelper, then binds the controls. The
     * LocationHelper registration is undone only in onDestroy.
     */
    private void initView() throws Exception {
        logTag += "AMap_" + (this.instanceCount++);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.amap_track_view, this);
        this.mapView = (TextureMapView) this.findViewById(R.id.amap_tarck_mapView);
        this.mapView.onCreate(savedState);
        this.map = this.mapView.getMap();
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(5);
        myLocationStyle.showMyLocation(true);
        this.map.setMyLocationStyle(myLocationStyle);
        this.map.getUiSettings().setZoomControlsEnabled(false);
        this.map.setMyLocationEnabled(true);
        cameraUpdate =  CameraUpdateFactory.zoomTo(15f);
            this.map.moveCamera(cameraUpdate);
        this.map.setOnMapLoadedListener(this);
        LocationHelper.getInstance().addListener(this);

        followButton = findViewById(R.id.aumap_tarck_follow_button);
        fullscreenButton = findViewById(R.id.aumap_button_fullscreen);
        zoomInButton = findViewById(R.id.amap_tarck_zoom_in);
        zoomOutButton = findViewById(R.id.amap_tarck_zoom_out);
        timeText = (TextView)findViewById(R.id.amap_track_time);
        controls = new MapControlViews(
                followButton,
                fullscreenButton,
                zoomInButton,
                zoomOutButton,
                timeText
                );
        // The base class receives the follow, fullscreen, zoom-in, zoom-out and time views in this
        // constructor order.
        super.bindControls(controls);
    }

    @Override
    public void initMap() {
        if (this.mapView != null)
            this.mapView.onPause();
    }

    @Override
    public void onResume() {
        if (this.mapView != null)
            this.mapView.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    /**
     * Clears the map, draws a line of width 10 from the previous car point to the current one when
     * a previous point is given, then adds the car icon marker on top. Does nothing until the map
     * exists.
     */
    @Override
    protected void drawTrack(GPSData car, GPSData last) throws Exception {
        if (null == this.map) {
            LogUtils.w(this.tag, "mMap is not ready.");
            return;
        }

        this.map.clear();
        LogUtils.v(this.tag, "draw car marker :" + car.time + ",corrdtype:" + car.coordType);
        //轨迹
        LatLng latlng = this.toLatLng(car);
        LatLng lastLatlng = last != null ? this.toLatLng(last) : null;

        if (last != null) {
            ArrayList<LatLng> points = new ArrayList<>();
            points.add(lastLatlng);
            points.add(latlng);
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.width(10);
            polylineOptions.color(trackColors[0]);
            polylineOptions.setPoints(points);
            this.map.addPolyline(polylineOptions);
        }
        MarkerOptions options = new MarkerOptions()
                .position(latlng)
                .icon(this.carIcon)
                .zIndex(9)
                .draggable(true);

        this.carMarker = this.map.addMarker(options);
        // The rotation combines the car angle with the camera bearing. For angle 90 and bearing 30
        // it is (360 - 90 + 30) % 360 = 300.
        this.carMarker.setRotateAngle((360 - car.angle + map.getCameraPosition().bearing) % 360);
    }

    /**
     * Centers the camera on the car without animation and replaces every overlay with one label
     * marker showing the distance to own location, for example "距您1.5公里". Does nothing until the
     * base class has set myLocation.
     */
    @Override
    protected void moveToGps(GPSData car) throws Exception {

        if (null == this.map) {
            LogUtils.w(this.tag, "mMap is not ready.");
            return;
        }

        if (myLocation == null) {
            return;
        }

        LatLng latlngMy = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        // The car position goes through GPS conversion as in drawTrack, while own location above is already in map coordinates.
        LatLng latlng = this.toLatLng(car);
        this.map.clear();
        // Straight-line distance in meters, truncated to an int before formatting.
        int distance = (int) AMapUtils.calculateLineDistance(latlng, latlngMy);
        String disStr = "距您" + formatDistance(distance);
        latlng = new LatLng(latlng.latitude,latlng.longitude);

        this.map.moveCamera(CameraUpdateFactory.newLatLng(latlng));
        MarkerOptions options = new MarkerOptions()
                .position(latlng)
                .icon(this.buildLabelIcon(disStr))
                .zIndex(9)
                .draggable(true);

        this.carMarker = this.map.addMarker(options);
    }

    /**
     * Below 1000 the meters are printed as a double, so 523 gives "523.0米". From 1000 up it prints
     * kilometers with one decimal, so 1530 gives 1.53 and "1.5公里".
     */
    private String formatDistance(double distance) {

        if (distance < 1000)
            return distance + "米";
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format((float) distance / 1000f) + "公里";

    }

    /**
     * Inflates the marker layout, pads the text with spaces on both sides and turns the whole view
     * into the marker bitmap.
     */
    private BitmapDescriptor buildLabelIcon(String labelText) {
        View labelView = LayoutInflater.from(AiCarApplication.getConext()).inflate(R.layout.layout_map_mark, null);
        TextView textView = (TextView) labelView.findViewById(R.id.baidumap_custom_text);
        textView.setText("   " + labelText + "  ");
        return BitmapDescriptorFactory.fromView(labelView);
    }

    @Override
    public void setLocationEnabled(boolean enabled) {
        if (this.map != null) {
            if (enabled)
                this.map.setMyLocationEnabled(true);
            else
                this.map.setMyLocationEnabled(false);
        }
    }

    /**
     * Chooses one camera change by checking bounds first, then loc, then a non-zero zoom. When
     * none of them is set, the camera is left as it is. Each branch returns the camera zoom read
     * right after the move or animation is started.
     */
    @Override
    protected float moveCamera(MapBounds bounds, LocationPoint loc, float zoom) throws Exception {
        if (this.map == null)
            return 0f;
        CameraUpdateFactory factory = new CameraUpdateFactory();
        if (bounds != null) {
            //设置移动地理范围
            LogUtils.v(this.tag, "doAnimateMapStatus," + bounds);
            // Also restricts panning to these bounds. The fit is a move, as the zoom-out animation
            // would cut a fitting animation short.
            this.map.setMapStatusLimits(this.toLatLngBounds(bounds));
           // The int argument of newLatLngBounds is padding, so here the zoom value is used as the
           // padding.
           this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(this.toLatLngBounds(bounds), (int) zoom));
            this.map.animateCamera(CameraUpdateFactory.zoomOut());
            return this.map.getCameraPosition().zoom;
        } else if (loc != null) {
            LogUtils.v(this.tag, "doAnimateMapStatus," + loc + ",zoom:" + zoom);
            // A zoom of 0 keeps the current zoom level and only recenters on loc.
            if (zoom == 0f) {
                this.map.animateCamera(CameraUpdateFactory.newLatLng(this.gpsPointToLatLng(loc)));
            } else
                this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(this.gpsPointToLatLng(loc),zoom));
            return this.map.getCameraPosition().zoom;
        } else if (zoom != 0f) {
            LogUtils.v(this.tag, "doAnimateMapStatus, zoom:" + zoom);
            // 1000 and 2000 stand for one zoom step in and one step out. Any other non-zero value
            // is an absolute zoom level.
            if (zoom == 1000f)
                this.map.animateCamera(CameraUpdateFactory.zoomIn());
            else if (zoom == 2000f)
                this.map.animateCamera(CameraUpdateFactory.zoomOut());
            else
                this.map.animateCamera(CameraUpdateFactory.zoomTo(zoom));
            return this.map.getCameraPosition().zoom;
        }

        return this.map.getCameraPosition().zoom;
    }

    /**
     * 更新GPS定位信息，首次收到有效定位时将地图移到该位置
     */
    void updateLocation(AMapLocation location) throws Exception {
        // Ignores a null fix, and any fix that arrives before the map exists.
        if (location == null || this.mapView == null || this.map == null)
            return;
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // A fix with both latitude and longitude within 0.1 degrees of zero is treated as no fix.
        if (Math.abs(latitude) <= 0.1 && Math.abs(longitude) <= 0.1) {
            return;
        }

        LatLng latLng = new LatLng(latitude,longitude);
        if (this.firstFix) {
            this.firstFix = false;
                this.map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }

        // The fix is labeled as AMap coordinates and goes to the base class first, then to
        // saveLastLocation.
        LocationPoint point =new LocationPoint(GPSData.COORD_TYPE_AMAP,latitude,longitude);
        super.onMyLocation(point);
        saveLastLocation(point);
    }

    /**
     * Despite its name, redraws the distance label between own location loc and the car. The label
     * goes at carMarker's position when a marker exists, otherwise at CarPositionTracker's AMap
     * position. Nothing is drawn while hidden, or when the tracker's latitude or longitude is
     * within 0.1 of zero.
     */
    private void saveLastLocation(LocationPoint loc) throws Exception {
        if (null == this.map) {
            LogUtils.w(this.tag, "mMap is not ready.");
            return;
        }
        if (!this.hidden) {
            LatLng latlong = new LatLng(loc.getLatitude(), loc.getLongitude());
            if(carMarker != null){

                LatLng myLoc = carMarker.getPosition();

                // Clearing removes the old label, and the new label is stored in carMarker at the
                // same car position. Later fixes therefore keep measuring from that car position.
                this.map.clear();
                int distance = (int)AMapUtils.calculateLineDistance(myLoc,latlong);

                String disStr = "距您" + this.formatDistance(distance);
                LogUtils.d(this.tag, "updateMarkDistance,distance="+disStr);
                myLoc = new LatLng(myLoc.latitude,myLoc.longitude);
                MarkerOptions options = new MarkerOptions()
                        .position(myLoc)
                        .icon(this.buildLabelIcon(disStr));

                this.carMarker =this.map.addMarker(options);
            }else {
                // Reached when no marker exists yet, for example after applyLocationPaused(true)
                // has set carMarker to null.
                double cLat = CarPositionTracker.getInstance().getAMapLatitude();
                double cLong = CarPositionTracker.getInstance().getAMapLongitude();
                if(Math.abs(cLat) > 0.1 && Math.abs(cLong) > 0.1){

                    LatLng myLoc = new LatLng(cLat, cLong);

                    this.map.clear();
                    int distance = (int)AMapUtils.calculateLineDistance(myLoc,latlong);

                    String disStr = "距您" + this.formatDistance(distance);
                    myLoc = new LatLng(myLoc.latitude,myLoc.longitude);
                    MarkerOptions options = new MarkerOptions()
                            .position(myLoc)
                            .icon(this.buildLabelIcon(disStr));

                    this.carMarker =this.map.addMarker(options);
                }
            }
        }
    }

    private LatLng toLatLng(GPSData gps) throws Exception {
        return this.gpsToLatLng(gps.latitude, gps.longitude);
    }

    /**
     * Converts GPS coordinates to AMap coordinates. If coord or convert throws, the error is only
     * printed and the input point comes back unconverted.
     */
    private static LatLng gpsToLatLng(double dLatitude, double dLongitude) throws Exception {

        DPoint srcLatLng = new DPoint(dLatitude, dLongitude);
        CoordinateConverter converter = new CoordinateConverter(AiCarApplication.getConext());
            // CoordType.GPS 待转换坐标类型
            converter.from(CoordinateConverter.CoordType.GPS);
            // srcLatLng待转换坐标点 DPoint类型
            try {
                converter.coord(srcLatLng);
            } catch (Exception e){
                e.printStackTrace();
            }
            // 执行转换操作
            try {
                srcLatLng = converter.convert();
            } catch (Exception e) {
                e.printStackTrace();
            }

        return new LatLng(srcLatLng.getLatitude(), srcLatLng.getLongitude());
    }

    /**
     * The builder covers both points, so the two corners may come in either order.
     */
    private static LatLngBounds toLatLngBounds(MapBounds bounds) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(bounds.getStartLat(), bounds.getStartLng()));
        builder.include(new LatLng(bounds.getEndLat(), bounds.getEndLng()));
        return builder.build();
    }

    /**
     * Northeast goes into start and southwest into end. toLatLngBounds accepts either order, so a
     * round trip keeps the same box.
     */
    private static MapBounds toMapBounds(LatLngBounds latLngBounds) {
        MapBounds bounds = new MapBounds();
        bounds.setStartLat(latLngBounds.northeast.latitude);
        bounds.setStartLng(latLngBounds.northeast.longitude);
        bounds.setEndLat(latLngBounds.southwest.latitude);
        bounds.setEndLng(latLngBounds.southwest.longitude);
        return bounds;
    }

    /**
     * Converts from GPS like toLatLng does, whatever the point's coordType says.
     */
    private static LatLng gpsPointToLatLng(LocationPoint point) throws Exception {
        return gpsToLatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * Clears the map in both cases. Pausing hides the track button and drops carMarker, so the
     * next label falls back to CarPositionTracker. Resuming shows the button again.
     */
    @Override
    public void applyLocationPaused(boolean pause) {
        this.hidden = pause;
        this.map.clear();
        if (pause) {
            if(this.controls != null && this.controls.getTrackButton() != null)
                this.controls.getTrackButton().setVisibility(GONE);
            carMarker = null;
        }
        else {
            if(this.controls != null && this.controls.getTrackButton() != null)
                this.controls.getTrackButton().setVisibility(VISIBLE);
        }
    }

    /**
     * When a car marker exists, passes a box spanning own location and the car to the inherited
     * animateMapStatus. Any error there is only logged, so the listener removal and the map
     * destruction still run.
     */
    @Override
    public void onDestroy() {
        try {
            if (this.carMarker != null) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                LatLng myLatlong = new LatLng(this.getMyLocationLat(), this.getMyLocationLng());
                LatLng carLatlong = this.carMarker.getPosition();
                builder.include(myLatlong);
                builder.include(carLatlong);
                this.animateMapStatus(null, toMapBounds(builder.build()));
            }
        } catch (Exception e) {
            LogUtils.w(this.tag, "onDrawInfoReady err:" + e);
        }
        LocationHelper.getInstance().removeListener(this);
        this.mapView.onDestroy();
    }

    @Override
    public void onMapLoaded() {
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        // The bitmap is forwarded only when a callback has been set.
        if (this.screenshotCallback != null)
            this.screenshotCallback.onBitmap(bitmap);
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int i) {
    }

    @Override
    public void onLocationUpdate(AMapLocation aMapLocation) throws Exception {
        // LocationHelper delivers own-location fixes here, and they go straight to updateLocation.
        this.updateLocation(aMapLocation);
    }

}
