/*
 * Shows the user's home and company addresses and a paged list of subscribed traffic routes, with
 * an ad banner on top. Data comes from the HomeCompanyManager and SubscriberRouteManager
 * singletons. This fragment registers for their change callbacks in onCreateView, clears them in
 * onDestroyView, and passes itself as the callback for each page and address request. Each refresh
 * first shows the default page and switches to the list page once subscriber rows arrive through
 * onGetListSuccess or onListChanged. Refreshes run after a delay on every resume and on each later
 * visibility while logged in; load-more advances pageNo, and failed or final pages step it back.
 */
package com.branefen.aicar.ui.fragment.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amap.api.services.core.AMapException;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.adapter.SubscriberAdapter;
import com.branefen.aicar.c.cdp.AdManager;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.ui.activity.traffic.TrafficAddSubscriberActivity;
import com.branefen.aicar.ui.activity.traffic.TrafficHomeOrCompanyActivity;
import com.branefen.aicar.ui.activity.traffic.TrafficPathDetailActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.HomeCompanyManager;
import com.branefen.libaccount.SubscriberRouteManager;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.entity.traffic.CommonAddressResultEntity;
import com.branefen.libaccount.http.entity.traffic.TafficSubscriberListEntityItem;
import com.mpaas.cdp.CdpAdvertisementView;
import com.mpaas.cdp.structure.SpaceInfo;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 * Description：订阅路况界面 可统计路次
 */
public class TrafficFragment extends BaseFragment implements View.OnClickListener, SubscriberAdapter.OnItemClickListener2,
        HomeCompanyManager.CommonLocationChangeCallback, SubscriberRouteManager.RouteSubscriberListChangeCallback, SwipeRecyclerView.LoadMoreListener {
    /**
     * TAG doubles as the analytics page name passed in onResume and onPause.
     */
    private String TAG = TrafficFragment.class.getSimpleName();
    /**
     * Static, so every instance sees the value from the most recent newInstance call; the home
     * and company click events report the value kept in the fragment arguments instead.
     */
    private static String sourceTag;

    private View rootView;
    private TextView homeView;
    private TextView companyView;
    private LinearLayout defaultPageLayout;
    private RelativeLayout listPageLayout;
    private SwipeRecyclerView subscriberList;
    private SubscriberAdapter adapter;
    /**
     * This list object is shared with the adapter and only changed in place with clear and addAll,
     * so the adapter shows the new rows after notifyDataSetChanged.
     */
    private ArrayList<TafficSubscriberListEntityItem> subscribers = new ArrayList<>();
    /**
     * pageNo is the page last requested, starting at 0.
     */
    private int pageNo = 0;
    /**
     * The first onSupportVisible call only clears this flag; onResume schedules its own refresh on
     * every resume.
     */
    private boolean isFirstVisible = true;
    private SwipeRefreshLayout refreshLayout;
    private CdpAdvertisementView bannerView;
    private ImageView bannerPlaceholder;

    public TrafficFragment() {
        // Required empty public constructor
    }

    /**
     * @param from 上报路况从哪个位置进入
     */
    public static TrafficFragment newInstance(String from) {
        // The source is kept in the fragment arguments and also in the static field.
        sourceTag = from;
        TrafficFragment fragment = new TrafficFragment();
        Bundle args = new Bundle();
        args.putString("source_from", from);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when the fragment has no arguments, for example when it was created with the
     * empty constructor.
     */
    private String getSourceTag() {
        Bundle args = getArguments();
        return args != null ? args.getString("source_from") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_layout_traffic, container, false);
        // initViews is declared to throw AMapException; catching it here lets onCreateView still
        // clear the rows and register the callbacks below.
        try {
            initViews(savedInstanceState);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        // The adapter built in initViews holds this same list, so clearing it empties the new
        // view's rows.
        subscribers.clear();
        //注册数据变换回调
        SubscriberRouteManager.getInstance().registerRouteSubscriberListCallback(this);
        // Both managers hold this fragment as a callback until onDestroyView clears them.
        HomeCompanyManager.getInstance().registerLocationChangeCallback(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        LogUtils.d(TAG, "onResume()");
        // Every resume schedules a refresh 2000 ms later on a Handler bound to the main thread,
        // where onResume runs.
        delayedRefresh(2000);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        SubscriberRouteManager.getInstance().unregisterRouteSubscriberListCallback();
        // The location callback is cleared by registering null.
        HomeCompanyManager.getInstance().registerLocationChangeCallback(null);
        super.onDestroyView();
    }

    private void initViews(Bundle savedInstanceState) throws AMapException {
        //顶部
        //返回
        rootView.findViewById(R.id.ll_return_view).setOnClickListener(this);
        rootView.findViewById(R.id.iv_common_back).setOnClickListener(this);
        //标题
        TextView titleView = rootView.findViewById(R.id.tv_common_title_name);
        titleView.setText(R.string.public_settings_title_traffic);

        // banner cdp
        bannerView = rootView.findViewById(R.id.cdp_traffic_banner);
        bannerPlaceholder = rootView.findViewById(R.id.iv_traffic_banner);
        loadBanner();

        //默认路况界面
        defaultPageLayout = rootView.findViewById(R.id.layout_traffic_default_page);
        rootView.findViewById(R.id.rl_home_address).setOnClickListener(this);
        rootView.findViewById(R.id.rl_company_address).setOnClickListener(this);

        rootView.findViewById(R.id.ll_add_new_subscriber).setOnClickListener(this);
        homeView = rootView.findViewById(R.id.tv_traffic_home);
        companyView = rootView.findViewById(R.id.tv_traffic_company);

        //订阅列表
        listPageLayout = rootView.findViewById(R.id.layout_traffic_list_page);
        rootView.findViewById(R.id.ll_add_new_subscriber_bottom).setOnClickListener(this);

        refreshLayout = rootView.findViewById(R.id.layout_traffic_subscribers);
        // Pull-to-refresh is switched off; refreshes come from resume, visibility changes and
        // load-more instead.
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(false);

        subscriberList = rootView.findViewById(R.id.lv_traffic_subscribers);
        subscriberList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Uses the library's default load-more footer, which calls onLoadMore when the end of the
        // list is reached.
        subscriberList.useDefaultLoadMore();
        subscriberList.setLoadMoreListener(this);
        adapter = new SubscriberAdapter(subscribers, getContext(), savedInstanceState);
        adapter.setOnItemClickListener(this);
        subscriberList.setAdapter(adapter);
    }

    private void delayedRefresh(int delayTime) {
        // Each call posts an independent refresh, so several quick calls each run refreshData.
        new Handler().postDelayed(() -> {
            TrafficFragment.this.refreshData();
        }, delayTime);
    }

    /**
     * 1.加载家公司地址
     * 2.先显示默认界面
     * 3.加载订阅列表，有数据时通过回调切换到列表界面
     */
    private void refreshData() {
        loadLocations();
        //先显示默认界面
        showDefaultPage();
        // loadSubscribers is given the current pageNo, not 0, so a refresh after two load-mores
        // requests page 2 again.
        loadSubscribers(pageNo);
    }

    private void loadBanner() {
        // The placeholder image stays until the ad space reports at least one object.
        bannerView.setVisibility(View.GONE);
        bannerPlaceholder.setVisibility(View.VISIBLE);
        String spaceCode = "service_traffic";
        AdManager.getInstance().fetchSpaceInfo(spaceCode, new AdManager.AdLoadCallback() {
            @Override
            public void onSuccess2(String spaceCode, SpaceInfo spaceInfo) {
                // An ad space with a null or empty object list leaves the placeholder shown; only
                // the visibility swap is posted with runOnUiThread.
                if (spaceInfo.spaceObjectList != null && spaceInfo.spaceObjectList.size() > 0) {
                    bannerView.updateSpaceCode(spaceCode);
                    Activity activity = getActivity();
                    // The callback may arrive after the fragment is detached, when getActivity
                    // returns null; then the views are left as they are.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bannerView.setVisibility(View.VISIBLE);
                            bannerPlaceholder.setVisibility(View.GONE);
                        }
                    });

                }
            }

            @Override
            public void onFail2() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bannerView.setVisibility(View.GONE);
                        bannerPlaceholder.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_return_view:
            case R.id.iv_common_back:
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            case R.id.ll_add_new_subscriber:
            // Both add buttons, on the default page and under the list, open the same screen with
            // the same start-mode extra.
            case R.id.ll_add_new_subscriber_bottom:
                //添加订阅
                Intent intent = new Intent(getActivity(), TrafficAddSubscriberActivity.class);
                intent.putExtra("FLAG_START_MODE", "FLAG_START_MODE_ADD");
                startActivity(intent);
                LogUtils.d(TAG, "ll_add_new_subscriber onClick");
                break;
            case R.id.rl_company_address:
                //设置公司地址

                LogUtils.d(TAG, "rl_company_address onClick");
                UploadMPaaSManager.getInstance().reportDvrServiceLuKuangEvent(getSourceTag(), "Company");
                AnalyticsCollector.getInstance().trackEvent("account_traffic_company_set");
                navigateToAddress(false);
                break;
            case R.id.rl_home_address:
                //设置家地址

                LogUtils.d(TAG, "rl_home_address onClick");
                UploadMPaaSManager.getInstance().reportDvrServiceLuKuangEvent(getSourceTag(), "Home");
                AnalyticsCollector.getInstance().trackEvent("account_traffic_home_set");
                navigateToAddress(true);
                break;
            default:
                break;
        }
    }

    //跳转到设置公司地址还是家地址界面
    private void navigateToAddress(boolean isHome) {
        if (getActivity() != null) {
            Intent setHomeOrCompanyIntent = new Intent(getActivity(), TrafficHomeOrCompanyActivity.class);
            // The extra is 0 for home and 1 for company.
            int addressChoose = isHome ? 0 : 1;
            setHomeOrCompanyIntent.putExtra("search_home_or_company", addressChoose);
            getActivity().startActivity(setHomeOrCompanyIntent);
        }
    }

    /**
     * 加载家公司地址
     */
    private void loadLocations() {
        LogUtils.d(TAG, "loadLocationsInfo()");
        loadHomeLocation2();
        loadCompanyLocation2();
    }

    private void loadHomeLocation2() {
        LogUtils.d(TAG, "loadHomeLocation()");
        // Any cached name is shown at once; the refresh then overwrites it on success, and on
        // failure the cached text stays.
        if (HomeCompanyManager.getInstance().getHomeLocation() != null) {
            String homeName = HomeCompanyManager.getInstance().getHomeLocation().getHomeName();
            LogUtils.d(TAG, "getHomeLocation() != null,home name = " + homeName);
            homeView.setText(homeName);
        }
        LogUtils.d(TAG, "loadHomeLocation(),refreshHomeLocation()");
        HomeCompanyManager.getInstance().refreshHomeLocation(new HomeCompanyManager.RefreshLocationCallback() {

            @Override
            public void onRefreshSuccess(CommonAddressResultEntity result) {
                LogUtils.d(TAG, "loadHomeLocation(),onRefreshSuccess,home name = " + result.getHomeName());
                homeView.setText(result.getHomeName());
            }

            @Override
            public void onRefreshFailed() {
                LogUtils.d(TAG, "loadHomeLocation(),onRefreshFailed");
            }
        }, this);
    }


    private void loadCompanyLocation2() {
        LogUtils.d(TAG, "loadCompanyLocation()");
        // Same flow as the home address: cached company name first, then the refresh result on
        // success.
        if (HomeCompanyManager.getInstance().getCompanyLocation() != null) {
            String companyName = HomeCompanyManager.getInstance().getCompanyLocation().getHomeName();
            LogUtils.d(TAG, "getCompanyLocation() != null,company name = " + companyName);
            companyView.setText(companyName);
        }
        LogUtils.d(TAG, "loadHomeLocation(),refreshCompanyLocation()");
        HomeCompanyManager.getInstance().refreshCompanyLocation(new HomeCompanyManager.RefreshLocationCallback() {

            @Override
            public void onRefreshSuccess(CommonAddressResultEntity result) {
                LogUtils.d(TAG, "loadCompanyLocation(),onRefreshSuccess,company name = " + result.getHomeName());
                companyView.setText(result.getHomeName());
            }

            @Override
            public void onRefreshFailed() {
                LogUtils.d(TAG, "loadCompanyLocation(),onRefreshFailed");
            }
        }, this);
    }


    /**
     * 加载路次数据
     *
     * @param page 页码
     */
    private void loadSubscribers(int page) {
        // A negative page is clamped to 0, and pageNo is reset along with it.
        if (page < 0) {
            page = 0;
            pageNo = 0;
        }
        // If rows are already loaded, the list page is shown again at once, replacing the default
        // page that refreshData just showed, so existing rows stay visible while the request runs.
        if (subscribers.size() > 0) {
            showListPage();
        }
        LogUtils.d(TAG, "loadTrafficSubscribers(),pageNo. = " + page);
        SubscriberRouteManager.getInstance().loadTrafficSubscribers(page, this);
    }

    private void showListPage() {
        LogUtils.d(TAG, "showRoadSubscriberListPage()");
        defaultPageLayout.setVisibility(View.GONE);
        listPageLayout.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    private void showDefaultPage() {
        LogUtils.d(TAG, "showRoadSubscriberListPage()");
        defaultPageLayout.setVisibility(View.VISIBLE);
        listPageLayout.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(int position) {
        // position indexes subscribers directly, which relies on the adapter showing exactly this
        // list in the same order.
        TafficSubscriberListEntityItem entity = subscribers.get(position);
        if (entity != null) {
            //进入路次详情界面
            AnalyticsCollector.getInstance().trackEventWithState("account_traffic_detail", String.valueOf(entity.getId()));
            Intent intent = new Intent(getActivity(), TrafficPathDetailActivity.class);
            // The whole entity travels as an Intent extra, so putExtra stores it as a Serializable
            // or Parcelable.
            intent.putExtra("SubscriberItem", entity);
            startActivity(intent);
        }
    }

    //加载更多
    @Override
    public void onLoadMore() {
        LogUtils.d(TAG, "onLoadMore()");
        // The next page is requested 1000 ms later through a runnable posted on the list view.
        subscriberList.postDelayed(() -> {
            //执行获取下页数据
            incrementPageAndLoad();
        }, 1000);
    }

    private void incrementPageAndLoad() {
        pageNo++;
        loadSubscribers(pageNo);
    }

    /******************************
     * 回调
     *******************************/

    @Override
    public void onHomeLocationChange(String home) {
        LogUtils.d(TAG, "onHomeLocationChange(),home name = " + home);
        homeView.setText(home);
    }

    @Override
    public void onCompanyLocationChange(String company) {
        LogUtils.d(TAG, "onCompanyLocationChange(),company name = " + company);
        companyView.setText(company);
    }

    @Override
    public void onListChanged(ArrayList<TafficSubscriberListEntityItem> list) {
        LogUtils.d(TAG, "onListChanged()");
        // A list pushed by the manager replaces all rows and switches to the list page, even when
        // that list is empty.
        subscribers.clear();
        subscribers.addAll(list);
        showListPage();
    }

    @Override
    public void onGetListSuccess(ArrayList<TafficSubscriberListEntityItem> list, boolean isHasMore) {
        if (list == null) {
            LogUtils.d(TAG, "onGetListSuccess(),hasMore=" + isHasMore + ",list = null");
        } else {
            LogUtils.d(TAG, "onGetListSuccess(),hasMore=" + isHasMore + ",list = " + list.size());
        }
        // When no more pages remain, pageNo steps back one, so a final load-more of page 3 leaves
        // pageNo at 2 and the next refresh requests page 2.
        if (!isHasMore && pageNo > 0) {
            pageNo--;
        }
        // Reports to the list that loading finished with data and whether more pages remain, which
        // controls the load-more footer.
        subscriberList.loadMoreFinish(false, isHasMore);
        // A non-empty page replaces the current rows rather than being appended; a null or empty
        // page keeps the current rows and view.
        if (list != null && list.size() > 0) {
            subscribers.clear();
            subscribers.addAll(list);
            showListPage();
        }
    }

    @Override
    public void onGetListFailure() {
        // A failed request undoes one step of pageNo, never going below 0: 2 becomes 1, 1 becomes
        // 0, and 0 goes to -1 and is clamped back to 0.
        pageNo--;
        if (pageNo < 1) {
            pageNo = 0;
        }
    }

    /**
     * Fragment do visible callback
     */
    @Override
    public void onSupportVisible() {
        LogUtils.d(TAG, " onSupportVisible isFirstVisible=" + isFirstVisible);
        // Later calls refresh after 200 ms, but only while an account is logged in.
        if (isFirstVisible) {
            isFirstVisible = false;
        } else {
            if (!AccountManager.getInstance().isLogin()) {
                return;
            }
            // 非首次可见时刷新路况
            delayedRefresh(200);
        }

    }
}
