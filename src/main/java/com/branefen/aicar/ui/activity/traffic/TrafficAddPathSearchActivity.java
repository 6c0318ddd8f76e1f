/*
 * Lets the user pick a destination for a route and returns it to the caller as a name, a city and
 * coordinates. The choice comes from one of three sources: the home and company shortcuts from
 * HomeCompanyManager; history records, read from the database one page at a time on a worker
 * thread and added to a linear layout on the main thread; and Baidu suggestion results, requested
 * on every edit of the search box and by the search button. Suggestions are converted into
 * TrafficSearchResultBean objects in searchResults and shown through TrafficSearchAdapter, and
 * choosing one also stores it as a history record. Every choice ends in returnResult, which sets
 * the result intent, hides the keyboard and finishes the activity.
 */
package com.branefen.aicar.ui.activity.traffic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.branefen.aicar.R;
import com.branefen.aicar.adapter.TrafficSearchAdapter;
import com.branefen.aicar.helper.LocationHelper;
import com.branefen.commonres.util.CommonUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.dao.DaoDbManager;
import com.branefen.dao.bean.TrafficSearchResultBean;
import com.branefen.libaccount.HomeCompanyManager;
import com.branefen.libaccount.TrafficRoadManager;
import com.branefen.libaccount.http.entity.traffic.CommonAddressResultEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加路线的搜索地址界面
 */
public class TrafficAddPathSearchActivity extends AppCompatActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener, OnGetSuggestionResultListener {

    /**
     * Page name passed to MobclickAgent in onResume and onPause, so the start and end events pair
     * up.
     */
    private String pageName = TrafficAddPathSearchActivity.class.getSimpleName();
    private ImageView backView;
    private TextView titleView;
    private LinearLayout clearSearchLayout, commonLayout, historyLayout, resultLayout;
    private ScrollView historyScroll;
    private ImageView clearView;
    private TextView searchView;
    private TextView  clearHistoryView,moreHistoryView;
    private TextView companyView, homeView;
    private ListView resultList;
    private EditText searchEdit;
    /**
     * Raw list from the latest non-empty suggestion callback; convertSuggestions turns it into
     * searchResults.
     */
    private List<SuggestionResult.SuggestionInfo> suggestions;
    /**
     * Created in initCommonAddresses, after initViews. It is cleared and refilled on each
     * non-empty suggestion result, and the result list's click handler reads it by position.
     */
    private List<TrafficSearchResultBean> searchResults;
    private TrafficSearchAdapter resultAdapter;
    /**
     * Starts as the intent's name extra and is overwritten when a suggestion is chosen.
     */
    private String selectedName;
    private SuggestionSearch suggestionSearch = null;

    /**
     * Staging buffer for one history page. historyHandler fills it, and refreshHistory moves its
     * contents into historyRecords and empties it.
     */
    private List<TrafficSearchResultBean> newHistory = new ArrayList<>();
    /**
     * Every history record shown so far, in the same order as the views added to historyLayout.
     */
    private List<TrafficSearchResultBean> historyRecords = new ArrayList<>();
    /**
     * pageIndex is the history page last requested, starting at 1, and grows by one per tap on the
     * more button. pageSize is the page length and also the threshold that hides the more button.
     */
    private int pageIndex = 1, pageSize = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_traffic_add_search);

        // Views must exist first, because initCommonAddresses fills the home and company buttons
        // and creates searchResults.
        initViews();
        initCommonAddresses();

    }

    private void initViews() {

        // Replies arrive through onGetSuggestionResult; the instance is released in onDestroy.
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);

        backView = findViewById(R.id.iv_common_back);
        backView.setOnClickListener(this);
        titleView = findViewById(R.id.tv_common_title_name);
        titleView.setText(R.string.public_traffic_search_address);
        titleView.setOnClickListener(this);
        clearSearchLayout = findViewById(R.id.ll_clear_and_search);
        clearView = findViewById(R.id.iv_clear);
        searchView = findViewById(R.id.tv_search);
        clearView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        historyScroll = findViewById(R.id.sl_add_search_hostory_layout);
        commonLayout = findViewById(R.id.ll_add_search_common);
        homeView = findViewById(R.id.tv_add_search_home);
        homeView.setOnClickListener(this);
        companyView = findViewById(R.id.tv_add_search_company);
        companyView.setOnClickListener(this);

        historyLayout = findViewById(R.id.ll_add_search_hostory_record);
        moreHistoryView = findViewById(R.id.tv_more_history);
        clearHistoryView = findViewById(R.id.tv_clear_history);
        moreHistoryView.setOnClickListener(this);
        clearHistoryView.setOnClickListener(this);

        resultLayout = findViewById(R.id.ll_search_result_layout);
        resultList = findViewById(R.id.lv_search_result);

        searchEdit = findViewById(R.id.et_search_address);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit sends a new suggestion request for the whole text, even when the text
                // is empty.
                String keyWord = s.toString();
                try {
                    searchAddress(keyWord);
                } catch (AMapException e) {
                    e.printStackTrace();
                }
                updateClearButton();
                // An empty box shows the history scroll instead of the result list; any text swaps
                // them.
                if (TextUtils.isEmpty(keyWord)) {
                    historyScroll.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                } else {
                    historyScroll.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);
                }

            }
        });
        // Starts loading history page 1 in the background.
        loadHistory();
        resultAdapter = new TrafficSearchAdapter(this, null);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the current searchResults are ignored. The chosen bean is saved
                // as a history record before its values are returned.
                if (searchResults != null && searchResults.size() > position) {
                    selectedName = searchResults.get(position).getName();
                    DaoDbManager.getInstance().insertTrafficSearchRecord(searchResults.get(position));
                    returnResult(searchResults.get(position).getName(), searchResults.get(position).getCity(), searchResults.get(position).getLatitude(), searchResults.get(position).getLongitude());
                }

            }
        });
    }

    /**
     * Reads the optional name extra and shows the home and company shortcuts whose stored name is
     * non-empty.
     */
    private void initCommonAddresses() {
        searchResults = new ArrayList<>();
        if (getIntent() != null && getIntent().getExtras() != null) {
            selectedName = getIntent().getStringExtra("name");
        }
        boolean haveHome = HomeCompanyManager.getInstance().getHomeLocation() != null;
        // With no stored location, the button keeps the visibility set in the layout.
        if (haveHome) {
            String homeName = HomeCompanyManager.getInstance().getHomeLocation().getHomeName();
            if (TextUtils.isEmpty(homeName)) {
                homeView.setVisibility(View.GONE);
            } else {
                homeView.setVisibility(View.VISIBLE);
                homeView.setText(homeName);
            }

        }
        boolean haveCompany = HomeCompanyManager.getInstance().getCompanyLocation() != null;
        if (haveCompany) {
            String companyName = HomeCompanyManager.getInstance().getCompanyLocation().getHomeName();
            if (TextUtils.isEmpty(companyName)) {
                companyView.setVisibility(View.GONE);
            } else {
                companyView.setVisibility(View.VISIBLE);
                companyView.setText(companyName);
            }
        }
        // The row is hidden only when both buttons are GONE, whether that was set above or comes
        // from the layout.
        if ((companyView.getVisibility() == View.GONE) && (homeView.getVisibility() == View.GONE)) {
            commonLayout.setVisibility(View.GONE);
        } else {
            commonLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateClearButton() {
        String text = searchEdit.getText().toString();
        // INVISIBLE, rather than GONE, keeps the space the clear-and-search row takes while the
        // box is empty.
        if (text.length() > 0) {
            clearSearchLayout.setVisibility(View.VISIBLE);
        } else {
            clearSearchLayout.setVisibility(View.INVISIBLE);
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
            case R.id.iv_clear:
                // Clearing the text runs afterTextChanged, which sends a request for an empty
                // keyword, shows the history and hides the clear row. The result layout is then
                // hidden directly.
                searchEdit.setText("");
                resultLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_clear_history:
                // The lists and views are cleared only when the database reports success, so a
                // failed clear leaves the shown history unchanged.
                if(DaoDbManager.getInstance().clearTrafficSearchRecord()){
                    historyLayout.removeAllViews();
                    newHistory.clear();
                    historyRecords.clear();
                }
                break;
            case R.id.tv_more_history:
                // Moves to the next page before loading; refreshHistory appends that page below
                // the records already shown.
                pageIndex = pageIndex + 1;
                loadHistory();
                break;
            case R.id.tv_search:
                String key = searchEdit.getText().toString();
                try {
                    searchAddress(key);
                } catch (AMapException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_add_search_company:
                // The company entity is read through the home-named getters. Its latitude and
                // longitude strings are parsed with parseDoubleSafe before being returned.
                CommonAddressResultEntity commonCompanyAddressResultEntity = HomeCompanyManager.getInstance().getCompanyLocation();
                if (commonCompanyAddressResultEntity != null) {
                    String companyCity = commonCompanyAddressResultEntity.getHomeCity();
                    String companyName = commonCompanyAddressResultEntity.getHomeName();
                    String companyLat = commonCompanyAddressResultEntity.getHomeGpsLat();
                    String companyLng = commonCompanyAddressResultEntity.getHomeGpsLon();

                    returnResult(companyName, companyCity, CommonUtils.parseDoubleSafe(companyLat), CommonUtils.parseDoubleSafe(companyLng));
                }
                break;
            case R.id.tv_add_search_home:
                CommonAddressResultEntity commonHomeAddressResultEntity = HomeCompanyManager.getInstance().getHomeLocation();
                if (commonHomeAddressResultEntity != null) {
                    String homeCity = commonHomeAddressResultEntity.getHomeCity();
                    String homeName = commonHomeAddressResultEntity.getHomeName();
                    String homeLat = commonHomeAddressResultEntity.getHomeGpsLat();
                    String homeLng = commonHomeAddressResultEntity.getHomeGpsLon();
                    returnResult(homeName, homeCity, CommonUtils.parseDoubleSafe(homeLat), CommonUtils.parseDoubleSafe(homeLng));
                }
                break;
        }
    }

    /**
     * Limits the suggestion query to the current city from LocationHelper, or sends an empty city
     * when no location is known. The reply comes back asynchronously in onGetSuggestionResult.
     */
    private void searchAddress(String keyWord) throws AMapException {
        String district = "";
        AMapLocation location = LocationHelper.getInstance().getLocation();
        if (location != null) {
            district = location.getCity();
        }
        suggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(keyWord).city(district));
    }

    /**
     * Turns each suggestion into a bean with its key as the name, its district text, city,
     * coordinates and uid, then refreshes the result list.
     */
    private void convertSuggestions() {
        // 每次搜索只显示本次的结果
        searchResults.clear();
        for (SuggestionResult.SuggestionInfo info : suggestions) {
            TrafficSearchResultBean resultBean = new TrafficSearchResultBean();

            Log.i("hyhsdkgfbsjkf", "city=" + info.city + "getCity=" + info.getCity() + "getTag=" + info.getTag() + "getDistrict=" + info.getDistrict() + "getAdCode=" + info.getAdCode() + "address=" + info.address + "key=" + info.key + "pt=" + info.pt);

            resultBean.setName(info.key);
            // The district text is the two strings joined with no separator.
            resultBean.setDistrict(info.city + info.getDistrict());
            resultBean.setCity(info.getCity());
            // Suggestions without a point get 0 for both coordinates. Baidu's BD-09 point is kept
            // in AMap's GCJ-02, as the history and the home/company shortcuts are.
            double[] point = info.pt != null ? TrafficRoadManager.bdToGaoDe(info.pt.latitude, info.pt.longitude) : new double[2];
            resultBean.setLatitude(point[0]);
            resultBean.setLongitude(point[1]);
            resultBean.setUid(info.getUid());
            searchResults.add(resultBean);
        }
        updateSuggestionList();
    }

    /**
     * The adapter gets the searchResults list itself, and the result layout is shown only when
     * that list holds at least one bean.
     */
    private void updateSuggestionList() {
        resultAdapter.setItems(searchResults);
        if (searchResults != null && searchResults.size() > 0) {
            resultLayout.setVisibility(View.VISIBLE);
        } else {
            resultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Queries the next history page off the main thread. Message 1 then hands it to
     * historyHandler, which appends it to newHistory and updates the views on the main thread.
     */
    Runnable loadHistoryTask = new Runnable() {
        @Override
        public void run() {
            // Runs on a new thread each time and reads pageIndex as it stands when the thread
            // runs. A null page sends nothing, so refreshHistory is not called and the more button
            // stays as it was.
            List<TrafficSearchResultBean> page = DaoDbManager.getInstance().queryTrafficSearchRecordList(pageIndex, pageSize);
            if (page == null) {
                return;
            }
            Message message = new Message();
            message.what = 1;
            message.obj = page;
            historyHandler.sendMessage(message);
        }
    };
    private void loadHistory() {
        (new Thread(loadHistoryTask)).start();
    }

    /**
     * Created during field initialisation of the activity, so it is bound to that thread's looper
     * and refreshHistory runs there, where the views may be changed.
     */
    Handler historyHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                // Only the page passes through newHistory; refreshHistory moves it into
                // historyRecords and into the layout.
                newHistory.addAll((List<TrafficSearchResultBean>) message.obj);
                refreshHistory();
            }
        }
    };

    protected void refreshHistory() {
        if (newHistory != null && newHistory.size() != 0) {
            // A short page means there are no more records. With pageSize 5, a page of 3 hides the
            // more button at once; a full page of 5 keeps it, and an empty next page then hides it
            // through the else branch.
            if (newHistory.size() < pageSize) {
                moreHistoryView.setVisibility(View.GONE);
            }
            final int historySize = historyRecords.size();
            // New records are appended, and their views are added at index i, the same index each
            // record has in historyRecords.
            historyRecords.addAll(historyRecords.size(), newHistory);
            final int newSize = historyRecords.size();
            for (int i = historySize; i < newSize; i++) {
                final TrafficSearchResultBean historyRecord = historyRecords.get(i);
                View itemView = LayoutInflater.from(this).inflate(R.layout.layout_traffic_search_item, null);
                TextView item_name = itemView.findViewById(R.id.tv_item_adddress);
                TextView item_address = itemView.findViewById(R.id.tv_item_district);

                item_name.setText(historyRecord.getName());
                item_address.setText(historyRecord.getCity());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        returnResult(historyRecord.getName(), historyRecord.getCity(), historyRecord.getLatitude(), historyRecord.getLongitude());
                    }
                });
                historyLayout.addView(itemView, i);
            }
            // Emptied so the next page fills a fresh buffer.
            newHistory.clear();
        }else {
            moreHistoryView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the chosen place to the caller as the extras name, lat, lgt (the longitude) and
     * city. TrafficAddSubscriberActivity.REQUEST_CODE_PATH is passed as the result code, and the
     * keyboard is hidden before finish.
     */
    private void returnResult(String name, String city, double lat, double lng) {
        Intent intent = new Intent();
        intent.putExtra("name", name);
        intent.putExtra("lat", lat);
        intent.putExtra("lgt", lng);
        intent.putExtra("city", city);
        setResult(TrafficAddSubscriberActivity.REQUEST_CODE_PATH, intent);
        hideKeyboard(searchEdit);
        finish();
    }

    private void hideKeyboard(EditText editView) {
        InputMethodManager imm = (InputMethodManager) editView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard only when the input method manager reports it active, using the
        // search box's window token.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(editView.getApplicationWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the suggestion search instance created in initViews.
        suggestionSearch.destroy();
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        // A null or empty reply only shows a toast; searchResults and the shown list keep the
        // previous results.
        if (suggestionResult == null || suggestionResult.getAllSuggestions() == null) {
            ToastHelper.showShortText("未搜索到结果,请重试");
        } else {

            suggestions = suggestionResult.getAllSuggestions();
            if (suggestions.size() < 1) {
                ToastHelper.showShortText("未搜索到结果,请重试");
            } else {
                convertSuggestions();

            }
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
}
