/*
 * Lets the user pick the place of an accident: a Baidu map follows the device's location, an
 * address box runs a nearby POI search on every edit, and the matches appear in a list whose
 * tapped entry is posted on the default EventBus before the fragment goes back. Every result path
 * (poiCallback, showPoiResults, showRegeocodeResult) writes into the one searchResults list and
 * then calls updateResultList, which hands that list to the adapter and shows or hides the panel.
 * onCreateView must run initViews, then initMap, then loadDefaultAddress, because the last one
 * creates searchResults and its setText already fires the text watcher's search. onDestroyView
 * releases the search helper and the location client and destroys the map.
 */
package com.branefen.aicar.ui.fragment.accident;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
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
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.adapter.TrafficSearchAdapter;
import com.branefen.aicar.helper.LocationHelper;
import com.branefen.aicar.helper.PoiSearchProvider;
import com.branefen.aicar.map.model.LocationPoint;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.dao.bean.TrafficSearchResultBean;
import com.media.tool.GPSData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportActivity;

import org.greenrobot.eventbus.EventBus;

public class DamageChoosePosFragment extends BaseFragment implements View.OnClickListener, PoiSearch.OnPoiSearchListener {
    private View rootView;
    private Context mContext;
    private String tag = "DamageChoosePosFragment";
    private LocationListener mListener = new LocationListener();

    private TextView titleView;
    private LinearLayout clearSearchLayout;
    private ImageView clearButton;
    private TextView searchButton;
    private LinearLayout searchResultLayout;
    private ListView resultListView;
    private EditText addressEditText;

    private MapView mMapView;

    private BaiduMap mBaiduMap;
    private SensorManager mSensorManager;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private MyLocationData myLocationData;
    private float radius;

    private LocationClient mLocationClient;

    private List<PoiItem> pois;
    private TrafficSearchAdapter resultAdapter;
    private List<TrafficSearchResultBean> searchResults;
    private PoiSearchProvider poiHelper;

    /**
     * Receives PoiSearchProvider results: a success replaces the list contents with the new
     * matches, while a failure empties the list, which hides the panel, and shows the error text
     * as a toast.
     */
    private final PoiSearchProvider.PoiSearchCallback poiCallback = new PoiSearchProvider.PoiSearchCallback() {
        @Override
        public void onSearchSuccess(List<TrafficSearchResultBean> results) {
            searchResults.clear();
            searchResults.addAll(results);
            updateResultList();
        }

        @Override
        public void onSearchFailed(String error) {
            searchResults.clear();
            updateResultList();
            Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * A reverse geocode result is posted through handler, so showRegeocodeResult changes the views
     * on the thread that created the fragment rather than on the search callback's thread.
     */
    GeocodeSearch.OnGeocodeSearchListener geocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
            LogUtils.d(tag, new Object[]{"onGeocodeSearched RegeocodeResult =" + regeocodeResult.getRegeocodeAddress().getFormatAddress()});
            handler.post(() -> showRegeocodeResult(regeocodeResult));
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
            // Only the first forward-geocode match is read, and only for logging; nothing on
            // screen changes.
            String formatAddress = geocodeResult.getGeocodeAddressList().get(0).getFormatAddress();
            LogUtils.d(new Object[]{tag, "geoCoder onGetReverseGeoCodeResult222  address=" + formatAddress});
            LogUtils.d(tag, new Object[]{"onGeocodeSearched GeocodeResult =" + geocodeResult.toString()});
        }
    };

    /**
     * The arguments bundle stays empty because the fragment takes no parameters.
     */
    public static DamageChoosePosFragment newInstance() {
        Bundle args = new Bundle();

        DamageChoosePosFragment fragment = new DamageChoosePosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_photo_damage_choose_pos, container, false);

        mContext = getContext();

        // Views come first, since initMap and loadDefaultAddress use rootView children and
        // addressEditText.
        initViews();
        initMap(savedInstanceState);

        // An AMapException from the first search is only printed, and the screen still opens with
        // an empty list.
        try {
            loadDefaultAddress();
        } catch (AMapException e) {
            e.printStackTrace();
        }

        return rootView;
    }

    private void initViews() {
        ImageView backButton = (ImageView) rootView.findViewById(R.id.iv_common_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.tv_common_title_name);
        titleView.setOnClickListener(this);
        titleView.setText(getResources().getString(R.string.public_accident_damage_position_choose));

        clearSearchLayout = rootView.findViewById(R.id.ll_clear_and_search);
        clearButton = rootView.findViewById(R.id.iv_clear);
        searchButton = rootView.findViewById(R.id.tv_search);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        searchResultLayout = rootView.findViewById(R.id.ll_search_result_layout);
        resultListView = rootView.findViewById(R.id.lv_search_result);
        addressEditText = rootView.findViewById(R.id.et_search_address);
        addressEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including programmatic setText calls, starts a fresh nearby search
                // with the whole box text, then updates the clear/search row.
                String keyword = s.toString();
                try {
                    searchAddress(keyword);
                } catch (AMapException e) {
                    e.printStackTrace();
                }
                updateClearButton();
            }
        });
        // The adapter starts with no items; updateResultList supplies searchResults later.
        resultAdapter = new TrafficSearchAdapter(getActivity(), null);
        resultListView.setAdapter(resultAdapter);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.v(new Object[]{tag, "lv_search_result onItemClick  position= " + position});

                // The size check skips a tap on a row whose index is no longer in searchResults
                // after a newer search shrank it.
                if (searchResults != null && searchResults.size() > position) {
                    // The chosen TrafficSearchResultBean itself is the event, so any subscriber
                    // for that type receives the pick; then this fragment pops itself.
                    EventBus.getDefault().post(searchResults.get(position));
                    if (getActivity() != null) {
                        ((ISupportActivity) getActivity()).onBackPressed();
                    }
                }
            }
        });
    }

    /**
     * The clear/search row is shown only while the box has text; INVISIBLE rather than GONE keeps
     * the row's space in the layout.
     */
    private void updateClearButton() {
        String address = addressEditText.getText().toString();
        if (address != null && address.length() > 0) {
            clearSearchLayout.setVisibility(View.VISIBLE);
        } else {
            clearSearchLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void initMap(Bundle savedInstanceState) {
        mMapView = (MapView) rootView.findViewById(R.id.map_view_choose);
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);

        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // startLocation runs before the map has loaded, while the arrow configuration below is
        // applied only once the map reports that it has loaded.
        startLocation();
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_search_my_position);

        // In NORMAL mode the camera is not moved by fixes, so LocationListener centres the map
        // itself on the first fix. The drawable is used as the arrow at half size and as the
        // marker at a fifth, with no marker rotation.
        final MyLocationConfiguration config = new MyLocationConfiguration
                .Builder(mCurrentMode, true).setArrow(mCurrentMarker)
                .setArrowSize(0.5f).setMarkerSize(0.2f)
                .setAnimation(true).setMarkerRotation(false).build();
        mBaiduMap.setOnMapLoadedCallback(() -> applyLocationConfig(config));

    }

    /**
     * Turns the location layer on again together with the configuration, because this runs later
     * than startLocation.
     */
    private void applyLocationConfig(MyLocationConfiguration config) {
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfiguration(config);
    }


    /**
     * Creates a Baidu LocationClient that reports fixes to mListener, with GPS allowed; the client
     * is stopped in onDestroyView.
     */
    public void startLocation() {
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        try {
            // The privacy flag is set before the client is constructed. Any constructor exception
            // is rethrown unchecked, so view creation fails instead of going on without a client.
            LocationClient.setAgreePrivacy(true);
            mLocationClient = new LocationClient(mContext);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // 设置定位回调
        mLocationClient.registerLocationListener(mListener);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll returns latitude and longitude in the Baidu map's own coordinate system, so fixes
        // go to mBaiduMap without conversion.
        option.setCoorType("bd09ll");
        // The interval is in milliseconds: 60000 asks for a new fix about once a minute.
        option.setScanSpan(60000);
        mLocationClient.setLocOption(option);
        // 启动
        mLocationClient.start();
    }


    private void loadDefaultAddress() throws AMapException {
        // The list is created here, before setText below, because the text watcher fired by
        // setText starts a search whose callback fills this list.
        searchResults = new ArrayList<>();
        if (LocationHelper.getInstance().getLastLocation() != null) {
            String currentAdress = LocationHelper.getInstance().getLastLocation().getDescription();
            // setText fires the text watcher, which already searches this text; the call below
            // searches the same text again.
            addressEditText.setText(currentAdress);

            searchAddress(currentAdress);
        }
    }


    /**
     * Converts the AMap POIs in pois into result beans. A POI without a coordinate point gets
     * latitude and longitude 0 instead of failing.
     */
    private void showPoiResults() {
        searchResults.clear();
        for (PoiItem poiItem : pois) {
            TrafficSearchResultBean searchResultBean = new TrafficSearchResultBean();
            searchResultBean.setName(poiItem.getTitle());
            searchResultBean.setDistrict(poiItem.getAdName());
            searchResultBean.setCity(poiItem.getCityName());
            searchResultBean.setLatitude(poiItem.getLatLonPoint() != null ? poiItem.getLatLonPoint().getLatitude() : 0);
            searchResultBean.setLongitude(poiItem.getLatLonPoint() != null ? poiItem.getLatLonPoint().getLongitude() : 0);
            searchResultBean.setUid(poiItem.getPoiId());

            searchResults.add(searchResultBean);
        }

        updateResultList();
    }

    /**
     * The adapter receives the list object itself. The panel is VISIBLE only when the list has at
     * least one entry and GONE otherwise.
     */
    private void updateResultList() {
        resultAdapter.setItems(searchResults);

        if (searchResults != null && searchResults.size() > 0) {
            searchResultLayout.setVisibility(View.VISIBLE);
        } else {
            searchResultLayout.setVisibility(View.GONE);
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
            case R.id.iv_clear:
                // Clearing the text fires the watcher, which searches for the empty string and
                // hides the clear/search row; the panel is also hidden directly.
                addressEditText.setText("");
                searchResultLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_search:
                String keyword = addressEditText.getText().toString();
                try {
                    searchAddress(keyword);
                } catch (AMapException e) {
                    e.printStackTrace();
                    // A thrown AMapException is shown the same way as a failure reported by the
                    // provider: the list is emptied and the message is toasted.
                    poiCallback.onSearchFailed(e.getMessage());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(tag);
        LogUtils.d(new Object[]{tag, "onResume ..."});
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
    }

    /**
     * The provider is created lazily and reused for every keyword. It is released and nulled in
     * onDestroyView, so a recreated view gets a new one.
     */
    private void searchAddress(String address) throws AMapException {
        if (poiHelper == null) {
            poiHelper = new PoiSearchProvider();
        }
        poiHelper.searchNearby(address, poiCallback);
    }

    /**
     * Puts the reverse-geocoded address in the box, which also starts a keyword search through the
     * watcher. The list is replaced with the nearby POIs only when there is at least one; an empty
     * POI list leaves the previous results in place.
     */
    private void showRegeocodeResult(RegeocodeResult regeocodeResult) {
        String maybeAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress(); // 逆地址编码的结果信息
        addressEditText.setText(maybeAddress);

        List<PoiItem> poiList = regeocodeResult.getRegeocodeAddress().getPois();
        if (poiList != null && poiList.size() > 0) {
            searchResults.clear();
            for (PoiItem poiItem : poiList) {
                TrafficSearchResultBean searchResultBean = new TrafficSearchResultBean();
                searchResultBean.setName(poiItem.getTitle());
                searchResultBean.setDistrict(poiItem.getAdName());
                searchResultBean.setCity(poiItem.getCityName());
                searchResultBean.setLatitude(poiItem.getLatLonPoint().getLatitude());
                searchResultBean.setLongitude(poiItem.getLatLonPoint().getLongitude());
                searchResultBean.setUid(poiItem.getPoiId());
                searchResults.add(searchResultBean);
            }
            updateResultList();
        }
    }

    /**
     * The handler handles no message types. It is used only through post, so the posted code runs
     * on the thread that created the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The provider is released and nulled, so searchAddress builds a fresh one if the view is
        // created again.
        if (poiHelper != null) {
            poiHelper.release();
            poiHelper = null;
        }

        // The listener is unregistered before the client stops, so no further fixes reach it.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mListener);
            mLocationClient.stop();
        }

        // Overlays are cleared before the map view is destroyed.
        mMapView.getMap().clear();
        mMapView.onDestroy();
        mMapView = null;
    }

    /**
     * Stores the POIs from an AMap POI search and rebuilds the list from them; rCode is not
     * examined.
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        pois = result.getPois();
        showPoiResults();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    /**
     * 定位
     */
    public class LocationListener extends BDAbstractLocationListener {
        /**
         * These fields keep the coordinates of the latest fix between callbacks.
         */
        private double latitude = 0;
        private double longitude = 0;
        /**
         * Stays true until the first fix has centred the map; later fixes only move the location
         * dot.
         */
        private boolean firstLocate = true;
        /**
         * This field is never changed in this class, so every fix is drawn with heading 0.
         */
        private int direction = 0;

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            radius = location.getRadius();
            // The accuracy circle uses the fix's radius, the same value that is copied into the
            // fragment's radius field.
            myLocationData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(direction).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(myLocationData);

            if (firstLocate) {
                firstLocate = false;
                //显示定位到我当前位置
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                // The first fix is centred at zoom 18 with an animated move rather than a jump.
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }


            LocationPoint location1 = new LocationPoint(GPSData.COORD_TYPE_AMAP, latitude, longitude);
        }
    }
}
