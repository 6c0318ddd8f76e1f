/*
 * Shows the travel notes an account has thumbed, in a vertical list, and lets the user open, thumb
 * or un-thumb, and share each one. onCreateView builds the views, reads the account id and then
 * requests the list from TravelsManager. The result either shows the list or switches the
 * placeholder to its empty, network-error or request-error panel. The adapter's item, like and
 * share callbacks all look up entries in travelNotes by position, and after a successful load that
 * field points at the adapter's own data list. Sharing stores the tapped row in selectedPosition,
 * which the dialog, the image load and the share-count update all read later.
 */
package com.branefen.aicar.ui.fragment.travels;

import android.content.Context;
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
import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.travels.ui.TravelNoteAdapter;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.commonres.util.NetworkUtils;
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

/**
 * Child page that expects to sit inside PersonalTravelsFragment, because openDetail casts
 * getParentFragment() to that type.
 */
public class FavoriteTravelsFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private Context context;

    /**
     * The arguments may carry "account_id", which resolveAccountId reads.
     */
    public static FavoriteTravelsFragment newInstance(Bundle bundle) {
        FavoriteTravelsFragment fragment = new FavoriteTravelsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_travels_thumb, container, false);
        context = getContext();
        // initViews must run before loadThumbTravels, because the load's early network check calls
        // showNetworkError, and that touches the placeholder views initViews looks up.
        initViews();
        // The id must be resolved before the request below, which sends accountId.
        resolveAccountId();
        loadThumbTravels();
        return rootView;
    }

    /**
     * 解析账号id
     */
    private void resolveAccountId() {
        // Starts from the signed-in account's id. Any arguments Bundle overrides it, and getString
        // returns null when the key is missing, so a Bundle without "account_id" yields a null id.
        accountId = AccountManager.getInstance().getAccountId();
        Bundle bundle = getArguments();
        if (bundle != null) {
            accountId = bundle.getString("account_id");
        }
    }

    /**
     * 加载已经点赞的游记
     */
    private void loadThumbTravels() {
        // With no network this shows the network-error panel and sends no request; tapping that
        // panel's text calls this method again through onClick.
        if (!NetworkUtils.isNetworkAvailable()) {
            showNetworkError();
            return;
        }
        // This fragment is passed as the last argument. Success hands the list to
        // showTravelNoteList, and every failure shows the request-error panel whatever the error
        // code.
        TravelsManager.getInstance().getThumbTravelNoteList(accountId, new TravelsNoteListCallBack() {
            @Override
            public void onRequestTravelNoteListSuccess(ArrayList<TravelNoteListItemEntity> list) {
                showTravelNoteList(list);
            }

            @Override
            public void onRequestTravelNoteListFailure(int errorCode, String errorMassage) {
                showRequestError();
            }
        }, this);
    }

    /**
     * 显示已经点赞的游记列表
     */
    private void showTravelNoteList(ArrayList<TravelNoteListItemEntity> dataList) {
        // Logs only a non-null list, since calling toString() on null would throw.
        if (dataList != null) {
            LogUtils.w("FavoriteTravelsFragment", "showRequessSuccess -- dataList = " + dataList.toString());
        }
        // A null or empty result shows the no-thumb panel. Otherwise the adapter's list is
        // replaced in place, and travelNotes is pointed at it so that later position lookups read
        // the same entries the adapter draws.
        if (dataList != null && dataList.size() > 0) {
            adapter.getData().clear();
            adapter.getData().addAll(dataList);
            travelNotes = adapter.getData();
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            placeholderLayout.setVisibility(View.GONE);
        } else {
            showEmptyState();
        }
    }

    /**
     * 空页面
     */
    private void showEmptyState() {
        // Exactly one of the three status panels is visible while the placeholder container is
        // shown and the list is hidden. The network-error and request-error helpers below follow
        // the same pattern with a different panel.
        noDataLayout.setVisibility(View.VISIBLE);
        requestErrorLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.GONE);
        placeholderLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * 网络错误页面
     */
    private void showNetworkError() {
        noDataLayout.setVisibility(View.GONE);
        requestErrorLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.VISIBLE);
        placeholderLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * 请求错误页
     */
    private void showRequestError() {
        noDataLayout.setVisibility(View.GONE);
        requestErrorLayout.setVisibility(View.VISIBLE);
        networkErrorLayout.setVisibility(View.GONE);
        placeholderLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Views found in initViews, whose visibility the show helpers toggle.
     */
    private LinearLayout placeholderLayout, noDataLayout, networkErrorLayout, requestErrorLayout;
    private ImageView noDataPhoto;
    private TextView noDataText, networkErrorText, requestErrorText;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TravelNoteAdapter adapter;
    /**
     * The list that the item, like and share listeners index by adapter position; it is replaced
     * by the adapter's data list after a load.
     */
    private List<TravelNoteListItemEntity> travelNotes;
    /**
     * The account whose thumbed notes are requested; resolveAccountId sets it.
     */
    private String accountId;

    private void initViews() {
        // Created before the adapter, because it is handed to the adapter's constructor below.
        travelNotes = new ArrayList<>();
        placeholderLayout = rootView.findViewById(R.id.layout_placeholder);
        noDataLayout = rootView.findViewById(R.id.layout_no_data);
        noDataPhoto = rootView.findViewById(R.id.iv_no_data_photo);
        noDataText = rootView.findViewById(R.id.tv_no_data_text);
        // The shared no-data panel is given this page's own icon and text.
        noDataPhoto.setImageResource(R.drawable.icon_no_thumb);
        noDataText.setText(R.string.no_thumb);
        networkErrorLayout = rootView.findViewById(R.id.layout_network_error);
        networkErrorText = rootView.findViewById(R.id.tv_network_error);
        // Both retry texts route to onClick, which reloads the list.
        networkErrorText.setOnClickListener(this);
        requestErrorLayout = rootView.findViewById(R.id.layout_request_error);
        requestErrorText = rootView.findViewById(R.id.tv_request_error);
        requestErrorText.setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.rv_travels_thumb);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TravelNoteAdapter(R.layout.layout_item_travels, travelNotes);
        adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
                openDetail(travelNotes.get(position));
            }
        });
        adapter.setLikeListener(new TravelNoteAdapter.LikeListener() {
            @Override
            public void onLike(int position) {
                TravelNoteListItemEntity bean = travelNotes.get(position);
                // Requests the opposite of the current state, so a thumbed note is un-thumbed and
                // an un-thumbed note is thumbed.
                boolean isThumb = !bean.isThumb();
                thumbTravel(bean.getId(), isThumb, position);
            }
        });
        adapter.setShareListener(new TravelNoteAdapter.TravelShareListener() {
            @Override
            public void onShare(int position) {
                // Stored for share() and updateShareCount, which run later from the dialog and the
                // share callback.
                selectedPosition = position;
                showShareDialog();
            }
        });
        // Delete buttons are hidden and load-more is turned off, since the list comes from a
        // single request with no page parameter.
        adapter.setDeleteVisible(false);
        adapter.getLoadMoreModule().setEnableLoadMore(false);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 打开详情页
     */
    private void openDetail(TravelNoteListItemEntity item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", item);
        // Casts the parent to PersonalTravelsFragment, whose start() pushes the detail page with
        // this note serialized under "bean".
        PersonalTravelsFragment parentFragment = (PersonalTravelsFragment) getParentFragment();
        if (parentFragment != null) {
            parentFragment.start(TravelsDetailFragment.newInstance(bundle));
        }
    }

    /**
     * 点赞
     */
    private void thumbTravel(String id, boolean isThumb, int position) {
        // When offline, a tap only shows a toast and the item is left unchanged.
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(getContext(), getResources().getString(R.string.public_network_unavailable), Toast.LENGTH_SHORT).show();
            return;
        }
        TravelsManager.getInstance().travelsThumbAddOrCancel(isThumb, id, new TravelsThumbAddOrCancelCallBack() {
            @Override
            public void onTravelsThumbAddOrCancelSuccess(boolean success) {
                // A false result leaves the item as it is. On success the stored flag is flipped
                // and thumbNum moves by one in the requested direction; for example, an un-thumbed
                // note with 5 thumbs becomes thumbed with 6, and setData then redraws the row.
                if (!success) {
                    return;
                }
                TravelNoteListItemEntity item = travelNotes.get(position);
                item.setThumb(!item.isThumb());
                if (isThumb) {
                    item.setThumbNum(item.getThumbNum() + 1);
                } else {
                    item.setThumbNum(item.getThumbNum() - 1);
                }
                adapter.setData(position, item);
            }

            @Override
            public void onTravelsThumbAddOrCancelFailure(int errorCode, String errorMassage) {
                // A failed request only shows a retry-later toast and leaves the item unchanged.
                Toast.makeText(getContext(), getResources().getString(R.string.handle_failure_please_try_again_later), Toast.LENGTH_SHORT).show();
            }
        }, this);
    }

    /**
     * Built on the first share and reused for later ones.
     */
    private AlertDialog shareDialog;
    private int selectedPosition;

    /**
     * 分享弹窗
     */
    private void showShareDialog() {
        // The dialog and its three option handlers are created only once; later calls just show it
        // again.
        if (shareDialog == null) {
            shareDialog = new AlertDialog.Builder(getActivity()).create();
            View shareView = android.view.View.inflate(getActivity(), R.layout.layout_travel_share_option_dialog, null);
            shareView.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                }
            });
            shareView.findViewById(R.id.tv_share_wechat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(true);
                }
            });
            shareView.findViewById(R.id.tv_share_wechatmoments).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(false);
                }
            });
            shareDialog.setCanceledOnTouchOutside(true);
            shareDialog.setView(shareView);
        }
        if (!shareDialog.isShowing()) {
            // Window styling is applied after show(): the background is the rounded drawable, the
            // width equals the display width, and Gravity.BOTTOM pins the dialog to the bottom
            // edge.
            shareDialog.show();
            Objects.requireNonNull(shareDialog.getWindow()).setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
            android.view.WindowManager.LayoutParams layoutParams = shareDialog.getWindow().getAttributes();
            layoutParams.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            layoutParams.gravity = Gravity.BOTTOM;
            shareDialog.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * 分享监听
     */
    private PlatformActionListener shareListener = new PlatformActionListener() {
        // Only a completed share increases the share count; errors and cancels are only logged.
        @Override
        public void onComplete(Platform platform, int code, HashMap<String, Object> hashMap) {
            LogUtils.i("FavoriteTravelsFragment", "share onComplete() -- " + " code = " + code);
            updateShareCount();
        }

        @Override
        public void onError(Platform platform, int code, Throwable throwable) {
            LogUtils.e("FavoriteTravelsFragment", "share onError() -- " + " code = " + code + "  ," + " throwable = " + throwable.getMessage());
        }

        @Override
        public void onCancel(Platform platform, int code) {
            LogUtils.w("FavoriteTravelsFragment", "share onCancel() -- " + " code = " + code);
        }
    };

    /**
     * 分享
     *
     * @param isShareWechat 【 ture分享微信,false分享朋友圈】
     */
    public void share(boolean isShareWechat) {
        // Closes the dialog first. The share itself starts only once Glide has delivered the
        // note's image.
        if (shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        //选择平台类型（分享到）微信好友 或 微信朋友圈 等等.
        Platform platform;
        if (isShareWechat) {
            platform = ShareSDK.getPlatform(Wechat.NAME);
        } else {
            platform = ShareSDK.getPlatform(WechatMoments.NAME);
        }
        Platform.ShareParams shareParams = new Platform.ShareParams();
        // The title is the note's content and the text is the app slogan. The share type is set to
        // the fixed value 6.
        shareParams.setTitle(travelNotes.get(selectedPosition).getContent());
        shareParams.setText(AppSrcConst.appSlogan);
        //设置分享类型
        shareParams.setShareType(6);
        // Copied into an effectively final local so that the anonymous Glide target can capture
        // it.
        Platform finalPlatform = platform;
        // The note's getVideoUrl() value is loaded as a Bitmap to use as the share image, and the
        // same value becomes the share link once the image is ready.
        Glide.with(getContext()).asBitmap().load(travelNotes.get(selectedPosition).getVideoUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                //设置显示的图片
                shareParams.setImageData(resource);
                //设置分享链接
                shareParams.setUrl(travelNotes.get(selectedPosition).getVideoUrl());
                //如果platform不为空;设置监听，分享回调
                if (finalPlatform != null) {
                    //设置分享事件回调
                    finalPlatform.setPlatformActionListener(shareListener);
                    //执行分享
                    finalPlatform.share(shareParams);
                } else {
                    // When no platform is found, nothing is shared and only a debug line is
                    // logged.
                    LogUtils.d("FavoriteTravelsFragment", "ShareSDK.getPlatform is error ,platform = null");
                }

            }
        });
    }

    /**
     * 更新分享数量
     */
    private void updateShareCount() {
        // Raises the local count by one and redraws the row before reporting to the server. Both
        // server callbacks are empty, so the raised local number stays whatever the report's
        // outcome.
        travelNotes.get(selectedPosition).setShareNum(travelNotes.get(selectedPosition).getShareNum() + 1);
        adapter.setData(selectedPosition, travelNotes.get(selectedPosition));
        TravelsManager.getInstance().travelShare(travelNotes.get(selectedPosition).getId(), new TravelsThumbAddOrCancelCallBack() {
            @Override
            public void onTravelsThumbAddOrCancelSuccess(boolean success) {
            }

            @Override
            public void onTravelsThumbAddOrCancelFailure(int errorCode, String errorMassage) {

            }
        }, this);
    }

    @Override
    public void onClick(View v) {
        // Both retry texts start a fresh load, which checks the network again first.
        switch (v.getId()) {
            case R.id.tv_network_error:
            case R.id.tv_request_error:
                loadThumbTravels();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing is paired: it starts on resume and ends on pause under the same
        // page name.
        MobclickAgent.onPageStart("FavoriteTravelsFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FavoriteTravelsFragment");
    }
}
