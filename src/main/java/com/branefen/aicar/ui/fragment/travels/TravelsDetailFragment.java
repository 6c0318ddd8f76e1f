/*
 * Shows one travel note passed in through the fragment arguments: its video, author, counters and
 * a paged comment list. It also handles the like, comment, share and delete actions. onCreateView
 * finds the views, sets up the comment list, then binds the note and requests comment page 1.
 * Later pages come from the adapter's load-more callback, and pageIndex is shared by loading,
 * retrying and posting. Network calls go through TravelsManager callbacks that update travelNote
 * and the counter views, while a placeholder layout swaps in a no-data, network-error or
 * request-error view in place of the list.
 */
package com.branefen.aicar.ui.fragment.travels;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.bumptech.glide.request.transition.Transition;
import com.branefen.aicar.R;
import com.branefen.aicar.adapter.TravelsCommentAdapter;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.commonres.player.GlVideoPlayerView;
import com.branefen.commonres.util.ClickUtils;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.TravelsManager;
import com.branefen.libaccount.http.entity.travelnote.TravelNoteListItemEntity;
import com.branefen.libaccount.http.entity.travelnote.TravelsCommentBean;
import com.branefen.libaccount.http.inface.travels.TravelNoteCommentListCallBack;
import com.branefen.libaccount.http.inface.travels.TravelsAddCommentCallBack;
import com.branefen.libaccount.http.inface.travels.TravelsDetailRequestCallBack;
import com.branefen.libaccount.http.inface.travels.TravelsThumbAddOrCancelCallBack;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import me.yokeyword.fragmentation.ISupportActivity;

public class TravelsDetailFragment extends BaseFragment implements View.OnClickListener {

    private static final String LOG_TAG = "TravelsDetailFragment";

    /**
     * Callers must put the note in the Bundle as a Serializable under "bean"; without it initData
     * leaves the fragment at once instead of binding anything.
     */
    public static TravelsDetailFragment newInstance(Bundle args) {
        TravelsDetailFragment fragment = new TravelsDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //标题栏
    private ImageView ivCommonBack;
    private TextView tvCommonTitleName;

    //旅程项
    private ImageView ivUserPhoto;
    private TextView tvUserName, tvLocation, tvTravelDate, tvTravelDes, tvLike, tvComment, tvShare;

    //行程
    private TravelNoteListItemEntity travelNote;

    //删除
    private ImageView ivDelete;

    //评论相关
    private RecyclerView travelsCommetList;           //评论列表
    /**
     * Paged adapter for the comments; its load-more module is wired in initCommentList to call
     * loadNextPage.
     */
    private TravelsCommentAdapter commentAdapter;
    /**
     * Backing list first handed to the adapter; showComments reassigns it to the adapter's data
     * list so the size check there sees every comment loaded so far.
     */
    private List<TravelsCommentBean> commentList;
    private int pageIndex = 1;                          //评论列表请求索引
    private LinearLayout mPlaceholderLayout;            //数据访问状态
    private LinearLayout mNoDataView;                   //无数据
    private ImageView ivNoDataPhoto;
    private TextView tvNoData;
    private LinearLayout mNetworkErrorView;             //网络异常
    private TextView tvNetworkErrorFresh;
    private LinearLayout mRequestErrorView;             //数据异常
    private TextView tvRequestErrorFresh;

    //评论编辑
    private EditText etComment;
    private TextView tvSend;       //发送

    //旅程视频
    private GlVideoPlayerView videoPlayer;

    /**
     * Order matters: initViews must run first because the other two use its views, and
     * initCommentList must come before initData because initData's loadComments fills the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_travels_detail, container, false);
        initViews(view);
        initCommentList();
        initData();
        return view;
    }

    private void initData() {
        // If the bundle is null or holds no "bean", travelNote stays null and the else branch
        // below runs instead of binding.
        Bundle bundle = getArguments();
        if (bundle != null) {
            travelNote = (TravelNoteListItemEntity) bundle.getSerializable("bean");
        }
        if (travelNote != null) {
            bindTravelData();
            loadComments();
        } else {
            // With no note there is nothing to show, so onBackPressed is called on the hosting
            // ISupportActivity.
            if (getActivity() != null) {
                ((ISupportActivity) getActivity()).onBackPressed();
            }
        }
    }

    /**
     * 查询旅程详情
     */
    private void requestTravelDetail() {
        // Only the comment count from the fresh detail is used, copied into travelNote and
        // tvComment; a failure is ignored and the old count stays on screen.
        TravelsManager.getInstance().getTravelDetail(travelNote.getId(),
                new TravelsDetailRequestCallBack() {
                    @Override
                    public void onRequestTravelDetailSuccess(TravelNoteListItemEntity entity) {
                        if(entity != null) {
                            travelNote.setCommentNum(entity.getCommentNum());
                            tvComment.setText(String.valueOf(travelNote.getCommentNum()));
                        }
                    }

                    @Override
                    public void onRequestTravelDetailFailure(int errorCode, String errorMsg) {

                    }
                }, this);
    }

    /**
     * 绑定旅程数据
     */
    private void bindTravelData() {
        // The avatar is cropped to a circle, with the default user icon shown while loading and
        // when the image fails.
        Glide.with(getActivity())
                .load(travelNote.getUserImg())
                .placeholder(R.drawable.icon_user_default)
                .error(R.drawable.icon_user_default)
                .circleCrop()
                .into(ivUserPhoto);

        tvUserName.setText(travelNote.getNickName());
        // The account-name fallback applies only when the note has no nickname and belongs to the
        // signed-in account; another user's note with no nickname keeps an empty name.
        if (TextUtils.isEmpty(travelNote.getNickName())
                && travelNote.getAccountId().equals(AccountManager.getInstance().getAccountId())) {       //更新旅程中自己昵称 - 如果未设置昵称就取AccountName
            tvUserName.setText(AccountManager.getInstance().getAccountName());
        }

        tvLocation.setText(travelNote.getAddress());
        if(TextUtils.isEmpty(travelNote.getAddress())) {                                                //地点信息为空则隐藏控件
            tvLocation.setVisibility(View.GONE);
        } else {
            tvLocation.setVisibility(View.VISIBLE);
        }

        tvTravelDate.setText(travelNote.getCreatedDate());

        tvTravelDes.setText(travelNote.getContent());

        tvLike.setText(String.valueOf(travelNote.getThumbNum()));
        // The selected state mirrors isThumb, which toggleThumb later flips together with the
        // count.
        tvLike.setSelected(travelNote.isThumb());

        tvComment.setText(String.valueOf(travelNote.getCommentNum()));
        tvShare.setText(String.valueOf(travelNote.getShareNum()));

        // The same video URL goes to the player for click-to-play and to setPlaceholder.
        videoPlayer.setNormalUrlAndClickPlay(travelNote.getVideoUrl());
        videoPlayer.setPlaceholder(getContext(), travelNote.getVideoUrl());
        GSYVideoType.setShowType(0);

        if(AccountManager.getInstance().getAccountId().equals(travelNote.getAccountId())) {     //显示自己的行程删除按钮
            ivDelete.setVisibility(View.VISIBLE);
        } else {                                                                                //隐藏别人的行程删除按钮
            ivDelete.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化评论列表项
     */
    private InputMethodManager inputMethodManager;
    /**
     * Builds an empty adapter over commentList with load-more enabled and attaches a length cap to
     * the comment box. It needs etComment and travelsCommetList from initViews, and getContext()
     * must be non-null here.
     */
    private void initCommentList() {

        // Kept for sendComment, which hides the soft keyboard after sending.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        commentList = new ArrayList<>();
        commentAdapter = new TravelsCommentAdapter(R.layout.layout_item_travels_comment, commentList);
        commentAdapter.getLoadMoreModule().setEnableLoadMore(true);
        commentAdapter.getLoadMoreModule().setPreLoadNumber(1);
        // Each load-more round advances pageIndex before fetching, so pages are requested as 2, 3,
        // 4 and so on.
        commentAdapter.getLoadMoreModule().setOnLoadMoreListener(() -> loadNextPage());
        travelsCommetList.setLayoutManager(new LinearLayoutManager(getActivity()));
        travelsCommetList.setAdapter(commentAdapter);

        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the text passes 140 characters it is replaced by its first 139; pasting 150
                // characters leaves 139. The setText call fires this watcher again, but the
                // shorter text fails the check, so it does not loop.
                String content = etComment.getText().toString();
                if(!TextUtils.isEmpty(content) && content.length() > 140) {
                    String text = content.substring(0, 139);
                    etComment.getText().clear();
                    etComment.setText(text);
                }
            }
        });
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // pageIndex is advanced before the request; if that request fails, showRequestError steps
        // it back so a retry asks for the same page.
        pageIndex++;
        loadComments();
    }

    /**
     * 加载旅程评论
     */
    private void loadComments() {
        // Without a network no request is made and the network-error view replaces the list; its
        // refresh button calls this method again with the same pageIndex.
        if (!NetworkUtils.isNetworkAvailable()) {
            showNetworkError();
        } else {
            // Asks for page pageIndex with a page size of 10; showComments uses the same 10 to
            // detect the last page, so both values must change together.
            TravelsManager.getInstance()
                    .getTravelNoteCommentList(pageIndex, 10, travelNote.getId(),
                            new TravelNoteCommentListCallBack() {
                                @Override
                                public void onRequestTravelNoteCommentListSuccess(ArrayList<TravelsCommentBean> datas) {
                                    showComments(datas);
                                }

                                @Override
                                public void onRequestTravelNoteCommentListFailure(int errorCode, String errorPrompt) {
                                    showRequestError();
                                }
                            }, this);
        }
    }

    /**
     * 显示评论列表
     */
    private void showComments(ArrayList<TravelsCommentBean> datas) {
        // The log runs only for a non-null list because calling toString on null would throw.
        if (datas != null) {
            LogUtils.w(LOG_TAG, "showRequessSuccess -- CommentDataList = " + datas.toString());
        }
        // A null or empty first page goes to the no-data placeholder instead of the list; an
        // empty later page ends load-more and keeps the comments already shown.
        if (datas != null && datas.size() > 0) {
            // Ends the current load-more round before the new rows are added.
            commentAdapter.getLoadMoreModule().loadMoreComplete();
            // Page 1 replaces whatever is shown, which is how the reload after posting a comment
            // rebuilds the list from the start.
            if (pageIndex == 1) {
                commentAdapter.getData().clear();
            }
            commentAdapter.getData().addAll(datas);
            commentList = commentAdapter.getData();
            commentAdapter.notifyDataSetChanged();
            // With a short page, the argument depends on the total loaded. A first page of 7
            // leaves 7 in all, so loadMoreEnd(true). A third page of 4 after 20 leaves 24, so
            // loadMoreEnd(false).
            if (datas.size() < 10) {                                   //当前接口返回item数目小于请求的pageSize时代表本次为最后一页  结束加载更多操作
                if (commentList.size() < 10) {
                    commentAdapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                    commentAdapter.getLoadMoreModule().loadMoreEnd(false);
                }
            }

            travelsCommetList.setVisibility(View.VISIBLE);
            mPlaceholderLayout.setVisibility(View.GONE);
        } else if (pageIndex > 1) {
            commentAdapter.getLoadMoreModule().loadMoreEnd(false);
            travelsCommetList.setVisibility(View.VISIBLE);
            mPlaceholderLayout.setVisibility(View.GONE);
        } else {
            showEmptyState();
        }
    }


    /**
     * 显示空数据异常
     */
    private void showEmptyState() {
        // Each of the three placeholder methods shows one child of mPlaceholderLayout, hides the
        // other two and hides the list; they differ only in which child is visible.
        mNoDataView.setVisibility(View.VISIBLE);
        mRequestErrorView.setVisibility(View.GONE);
        mNetworkErrorView.setVisibility(View.GONE);
        mPlaceholderLayout.setVisibility(View.VISIBLE);

        travelsCommetList.setVisibility(View.GONE);
    }

    /**
     * 显示网络异常
     */
    private void showNetworkError() {
        mNoDataView.setVisibility(View.GONE);
        mRequestErrorView.setVisibility(View.GONE);
        mNetworkErrorView.setVisibility(View.VISIBLE);
        mPlaceholderLayout.setVisibility(View.VISIBLE);

        travelsCommetList.setVisibility(View.GONE);
    }

    /**
     * 显示请求服务器数据异常
     */
    private void showRequestError() {
        // A failed later page steps pageIndex back so the retry button reloads that page instead
        // of skipping it; page 1 stays 1. The list is hidden even if earlier pages were loaded.
        if(pageIndex > 1) {
            pageIndex--;
        }
        mNoDataView.setVisibility(View.GONE);
        mRequestErrorView.setVisibility(View.VISIBLE);
        mNetworkErrorView.setVisibility(View.GONE);
        mPlaceholderLayout.setVisibility(View.VISIBLE);

        travelsCommetList.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Any click that ClickUtils.isFastClickShort reports as too fast is dropped before any
        // branch runs.
        if (ClickUtils.isFastClickShort()) {
            return;
        }
        switch (view.getId()) {

            // Both the back arrow and the title text navigate back.
            case R.id.iv_common_back:
            case R.id.tv_common_title_name:
                if(getActivity() != null) {
                    ((ISupportActivity)getActivity()).onBackPressed();
                }
                break;

            // Retry reuses the current pageIndex, which showRequestError has already stepped back
            // when needed.
            case R.id.tv_network_error:                     //网络异常点击刷新按钮
            case R.id.tv_request_error:                     //数据异常点击刷新按钮
                loadComments();
                break;

            case R.id.iv_travels_user_photo:                //点击头像
                openUserProfile();
                break;

            case R.id.iv_travels_delete:                    //删除行程
                // The network is checked before the confirmation dialog, so deleteTravel does not
                // check again. deleteDialog is built at the start of initViews, so it exists
                // before any click listener is attached.
                if (!NetworkUtils.isNetworkAvailable()) {   //网络不可用
                    Toast.makeText(getContext(), getResources().getString(R.string.public_network_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!deleteDialog.isShowing()) {
                    deleteDialog.show();
                }
                break;

            case R.id.tv_travels_like:                     //点赞
                toggleThumb();
                break;

            case R.id.tv_travels_share:                     //分享
                // The note's video URL serves as both the image source and the link of the share.
                showShareDialog(travelNote.getVideoUrl());
                break;

            case R.id.tv_travels_send:                      //评论
                sendComment();
                break;

            default:
                break;
        }
    }

    /**
     * 跳转个人旅程详情
     */
    private void openUserProfile() {
        // Playback is paused before start() opens PersonalTravelsFragment with the author's id,
        // avatar URL and nickname.
        if(videoPlayer.isPlaying2()) {
            videoPlayer.pause2();
        }
        Bundle bundle = new Bundle();
        bundle.putString("account_id", travelNote.getAccountId());
        bundle.putString("user_img", travelNote.getUserImg());
        bundle.putString("nick_name", travelNote.getNickName());
        LogUtils.i(LOG_TAG, "跳转详情界面 -- " + bundle.toString());
        start(PersonalTravelsFragment.newInstance(bundle));
    }

    private AlertDialog shareDialog;
    /**
     * Only a completed share updates the share counter and reports the share to the server; errors
     * and cancels are only logged.
     */
    private PlatformActionListener shareListener = new PlatformActionListener() {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            LogUtils.i(LOG_TAG, "share onComplete() --  code = " + i);
            reportShare();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            LogUtils.e(LOG_TAG, "share onError() --  code = " + i + "  , throwable = " + throwable.getMessage());
        }

        @Override
        public void onCancel(Platform platform, int i) {
            LogUtils.w(LOG_TAG, "share onCancel() --  code = " + i);
        }
    };

    /**
     * 展示分享选择弹窗
     */
    private void showShareDialog(String url) {
        // The dialog is built once and reused, so its buttons keep the url from the first call; in
        // this fragment that is always the note's video URL.
        if (shareDialog == null) {
            shareDialog = new AlertDialog.Builder(getActivity()).create();
            View viewDialog = View.inflate(getActivity(), R.layout.layout_travel_share_option_dialog, null);
            viewDialog.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                }
            });
            viewDialog.findViewById(R.id.tv_share_wechat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareTo(url, true);
                }
            });
            viewDialog.findViewById(R.id.tv_share_wechatmoments).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareTo(url, false);
                }
            });
            shareDialog.setCanceledOnTouchOutside(true);
            shareDialog.setView(viewDialog);
        }
        // Background, full display width and bottom gravity are applied each time the dialog is
        // shown.
        if (!shareDialog.isShowing()) {
            shareDialog.show();
            Objects.requireNonNull(shareDialog.getWindow()).setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
            WindowManager.LayoutParams lp = shareDialog.getWindow().getAttributes();
            lp.width = getActivity().getWindowManager().getDefaultDisplay().getWidth(); // 设置宽度
            lp.gravity = Gravity.BOTTOM;
            shareDialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * 分享至
     * @param isWechat 分享目标 会话or朋友圈
     */
    public void shareTo(String url, boolean isWechat) {
        // The picker is closed first. isWechat true picks the Wechat platform and false picks
        // WechatMoments.
        if (shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        Platform platform = null;
        if(isWechat) {
            platform = ShareSDK.getPlatform(Wechat.NAME);
        } else {
            platform = ShareSDK.getPlatform(WechatMoments.NAME);
        }

        Platform.ShareParams params = new Platform.ShareParams();
        // The title is the note's text and the body is the app slogan.
        params.setTitle(travelNote.getContent());
        params.setText(AppSrcConst.appSlogan);
        params.setShareType(6);
        if(platform != null) {
            Platform finalPlatform = platform;
            // The share starts only after Glide has loaded url as a Bitmap. If loading fails,
            // onResourceReady never runs, so nothing is shared and shareListener is not called.
            // finalPlatform exists because the anonymous target needs an effectively final
            // variable.
            Glide.with(getContext())
                    .asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            params.setImageData(resource);
                            params.setUrl(url);
                            finalPlatform.setPlatformActionListener(shareListener);
                            finalPlatform.share(params);
                        }
                    });
        } else {
            LogUtils.d(LOG_TAG, "ShareSDK.getPlatform is error ,platform = null");
        }
    }

    /**
     * 分享行程
     */
    private void reportShare() {
        // The displayed count is the note's share count plus one (3 shows as 4), and the server
        // request's outcome is not used.
        tvShare.setText(String.valueOf(travelNote.getShareNum() + 1));
        TravelsManager.getInstance()
                .travelShare(travelNote.getId(),
                        new TravelsThumbAddOrCancelCallBack() {
                            @Override
                            public void onTravelsThumbAddOrCancelSuccess(boolean success) {

                            }

                            @Override
                            public void onTravelsThumbAddOrCancelFailure(int errorCode, String errorMsg) {
                            }
                        }, this);
    }

    /**
     * 点赞/取消点赞
     */
    private void toggleThumb() {
        if (!NetworkUtils.isNetworkAvailable()) {   //网络不可用
            Toast.makeText(getContext(), getResources().getString(R.string.public_network_unavailable), Toast.LENGTH_SHORT).show();
        } else {
            // Asks the server for the opposite of the current like state. On success the local
            // flag flips and the count moves by one: unliked with 5 becomes liked with 6, and
            // liked with 6 becomes unliked with 5. The callback's success flag is not checked.
            TravelsManager.getInstance()
                    .travelsThumbAddOrCancel(!travelNote.isThumb(), travelNote.getId(),
                            new TravelsThumbAddOrCancelCallBack() {
                                @Override
                                public void onTravelsThumbAddOrCancelSuccess(boolean success) {
                                    travelNote.setThumb(!travelNote.isThumb());      //更新本地对象状态
                                    if (travelNote.isThumb()) {
                                        travelNote.setThumbNum(travelNote.getThumbNum() + 1);
                                        tvLike.setSelected(true);
                                    } else {
                                        travelNote.setThumbNum(travelNote.getThumbNum() - 1);
                                        tvLike.setSelected(false);
                                    }
                                    tvLike.setText(String.valueOf(travelNote.getThumbNum()));
                                }

                                @Override
                                public void onTravelsThumbAddOrCancelFailure(int errorCode, String errorMsg) {
                                    Toast.makeText(getContext(), getResources().getString(R.string.handle_failure_please_try_again_later), Toast.LENGTH_SHORT).show();
                                }
                            }, this);
        }
    }

    /**
     * 发送评论
     */
    private void sendComment() {
        String content = etComment.getText().toString();
        // Empty input is rejected before the network check; the watcher in initCommentList already
        // keeps the text to at most 140 characters.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getContext(), getResources().getString(R.string.please_input_comment_content), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {   //网络不可用
            Toast.makeText(getContext(), getResources().getString(R.string.public_network_unavailable), Toast.LENGTH_SHORT).show();
            return;
        }
        TravelsManager.getInstance()
                .addTravelComment(travelNote.getId(), content,
                        new TravelsAddCommentCallBack() {
                            @Override
                            public void onAddTravelCommentSuccess(TravelsCommentBean commentEntity) {
                                // After a successful post the box is cleared and comments reload
                                // from page 1, replacing the list; requestTravelDetail then
                                // refreshes only the comment counter.
                                etComment.getText().clear();
                                pageIndex = 1;
                                loadComments();
                                requestTravelDetail();      //更新评论总数量
                            }

                            @Override
                            public void onAddTravelCommentFailure(int errorCode, String errorMsg) {
                                Toast.makeText(getContext(), getResources().getString(R.string.add_comment_failure), Toast.LENGTH_SHORT).show();
                            }
                        }, this);

        // The keyboard is hidden as soon as the request is sent, without waiting for its result; a
        // failed send keeps the typed text in the box.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(etComment.getWindowToken(), 0);     //隐藏软键盘
        }
    }

    private void initViews(View view) {

        // The delete dialog is created before any view lookup, so onClick can rely on deleteDialog
        // being non-null.
        initDeleteDialog();

        ivCommonBack = (ImageView) view.findViewById(R.id.iv_common_back);
        ivCommonBack.setOnClickListener(this);
        tvCommonTitleName = (TextView) view.findViewById(R.id.tv_common_title_name);
        tvCommonTitleName.setText(R.string.my_travels_detail_title);
        tvCommonTitleName.setOnClickListener(this);

        ivUserPhoto = (ImageView) view.findViewById(R.id.iv_travels_user_photo);
        ivUserPhoto.setOnClickListener(this);
        tvUserName = (TextView) view.findViewById(R.id.tv_travels_user_name);
        tvLocation = (TextView) view.findViewById(R.id.tv_travels_user_location);
        tvTravelDate = (TextView) view.findViewById(R.id.tv_travels_date);
        tvTravelDes = (TextView) view.findViewById(R.id.tv_travels_des);
        tvLike = (TextView) view.findViewById(R.id.tv_travels_like);
        tvLike.setOnClickListener(this);
        tvComment = (TextView) view.findViewById(R.id.tv_travels_comment);
        tvShare = (TextView) view.findViewById(R.id.tv_travels_share);
        tvShare.setOnClickListener(this);

        ivDelete = (ImageView) view.findViewById(R.id.iv_travels_delete);
        ivDelete.setOnClickListener(this);

        travelsCommetList = (RecyclerView) view.findViewById(R.id.rv_travels_comment);

        mPlaceholderLayout = (LinearLayout) view.findViewById(R.id.layout_placeholder);

        mNoDataView = (LinearLayout) view.findViewById(R.id.layout_no_data);
        ivNoDataPhoto = (ImageView) view.findViewById(R.id.iv_no_data_photo);
        tvNoData = (TextView) view.findViewById(R.id.tv_no_data_text);
        // The no-data placeholder gets the no-comment icon and text, since this screen uses it for
        // an empty comment list.
        ivNoDataPhoto.setImageResource(R.drawable.icon_no_comment);
        tvNoData.setText(R.string.no_comment);

        mNetworkErrorView = (LinearLayout) view.findViewById(R.id.layout_network_error);
        tvNetworkErrorFresh = (TextView) view.findViewById(R.id.tv_network_error);
        tvNetworkErrorFresh.setOnClickListener(this);

        mRequestErrorView = (LinearLayout) view.findViewById(R.id.layout_request_error);
        tvRequestErrorFresh = (TextView) view.findViewById(R.id.tv_request_error);
        tvRequestErrorFresh.setOnClickListener(this);

        etComment = (EditText) view.findViewById(R.id.et_comment);
        tvSend = (TextView) view.findViewById(R.id.tv_travels_send);
        tvSend.setOnClickListener(this);

        videoPlayer = view.findViewById(R.id.video_travels_detail);

        // Back button, title and fullscreen button are turned off for the embedded player. The
        // static onHostResume call below is paired with onHostPause in onDestroyView.
        videoPlayer.setShowBackBtn(false);
        videoPlayer.setShowTitle(false);
        videoPlayer.setShowFullscreenBtn(false);
        videoPlayer.setIsTouchWidget(false);
        videoPlayer.setReleaseWhenLossAudio(false);
        GlVideoPlayerView.onHostResume();

    }

    /**
     * onHostPause balances the onHostResume from initViews, and the player is released along with
     * its view; a recreated view runs initViews again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GlVideoPlayerView.onHostPause();
        videoPlayer.release();
    }

    /**
     * Page start and end are reported to MobclickAgent under LOG_TAG, paired across onResume and
     * onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(LOG_TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(LOG_TAG);
    }

    private GlDialog deleteDialog;
    private void initDeleteDialog(){
        // _this lets the positive button call back into this fragment; the cancel button passes a
        // null listener.
        TravelsDetailFragment _this = this;
        deleteDialog = new GlDialog.Builder(getActivity())
                .setCancelable(true)
                .setMessage(R.string.public_travel_delete_confirm)
                .setNegativeButton(R.string.public_menu_cancel, null)
                .setPositiveButton(R.string.public_menu_confirm, (dialog, which) -> {
                    _this.onDeleteConfirmed(dialog, which);
                })
                .setCanceledOnTouchOutside(true)
                .buildConfirmDialog();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which){
        // The dialog is closed before the request, so on failure only a toast appears and the user
        // must tap delete again.
        deleteDialog.dismiss();
        deleteTravel();
    }

    /**
     * 删除行程
     */
    private void deleteTravel() {
        // On success the fragment leaves through the activity's onBackPressed; on failure it stays
        // open and shows a toast.
        TravelsManager.getInstance()
                .travelDelete(travelNote.getId(),
                        new TravelsThumbAddOrCancelCallBack() {
                            @Override
                            public void onTravelsThumbAddOrCancelSuccess(boolean success) {
                                if (getActivity() != null) {
                                    ((ISupportActivity) getActivity()).onBackPressed();
                                }
                            }

                            @Override
                            public void onTravelsThumbAddOrCancelFailure(int errorCode, String errorMsg) {
                                Toast.makeText(getContext(), getResources().getString(R.string.public_travel_delete_failed), Toast.LENGTH_SHORT).show();
                            }
                        }, this);
    }
}
