/*
 * Shows a paged timeline of tend event messages under a header that holds an ad banner and a cloud
 * anti-theft entry. After the view is built, startRefresh loads page 1 and the cloud security list
 * after a short delay. Reaching the end of the list triggers the load-more listener, which
 * advances pageNum and appends each page of up to 10 items to tendItems, the list the adapter
 * shows. pageNum is stepped back when a page is short or fails, and resetAndReload, on a later
 * return to this page, empties the list and starts again from page 1.
 */
package com.branefen.aicar.ui.fragment.server;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.adapter.TendTimelineAdapter;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.c.cdp.AdManager;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.cloudsecurity.CloudAntiTheftFragment;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.entity.cloudsecutiry.CloudSecurityListItemEntity;
import com.branefen.libaccount.http.entity.tend.TendMsgEventListEntity;
import com.branefen.libaccount.http.entity.tend.TendMsgEventListItem;
import com.branefen.libaccount.http.inface.dvr4G.CloudSecurityListCallBack;
import com.branefen.libaccount.http.inface.tend.TendGetMsgListCallBack;
import com.mpaas.cdp.CdpAdvertisementView;
import com.mpaas.cdp.structure.SpaceInfo;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportActivity;

public class TendFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private Context context;
    /**
     * Used both in log lines and as the page name passed to MobclickAgent.
     */
    private String logTag = "TendFragment";
    private SwipeRefreshLayout refreshLayout;
    private SwipeRecyclerView recyclerView;
    private LinearLayout headNoCloudLayout;
    private View emptyView;
    private boolean footerRemoved = false;
    TendTimelineAdapter adapter;
    /**
     * Shared with the adapter: results are appended here and passed back through setItems, and
     * resetAndReload clears it in place.
     */
    List<TendMsgEventListItem> tendItems = new ArrayList<>();
    private CdpAdvertisementView bannerAd;
    private ImageView bannerImage;


    /**
     * Page last requested, starting at 1; it is moved back after a short or failed page so the
     * next load-more asks for the right one.
     */
    private int pageNum = 1;
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(new Object[]{logTag, " SwipeRefreshLayout.mRefreshListener  onRefresh ="});
                }
            }, 1000);
        }
    };

    private SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {


            // After 200 ms the next page is requested; pageNum moves forward before the request,
            // and requestTendList moves it back if needed.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageNum++;
                    requestTendList(pageNum);
                    LogUtils.d(new Object[]{logTag, " mRecyclerView.mLoadMoreListener  onLoadMore  mPageNum=" + pageNum});
                }
            }, 200);

        }
    };

    public static TendFragment newInstance(String tendServiceId) {
        TendFragment timeLineFragment = new TendFragment();
        Bundle args = new Bundle();
        args.putString("tend_service_id", tendServiceId);
        timeLineFragment.setArguments(args);
        // The id is stored in the arguments of each instance. The static field only keeps the
        // last value as a fallback.
        tendId = tendServiceId;
        return timeLineFragment;
    }

    private static String tendId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_layout_tend, container, false);
        context = getContext();
        initViews();
        startRefresh();
        return rootView;
    }

    private void initViews() {
        rootView.findViewById(R.id.ll_return_view).setOnClickListener(this);
        rootView.findViewById(R.id.iv_common_back).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.tv_common_title_name)).setText(R.string.public_settings_title_tend);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        // Pull-to-refresh is turned off; loading happens through startRefresh and
        // onSupportVisible.
        refreshLayout.setEnabled(false);
        recyclerView = rootView.findViewById(R.id.rcy_tend_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        View headView = getLayoutInflater().inflate(R.layout.layout_tend_headview, recyclerView, false);
        headNoCloudLayout = headView.findViewById(R.id.ll_no_cloud_anti);
        emptyView = getLayoutInflater().inflate(R.layout.layout_tend_empty_view, recyclerView, false);
        bannerAd = headView.findViewById(R.id.cdp_tend_banner);
        bannerImage = headView.findViewById(R.id.iv_tend_banner);
        loadBanner();
        headView.findViewById(R.id.ll_no_cloud_anti).setOnClickListener(this);
        headView.findViewById(R.id.btn_tend_show).setOnClickListener(this);
        // The header sits above the items and the empty view is attached as a footer;
        // updateListView later removes or re-adds that footer.
        recyclerView.addHeaderView(headView);
        recyclerView.addFooterView(emptyView);
        // Shows the library's default load-more view at the end of the list; the listener fires
        // when it is reached.
        recyclerView.useDefaultLoadMore();
        recyclerView.setLoadMoreListener(loadMoreListener);

        adapter = new TendTimelineAdapter(getActivity(), tendItems);
        adapter.setOnItemClickListener(new TendTimelineAdapter.OnInnerItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // The adapter stores the item position in the view tag; the size check drops taps
                // whose position no longer exists, e.g. after the list was cleared.
                int position = (Integer) view.getTag();
                LogUtils.d(new Object[]{logTag, " mTimeLineAdapter.setOnInnerItemOnClickListener  position =" + position});
                if (tendItems != null && tendItems.size() > position) {
                    String mediaId = tendItems.get(position).getExpandId();
                    // Only items with an expand id open the media files page, which receives it
                    // under tend_mediaid.
                    if (!TextUtils.isEmpty(mediaId)) {//跳转详情页面
                        Bundle bundle = new Bundle();
                        bundle.putString("tend_mediaid", mediaId);
                        start(TendMediaFilesFragment.newInstance(bundle));
                    } else {
                        ToastHelper.showShortText("该事件暂无详情查看！");
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void loadBanner() {
        // The placeholder is shown first and is replaced only when the service_tend ad space has
        // objects.
        bannerAd.setVisibility(View.GONE);
        bannerImage.setVisibility(View.VISIBLE);
        AdManager.getInstance().fetchSpaceInfo("service_tend", new AdManager.AdLoadCallback() {
            @Override
            public void onSuccess2(String spaceCode, SpaceInfo spaceInfo) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The activity is checked before updateSpaceCode here, so a detached fragment
                // leaves the ad view untouched.
                if (spaceInfo.spaceObjectList != null && spaceInfo.spaceObjectList.size() > 0) {
                    bannerAd.updateSpaceCode(spaceCode);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bannerAd.setVisibility(View.VISIBLE);
                            bannerImage.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onFail2() {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bannerAd.setVisibility(View.GONE);
                        bannerImage.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }


    private void startRefresh() {
        // Hides any refresh spinner, then loads after 1.5 s; pageNum is still 1 at this point for
        // a new instance.
        refreshLayout.setRefreshing(false);
        new Handler().postDelayed(() -> reloadData(), 1500);
    }

    private void reloadData() {
        requestTendList(pageNum);
        // The list and the cloud security check are requested independently, and either callback
        // can arrive first.
        loadCloudSecurity();
    }

    private void updateListView() {
        LogUtils.d(new Object[]{logTag, " updateListViewUI mTendListDatas size =" + tendItems.size()});
        // footerRemoved makes sure the empty-view footer is removed at most once while attached.
        // A later empty result attaches it again.
        if (tendItems != null && tendItems.size() != 0) {
            if (!footerRemoved) {
                footerRemoved = true;
                emptyView.setVisibility(View.GONE);
                recyclerView.removeFooterView(emptyView);
            }
            adapter.setItems(tendItems);
        } else {
            if (footerRemoved) {
                footerRemoved = false;
                recyclerView.addFooterView(emptyView);
            }
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    private void requestTendList(int mPageNum) {

        // Pages hold up to 10 items; the comparison with 10 below decides whether more pages
        // exist.
        AccountManager.getInstance().requestTendMsgBoxList(mPageNum, 10, new TendGetMsgListCallBack() {
            @Override
            public void onTendGetMsgListSuccess(TendMsgEventListEntity results) {
                LogUtils.d(new Object[]{logTag, "requestTendMsgBoxList(),onTendGetMsgListSuccess. results= " + results + ",mPageNum=" + pageNum});

                if (null != results && results.getData().size() > 0) {
                    // A page shorter than 10 is the last one: pageNum goes back one (page 3 with 4
                    // items leaves pageNum at 2) and load-more is ended with no further pages. A
                    // full page keeps load-more active.
                    if (results.getData().size() < 10) {
                        pageNum--;
                        recyclerView.loadMoreFinish(false, false);
                    } else {
                        recyclerView.loadMoreFinish(false, true);
                    }
                    // Items are appended, so the list grows page by page until resetAndReload
                    // clears it.
                    tendItems.addAll(results.getData());
                    updateListView();
                } else {
                    // An empty or null page shows the empty footer only when no earlier items
                    // exist, and it ends load-more.
                    updateListView();
                    recyclerView.loadMoreFinish(false, false);
                }
            }

            @Override
            public void onTendGetMsgListFailure(int errorCode, String errorMsg) {
                // Undoes the increment from the load-more listener: a failed page 3 sets pageNum
                // to 2, so the next load-more asks for page 3 again. Page 1 stays at 1.
                if (mPageNum > 1) {
                    pageNum = mPageNum - 1;
                }
                recyclerView.loadMoreError(errorCode, errorMsg);
            }
        }, this);
    }

    private void loadCloudSecurity() {
        LogUtils.d(new Object[]{logTag, "loadHasTrafficSubscribers() "});
        AccountManager.getInstance().getCloudSecurityList(new CloudSecurityListCallBack() {
            @Override
            public void onRequestCloudSecurityListSuccess(ArrayList<CloudSecurityListItemEntity> response) {
                LogUtils.d(new Object[]{logTag, "getCloudSecurityList,success="});
                // A non-empty list hides the no-cloud entry, and nothing here shows it again for
                // this view; a failure leaves it as it is.
                if (response != null && response.size() > 0) {
                    headNoCloudLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestCloudSecurityListFailure(int errorCode, String errorMessage) {

            }
        }, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(logTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(logTag);
    }


    private boolean firstVisible = true;

    @Override
    public void onSupportVisible() {
        LogUtils.d(new Object[]{logTag, " onSupportVisible isFirstVisible=" + firstVisible});
        // The first visible call comes after onCreateView has already scheduled startRefresh, so
        // it is skipped to avoid loading twice.
        if (firstVisible) {
            firstVisible = false;
            return;
        }

        // Only logged-in users reload on return; otherwise the current list stays.
        if (!AccountManager.getInstance().isLogin()) {
            return;
        }
        new Handler().postDelayed(() -> resetAndReload(), 200);
    }

    private void resetAndReload() {
        // The list is emptied and the adapter updated before the request, so the new page 1 is not
        // appended after old items.
        pageNum = 1;
        tendItems.clear();
        adapter.setItems(tendItems);
        requestTendList(pageNum);
        loadCloudSecurity();
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.ll_no_cloud_anti || i == R.id.btn_tend_show) {
            AnalyticsCollector.getInstance().trackEvent("account_tend_cloud_antitheft");
            // The service id comes from this instance's arguments, falling back to the static
            // tendId when there are no arguments or no such key.
            UploadMPaaSManager.getInstance().reportDvrServiceKanhuEvent(
                    getArguments() != null ? getArguments().getString("tend_service_id", tendId) : tendId, "true");
            start(CloudAntiTheftFragment.newInstance());
        } else if (i == R.id.iv_common_back
                || i == R.id.ll_return_view) {
            if (getActivity() != null) {
                ((ISupportActivity) getActivity()).onBackPressed();
            }
        }
    }
}
