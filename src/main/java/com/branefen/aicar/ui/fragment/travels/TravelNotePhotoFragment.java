/*
 * Shows a pull-to-refresh list of shared photo posts, loading 30 at a time and using the last
 * loaded post's card id as the cursor. requestShineList is the only path to the server.
 * refreshList resets the cursor to "0", and the scroll listener asks for the next batch when the
 * footer is reached. onSuccess and onFailed switch the empty-state layout, the footer and the
 * canLoadMore/noMoreData flags that gate further loads. A row's share action stores that row and
 * opens a bottom dialog that posts its image to a WeChat friend or to moments through ShareSDK.
 */
package com.branefen.aicar.ui.fragment.travels;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.travels.ui.FindShineAdapter;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.libaccount.ShineManager;
import com.branefen.libaccount.http.entity.travel.GetShineListCallback;
import com.branefen.libaccount.http.entity.travel.ShineDataEntity;
import com.branefen.libaccount.http.entity.travel.ShineItemEntity;
import com.branefen.libaccount.login.LoginManager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TravelNotePhotoFragment extends BaseFragment implements GetShineListCallback {
    private View rootView;

    private ListView listView;

    /**
     * Collects every batch received. It is consulted only to decide whether the empty-state layout
     * replaces the list.
     */
    private List<ShineItemEntity> allItems;
    private FindShineAdapter adapter = null;

    /**
     * Holds the latest batch from onSuccess, or the list returned through onActivityResult.
     */
    private List<ShineItemEntity> items;

    private PtrClassicFrameLayout refreshLayout;
    private TextView noDataText;
    private RelativeLayout noDataLayout;
    /**
     * The mode passed to the adapter's updateItems: 0 after refreshList, and set to 1 by the
     * scroll listener before it loads the next batch.
     */
    private int page = 0;
    private View loadMoreView;
    private TextView loadMoreTitle;
    private ProgressBar loadMoreProgress;
    //请求列表的偏移值
    private String lastCardId = "0";
    private int pageNumber = 0;
    private final int pageSize = 30;

    /**
     * canLoadMore blocks a second scroll-triggered request until onSuccess or onFailed resets it.
     * noMoreData stops scroll loading after an empty batch or a failure, until refreshList clears
     * it.
     */
    private boolean canLoadMore = true;
    private boolean noMoreData = false;

    /* 选中要分享的item显示在dialog上 */
    private ShineItemEntity selectedItem;
    /**
     * Built on the first showShareDialog call and reused afterwards.
     */
    private AlertDialog shareDialog;

    public TravelNotePhotoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.shine_new_page_lay, container, false);

        // Registration is guarded because onCreateView can run again for the same instance; the
        // matching unregister is in onDestroy, so the subscription lasts for the fragment's whole
        // life.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views are wired here, after onCreateView, and initViews sends the first request as
        // its last step.
        initViews();
    }

    private void initViews() {
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.store_house_ptr_frame);
        noDataText = (TextView) rootView.findViewById(R.id.no_data_tv);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.nodata_rel);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setResistance(4.7f);//阻尼感
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        // A pull is allowed only when the list sits at its top, and a completed pull restarts
        // paging through refreshList.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                refreshList();
            }//当触发了一次pull的时候。会执行这个方法
        });

        listView = (ListView) rootView.findViewById(R.id.shine_new_ls);
        loadMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.shine_theme_loadmore, null);
        loadMoreTitle = (TextView) loadMoreView.findViewById(R.id.shine_load_more_title);
        loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.shine_load_more_pro);
        // The footer counts in getCount(), so with 30 rows the count is 31 and the footer at
        // position 30 is the last visible position at the bottom.
        listView.addFooterView(loadMoreView);
        adapter = new FindShineAdapter(getActivity(), null, 1001, this);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                // Checked only when scrolling stops. If the last visible position is the final one
                // and both flags allow it, the next batch is requested from lastCardId in append
                // mode.
                if (scrollState == SCROLL_STATE_IDLE) {
                    System.out.println(view.getLastVisiblePosition() + "===" + view.getCount());
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && canLoadMore && !noMoreData) {
                        canLoadMore = false;
                        page = 1;
                        requestShineList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        /* 显示分享弹窗 */
        adapter.setShareListener(new FindShineAdapter.ShineShareListener() {
            @Override
            public void onShare(ShineItemEntity item) {
                selectedItem = item;
                showShareDialog();
            }
        });

        requestShineList();
    }

    private void showLoadMore() {
        loadMoreView.setVisibility(View.VISIBLE);
    }

    private void hideLoadMore() {
        noMoreData = true;
        loadMoreView.setVisibility(View.GONE);
    }

    private void refreshList() {
        page = 0;
        lastCardId = "0";
        noMoreData = false;
        requestShineList();
    }

    /**
     * Sends pageSize and the cursor as strings, together with the session id; the result comes
     * back to this fragment through onSuccess or onFailed.
     */
    private void requestShineList() {
        //获取帖子列表
        ShineManager.getInstance().get_Shine_Post(
                String.valueOf(pageSize), String.valueOf(lastCardId), LoginManager.getInstance().getSessionId(), this, this);
    }

    @Override
    public void onSuccess(List<ShineItemEntity> itemList) {
        // refreshComplete runs for every response, whether the request came from a pull or from
        // scrolling.
        refreshLayout.refreshComplete();
        if (itemList != null) {
            if (itemList.size() > 0) {
                pageNumber += 1;
                refreshLayout.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                bindList(itemList);
            } else {
                /* 没有数据了，隐藏加载更多View */
                hideLoadMore();
                // An empty batch ends paging, and the empty-state layout appears only if nothing
                // was loaded before.
                if (allItems == null || allItems.size() == 0) {
                    refreshLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataText.setText(R.string.no_photo);
                }
            }
        } else {
            // A null list shows the empty state in the same way but leaves noMoreData unchanged,
            // so scrolling can still try again.
            if (allItems == null || allItems.size() == 0) {
                refreshLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataText.setText(R.string.no_photo);
            }
        }

        // Reset after every successful response, so the scroll listener can fire again.
        canLoadMore = true;
    }

    @Override
    public void onFailed(int code, String msg) {
        // A failure sets noMoreData through hideLoadMore, so scroll loading stops until a pull or
        // a publish event calls refreshList.
        if (allItems == null || allItems.size() == 0) {
            refreshLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText(R.string.no_photo);
        }

        refreshLayout.refreshComplete();
        canLoadMore = true;
        /* 出现异常时，隐藏加载更多View */
        hideLoadMore();
    }

    private void bindList(List<ShineItemEntity> itemList) {
        items = itemList;
        if (items != null && items.size() > 0) {
            // The card id of this batch's last item becomes the cursor for the next request.
            lastCardId = items.get(items.size() - 1).getCardId();
            adapter.updateItems(items, page);
            showLoadMore();
        } else {
            /* 没有数据了，隐藏加载更多View */
            hideLoadMore();
        }

        // allItems is only checked for emptiness. It copies the first page, since the adapter
        // appends later pages to the first page's list itself.
        if (allItems == null) {
            allItems = new ArrayList<>(itemList);
        } else {
            allItems.addAll(itemList);
        }
    }

    /**
     * 显示选择分享微信、朋友圈的弹窗
     */
    private void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new AlertDialog.Builder(getActivity()).create();

            View contentView = View.inflate(getActivity(), R.layout.layout_travel_share_option_dialog, null);
            contentView.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                }
            });
            contentView.findViewById(R.id.tv_share_wechat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(true);
                }
            });
            contentView.findViewById(R.id.tv_share_wechatmoments).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(false);
                }
            });

            shareDialog.setCanceledOnTouchOutside(true);
            shareDialog.setView(contentView);
        }

        // Styled after show() on every appearance, like the video option dialog, so it spans the
        // full width along the bottom.
        if (!shareDialog.isShowing()) {
            shareDialog.show();

            Objects.requireNonNull(shareDialog.getWindow()).setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
            WindowManager.LayoutParams lp = shareDialog.getWindow().getAttributes();
            lp.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            lp.gravity = Gravity.BOTTOM;
            shareDialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Share results are only logged; the user gets no message from here.
     */
    private PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            LogUtils.i(new Object[]{"TravelNotePhotoFragment", "share onComplete() --  code = " + i});
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            LogUtils.e(new Object[]{"TravelNotePhotoFragment",
                    "share onError() --  code = " + i + "  , throwable = " + throwable.getMessage()});
        }

        @Override
        public void onCancel(Platform platform, int i) {
            LogUtils.w(new Object[]{"TravelNotePhotoFragment", "share onCancel() --  code = " + i});
        }
    };

    /**
     * 调用微信SDK进行分享
     *
     * @param isFriend true 分享至微信好友；false 分享至朋友圈
     */
    public void share(boolean isFriend) {
        // Needs selectedItem, which the adapter's share listener sets, and shareDialog, which
        // showShareDialog creates; both are set before this runs from the dialog.
        if (shareDialog.isShowing()) {
            shareDialog.dismiss();
        }

        Platform wechat;
        if (isFriend) {
            wechat = ShareSDK.getPlatform(Wechat.NAME);
        } else {
            wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        }

        // Shares as an image: the title is the post content, the text is the app slogan, and the
        // image is loaded from the post's card image URL.
        Platform.ShareParams wechatParams = new Platform.ShareParams();
        wechatParams.setTitle(selectedItem.getContent());
        wechatParams.setText(AppSrcConst.appSlogan);
        wechatParams.setShareType(Platform.SHARE_IMAGE);
        wechatParams.setImageUrl(selectedItem.getCardImg());

        // A null platform is only logged, and nothing is shared.
        if (wechat != null) {
            wechat.setPlatformActionListener(shareListener);
            wechat.share(wechatParams);
        } else {
            LogUtils.d("TravelNotePhotoFragment", new Object[]{"ShareSDK.getPlatform is error ,platform = " + wechat});
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to result code 1001 with change set to 1, replacing the adapter's items with
        // the returned results. Paging fields such as lastCardId keep their values.
        if (resultCode == 1001) {
            if (data.getExtras().getInt("change") == 1) {
                items = ((ShineDataEntity) data.getExtras().getSerializable("data")).getResults();
                adapter.setItems(items);
            }
        }
    }

    /**
     * Delivered on the main thread whenever an EmptyTravelsHolder event is posted, and reloads the
     * list from its first batch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTravelNotePublishSuccess(EmptyTravelsHolder event) {
        LogUtils.v(new Object[]{"TravelNotePhotoFragment", "onTravelNotePublishSuccess()"});

        refreshList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
