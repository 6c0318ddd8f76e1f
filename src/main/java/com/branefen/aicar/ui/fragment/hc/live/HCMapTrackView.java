/*
 * Base view for the live map. It holds the user's location, the car's latest GPSData and a pending
 * camera request, and leaves drawing to a subclass through abstract methods. create builds the
 * Baidu subclass, whose initialization ends by calling bindControls; that call loads the saved
 * zoom, restores the last stored user location and wires the locate, track and zoom buttons.
 * Location fixes pass through updateMyLocation, which rejects points near 0,0, stores a first
 * valid point and centers on it once. Camera moves go through animateMapStatus into the subclass's
 * computeZoomLevel; zoom levels live in the "map" preferences file and the last location in the
 * default preferences.
 */
package com.branefen.aicar.ui.fragment.hc.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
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
import com.branefen.commonres.file.Permissions;
import com.branefen.commonres.util.CommonUtils;
import com.media.tool.GPSData;

/**
 * 地图组件的基类.
 */
public abstract class HCMapTrackView extends RelativeLayout {
    // 颜色表
    protected static final int[] trackColors = {
        Color.BLACK, Color.RED, 0xFF9400D3,
    };
    // 日志前缀TAG
    protected String logTag = "MapTrackView";

    // 等待执行的地图状态
    private static class MapViewState {
        /**
         * Pending camera targets; animateMapStatus clears both once it has applied them.
         */
        private LocationPoint center;
        private MapBounds bounds;
        private float zoom;
        /**
         * Set true in bindControls; until then animateMapStatus only logs the request.
         */
        private boolean ready;

        public MapViewState(float zoom){
            this.zoom = zoom;
        }

        /**
         * Returns the bounds when set, otherwise center and zoom when a center is set, otherwise
         * an empty string.
         */
        public String toString()
        {
            String s = "";
            if (bounds != null)
                s += bounds;
            else if (center != null)
                s += "center=" + center + ",zoom=" + zoom;

            return s;
        }
    }
    /**
     * Created in bindControls, so it is null until the subclass calls that method.
     */
    protected MapViewState mapState;

    protected MapListener mapListener;

    private boolean showCarInfoTime = true;
    private boolean showCarInfo = true;

    //视频播放fragment
    private HCRemoteLivePlayFragment playFragment;
    /**
     * Last car GPS data, stored after the subclass has drawn it; the locate button uses it to
     * center on the car.
     */
    private GPSData gpsData;
    /**
     * Taken from the controls' zoom label in bindControls.
     */
    private TextView timeText;

    public HCMapTrackView(Context context) {
        super(context);
    }

    public HCMapTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HCMapTrackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the Baidu implementation sized to fill its parent; any exception from its
     * constructor reaches the caller.
     */
    public static HCMapTrackView create(Context context, Bundle savedInstanceState) throws Exception{
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        HCMapTrackView mapview = new HCBaiDuMapTrackView(context, savedInstanceState);      // 使用百度地图
        mapview.setLayoutParams(params);

        return mapview;
    }

    //设置播放fragment
    public void setFragment(HCRemoteLivePlayFragment fragment){
        playFragment = fragment;
    }

    private static void ensureGpsEnabled(Context context) {
        Permissions.requestLocationPermissions(context);
    }

    // 判断包含当前客户端位置信息,
    public boolean hasLocation()
    {
        return myLocation != null;
    }

    // 返回当前客户端位置的纬度
    public double getMyLocationLat()
    {
        // Returns 0 when no location is known.
        return myLocation == null ? 0 : myLocation.getLatitude();
    }

    // 返回当前客户端位置的经度
    public double getMyLocationLng()
    {
        return myLocation == null ? 0 : myLocation.getLongitude();
    }

    /**
     * Bind the control views to the map. This method is expected
     * to be called by the child implementation at the end of its map
     * initialization. The control views are passed in since they will be bound to the listeners.
     */
    protected void bindControls(final MapControlViews controls) throws Exception {
        // The zoom saved for this class, or 16 by default, becomes the pending zoom. ready is set
        // right away, so any later animateMapStatus call is applied immediately.
        mapState = new MapViewState(getMapZoomLevel());
        mapState.ready = true;

        // 获取最后一次保存的位置
        this.myLocation = getMyLastLocation();
        // If a stored location exists, the map centers on it now and no initial fix is awaited;
        // otherwise the first valid fix in updateMyLocation centers the map.
        if (this.myLocation != null) {
            centeredOnMe = true;
            animateMapStatus(this.myLocation, null);
            needsInitialCenter = false;
        } else {
            needsInitialCenter = true;
        }

        // Without controls, only the map state and location above are set up.
        if (controls == null) return;

        // 单击时在我的位置和车的位置之间切换
        if (controls.getLocateButton() != null) {
            // Toggles between targets: in manual mode, or when not centered on the user, it
            // centers on the user; otherwise it switches to the car. For example, when the map
            // starts centered on the user, the first tap moves to the car and the second moves
            // back.
            controls.getLocateButton().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnalyticsCollector.getInstance().trackEvent( "map_location_btn");
                    // 定位到用户所在地
                    if (manualMode || !centeredOnMe) {
                        ensureGpsEnabled(getContext());
                        // A location with both components within 0.1 of zero is treated as unset,
                        // the same rule updateMyLocation uses.
                        if (myLocation == null
                            || (Math.abs(myLocation.getLatitude()) <= 0.1
                            && Math.abs(myLocation.getLongitude()) <= 0.1)) {
                            return;
                        }

                        // 用我的定位信息
                        centeredOnMe = true;
                        try {
                            computeZoomLevel(null, myLocation, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    // With no car data yet the tap does nothing, and centeredOnMe stays true.
                    if (gpsData == null) return;

                    // 再点击一次则定位到车辆当前位置
                    centeredOnMe = false;
                    // 用车的定位信息
                    LocationPoint carloc = new LocationPoint(gpsData.coordType, gpsData.latitude, gpsData.longitude);
                    try {
                        computeZoomLevel(null, carloc, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // 进入车辆位置页面
        if (controls.getTrackButton() != null) {
            controls.getTrackButton().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Acts only after setFragment has supplied a fragment.
                    if(playFragment != null)
                        playFragment.start(RemoteCarPositionFragment.newInstance());
                }
            });
        }

        if (controls.getZoomInButton() != null) {
            controls.getZoomInButton().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The returned level is saved to preferences and becomes the pending zoom; if
                    // computeZoomLevel throws, 0 is saved.
                    float zoom = 0;
                    try {
                        zoom = computeZoomLevel(null, null, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    saveMapZoomLevel(zoom);
                    mapState.zoom = zoom;
                    LogUtils.v(logTag, new Object[]{"zoom changed to "+zoom});
                }
            });
        }

        if (controls.getZoomOutButton() != null) {
            controls.getZoomOutButton().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same flow as zoom-in, passing 2000 as the zoom argument.
                    float zoom = 0;
                    try {
                        zoom = computeZoomLevel(null, null, 2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    saveMapZoomLevel(zoom);
                    LogUtils.v(logTag, new Object[]{"zoom changed to "+zoom});
                    mapState.zoom = zoom;
                }
            });
        }

        if (controls != null) {
            timeText = controls.getZoomLabel();
        }
    }

    /**
     * True when bindControls found no stored location; the next valid fix clears it and centers
     * the map.
     */
    private boolean needsInitialCenter = false;
    /**
     * Cleared when animateMapStatus receives bounds.
     */
    private boolean autoFit = true;
    private boolean manualMode = false;
    private boolean centeredOnMe = false;       // 标识是否跟踪我的定位
    /**
     * Written by bindControls and updateMyLocation; the subclass reads it in updateWithGps.
     */
    public LocationPoint myLocation = null;

    /**
     * 更新我的位置, 第一次取得有效位置时返回true
     */
    protected boolean updateMyLocation(LocationPoint myloc) throws Exception {

        if (myloc == null) return false;

        // Only points with both components within 0.1 of zero are rejected; e.g. (0.05, 30.0)
        // passes but (0.05, -0.08) is dropped.
        if (Math.abs(myloc.getLatitude()) <= 0.1
                && Math.abs(myloc.getLongitude()) <= 0.1) {

            LogUtils.w(logTag, new Object[]{"Ignore bad myloc:" + myloc});
            return false;
        }

        // If bindControls loaded a stored location, myLocation is already set. The first fix then
        // returns false and is not saved; otherwise the first valid fix returns true and is
        // stored.
        boolean newLoc = (this.myLocation == null);

        if (this.myLocation == null) {
            saveLastLocation(myloc);    // 只在第一次有坐标时记录
        }

        this.myLocation = myloc;         // 每次都会更新

        // Centers only once, and only when bindControls had no stored location.
        if (needsInitialCenter) {
            needsInitialCenter = false;
            centeredOnMe = true;        // 默认定位到我的坐标
            animateMapStatus(this.myLocation, null);
        }

        return newLoc;
    }

    /**
     * 设置地图显示的位置.
     *
     * The asked parameters are stored in the pending map state and applied
     * once the map is ready.
     */
    protected void animateMapStatus(LocationPoint center, MapBounds bounds)
            throws Exception {

        // A center without coordinates aborts the whole call, including any bounds passed with it.
        if (center != null) {
            if (!center.hasCoordinates()) {
                LogUtils.w(logTag, new Object[]{"animateMapStatus ingore latlng:"+center});
                return;
            }
            this.mapState.center = center;
        }

        // Bounds take priority: they replace the pending center and switch off both initial
        // centering and auto-fit.
        if (bounds != null) {
            if (bounds.isEmpty()) {
                LogUtils.w(logTag, new Object[]{"ignore empty bounds"});
                return;
            }

            this.mapState.bounds = bounds;
            needsInitialCenter = false;
            autoFit = false;

            this.mapState.center = null;
        }

        // Pending values are applied together and then cleared, so the zoom goes back to 0 for the
        // next request unless a zoom button sets it.
        if (this.mapState.ready) {
            computeZoomLevel(this.mapState.bounds, this.mapState.center, this.mapState.zoom);
            this.mapState.bounds = null;
            this.mapState.center = null;
            this.mapState.zoom = 0;
        }
        else {
            LogUtils.v(logTag, new Object[]{"Pend animateMapStatus:"+mapState});
        }
    }

    // 设置是否锁定客户端的位置, 不再实时跟踪, 改为手动按钮进行设置
    public void setManualMode(boolean locked)
    {
        // The flag is also passed to the subclass, and the locate button checks manualMode.
        manualMode = locked;
        setPositionLocked(locked);
    }

    public final void setShowCarInfoTime(boolean show)
    {
        showCarInfoTime = show;
    }

    public final void setShowCarInfo(boolean show)
    {
        showCarInfo = show;
    }

    public void setMapListener(MapListener mapListener)
    {
        this.mapListener = mapListener;
    }


    /**
     * The key is per class, e.g. "com.branefen.aicar.ui.fragment.hc.live.HCBaiDuMapTrackView-zoom" in
     * the private "map" file. apply() writes asynchronously.
     */
    protected final void saveMapZoomLevel(float zoom)
    {
        String prefix = this.getClass().getName();

        try {
            SharedPreferences prefs = getContext().getSharedPreferences("map", 0);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putFloat(prefix + "-zoom", zoom);
            edit.apply();
            LogUtils.v(logTag, new Object[]{"save " + prefix + " map zoom level:" + zoom});
        }
        catch (Exception e) {
            LogUtils.w(logTag, new Object[]{"saveMapZoomLevel error" + e});
        }
    }

    private float ZOOM_DEFAULT = 16.0f;

    /**
     * Reads the per-class key written by saveMapZoomLevel and falls back to 16 when the key is
     * missing or reading fails.
     */
    private final float getMapZoomLevel()
    {
        float zoom = ZOOM_DEFAULT;
        String prefix = this.getClass().getName();

        try {
            SharedPreferences prefs = getContext().getSharedPreferences("map", 0);
            zoom = prefs.getFloat(prefix  + "-zoom", ZOOM_DEFAULT);
        }
        catch (Exception e) {
            LogUtils.w(logTag, new Object[]{"getMapZoomLevel error" + e});
        }
        LogUtils.v(logTag, new Object[]{"load " + prefix + " map zoom level:" +zoom});
        return zoom;
    }

    private final void saveLastLocation(LocationPoint loc)
    {
        // Uses the default preferences, separate from the "map" file used for zoom. Coordinates
        // are stored as strings, and a null location writes nothing.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();

        if (loc != null) {
            edit.putInt("last_location_coordtype", loc.coordType);
            edit.putString("last_location_latitude", ""+loc.getLatitude());
            edit.putString("last_location_longitude", ""+loc.getLongitude());
            edit.apply();
        }
    }

    /**
     * Null comes back when nothing was stored or if parsing throws.
     */
    private final LocationPoint getMyLastLocation()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The coordinate type defaults to 0 when it was never saved.
        int coordtype = prefs.getInt("last_location_coordtype", 0);
        String lat = prefs.getString("last_location_latitude", "");
        String lng = prefs.getString("last_location_longitude", "");
        // Empty strings mean nothing was saved.
        if (lat.isEmpty() || lng.isEmpty()) return null;

        try {
            double latitude = CommonUtils.parseDoubleSafe(lat);
            double longitude = CommonUtils.parseDoubleSafe(lng);
            LocationPoint loc = new LocationPoint(coordtype, latitude, longitude);
            return loc;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * 更新车辆的GPS数据
     */
    public final void updateGpsData(GPSData gps) throws Exception {
        // The subclass draws first. gpsData is replaced only if updateWithGps returns normally, so
        // after a failure the locate button keeps the previous car point.
        updateWithGps(gps);
        this.gpsData = gps;
    }

    // 按范围、中心点和缩放级别更新地图, 返回缩放级别
    protected abstract float computeZoomLevel(MapBounds bounds, LocationPoint center, float zoom)
            throws Exception;

    // 恢复地图状态
    public abstract void restoreMapState(Bundle savedInstanceState);

    // 释放定位资源和地图资源.
    public abstract void destroyMap();

    // 当前系统暂停时调用
    public abstract void onPause();

    // 当前系统恢复到前台时调用
    public abstract void onResume();

    // 释放资源
    public abstract void release();

    // 实时更新GPS数据信息
    protected abstract void updateWithGps(GPSData gps) throws Exception;

    // 设置是否锁定客户端的位置
    public abstract void setPositionLocked(boolean locked);

    /**
     * Does nothing in the Baidu implementation.
     */
    public abstract void setLocationEnabled(boolean enabled);


}
