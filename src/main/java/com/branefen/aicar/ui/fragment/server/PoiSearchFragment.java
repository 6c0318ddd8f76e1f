/*
 * Shows a map of places of one kind near a given point and lets the user pick one and open a route
 * to it. On each resume startSearch reads the arguments, converts the centre from BD-09 to GCJ-02,
 * moves the camera there and starts an asynchronous AMap keyword search bounded by a circle.
 * onPoiSearched draws the results through AMapPoiOverlay, and a marker tap fills the bottom panel
 * and the fields navigate reads. The centre, the chosen place and the panel state are shared
 * fields, so navigate only works after a marker has been tapped.
 */
package com.branefen.aicar.ui.fragment.server;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.branefen.aicar.R;
import com.branefen.aicar.live.WifiStatusObserver;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.views.map.AMapPoiOverlay;
import com.branefen.aicar.util.MapNavigator;
import com.branefen.commonres.util.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.yokeyword.fragmentation.ISupportActivity;

public class PoiSearchFragment extends BaseFragment implements View.OnClickListener, PoiSearch.OnPoiSearchListener, AMapPoiOverlay.OnMarkerClickListener {
    /**
     * Static, so it is shared by all instances; startSearch replaces it on each resume, and it
     * reaches the fragment only through a weak reference, so a pending delayed message does not
     * hold the fragment strongly.
     */
    private static PoiHandler handler;
    private TextureMapView mapView;
    private String pageName = "PoiSearchFragment";
    private TextView titleView;
    private AMap aMap;
    private View bottomInfoLayout;
    private boolean bottomInfoShown = false;
    private Context context;
    private TextView nameView;
    private TextView addressView;
    private TextView distanceView;
    private AMapPoiOverlay poiOverlay;
    private PoiSearch.Query query;
    private PoiSearch poiSearch = null;
    /**
     * Set only by onMarkerClick; navigate treats an empty title or a latitude of exactly 0 as no
     * place chosen yet.
     */
    private double poiLat;
    private double poiLng;
    private String poiTitle;
    private int radius;
    private String keyword;
    private int keywordType;
    /**
     * Cleared by the first delayed message posted from moveCameraTo, so the onLocationReady branch
     * runs once per instance.
     */
    boolean firstLocate = true;
    /**
     * GCJ-02 centre of the search, converted from the arguments; it is the camera target, the
     * origin of the straight-line distance in the panel and the start of the route.
     */
    private double centerLat;
    private double centerLng;

    /**
     * Delivers the message posted by moveCameraTo on the thread that created it, which is the main
     * thread since startSearch runs from onResume.
     */
    private static class PoiHandler extends Handler {
        private WeakReference<PoiSearchFragment> fragmentRef;

        private PoiHandler(PoiSearchFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference is empty once the fragment has been collected; the message is then
            // dropped.
            if (this.fragmentRef.get() != null) {
                fragmentRef.get().onLocationReady();
            }
        }
    }

    public static PoiSearchFragment newInstance(Bundle args) {
        PoiSearchFragment fragment = new PoiSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_poi_search, container, false);
        context = getActivity();
        initViews(rootView, savedInstanceState);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view needs the host's lifecycle calls forwarded: onCreate in initViews, onPause
        // and onDestroy below.
        mapView.onResume();
        MobclickAgent.onPageStart(pageName);
        try {
            //切换wifi绑定
            WifiStatusObserver.Companion.getInstance().switchNetworkBinding(0);
            // The binding is switched to 0 now and back to 1 two seconds later on the timer's own
            // thread, and the search below is issued right after the first switch, inside that
            // window. The task cancels its timer after its single run, so the timer thread ends.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    WifiStatusObserver.Companion.getInstance().switchNetworkBinding(1);
                    timer.cancel();
                }
            }, 2000);
            // Runs on every resume, so coming back to this fragment repeats the search and
            // replaces the markers. searchPoi declares AMapException, which is only printed here,
            // leaving the map without results and without a toast.
            startSearch();
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }

    private void initViews(View rootView, Bundle savedInstanceState) {
        ImageView backView = rootView.findViewById(R.id.iv_common_back);
        backView.setOnClickListener(this);
        titleView = rootView.findViewById(R.id.tv_common_title_name);
        titleView.setText("附近搜索");
        titleView.setOnClickListener(this);
        bottomInfoLayout = rootView.findViewById(R.id.layout_bottom_info);
        mapView = rootView.findViewById(R.id.map_view_poi_search);
        // Must be called before getMap so the map is created with any saved state.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(0);
        myLocationStyle.showMyLocation(true);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_search_my_position));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(true);
        nameView = rootView.findViewById(R.id.tv_poi_search_name);
        addressView = rootView.findViewById(R.id.tv_poi_search_address);
        distanceView = rootView.findViewById(R.id.tv_poi_search_distance);
        rootView.findViewById(R.id.tv_poi_search_navi).setOnClickListener(view -> {
            navigate(view);
        });
    }

    private void navigate(View view) {
        // poiLat starts at 0 and is only set by a marker tap, so the toast shows until the user
        // picks a place.
        if (!TextUtils.isEmpty(poiTitle) && poiLat != 0) {
            // The route starts at the search centre from the arguments, not at a fresh device fix.
            // Both points are GCJ-02, which the route chooser takes (and converts for Baidu).
            MapNavigator.showRouteMapChooser(getContext(), centerLat, centerLng, "我的位置", poiLat, poiLng, poiLat, poiLng, poiTitle);
        } else {
            ToastHelper.showShortText("请选择目的地");
        }
    }

    private void startSearch() throws AMapException {
        Bundle args = this.getArguments();
        // Created before moveCameraTo, which posts to it; a new handler per call points at the
        // current instance.
        handler = new PoiHandler(this);
        if (args != null) {
            keywordType = args.getInt("keyword");
            keyword = getTypeKeyword(keywordType);
            if (!TextUtils.isEmpty(keyword)) {
                titleView.setText(keyword);
            }
            radius = args.getInt("radius");
            // Missing coordinates and radius read as 0, so the search is bounded near 0,0 with
            // radius 0. The callers hand the phone's Baidu (BD-09) point; AMap's map and search
            // take GCJ-02.
            double[] center = MapNavigator.bd09ToGcj02(args.getDouble("location_lat"), args.getDouble("location_lng"));
            centerLat = center[0];
            centerLng = center[1];
            LatLng latLng = new LatLng(centerLat, centerLng);
            moveCameraTo(centerLat, centerLng);
            // The result arrives later in onPoiSearched; nothing here waits for it.
            searchPoi(keyword, latLng, radius);
        } else {
            ToastHelper.showShortText("未获得搜索关键字");
        }
    }

    private void moveCameraTo(double lat, double lng) {
        // Zoom level 15 around the centre. The message sent 1.5 s later carries what 16, which
        // PoiHandler does not read; any message triggers onLocationReady.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15);
        aMap.moveCamera(cameraUpdate);
        handler.sendEmptyMessageDelayed(16, 1500);
    }

    private void showBottomInfo() {
        // The flag limits bringToFront and setVisibility to the first marker tap; later taps only
        // update the texts.
        if (!bottomInfoShown) {
            bottomInfoShown = true;
            bottomInfoLayout.bringToFront();
            bottomInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void searchPoi(String keyword, LatLng center, int radius) throws AMapException {
        // No category filter is given, so only the keyword limits results, and only the first page
        // of at most 10 places is requested.
        query = new PoiSearch.Query(keyword, null);
        query.setPageSize(10);
        poiSearch = new PoiSearch(context, query);
        // The circle is centred on the converted point, with the radius from the arguments in
        // metres.
        poiSearch.setBound(new PoiSearch.SearchBound(
                new LatLonPoint(center.latitude, center.longitude),
                radius));
        poiSearch.setOnPoiSearchListener(this);
        // Runs in the background; this fragment is the listener, so the result comes back in
        // onPoiSearched.
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Any result with at least one place is drawn; otherwise the toast names the keyword, e.g.
        // type 1 gives "未搜索到附近的加油站". Earlier markers are only cleared on the success path.
        if (result != null && result.getPois() != null && result.getPois().size() >= 1) {
            ArrayList<PoiItem> list = result.getPois();
            // clear(true) removes earlier markers while keeping the my-location dot enabled in
            // initViews.
            aMap.clear(true);
            poiOverlay = new AMapPoiOverlay(aMap, list);
            // Marker taps are routed to onMarkerClick, which fills the bottom panel.
            poiOverlay.setOnMarkerClickListener(this);
            poiOverlay.addToMap();
            poiOverlay.zoomToSpan();
        } else {
            ToastHelper.showShortText("未搜索到附近的" + keyword);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_common_back
                || i == R.id.tv_common_title_name) {
            if (getActivity() != null) {
                ((ISupportActivity) getActivity()).onBackPressed();
            }
        }
    }

    @Override
    public void onMarkerClick(PoiItem poiItem) {
        // Records the tapped place for navigate, fills the panel and centres the camera on it
        // without changing the zoom.
        poiTitle = poiItem.getTitle();
        poiLat = poiItem.getLatLonPoint().getLatitude();
        poiLng = poiItem.getLatLonPoint().getLongitude();
        String address = poiItem.getSnippet();
        nameView.setText(poiTitle);
        addressView.setText(address);
        // Distance is measured from the search centre, not from a live device fix.
        distanceView.setText("距离你直线距离:" + formatDistance(distanceTo(poiLat, poiLng)));
        showBottomInfo();
        aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(poiLat, poiLng)));
    }

    private int distanceTo(double lat, double lng) {
        // Straight-line distance in metres, truncated to whole metres: 1234.9 becomes 1234.
        return (int) AMapUtils.calculateLineDistance(new LatLng(centerLat, centerLng), new LatLng(lat, lng));
    }

    private String formatDistance(double distance) {
        // distance is a double, so under 1 km the text keeps a decimal, e.g. 850 gives "850.0米";
        // from 1000 up it is shown in kilometres with one decimal, e.g. 1234 gives "1.2公里".
        if (distance < 1000) {
            return distance + "米";
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        return decimalFormat.format((float) distance / 1000f) + "公里";
    }

    private void onLocationReady() {
        if (firstLocate) {
            firstLocate = false;
            LatLng latLng = new LatLng(centerLat, centerLng);
        }
    }

    /**
     * Types 1 to 5 map to a search keyword; any other value, including 0 when the argument is
     * missing, returns an empty string, so the title keeps its default text.
     */
    private String getTypeKeyword(int type) {
        String result = "";
        switch (type) {
            case 1://gas station
                result = "加油站";
                break;
            case 2://charging pile
                result = "充电桩";
                break;
            case 3://parking lot
                result = "停车场";
                break;
            case 4://car wash
                result = "洗车店";
                break;
            case 5://maintenance shop
                result = "保养店";
                break;
        }
        return result;
    }
}
