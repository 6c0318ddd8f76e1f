/*
 * Shows a vertically scrolling, paged list of travel notes under a banner header, and swaps it
 * with placeholder panels for no data, no network or a failed request. Pages of ten are fetched
 * through TravelsManager only when the network is up and an account id exists. The shared pageNum
 * counter is reset to 1 on refresh and retry, advanced by load-more and rolled back on failure.
 * Taps open a detail screen, the like button toggles a thumb on the server and patches the cached
 * entry, and the share button stores selectedEntity before a dialog sends it to WeChat or Moments
 * through ShareSDK.
 */
package com.branefen.aicar.ui.fragment.travels;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.base.MPaasFragment;
import com.branefen.aicar.ui.fragment.travels.ui.TravelNoteAdapter;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.commonres.player.GlVideoPlayerView;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.TravelsManager;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.entity.travelnote.TravelNoteListItemEntity;
import com.branefen.libaccount.http.inface.travels.TravelsNoteListCallBack;
import com.branefen.libaccount.http.inface.travels.TravelsThumbAddOrCancelCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class TravelNoteVideoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static, so every instance shares one value; each initViews call with arguments overwrites
     * it, and it is sent with the play event when an item is tapped.
     */
    private static String deviceType = "";

    private View rootView;
    private Context context;
    /**
     * One-based page index for the next request; the page size is fixed at 10 in the request and
     * in the end-of-list checks.
     */
    private int pageNum = 1;
    /**
     * Starts as the list given to the adapter constructor; after the first successful load it
     * points at the adapter's own data list, so indexes into it match adapter data positions.
     */
    private List<TravelNoteListItemEntity> dataList;
    private TravelNoteAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout placeholderLayout;
    private LinearLayout noDataLayout;
    private ImageView noDataPhoto;
    private TextView noDataText;
    private LinearLayout networkErrorLayout;
    private TextView networkErrorText;
    private LinearLayout requestErrorLayout;
    private TextView requestErrorText;

    private AlertDialog shareDialog;
    /**
     * Set by the share button before the dialog opens and read later by shareToPlatform and
     * reportShare; it stays null until the first share tap.
     */
    private TravelNoteListItemEntity selectedEntity;

    /**
     * When args is null no arguments are set, so initViews leaves the static deviceType as an
     * earlier instance left it.
     */
    public static TravelNoteVideoFragment newInstance(Bundle args) {
        TravelNoteVideoFragment fragment = new TravelNoteVideoFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_layout_travels, container, false);
        context = getContext();
        initViews();

        // The first load runs 2000 ms after the view is created; onSupportVisible also loads page
        // 1 on its own.
        new Handler().postDelayed(this::loadDelayed, 2000);
        return rootView;
    }

    private void loadDelayed() {
        loadTravelNotes();
    }

    /**
     * The network check comes first so the offline panel shows; with an empty account id the
     * method returns without a request and leaves the current panels and pageNum as they are.
     */
    private void loadTravelNotes() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNoNetwork();
            return;
        }
        if (TextUtils.isEmpty(AccountManager.getInstance().getAccountId())) {
            return;
        }
        // Requests page pageNum with ten items per page; success goes to showTravelNotes, failure
        // to showRequestError.
        TravelsManager.getInstance().getTravelNoteList(pageNum, 10, null, true, new TravelsNoteListCallBack() {
            @Override
            public void onRequestTravelNoteListSuccess(ArrayList<TravelNoteListItemEntity> data) {
                showTravelNotes(data);
            }

            @Override
            public void onRequestTravelNoteListFailure(int errCode, String msg) {
                showRequestError();
            }
        }, this);
    }

    /**
     * A non-empty page finishes the load-more spinner, clears old rows only on page 1 so a refresh
     * replaces the list while later pages append, and then re-points dataList at the adapter's
     * data.
     */
    private void showTravelNotes(ArrayList<TravelNoteListItemEntity> data) {
        if (data != null) {
            LogUtils.w(new Object[]{"TravelNoteVideoFragment", "showRequessSuccess -- dataList = " + data.toString()});
        }
        if (data != null && data.size() > 0) {
            adapter.getLoadMoreModule().loadMoreComplete();
            if (pageNum == 1) {
                adapter.getData().clear();
            }
            adapter.getData().addAll(data);
            dataList = adapter.getData();
            adapter.notifyDataSetChanged();
            // A short page means no more data; the flag passed to loadMoreEnd depends on the
            // total. Example: page 1 returns 7 items, total 7, so loadMoreEnd(true); page 3
            // returns 4 after 20 rows, total 24, so loadMoreEnd(false).
            if (data.size() < 10) {
                if (dataList.size() < 10) {
                    adapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                    adapter.getLoadMoreModule().loadMoreEnd(false);
                }
            }
            recyclerView.setVisibility(View.VISIBLE);
            placeholderLayout.setVisibility(View.GONE);
        } else {
            // An empty first page shows the no-data panel; an empty later page only ends load-more
            // and keeps the rows already shown.
            if (pageNum == 1) {
                showNoData();
            } else {
                adapter.getLoadMoreModule().loadMoreComplete();
                adapter.getLoadMoreModule().loadMoreEnd(false);
                recyclerView.setVisibility(View.VISIBLE);
                placeholderLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each of these three panel methods sets every panel, so exactly one message panel is visible
     * inside the placeholder and the list is hidden.
     */
    private void showNoData() {
        noDataLayout.setVisibility(View.VISIBLE);
        requestErrorLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.GONE);
        placeholderLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showNoNetwork() {
        noDataLayout.setVisibility(View.GONE);
        requestErrorLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.VISIBLE);
        placeholderLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showRequestError() {
        // Rolls back the increment made by loadMore so the next load-more asks for the same page
        // again. Example: page 3 fails, pageNum drops to 2, and the next loadMore requests 3
        // again; page 1 stays 1.
        if (pageNum > 1) {
            pageNum--;
        }
        noDataLayout.setVisibility(View.GONE);
        requestErrorLayout.setVisibility(View.VISIBLE);
        networkErrorLayout.setVisibility(View.GONE);
        placeholderLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void loadMore() {
        // Incremented before the request; showRequestError undoes it on failure.
        pageNum++;
        loadTravelNotes();
    }

    private void initViews() {
        Bundle args = getArguments();
        if (args != null) {
            deviceType = args.getString("mDeviceType");
            // getString returns null for a missing key, so null is turned into an empty string
            // here.
            deviceType = TextUtils.isEmpty(deviceType)?"":deviceType;
        }

        dataList = new ArrayList<>();

        placeholderLayout = rootView.findViewById(R.id.layout_placeholder);
        noDataLayout = rootView.findViewById(R.id.layout_no_data);
        noDataPhoto = rootView.findViewById(R.id.iv_no_data_photo);
        noDataText = rootView.findViewById(R.id.tv_no_data_text);

        noDataPhoto.setImageResource(R.drawable.icon_no_travels);
        noDataText.setText(R.string.no_travels);

        networkErrorLayout = rootView.findViewById(R.id.layout_network_error);
        networkErrorText = rootView.findViewById(R.id.tv_network_error);
        networkErrorText.setOnClickListener(this);
        requestErrorLayout = rootView.findViewById(R.id.layout_request_error);
        requestErrorText = rootView.findViewById(R.id.tv_request_error);
        requestErrorText.setOnClickListener(this);

        recyclerView = rootView.findViewById(R.id.rv_travels);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TravelNoteAdapter(R.layout.layout_item_travels, dataList);
        adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Uses the click position as the dataList index as given; a null entry is skipped
                // without any report or navigation.
                TravelNoteListItemEntity travelNoteListItemEntity = dataList.get(position);
                if (travelNoteListItemEntity != null) {
                    UploadMPaaSManager.getInstance().reportDvrServiceYouJiEvent(deviceType, "Play");
                    AnalyticsCollector.getInstance().trackEventWithState("account_travel_item_detail",String.valueOf(travelNoteListItemEntity.getId()));
                    openDetail(travelNoteListItemEntity);
                }
            }
        });
        View bannerView = View.inflate(getActivity(), R.layout.layout_travel_banner, null);
        adapter.setHeaderView(bannerView);
        // positions include the banner header, hence the "- 1"
        adapter.setLikeListener(new TravelNoteAdapter.LikeListener() {
            @Override
            public void onLike(int position) {
                TravelNoteListItemEntity entity = dataList.get(position - 1);
                // Asks for the opposite of the current thumb state and passes the data index.
                // Example: a like tap at adapter position 3 toggles dataList entry 2.
                thumbTravelNote(entity.getId(), !entity.isThumb(), position - 1);
                AnalyticsCollector.getInstance().trackEventWithState("account_travel_item_praise",String.valueOf(entity.getId()));
            }
        });
        adapter.setShareListener(new TravelNoteAdapter.TravelShareListener() {
            @Override
            public void onShare(int position) {
                // Stored before the dialog opens because the dialog's buttons read selectedEntity
                // when they are clicked.
                selectedEntity = dataList.get(position - 1);
                showShareDialog();
                AnalyticsCollector.getInstance().trackEventWithState("account_travel_item_share",String.valueOf(selectedEntity.getId()));
            }
        });

        adapter.setDeleteVisible(false);
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        // A pre-load number of 1 starts the next-page request just before the last row is reached
        // rather than only at the very end.
        adapter.getLoadMoreModule().setPreLoadNumber(1);
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                LogUtils.v(new Object[]{"TravelNoteVideoFragment", "onLoadMore()"});
                loadMore();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * With no network a toast is shown and no request is sent. A false isSuccess is ignored
     * silently; a failure shows a retry-later toast and leaves the entry unchanged.
     */
    private void thumbTravelNote(String travelsId, boolean thumb, int position) {
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(getContext(), getResources().getString(R.string.public_network_unavailable), Toast.LENGTH_SHORT).show();
            return;
        }
        // Holds the entry object, not its index, for the lookup done when the response arrives.
        TravelNoteListItemEntity tapped = dataList.get(position);
        TravelsManager.getInstance().travelsThumbAddOrCancel(thumb, travelsId, new TravelsThumbAddOrCancelCallBack() {
            @Override
            public void onTravelsThumbAddOrCancelSuccess(boolean isSuccess) {
                if (!isSuccess) {
                    return;
                }
                // The tapped entry is looked up again when the response arrives. If page 1 was
                // reloaded in the meantime and it is no longer listed, nothing is updated.
                int index = dataList.indexOf(tapped);
                if (index < 0) {
                    return;
                }
                TravelNoteListItemEntity entity = dataList.get(index);
                // Flips the stored flag rather than writing thumb directly, and changes the count
                // by one. Example: thumb true with a count of 5 gives isThumb true and a count of
                // 6.
                entity.setThumb(!entity.isThumb());
                if (thumb) {
                    entity.setThumbNum(entity.getThumbNum() + 1);
                } else {
                    entity.setThumbNum(entity.getThumbNum() - 1);
                }
                // Puts the entry back at its data index so the adapter redraws that row.
                adapter.setData(index, entity);
            }

            @Override
            public void onTravelsThumbAddOrCancelFailure(int errCode, String msg) {
                Toast.makeText(getContext(), getResources().getString(R.string.handle_failure_please_try_again_later), Toast.LENGTH_SHORT).show();
            }
        }, this);
    }

    /**
     * The dialog and its button listeners are built once and reused; the listeners read
     * selectedEntity at click time, so they always act on the latest shared note.
     */
    private void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new AlertDialog.Builder(getActivity()).create();

            View view = View.inflate(getActivity(), R.layout.layout_travel_share_option_dialog, null);

            view.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareDialog.dismiss();
                }
            });
            view.findViewById(R.id.tv_share_wechat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareToPlatform(true);
                }
            });
            view.findViewById(R.id.tv_share_wechatmoments).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareToPlatform(false);
                }
            });
            shareDialog.setCanceledOnTouchOutside(true);
            shareDialog.setView(view);
        }
        // Window styling is applied after show() each time it opens: rounded background, full
        // display width and bottom gravity.
        if (!shareDialog.isShowing()) {
            shareDialog.show();
            // requireNonNull throws if the dialog has no window at this point.
            Objects.requireNonNull(shareDialog.getWindow()).setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
            WindowManager.LayoutParams params = shareDialog.getWindow().getAttributes();
            params.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            params.gravity = Gravity.BOTTOM;
            shareDialog.getWindow().setAttributes(params);
        }
    }

    /**
     * Dismisses the dialog, picks Wechat for true and WechatMoments for false, and sets the note
     * content as title and the app slogan as text.
     */
    public void shareToPlatform(boolean isWx) {
        if (shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        Platform platform = null;
        if (isWx) {
            platform = ShareSDK.getPlatform(Wechat.NAME);
        } else {
            platform = ShareSDK.getPlatform(WechatMoments.NAME);
        }

        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setTitle(selectedEntity.getContent());
        shareParams.setText(AppSrcConst.appSlogan);
        shareParams.setShareType(6);
        // The share is sent only after Glide delivers a bitmap loaded from the video URL; that
        // bitmap and the URL are attached inside the callback. A null platform is only logged.
        if (platform != null) {
            // Copied into a local so the anonymous Glide target can capture it.
            Platform target = platform;
            Glide
                    .with(getContext())
                    .asBitmap()
                    .load(selectedEntity.getVideoUrl())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            shareParams.setImageData(bitmap);
                            shareParams.setUrl(selectedEntity.getVideoUrl());
                            if (target != null) {
                                target.setPlatformActionListener(shareListener);
                                target.share(shareParams);
                            } else {
                                LogUtils.d("TravelNoteVideoFragment", new Object[]{"ShareSDK.getPlatform is error ,platform = null"});
                            }
                        }
                    });
        } else {
            LogUtils.d("TravelNoteVideoFragment", new Object[]{"ShareSDK.getPlatform is error ,platform = null"});
        }
    }

    /**
     * Only a completed share updates counts; errors and cancels are logged and change nothing.
     */
    private PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            LogUtils.i(new Object[]{"TravelNoteVideoFragment", "share onComplete() --  code = " + i});
            reportShare();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            LogUtils.e(new Object[]{"TravelNoteVideoFragment", "share onError() --  code = " + i + "  , throwable = " + throwable.getMessage()});
        }

        @Override
        public void onCancel(Platform platform, int i) {
            LogUtils.w(new Object[]{"TravelNoteVideoFragment", "share onCancel() --  code = " + i});
        }
    };

    /**
     * Bumps the share count locally and redraws before the server call; both callbacks are empty,
     * so the local count stays raised even if the request fails.
     */
    private void reportShare() {
        selectedEntity.setShareNum(selectedEntity.getShareNum() + 1);
        adapter.notifyDataSetChanged();
        TravelsManager.getInstance().travelShare(selectedEntity.getId(), new TravelsThumbAddOrCancelCallBack() {
            @Override
            public void onTravelsThumbAddOrCancelSuccess(boolean isSuccess) {

            }

            @Override
            public void onTravelsThumbAddOrCancelFailure(int errCode, String msg) {

            }
        }, this);
    }

    /**
     * The entry is passed whole under the key "bean". When nested, the parent must be an
     * MPaasFragment, since the cast throws otherwise, and the detail screen is pushed from the
     * parent instead of from this fragment.
     */
    private void openDetail(TravelNoteListItemEntity item) {
        Bundle args = new Bundle();
        args.putSerializable("bean", item);
        Fragment parent = getParentFragment();
        if (parent != null) {
            ((MPaasFragment) parent).start(TravelsDetailFragment.newInstance(args));
        } else {
            start(TravelsDetailFragment.newInstance(args));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_network_error:
            case R.id.tv_request_error:
                // A retry resets to page 1 so a successful response replaces the list instead of
                // appending.
                pageNum = 1;
                loadTravelNotes();
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            GlVideoPlayerView.onHostPause();
        }

    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        GlVideoPlayerView.onHostResume();
        pageNum = 1;
        loadTravelNotes();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-start tracking under this name, paired with the page-end call in onPause.
        MobclickAgent.onPageStart("TravelNoteVideoFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TravelNoteVideoFragment");
    }
}
