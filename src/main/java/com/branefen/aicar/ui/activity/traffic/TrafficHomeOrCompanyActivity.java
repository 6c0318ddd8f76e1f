/*
 * Lets the user find an address by keyword with AMap POI search and save the chosen result as the
 * home or company address. Each non-empty text change or Search tap starts an asynchronous search
 * limited to the current city, with a page size of 10. onPoiSearched turns the returned PoiItems
 * into TrafficSearchResultBeans in searchResults and shows them in the list. Tapping a row saves
 * it through HomeCompanyManager according to searchType, records it in the local search history,
 * starts a background reload of subscriptions and closes the screen.
 */
package com.branefen.aicar.ui.activity.traffic;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.branefen.aicar.R;
import com.branefen.aicar.adapter.TrafficSearchAdapter;
import com.branefen.aicar.helper.LocationHelper;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.dao.DaoDbManager;
import com.branefen.dao.bean.TrafficSearchResultBean;
import com.branefen.libaccount.HomeCompanyManager;
import com.branefen.libaccount.SubscriberRouteManager;
import com.branefen.libaccount.http.entity.traffic.CommonAddressResultEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TrafficHomeOrCompanyActivity extends AppCompatActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener {

    private ImageView backButton;
    private TextView titleView;
    private EditText searchEdit;
    private LinearLayout clearContainer;
    private LinearLayout resultLayout;
    private ImageView clearButton;
    private TextView searchButton;
    private String selectedName;
    private ListView resultList;
    private TrafficSearchAdapter adapter;
    /**
     * Allocated at the start of loadIntentArgs, before any early return, so the click handler and
     * buildSearchResults always have a list.
     */
    private List<TrafficSearchResultBean> searchResults;
    private PoiSearch poiSearch;
    private PoiSearch.Query query;
    private List<PoiItem> poiItems;
    private String pageName = "TrafficHomeOrCompanyActivity";
    // 0 = home, 1 = company
    private static int searchType;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_traffic_home_search);
        initViews();
        // Runs after initViews, which has already registered the listeners that later read
        // searchResults and searchType.
        loadIntentArgs();
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_common_back);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.tv_common_title_name);
        titleView.setText(R.string.public_traffic_search_address);
        titleView.setOnClickListener(this);
        clearContainer = findViewById(R.id.ll_clear_and_search);
        clearButton = findViewById(R.id.iv_clear);
        searchButton = findViewById(R.id.tv_search);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        resultLayout = findViewById(R.id.ll_search_result_layout);
        resultList = findViewById(R.id.lv_search_result);
        searchEdit = findViewById(R.id.et_search_address);

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Every non-empty edit starts a new search. Emptying the field starts none and
                    // leaves the current results shown until the clear button hides them.
                    if (!TextUtils.isEmpty(s)) {
                        searchPoi(s.toString());
                    }
                } catch (AMapException e) {
                    e.printStackTrace();
                }
                // Runs even when the search throws, so the clear button always tracks the field's
                // contents.
                updateClearButton();
            }
        });
        adapter = new TrafficSearchAdapter(this, null);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a tapped position beyond the current results.
                if (searchResults != null && searchResults.size() > position) {

                    selectedName = searchResults.get(position).getName();
                    // The save, the history insert and finish run in that order on the UI thread.
                    saveAddress(searchType,searchResults.get(position));
                    DaoDbManager.getInstance().insertTrafficSearchRecord(searchResults.get(position));
                    finish();

                }
            }
        });
        StatusBarHelper.setStatusBarLightMode(this,false);
    }

    /**
     * The home-named setters are filled for either type; setType carries the distinction. A type
     * other than 0 or 1 saves nothing, but the subscription reload below still runs.
     */
    private void saveAddress(int type,TrafficSearchResultBean trafficSearchResultBean){
        CommonAddressResultEntity commonAddress = new CommonAddressResultEntity();
        // String concatenation turns the double into text, for example 22.54 becomes "22.54".
        commonAddress.setHomeGpsLon(""+trafficSearchResultBean.getLongitude());
        commonAddress.setHomeGpsLat(""+trafficSearchResultBean.getLatitude());
        commonAddress.setHomeCity(trafficSearchResultBean.getCity());
        commonAddress.setHomeName(trafficSearchResultBean.getName());
        commonAddress.setType(type);
        if(type== 0){
            HomeCompanyManager.getInstance().searchResultHomeLocation(commonAddress,this);
        }else  if(type== 1) {
            HomeCompanyManager.getInstance().searchResultCompanyLocation(commonAddress, this);
        }
        SubscriberRouteManager.getInstance().loadTrafficSubscribersBg();
    }

    private void loadIntentArgs() {
        searchResults = new ArrayList<>();
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }
        selectedName = getIntent().getStringExtra("name");
        // Falls back to 0 (home) when the extra is absent. If there are no extras at all, the
        // early return above leaves searchType unchanged.
        searchType = getIntent().getIntExtra("search_home_or_company",0);
    }


    private void updateClearButton() {
        String search = searchEdit.getText().toString();
        // INVISIBLE rather than GONE keeps the container's space in the layout, so the row does
        // not shift as text appears.
        if(search != null && search.length() > 0){
            clearContainer.setVisibility(View.VISIBLE);
        }else{
            clearContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_common_back:
            case R.id.tv_common_title_name:
                finish();
                break;
            case R.id.tv_search:
                String searchKey = searchEdit.getText().toString();
                if (TextUtils.isEmpty(searchKey)) {
                    ToastHelper.showShortText("搜索内容不能为空");
                } else {
                    try {
                        searchPoi(searchKey);
                    } catch (AMapException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.iv_clear:
                // Clearing the text fires afterTextChanged, which skips the search for empty text
                // and hides the clear container.
                searchEdit.setText("");
                resultLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 开始进行poi搜索
     * @param keyword
     * @throws AMapException
     */
    private void searchPoi(String keyword) throws AMapException {
        // A fixed city is used when there is no location fix or the fix has no city.
        String cityName = "深圳";
        AMapLocation aMapLocation = LocationHelper.getInstance().getLocation();
        if(aMapLocation!=null&& !TextUtils.isEmpty(aMapLocation.getCity())){
            cityName = aMapLocation.getCity();
        }
        // A null type searches all POI categories.
        query = new PoiSearch.Query(keyword, null, cityName);

        query.setPageSize(10);
        // A new PoiSearch is created per call, and each reports to this activity. Results from an
        // earlier keyword that arrive late replace newer ones in the list.
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }


    private void buildSearchResults() {
        searchResults.clear();
        for(PoiItem item : poiItems){
            TrafficSearchResultBean bean = new TrafficSearchResultBean();
            bean.setName(item.getTitle());
            bean.setDistrict(item.getAdName());
            bean.setCity(item.getCityName());
            // A POI without a point gets 0 for both coordinates rather than being skipped.
            bean.setLatitude(null == item.getLatLonPoint() ? 0 : item.getLatLonPoint().getLatitude());
            bean.setLongitude(null == item.getLatLonPoint() ? 0 : item.getLatLonPoint().getLongitude());
            bean.setUid(item.getPoiId());

            searchResults.add(bean);
        }


        showResults();
    }

    private void showResults() {

        adapter.setItems(searchResults);

        // The result layout is shown only when there is at least one result.
        if(searchResults!=null && searchResults.size()>0){
            resultLayout.setVisibility(View.VISIBLE);
        }else {
            resultLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int code) {
        // The error code is not checked. A null or empty result shows a toast and leaves the
        // previous list on screen.
        if (poiResult != null && poiResult.getPois() != null) {
            poiItems = poiResult.getPois();
            if (poiItems.size() < 1) {
                ToastHelper.showShortText("未搜索到结果,请重试");
            } else {
                buildSearchResults();
            }
        } else {
            ToastHelper.showShortText("未搜索到结果,请重试");
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
}
