/*
 * Shows the car on an AMap map with a label giving the route distance from the phone to the car.
 * The view registers with LocationHelper when built and leaves it in destroyMap. Each usable
 * own-location fix goes to the base class and, unless the position is locked, starts a route
 * search to the car, whose position is taken from the current distance marker or from
 * CarPositionTracker. Car GPS updates through updateWithGps start the same search. A walking route
 * is tried first and a driving route on failure; each result clears the map, centres it on the car
 * and redraws the marker.
 */
package com.branefen.aicar.ui.fragment.hc.live;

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
import com.branefen.aicar.live.AppLogger;
import com.branefen.aicar.map.model.LocationPoint;
import com.branefen.aicar.map.model.MapBounds;
import com.branefen.aicar.map.model.MapControlViews;
import com.branefen.aicar.map.listener.BitmapCallback;
import com.media.tool.GPSData;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HCAMapTrackView extends HCMapTrackView implements AMap.OnMapLoadedListener,
        AMap.OnMapScreenShotListener,
        LocationHelper.LocationListener {

    private String logTag2 = HCAMapTrackView.class.getSimpleName();

    /**
     * Static counter appended to the base logTag so that each instance's log lines differ; the
     * first instance gets 1.
     */
    private static int instanceCount = 1;

    private TextureMapView mapView;

    private AMap aMap;
    private ArrayList<PolylineOptions> polylines = new ArrayList<PolylineOptions>();

    private BitmapDescriptor carIcon = BitmapDescriptorFactory.fromResource(R.drawable.car);
    private BitmapDescriptor myLocationIcon = BitmapDescriptorFactory.fromResource(R.drawable.car);

    private GPSData lastGps = null;
    /**
     * The most recent distance marker; its position is reused as the car position on the next
     * own-location fix, and it is nulled when the position is locked.
     */
    private Marker distanceMarker;

    /**
     * When true, own-location fixes no longer start distance searches.
     */
    private boolean distanceHidden = false;
    private View followButton;
    private View fullscreenButton;
    private View zoomInButton;
    private View zoomOutButton;
    private TextView timeText2;
    private MapControlViews controlView;
    private boolean firstFix = true;
    /**
     * Shared by all instances; the application context of the most recently constructed view is
     * what RouteSearch is built with.
     */
    private static Context sContext;

    private BitmapCallback screenShotListener;
    /**
     * Handed to the map view's onCreate; being static, it is shared by every instance.
     */
    private static Bundle savedMapState;

    private RouteSearch routeSearch;
    CameraUpdate zoomUpdate;

    /**
     * Both constructors store the application context before initMap, because RouteSearch is later
     * built from it.
     */
    public HCAMapTrackView(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);
        sContext = context.getApplicationContext();
        initMap();
    }

    public HCAMapTrackView(Context context, AttributeSet attrs, int defStyle) throws Exception {
        super(context, attrs, defStyle);
        sContext = context.getApplicationContext();
        initMap();
    }

    /**
     * Inflates the layout into this view, starts the map view with onCreate, sets the own-location
     * style and a zoom of 15, registers for location updates and passes the control buttons to the
     * base class.
     */
    private void initMap() throws Exception {
        logTag += "AMap_" + (instanceCount++);

        ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.amap_track_view, this);

        mapView = findViewById(R.id.amap_tarck_mapView);
        // onCreate has to run before getMap; onPause, onResume and onDestroy are forwarded later
        // from the matching methods of this class.
        mapView.onCreate(savedMapState);
        aMap = mapView.getMap();
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(5);
        myLocationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);
        zoomUpdate = CameraUpdateFactory.zoomTo(15f);
        aMap.moveCamera(zoomUpdate);

        aMap.setOnMapLoadedListener(this);
        // Registers with the shared LocationHelper; destroyMap has to run to remove this listener,
        // or the helper keeps calling into this view.
        LocationHelper.getInstance().addListener(this);

        followButton = findViewById(R.id.aumap_tarck_follow_button);//跟随
        fullscreenButton = findViewById(R.id.aumap_button_fullscreen);//全屏按钮
        zoomInButton = findViewById(R.id.amap_tarck_zoom_in);
        zoomOutButton = findViewById(R.id.amap_tarck_zoom_out);

        timeText2 = findViewById(R.id.amap_track_time);
        controlView = new MapControlViews(followButton, fullscreenButton, zoomInButton, zoomOutButton, timeText2);

        super.bindControls(controlView);
    }

    @Override
    public void restoreMapState(Bundle state) {

    }

    @Override
    public void destroyMap() {
        // Unregisters first so that no location callback arrives after the map is nulled; later
        // route callbacks see aMap as null and return.
        LocationHelper.getInstance().removeListener(this);
        aMap.setMyLocationEnabled(false);
        aMap = null;
        mapView.onDestroy();
        mapView = null;
    }

    @Override
    public void onPause() {
        if (null != mapView) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (null != mapView) {
            mapView.onResume();
        }
    }

    @Override
    protected void updateWithGps(GPSData gps) throws Exception {
        if (aMap == null) {
            LogUtils.w(logTag2, new Object[]{"mMap is not ready."});
            return;
        }
        // Returns early until the base class holds an own location.
        if (myLocation == null) {
            return;
        }

        // The own location passes through the GPS-to-AMap conversion in toLatLng, while the car
        // point is used as given.
        LatLng loc = toLatLng(this.myLocation);
        LatLng car = new LatLng(gps.latitude, gps.longitude);

        AppLogger.INSTANCE.writeLog("doDrawTrackCarDistance  car.lat=" + car.latitude
                + " car.lon=" + car.longitude
                + "  my.lat=" + loc.latitude
                + " my.lon=" + loc.longitude);
        searchDistance(gps.latitude, gps.longitude, loc.latitude, loc.longitude);
    }


    // Walking route first; if that fails, falls back to a driving route
    private void searchDistance(final double carLat, final double carLon, double myLat, double myLon) {
        try {
            LogUtils.d(new Object[]{"123-> searchDistance =============" + "carLat=" + carLat + " carLon=" + carLon + " myLat=" + myLat + " myLon=" + myLon});
            // RouteSearch is built once from the shared application context and then reused; the
            // listener is replaced on every call so that the callbacks use the coordinates of the
            // latest request.
            if (routeSearch == null) {
                routeSearch = new RouteSearch(sContext);
            }
            // Routes run from the phone to the car; the same fromAndTo is reused for the driving
            // fallback.
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(myLat, myLon), new LatLonPoint(carLat, carLon));
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo);
            routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                @Override
                public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

                }

                @Override
                public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
                    // Results arrive asynchronously, possibly after destroyMap has nulled the map,
                    // hence the check.
                    if (aMap == null) {
                        return;
                    }
                    // Success draws the first path's distance, and an empty path list leaves the
                    // map unchanged; an error shows the waiting label, with no further fallback
                    // after driving.
                    if (errorCode == AMapException.CODE_AMAP_SUCCESS && result != null) {
                        if (result.getPaths() != null) {
                            if (result.getPaths().size() > 0) {
                                DrivePath drivePath = result.getPaths().get(0);
                                float distance = drivePath.getDistance();

                                // clear removes every overlay, the old distance marker included,
                                // so only one marker stays on the map.
                                aMap.clear();
                                // The label is the distance prefix followed by formatDistance,
                                // e.g. a route of 2360 m gives 2.4 with the kilometre suffix.
                                String distanceStr = "距您" + formatDistance(distance);

                                LatLng carLatLng = new LatLng(carLat, carLon);
                                aMap.moveCamera(CameraUpdateFactory.newLatLng(carLatLng));
                                MarkerOptions options = new MarkerOptions().position(carLatLng).icon(createTextMarkerIcon(distanceStr)).zIndex(9).draggable(true);
                                distanceMarker = aMap.addMarker(options);
                            }
                        }


                    } else {
                        aMap.clear();
                        LatLng carLatLng = new LatLng(carLat, carLon);
                        aMap.moveCamera(CameraUpdateFactory.newLatLng(carLatLng));
                        MarkerOptions options = new MarkerOptions().position(carLatLng).icon(createTextMarkerIcon("定位计算中，请稍等")).zIndex(9).draggable(true);
                        distanceMarker = aMap.addMarker(options);
                    }
                }

                @Override
                public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
                    LogUtils.d(new Object[]{"123-> onWalkRouteSearched errorCode=" + errorCode});
                    if (aMap == null) {
                        return;
                    }
                    if (errorCode == AMapException.CODE_AMAP_SUCCESS && result != null) {
                        if (result.getPaths() != null) {
                            if (result.getPaths().size() > 0) {
                                WalkPath walkPath = result.getPaths().get(0);
                                float distance = walkPath.getDistance();

                                aMap.clear();
                                String distanceStr = "距您" + formatDistance(distance);

                                LatLng carLatLng = new LatLng(carLat, carLon);
                                aMap.moveCamera(CameraUpdateFactory.newLatLng(carLatLng));
                                MarkerOptions options = new MarkerOptions().position(carLatLng).icon(createTextMarkerIcon(distanceStr)).zIndex(9).draggable(true);
                                distanceMarker = aMap.addMarker(options);
                            }
                        }


                    } else {
                        // A failed walking search shows the waiting label at the car, then starts
                        // a driving search between the same points; onDriveRouteSearched handles
                        // its result.
                        aMap.clear();
                        LatLng carLatLng = new LatLng(carLat, carLon);
                        aMap.moveCamera(CameraUpdateFactory.newLatLng(carLatLng));
                        MarkerOptions options = new MarkerOptions().position(carLatLng).icon(createTextMarkerIcon("定位计算中，请稍等")).zIndex(9).draggable(true);
                        distanceMarker = aMap.addMarker(options);
                        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
                        routeSearch.calculateDriveRouteAsyn(query);
                    }

                }

                @Override
                public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

                }


            });
            routeSearch.calculateWalkRouteAsyn(query);
        } catch (AMapException e) {
            // An AMapException from this block is only printed, and the map is left as it was.
            e.printStackTrace();
        }

    }

    /**
     * Under 1000 m the raw double is printed with its decimal, e.g. 850.0 with the metre suffix;
     * from 1000 m on it shows kilometres with one rounded decimal, e.g. 2360 gives 2.4.
     */
    private String formatDistance(double distance) {
        if (distance < 1000) {
            return distance + "米";
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("0.0");//格式化小数
            String s = decimalFormat.format((float) distance / 1000);//返回的是String类型
            return s + "公里";
        }

    }

    /**
     * Renders the inflated, unattached marker layout into a bitmap descriptor with fromView, with
     * spaces padding the text on both sides.
     */
    private BitmapDescriptor createTextMarkerIcon(String name) {
        View view = LayoutInflater.from(AiCarApplication.getConext()).inflate(R.layout.layout_map_mark, null);
        TextView textView = (TextView) view.findViewById(R.id.baidumap_custom_text);
        textView.setText("   " + name + "  ");
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
        return bitmapDescriptor;
    }


    @Override
    protected float computeZoomLevel(MapBounds region, LocationPoint targetPoint, float zoomLevel) throws Exception {

        // Returns 0 without a map. Otherwise it acts on the first of region, target point or zoom
        // that is given, and returns the camera zoom read right after the request is issued.
        if (aMap == null) {
            return 0;
        }
        CameraUpdateFactory camUpdate = new CameraUpdateFactory();
        if (region != null) {
            LogUtils.v(logTag2, new Object[]{"doAnimateMapStatus," + region});
            // Limits panning to the region before fitting the camera to it, then steps out one
            // zoom level. The fit is a move, as a second animation would cut the first one short.
            aMap.setMapStatusLimits(toLatLngBounds(region));
            // With a region, zoomLevel is passed to newLatLngBounds as padding in pixels, not as a
            // zoom level.
            aMap.moveCamera(camUpdate.newLatLngBounds(toLatLngBounds(region), (int) zoomLevel));
            aMap.animateCamera(camUpdate.zoomOut());//缩小一级
        } else if (targetPoint != null) {
            LogUtils.v(logTag2, new Object[]{"doAnimateMapStatus," + targetPoint + ",zoom:" + zoomLevel});
            // A zoom of 0 with a target point only pans, keeping the current zoom.
            if (zoomLevel == 0) {
                aMap.animateCamera(camUpdate.newLatLng(toLatLng(targetPoint)));
            } else {
                aMap.animateCamera(camUpdate.newLatLngZoom(toLatLng(targetPoint), zoomLevel));
            }
        } else if (zoomLevel != 0) {
            LogUtils.v(logTag2, new Object[]{"doAnimateMapStatus, zoom:" + zoomLevel});
            // 1000 and 2000 stand for a single zoom-in / zoom-out step
            if (zoomLevel == 1000f) {
                aMap.animateCamera(camUpdate.zoomIn());
            } else if (zoomLevel == 2000f) {
                aMap.animateCamera(camUpdate.zoomOut());
            } else {
                // Any value other than the two step codes is used as an absolute zoom level.
                aMap.animateCamera(camUpdate.zoomTo(zoomLevel));
            }
        }
        return aMap.getCameraPosition().zoom;//当前的缩放级别
    }

    /**
     * Drops null fixes and fixes that arrive after destroyMap.
     */
    void onLocationChanged(AMapLocation location) throws Exception {
        if (location == null) {
            return;
        }
        if (mapView == null || aMap == null) {
            return;
        }

        double lat = location.getLatitude();
        double lon = location.getLongitude();

        // Keeps a fix unless both coordinates lie within 0.1 of zero, e.g. (31.2, 0.05) passes;
        // only the first kept fix moves the camera.
        if (Math.abs(lat) > 0.1 || Math.abs(lon) > 0.1) {
            LatLng p = new LatLng(lat, lon);
            if (this.firstFix) {
                this.firstFix = false;
                aMap.moveCamera(CameraUpdateFactory.newLatLng(p));
            }
            // Tagged with the AMap coordinate type and given to the base class before the distance
            // search runs.
            LocationPoint wgsLoc = new LocationPoint(GPSData.COORD_TYPE_AMAP, lat, lon);
            super.updateMyLocation(wgsLoc);
            saveLastLocation(wgsLoc);
        }

    }

    private void saveLastLocation(LocationPoint realLoc) throws Exception {
        if (aMap == null) {
            LogUtils.w(logTag2, new Object[]{"mMap is not ready."});
            return;
        }
        // A locked position skips the search; otherwise the car point is the drawn marker's
        // position, or CarPositionTracker's AMap position when no marker exists yet.
        if (!this.distanceHidden) {
            LatLng myLatLng = new LatLng(realLoc.getLatitude(), realLoc.getLongitude());
            if (this.distanceMarker != null) {
                LatLng carLatLng = this.distanceMarker.getPosition();
                AppLogger.INSTANCE.writeLog("updateMarkDistance1  car.lat=" + carLatLng.latitude
                        + " car.lon=" + carLatLng.longitude
                        + "  my.lat=" + myLatLng.latitude
                        + " my.lon=" + myLatLng.longitude);
                searchDistance(carLatLng.latitude, carLatLng.longitude, myLatLng.latitude, myLatLng.longitude);
            } else {
                double lat = CarPositionTracker.getInstance().getAMapLatitude();
                double lng = CarPositionTracker.getInstance().getAMapLongitude();
                AppLogger.INSTANCE.writeLog("updateMarkDistance2  car.lat=" + lat
                        + " car.lon=" + lng
                        + "  my.lat=" + myLatLng.latitude
                        + " my.lon=" + myLatLng.longitude);
                // Here both coordinates must lie beyond 0.1 from zero, stricter than the
                // own-location check: (31.2, 0.05) is skipped here.
                if (Math.abs(lat) > 0.1 && Math.abs(lng) > 0.1) {
                    LatLng carLatLng = new LatLng(lat, lng);
                    searchDistance(carLatLng.latitude, carLatLng.longitude, myLatLng.latitude, myLatLng.longitude);
                }
            }

        }

    }

    // Converts GPS coordinates to AMap coordinates
    private static LatLng toAMapLatLng(double latitude, double longitude) throws Exception {

        DPoint sourceLatLng = new DPoint();
        sourceLatLng.setLatitude(latitude);
        sourceLatLng.setLongitude(longitude);
        CoordinateConverter converter = new CoordinateConverter(AiCarApplication.getConext());
        converter.from(CoordinateConverter.CoordType.GPS);
        try {
            converter.coord(sourceLatLng);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If convert throws, sourceLatLng still holds the input point, so the unconverted
        // coordinates are returned.
        try {
            sourceLatLng = converter.convert();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LatLng target = new LatLng(sourceLatLng.getLatitude(), sourceLatLng.getLongitude());

        return target;
    }

    /**
     * The builder accepts the two corners in any order and works out the southwest and northeast
     * corners itself.
     */
    private static LatLngBounds toLatLngBounds(MapBounds region) {
        LatLng startPoint = new LatLng(region.getStartLat(), region.getStartLng());
        LatLng northeast = new LatLng(region.getEndLat(), region.getEndLng());

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(startPoint);
        builder.include(northeast);
        LatLngBounds latlngBounds = builder.build();
        return latlngBounds;
    }

    /**
     * Puts northeast into start and southwest into end; toLatLngBounds accepts either order, so a
     * round trip gives back the same box.
     */
    private static MapBounds toMapBounds(LatLngBounds region) {
        MapBounds mapBounds = new MapBounds();
        mapBounds.setStartLat(region.northeast.latitude);
        mapBounds.setStartLng(region.northeast.longitude);

        mapBounds.setEndLat(region.southwest.latitude);
        mapBounds.setEndLng(region.southwest.longitude);

        return mapBounds;
    }

    private static LatLng toLatLng(LocationPoint position) throws Exception {
        return toAMapLatLng(position.getLatitude(), position.getLongitude());
    }

    @Override
    public void setLocationEnabled(boolean enabled) {
        if (this.aMap != null) {
            if (enabled) {
                this.aMap.setMyLocationEnabled(true);
            } else {
                this.aMap.setMyLocationEnabled(false);
            }
        }

    }

    @Override
    public void setPositionLocked(boolean locked) {
        this.distanceHidden = locked;
        this.aMap.clear();
        if (locked) {
            if (this.controlView != null && this.controlView.getLocateButton() != null) {
                this.controlView.getLocateButton().setVisibility(View.GONE);
            }
            this.distanceMarker = null;
        } else if (this.controlView != null && this.controlView.getLocateButton() != null) {
            this.controlView.getLocateButton().setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void release() {
        // Fits the camera to a box covering the own location and the car marker through the base
        // class; it does nothing when there is no marker, and errors are only logged.
        try {
            if (this.distanceMarker != null) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                LatLng loc = new LatLng(this.getMyLocationLat(), this.getMyLocationLng());
                LatLng car = this.distanceMarker.getPosition();
                builder.include(loc);
                builder.include(car);

                this.animateMapStatus(null, toMapBounds(builder.build()));
            }
        } catch (Exception err) {
            LogUtils.w(logTag2, new Object[]{"onDrawInfoReady err:" + err});
        }
    }

    @Override
    public void onLocationUpdate(AMapLocation location) throws Exception {
        // LocationHelper callback; all handling is done in onLocationChanged.
        onLocationChanged(location);
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onMapScreenShot(Bitmap screenBitmap) {
        // Forwards a map screenshot only when a listener is set.
        if (screenShotListener != null) {
            screenShotListener.onBitmap(screenBitmap);
        }
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int arg1) {

    }
}
