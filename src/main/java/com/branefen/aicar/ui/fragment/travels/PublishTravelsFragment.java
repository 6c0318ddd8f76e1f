/*
 * Lists one account's travel notes ten per page, with placeholder panels for no data, network loss
 * and request failure. pageNo is the shared paging cursor: load-more increments it, a failed
 * request steps it back, and retry or a successful delete resets it to 1. showTravelList clears
 * the adapter for page 1 and appends for later pages. Item actions include opening a detail page
 * through the parent fragment, toggling a like, deleting after confirmation, and sharing to WeChat
 * or Moments through ShareSDK. Shared, liked or deleted items are tracked by position or entity
 * fields that are set at the tap and read in later asynchronous callbacks.
 */
package com.branefen.aicar.ui.fragment.travels;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.travels.ui.TravelNoteAdapter;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.TravelsManager;
import com.branefen.libaccount.http.entity.travelnote.TravelNoteListItemEntity;
import com.branefen.libaccount.http.inface.travels.TravelsNoteListCallBack;
import com.branefen.libaccount.http.inface.travels.TravelsThumbAddOrCancelCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class PublishTravelsFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private Context context;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Before the first successful load, this is the list given to the adapter's constructor.
     * Afterwards it is re-pointed to adapter.getData(), so the position-based listeners index what
     * the adapter shows.
     */
    private List<TravelNoteListItemEntity> travelList;
    private TravelNoteAdapter travelAdapter;

    private LinearLayout placeholderLayout;
    private LinearLayout noDataLayout;
    private ImageView noDataPhoto;
    private TextView noDataText;

    private LinearLayout networkErrorLayout;
    private TextView networkErrorText;
    private LinearLayout requestErrorLayout;
    private TextView requestErrorText;
    /**
     * One-based page number for the next request; each request asks for ten items.
     */
    private int pageNo = 1;
    private String accountId;
    private GlDialog deleteDialog;
    /**
     * The note chosen for deletion, set when the delete control is tapped and read by deleteTravel
     * after confirmation.
     */
    private TravelNoteListItemEntity selectedEntity;
    /**
     * Position of the note being shared, set in onShare and read again in the Glide and
     * share-completion callbacks.
     */
    private int selectedIndex;
    private AlertDialog shareDialog;

    /**
     * The bundle may carry "account_id" to choose whose notes are listed.
     */
    public static PublishTravelsFragment newInstance(Bundle bundle) {
        PublishTravelsFragment fragment = new PublishTravelsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must exist before loading, because the load callbacks change adapter data and
        // panel visibility. The account id must be set first, because the request uses it.
        rootView = inflater.inflate(R.layout.fragment_layout_publish_travels, container, false);
        context = getContext();
        initViews();

        loadAccountId();

        loadTravelNotes();
        return rootView;
    }

    /**
     * Starts from the signed-in account, but any arguments bundle overrides it, even one without
     * the key. newInstance(null) keeps the signed-in id, while an empty bundle yields null, since
     * getString returns null for a missing key.
     */
    private void loadAccountId() {
        accountId = AccountManager.getInstance().getAccountId();
        Bundle bundle = getArguments();
        if (bundle != null) {
            accountId = bundle.getString("account_id");
        }

    }

    /**
     * When offline, shows the network-error panel and sends nothing. Otherwise it requests page
     * pageNo with size 10 for accountId, and success or failure is routed to showTravelList or
     * showRequestErrorView.
     */
    private void loadTravelNotes() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showNetworkErrorView();
            return;
        }
        TravelsManager.getInstance().getTravelNoteList(pageNo, 10, accountId, false, new TravelsNoteListCallBack() {
            @Override
            public void onRequestTravelNoteListSuccess(ArrayList<TravelNoteListItemEntity> dataList) {
                showTravelList(dataList);
            }

            @Override
            public void onRequestTravelNoteListFailure(int errorCode, String message) {
                showRequestErrorView();
            }
        }, this);
    }

    /**
     * A non-empty page finishes the load-more spinner, replaces the data on page 1 or appends on
     * later pages, and redraws. An empty result on page 1 shows the no-data panel. An empty result
     * on a later page just ends load-more and keeps the list visible.
     */
    private void showTravelList(ArrayList<TravelNoteListItemEntity> mList) {

        if (mList != null) {
            LogUtils.w(new Object[]{"PublishTravelsFragment", "showRequessSuccess -- dataList = " + mList.toString()});
        }
        if (mList != null && mList.size() > 0) {
            travelAdapter.getLoadMoreModule().loadMoreComplete();

            if (pageNo == 1) {
                travelAdapter.getData().clear();
            }
            travelAdapter.getData().addAll(mList);
            travelList = travelAdapter.getData();
            travelAdapter.notifyDataSetChanged();

            // A page shorter than ten marks the end. Page 1 returning 7 gives a total of 7, so
            // loadMoreEnd(true) hides the end footer. Page 3 returning 4 gives a total of 24, so
            // loadMoreEnd(false) shows it.
            if (mList.size() < 10) {
                if (travelList.size() < 10) {
                    travelAdapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                    travelAdapter.getLoadMoreModule().loadMoreEnd(false);
                }

            }
            recyclerView.setVisibility(View.VISIBLE);
            placeholderLayout.setVisibility(View.GONE);


        } else {
            if (pageNo == 1) {
                showNoDataView();
            } else {
                travelAdapter.getLoadMoreModule().loadMoreComplete();
                travelAdapter.getLoadMoreModule().loadMoreEnd(false);

                recyclerView.setVisibility(View.VISIBLE);
                placeholderLayout.setVisibility(View.GONE);

            }
        }
    }

    /**
     * The three panel methods each show the placeholder with exactly one of its three inner
     * layouts and hide the list.
     */
    private void showNoDataView() {

        noDataLayout.setVisibility(View.VISIBLE);
        requestErrorLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.GONE);
        placeholderLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

    }

    private void showNetworkErrorView() {
        noDataLayout.setVisibility(View.GONE);
        requestErrorLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.VISIBLE);
        placeholderLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Steps the page back so the next load-more asks for the failed page again. For example, a
     * failure loading page 3 leaves pageNo at 2, and the next scroll requests 3 again. Page 1 is
     * never lowered.
     */
    private void showRequestErrorView() {
        if (pageNo > 1) {
            pageNo--;
        }
        noDataLayout.setVisibility(View.GONE);
        requestErrorLayout.setVisibility(View.VISIBLE);
        networkErrorLayout.setVisibility(View.GONE);
        placeholderLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

    }

    /**
     * Called by the load-more listener. It advances the cursor before the request, which
     * showRequestErrorView undoes on failure.
     */
    private void loadNextPage() {
        pageNo++;
        loadTravelNotes();
    }

    /**
     * The delete dialog is built first. The adapter starts on a fresh empty travelList, and its
     * click, like, share, delete and load-more callbacks are all wired before the adapter is
     * attached to the RecyclerView.
     */
    private void initViews() {
        initDeleteDialog();
        travelList = new ArrayList<>();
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
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        travelAdapter = new TravelNoteAdapter(R.layout.layout_item_travels, travelList);

        travelAdapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                openTravelDetail(travelList.get(position));
            }
        });

        travelAdapter.setLikeListener(new TravelNoteAdapter.LikeListener() {
            @Override
            public void onLike(int position) {
                TravelNoteListItemEntity item = travelList.get(position);
                // Requests the opposite of the item's current like state.
                toggleThumb(item.getId(), !item.isThumb(), position);
            }
        });

        travelAdapter.setShareListener(new TravelNoteAdapter.TravelShareListener() {
            @Override
            public void onShare(int pos) {
                selectedIndex = pos;
                showShareDialog();
            }
        });

        travelAdapter.setDeleteVisible(true);

        travelAdapter.setDeleteListener(new TravelNoteAdapter.DeleteListener() {
            @Override
            public void onDelete(int position) {
                // The entity is recorded before the network check, and the confirm button later
                // deletes whatever entity was last recorded here.
                selectedEntity = travelList.get(position);

                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.public_network_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Guards against showing the confirmation twice on repeated taps.
                if (!deleteDialog.isShowing()) {
                    deleteDialog.show();
                }
            }
        });
        travelAdapter.getLoadMoreModule().setEnableLoadMore(true);
        // Starts loading the next page once the list scrolls to within one item of the end.
        travelAdapter.getLoadMoreModule().setPreLoadNumber(1);
        travelAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                LogUtils.v(new Object[]{"PublishTravelsFragment", "onLoadMore()"});
                loadNextPage();
            }
        });
        recyclerView.setAdapter(travelAdapter);

    }

    /**
     * Runs from onCreateView, so getActivity() is attached. Cancel has no listener and only closes
     * the dialog; confirm goes to onDeleteConfirmed.
     */
    private void initDeleteDialog() {
        deleteDialog = new GlDialog.Builder(getActivity())
                .setCancelable(true)
                .setMessage(R.string.public_travel_delete_confirm)
                .setNegativeButton(R.string.public_menu_cancel, null)
                .setPositiveButton(R.string.public_menu_confirm, (di, i) -> onDeleteConfirmed(di, i)).setCanceledOnTouchOutside(true)
                .buildConfirmDialog();
    }

    /**
     * The delete request is asynchronous, so the dialog closes at once. The list refreshes only
     * when the server replies.
     */
    private void onDeleteConfirmed(DialogInterface di, int i) {
        deleteTravel();
        deleteDialog.dismiss();
    }

    /**
     * Reuses the like callback type; its boolean is ignored. Success reloads from page 1, so the
     * removed note disappears and paging restarts.
     */
    private void deleteTravel() {
        TravelsManager.getInstance().travelDelete(selectedEntity.getId(), new TravelsThumbAddOrCancelCallBack() {
            @Override
            public void onTravelsThumbAddOrCancelSuccess(boolean isThumb) {
                pageNo = 1;
                loadTravelNotes();
            }

            @Override
            public void onTravelsThumbAddOrCancelFailure(int errorCode, String message) {
                Toast.makeText(getContext(), getResources().getString(R.string.public_travel_delete_failed), Toast.LENGTH_SHORT).show();
            }
        }, this);
    }


    //点赞操作
    private void toggleThumb(String travelId, boolean isThumb, int position) {
        // When offline, only a toast is shown. On a true result, the item's flag is flipped and
        // its count moves by one in the requested direction. For example, an unliked item with 5
        // likes becomes liked with 6. A false result changes nothing, and a failure shows a toast.
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(getContext(), getResources().getString(R.string.public_network_unavailable), Toast.LENGTH_SHORT).show();
            return;
        }

        TravelsManager.getInstance().travelsThumbAddOrCancel(isThumb, travelId, new TravelsThumbAddOrCancelCallBack() {
            @Override
            public void onTravelsThumbAddOrCancelSuccess(boolean result) {
                if (!result) {
                    return;
                }
                TravelNoteListItemEntity item = travelList.get(position);
                item.setThumb(!item.isThumb());
                if (isThumb) {
                    item.setThumbNum(item.getThumbNum() + 1);
                } else {
                    item.setThumbNum(item.getThumbNum() - 1);
                }
                // Replaces the item at this position and refreshes just that row.
                travelAdapter.setData(position, item);
            }

            @Override
            public void onTravelsThumbAddOrCancelFailure(int errorCode, String message) {
                Toast.makeText(getContext(), getResources().getString(R.string.handle_failure_please_try_again_later), Toast.LENGTH_SHORT).show();
            }
        }, this);
    }

    /**
     * Passes the note serialized under "bean". It assumes the parent is a PersonalTravelsFragment,
     * and does nothing when there is no parent.
     */
    private void openTravelDetail(TravelNoteListItemEntity item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", item);
        PersonalTravelsFragment parentFragment = (PersonalTravelsFragment) getParentFragment();
        if (parentFragment != null) {
            parentFragment.start(TravelsDetailFragment.newInstance(bundle));
        }
    }

    /**
     * The dialog and its three buttons are built once and reused. The rounded background, full
     * display width and bottom gravity are applied right after each show.
     */
    private void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new AlertDialog.Builder(getActivity()).create();
            final View bleView = View.inflate(getActivity(), R.layout.layout_travel_share_option_dialog, null);
            bleView.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareDialog.dismiss();
                }
            });
            bleView.findViewById(R.id.tv_share_wechat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareTo(true);
                }
            });
            bleView.findViewById(R.id.tv_share_wechatmoments).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareTo(false);
                }
            });
            shareDialog.setCanceledOnTouchOutside(true);
            shareDialog.setView(bleView);
        }
        if (!shareDialog.isShowing()) {
            shareDialog.show();
            Objects.requireNonNull(shareDialog.getWindow()).setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
            WindowManager.LayoutParams layoutParams = shareDialog.getWindow().getAttributes();
            layoutParams.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            layoutParams.gravity = Gravity.BOTTOM;
            shareDialog.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Closes the chooser and picks WeChat friends when isFriend is true, Moments otherwise. Title
     * and text come from the selected note and the app slogan. The share is sent only after Glide
     * decodes a bitmap from the note's video URL; if that load fails, no share starts, since only
     * onResourceReady is handled.
     */
    public void shareTo(boolean isFriend) {
        if (shareDialog.isShowing()) {
            shareDialog.dismiss();
        }

        Platform mPlatform;
        if (isFriend) {
            mPlatform = ShareSDK.getPlatform(Wechat.NAME);
        } else {
            mPlatform = ShareSDK.getPlatform(WechatMoments.NAME);
        }
        Platform.ShareParams mShareParams = new Platform.ShareParams();

        mShareParams.setTitle(travelList.get(selectedIndex).getContent());
        mShareParams.setText(AppSrcConst.appSlogan);
        mShareParams.setShareType(6);

        Platform finalMPlatform = mPlatform;
        Glide.with(getContext()).asBitmap().load(travelList.get(selectedIndex).getVideoUrl())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        mShareParams.setImageData(resource);

                        mShareParams.setUrl(travelList.get(selectedIndex).getVideoUrl());
                        if (finalMPlatform != null) {
                            finalMPlatform.setPlatformActionListener(shareListener);
                            finalMPlatform.share(mShareParams);

                        } else {
                            LogUtils.d("PublishTravelsFragment", new Object[]{"ShareSDK.getPlatform is error ," + "platform = null"});
                        }

                    }
                });


    }

    /**
     * Only a completed share updates counts; errors and cancels are just logged.
     */
    private PlatformActionListener shareListener = new PlatformActionListener() {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            LogUtils.i(new Object[]{"PublishTravelsFragment", "share onComplete() --  code = " + i});
            onShareCompleted();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            LogUtils.e(new Object[]{"PublishTravelsFragment", "share onError() --  code = " + i + "  , throwable = " + throwable.getMessage()});
        }

        @Override
        public void onCancel(Platform platform, int i) {
            LogUtils.w(new Object[]{"PublishTravelsFragment", "share onCancel() --  code = " + i});
        }
    };

    /**
     * Raises the local share count and redraws the row before telling the server, for example 3 to
     * 4. The server's reply is ignored, so the local count stays raised either way.
     */
    private void onShareCompleted() {

        travelList.get(selectedIndex).setShareNum(travelList.get(selectedIndex).getShareNum() + 1);
        travelAdapter.setData(selectedIndex, travelList.get(selectedIndex));


        TravelsManager.getInstance().travelShare(travelList.get(selectedIndex).getId(), new TravelsThumbAddOrCancelCallBack() {
            @Override
            public void onTravelsThumbAddOrCancelSuccess(boolean isThumb) {
            }

            @Override
            public void onTravelsThumbAddOrCancelFailure(int errorCode, String message) {
            }
        }, this);
    }


    /**
     * Both retry texts restart from page 1.
     */
    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        if (viewId == R.id.tv_network_error || viewId == R.id.tv_request_error) {
            pageNo = 1;
            loadTravelNotes();
        }
    }


    /**
     * Umeng page timing: the start here pairs with the end in onPause under the same page name.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PublishTravelsFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PublishTravelsFragment");
    }
}
