/*
 * Abstract full-size map view that follows the user's own location and draws a track from incoming
 * GPS points, leaving the actual map calls to subclasses. create() builds an AMapTrackViewBaidu,
 * and bindControls() must run before any camera move, because it creates the MapStatus2 that
 * animateMapStatus() and onMapReady() dereference. Camera requests are held in MapStatus2 until
 * onMapReady(), then passed to the subclass's moveCamera(). GPS points enter through onGpsData(),
 * updateGps() or recordGps(), and consecutive points are joined through drawTrack(). Zoom is saved
 * in the "map" preferences, and the first valid own location goes to the default preferences.
 */
package com.branefen.aicar.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.map.listener.MapListener;
import com.branefen.aicar.map.model.LocationPoint;
import com.branefen.aicar.map.model.MapBounds;
import com.branefen.aicar.map.model.MapControlViews;
import com.branefen.aicar.ui.fragment.remote.live.RemoteCarPositionFragment;
import com.branefen.aicar.ui.fragment.remote.live.RemoteLivePlayFragment;
import com.branefen.commonres.file.Permissions;
import com.branefen.commonres.util.CommonUtils;
import com.media.tool.GPSData;

public abstract class MapTrackView extends RelativeLayout {

   protected String logTag = "MapTrackView";
    /**
     * Set through setFragment(); while it is null the track button does nothing.
     */
    private RemoteLivePlayFragment liveFragment;
    private TextView zoomLabel;
    protected MapStatus2 mapStatus;

    private boolean showCarInfoTime = true;
    private boolean showCarInfo = true;
    protected MapListener mapListener;

    public void setFragment(RemoteLivePlayFragment playFragment) {
        this.liveFragment = playFragment;
    }

    /**
     * Opaque ARGB colours made available to subclasses.
     */
    protected static final int[] trackColors = new int[]{
            0xff000000, 0xffff0000, 0xff9400d3
    };

    /**
     * Only requests location permissions; the locate button calls it each time it switches back to
     * the user's location.
     */
    private static void initMapSdk(Context context) {
        Permissions.requestLocationPermissions(context);
    }

    /**
     * Holds the camera target requested before the map is ready: a bounds or a center, plus a
     * zoom. animateMapStatus() overwrites earlier pending values, so only the latest request is
     * applied once ready is true.
     */
    private static class MapStatus2 {
        private float zoom;
        private MapBounds pendingBounds;
        private LocationPoint pendingCenter;
        private boolean ready;

        public MapStatus2(float zoom) {
            this.zoom = zoom;
        }

        /**
         * Used only for logging; bounds take precedence over a center, and the result is an empty
         * string when nothing is pending.
         */
        public String toString() {
            String pending = "";
            if (pendingBounds != null) {
                pending += pendingBounds;
            } else if (pendingCenter != null) {
                pending += "center=" + pendingCenter + ",zoom=" + zoom;
            }
            return pending;
        }
    }

    /**
     * Decides which way the locate button moves the camera. It is set when the camera goes to the
     * user's location and cleared when the camera jumps to the last GPS point.
     */
    private boolean followingMyLocation = false;

    /**
     * Always returns an AMapTrackViewBaidu whose layout params fill the parent; any constructor
     * exception reaches the caller.
     */
    public static MapTrackView create(Context context, Bundle savedInstanceState) throws Exception {

        RelativeLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        MapTrackView mapTrackView;
            mapTrackView = new AMapTrackViewBaidu(context, savedInstanceState);
        mapTrackView.setLayoutParams(params);
        return mapTrackView;
    }

    public MapTrackView(Context context) {
        super(context);
    }

    public MapTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapTrackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onResume();

    public abstract void onDestroy();

    public abstract void initMap();

    /**
     * Stays null until a stored location is loaded or onMyLocation() accepts a fix; the two
     * getters below return 0 while it is null.
     */
    public LocationPoint myLocation = null;

    public boolean hasMyLocation() {
        return myLocation != null;
    }

    public double getMyLocationLat() {
        return myLocation == null ? 0d : myLocation.getLatitude();
    }

    public double getMyLocationLng() {
        return myLocation == null ? 0d : myLocation.getLongitude();
    }

    /**
     * Creates mapStatus from the saved zoom, then tries to center on the last stored location.
     * Without a stored location it waits for the first onMyLocation() fix. Each control that is
     * null is skipped.
     */
    protected void bindControls(MapControlViews controls) throws Exception {
        mapStatus = new MapStatus2(getMapZoomLevel());

        myLocation = getMyLastLocation();

        // A stored location is queued as a pending center at once; with none, waitingForLocation
        // makes the first accepted fix do this instead.
        if (myLocation != null) {
            followingMyLocation = true;
            animateMapStatus(myLocation, null);
            waitingForLocation = false;
        } else {
            waitingForLocation = true;
        }
        if (controls != null) {
            if (controls.getLocateButton() != null) {
                controls.getLocateButton().setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        AnalyticsCollector.getInstance().trackEvent("map_location_btn");
                        // Toggles the view. While following the user (and not paused), the camera
                        // jumps to the last GPS point and stops following; the click is ignored if
                        // no GPS point has arrived yet. Otherwise the camera returns to the user's
                        // location.
                        if (!locationPaused && followingMyLocation) {
                            if (lastGpsData == null) {
                                return;
                            }

                            followingMyLocation = false;
                            LocationPoint location = new LocationPoint(lastGpsData.coordType, lastGpsData.latitude, lastGpsData.longitude);
                            try {
                                moveCamera(null, location, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            initMapSdk(MapTrackView.this.getContext());
                            if (myLocation != null) {
                                // Moves only if at least one coordinate is beyond 0.1 degrees. For
                                // example, (0.05, 30.2) moves, but (0.05, 0.08) does nothing.
                                if (!(Math.abs(myLocation.getLatitude()) <= 0.1)
                                        || !(Math.abs(myLocation.getLongitude()) <= 0.1)) {
                                    followingMyLocation = true;
                                    try {
                                        moveCamera(null, myLocation, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
            }

            if (controls.getTrackButton() != null) {
                controls.getTrackButton().setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (liveFragment != null) {
                            liveFragment.start(RemoteCarPositionFragment.newInstance());
                        }
                    }
                });
            }

            if (controls.getZoomInButton() != null) {
                controls.getZoomInButton().setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // moveCamera() returns the zoom it reached, and that value is saved and
                        // kept in mapStatus. If moveCamera() throws, targetZoom stays 0 and 0 is
                        // saved.
                        float targetZoom = 0;
                        try {
                            targetZoom = moveCamera(null, null, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        saveMapZoomLevel(targetZoom);
                        mapStatus.zoom = targetZoom;
                        LogUtils.v(logTag, new Object[]{"zoom changed to " + targetZoom});
                    }
                });
            }
            if (controls.getZoomOutButton() != null) {
                controls.getZoomOutButton().setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        float targetZoom = 0;
                        try {
                            targetZoom = moveCamera(null, null, 2000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        saveMapZoomLevel(targetZoom);
                        LogUtils.v(logTag, new Object[]{"zoom changed to " + targetZoom});
                        mapStatus.zoom = targetZoom;
                    }
                });
            }

            // 添加缩放显示
            if (controls != null) {
                this.zoomLabel = controls.getZoomLabel();
            }

        }
    }

    protected abstract float moveCamera(final MapBounds bounds, final LocationPoint latlng, final float zoom) throws Exception;

    /**
     * 我的位置回调
     */
    protected boolean onMyLocation(LocationPoint latlng) throws Exception {
        // A null point and a point with both coordinates within 0.1 degrees of zero, such as
        // (0.03, -0.07), are rejected and return false.
        if (latlng == null)
            return false;

        if (Math.abs(latlng.getLatitude()) <= 0.1 && Math.abs(latlng.getLongitude()) <= 0.1) {
            LogUtils.w(logTag, new Object[]{"Ignore bad myloc:" + latlng.toString()});
            return false;
        }
        // Only the first accepted fix is written to preferences, and only that call returns true;
        // later fixes just replace myLocation.
        boolean first = myLocation == null;
        if (myLocation == null) {
            saveLastLocation(latlng);
        }
        myLocation = latlng;
        // This is true only when bindControls() found no stored location and no GPS point or
        // bounds has arrived since.
        if (waitingForLocation) {
            waitingForLocation = false;
            followingMyLocation = true;
            animateMapStatus(myLocation, null);
        }
        return first;
    }

    /**
     * Cleared by a stored location, by the first accepted fix, by any valid GPS point, or by a
     * bounds request.
     */
    private boolean waitingForLocation = false;

    /**
     * Either argument may be null. Passing both null just flushes whatever is pending, which is
     * how onMapReady() uses it.
     */
    protected void animateMapStatus(LocationPoint latlng, MapBounds bounds) throws Exception {
        if (latlng != null) {
            // hasCoordinates() is false when both coordinates are below 0.0001, and such a center
            // is dropped before anything is queued.
            if (!latlng.hasCoordinates()) {
                LogUtils.w(logTag, new Object[]{"animateMapStatus ingore latlng:" + latlng});
                return;
            }
            mapStatus.pendingCenter = latlng;
        }
        // A bounds request replaces the pending center and ends both the wait for the own location
        // and the jump on the first GPS fix.
        if (bounds != null) {
            if (bounds.isEmpty()) {
                LogUtils.w(logTag, new Object[]{"ignore empty bounds"});
                return;
            }
            mapStatus.pendingBounds = bounds;
            waitingForLocation = false;
            initialFix = false;
            mapStatus.pendingCenter = null;
        }
        // Before the map is ready, requests only accumulate here, and onMapReady() replays them
        // later.
        if (mapStatus.ready) {
            moveCamera(mapStatus.pendingBounds, mapStatus.pendingCenter, mapStatus.zoom);
            mapStatus.pendingBounds = null;
            mapStatus.pendingCenter = null;
            // After a move the stored zoom is 0, so later moves pass 0 unless a zoom button has
            // set it again.
            mapStatus.zoom = 0;
        } else {
            LogUtils.v(logTag, new Object[]{"Pend animateMapStatus:" + mapStatus});
        }
    }

    /**
     * The subclass calls this once its map has loaded; the move pending until then is made.
     */
    protected void onMapReady() throws Exception {
        // ready must be set before the flush, or animateMapStatus() would only re-log the pending
        // request.
        mapStatus.ready = true;
        animateMapStatus(null, null);
    }

    public final void setShowCarInfoTime(boolean value) {
        this.showCarInfoTime = value;
    }

    public final void setShowCarInfo(boolean value) {
        this.showCarInfo = value;
    }

    public void setMapListener(MapListener mapLinstener) {
        this.mapListener = mapLinstener;
    }

    /**
     * 存储当前地图缩放等级
     */
    protected final void saveMapZoomLevel(float zoom) {
        // The key uses the runtime class name, so each subclass keeps its own zoom, e.g.
        // "com.branefen.aicar.map.AMapTrackViewBaidu-zoom".
        String key = this.getClass().getName();
        // The key is the runtime class name with "-zoom" appended, and getMapZoomLevel() reads it
        // back the same way. A failure is only logged.
        try {
            SharedPreferences.Editor edit = getContext().getSharedPreferences("map", Context.MODE_PRIVATE).edit();
            edit.putFloat(key + "-zoom", zoom);
            edit.apply();
            LogUtils.v(logTag, new Object[]{"save " + key + " map zoom level:" + zoom});
        } catch (Exception e) {
            LogUtils.w(logTag, new Object[]{"saveMapZoomLevel error" + e});
        }
    }

    /**
     * Returns 16 when nothing is saved under this class's key or when reading the preferences
     * fails.
     */
    private final float getMapZoomLevel() {
        String key = this.getClass().getName();
        float zoom = 16f;
        try {
            zoom = getContext().getSharedPreferences("map", Context.MODE_PRIVATE)
                    .getFloat(key + "-zoom", zoom);
        } catch (Exception e) {
            LogUtils.w(logTag, new Object[]{"getMapZoomLevel error" + e});
        }
        LogUtils.v(logTag, new Object[]{"load " + key + " map zoom level:" + zoom});
        return zoom;
    }

    /**
     * Coordinates are stored as strings and parsed back by getMyLastLocation(). A null location
     * writes nothing.
     */
    private final void saveLastLocation(LocationPoint loc) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        if (loc != null) {
            editor.putInt("last_location_coordtype", loc.coordType);
            editor.putString("last_location_latitude", loc.getLatitude() + "");
            editor.putString("last_location_longitude", loc.getLongitude() + "");
            editor.apply();
        }
    }

    private final LocationPoint getMyLastLocation() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        int coordType = prefs.getInt("last_location_coordtype", 0);
        String strLat = prefs.getString("last_location_latitude", "");
        String strLng = prefs.getString("last_location_longitude", "");
        // A missing latitude or longitude means nothing was saved, so no point is built. The
        // coordinate type defaults to 0.
        if (strLat.isEmpty() || strLng.isEmpty()) {
            return null;
        }
        try {
            double lat = CommonUtils.parseDoubleSafe(strLat);
            double lng = CommonUtils.parseDoubleSafe(strLng);
            return new LocationPoint(coordType, lat, lng);
        } catch (Exception e) {
        }
        return null;
    }

    private GPSData lastGpsData;

    private boolean initialFix = true;

    /**
     * Invalid points are ignored entirely. A valid point moves the camera on the first fix or when
     * jumpTo is set, then is drawn. It becomes lastGpsData for the next call.
     */
    public final void onGpsData(GPSData gpsData, boolean jumpTo, boolean continued) throws Exception {
        if (!gpsData.isValid())
            return;
        // 获取第一个GPS信息时，过渡点到该点，结束等待
        waitingForLocation = false;
        if (initialFix || jumpTo) {
            animateMapStatus(new LocationPoint(gpsData.coordType, gpsData.latitude, gpsData.longitude), null);
        }

        GPSData startGpsData = null;
        // A line is drawn only when the caller marks the point as continued and the previous point
        // reports isContinue() for it. Otherwise the point is drawn alone.
        if (continued && (startGpsData = lastGpsData) != null && startGpsData.isContinue(gpsData)) {
            drawTrack(gpsData, lastGpsData); // 连续点绘制线
        } else {
            drawTrack(gpsData, null); // 非连续点不绘制线
        }
        lastGpsData = gpsData;
        initialFix = false;
    }

    /**
     * Live updates never jump the camera (except on the first fix) and never join to the previous
     * point.
     */
    public final void updateGps(GPSData gpsData) throws Exception {
        onGpsData(gpsData, false, false);
    }

    /**
     * Moves to the point without drawing it. Storing it as lastGpsData lets the next continued
     * onGpsData() call draw a line from it.
     */
    public final void recordGps(GPSData gpsData) throws Exception {
        moveToGps(gpsData);
        lastGpsData = gpsData;
    }

    protected abstract void drawTrack(GPSData fromGpsData, GPSData gpsData) throws Exception;

    protected abstract void moveToGps(GPSData gpsData) throws Exception;

    /**
     * Read by the locate button: while paused, a click always takes the branch back to the user's
     * location.
     */
    private boolean locationPaused = false;

    public abstract void applyLocationPaused(boolean pause);

    public abstract void setLocationEnabled(boolean enabled);

    /**
     * The flag is stored before the subclass applies it, so the locate button sees the new state
     * at once.
     */
    public void setLocationPaused(boolean pause) {
        locationPaused = pause;
        applyLocationPaused(pause);
    }
}
