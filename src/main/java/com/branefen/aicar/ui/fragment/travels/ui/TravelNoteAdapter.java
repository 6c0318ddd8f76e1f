/*
 * Binds travel-note items to RecyclerView rows through BaseQuickAdapter with load-more support.
 * convert fills each row: circle-cropped avatar, a name that falls back to the signed-in account's
 * name for the user's own notes without a nickname, an optional location, counts, a delete icon
 * controlled by a flag, and a per-row video player. Like, share and delete taps pass the row's
 * adapter position to the matching listener after a fast-click check. When a row leaves the
 * window, its video is paused if it is playing.
 */
package com.branefen.aicar.ui.fragment.travels.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.branefen.aicar.R;
import com.branefen.commonres.player.GlVideoPlayerView;
import com.branefen.commonres.util.ClickUtils;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.http.entity.travelnote.TravelNoteListItemEntity;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.util.List;

public class TravelNoteAdapter extends BaseQuickAdapter<TravelNoteListItemEntity, BaseViewHolder> implements LoadMoreModule {

    private DeleteListener deleteListener;
    private LikeListener likeListener;
    private TravelShareListener shareListener;
    /**
     * Read only in convert, so a change through setDeleteVisible reaches rows bound after it; rows
     * already on screen keep their state until the adapter rebinds them.
     */
    private boolean deleteVisible = false;

    public TravelNoteAdapter(int layoutResId, List<TravelNoteListItemEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, TravelNoteListItemEntity item) {
        ImageView userImageView = holder.getView(R.id.iv_item_travels_user_photo);
        Glide.with(getContext()).load(item.getUserImg())
                .placeholder(R.drawable.icon_user_default)
                .error(R.drawable.icon_user_default)
                .circleCrop()
                .into(userImageView);
        // getAccountId() is called whenever the nickname is empty, so it must not be null in that
        // case.
        if (TextUtils.isEmpty(item.getNickName()) && item.getAccountId().equals(AccountManager.getInstance().getAccountId())) {
            holder.setText(R.id.tv_item_travels_user_name, AccountManager.getInstance().getAccountName());
        } else {
            holder.setText(R.id.tv_item_travels_user_name, item.getNickName());
        }

        TextView userLocationTextView = holder.getView(R.id.tv_item_travels_user_location);
        userLocationTextView.setText(item.getAddress());

        if (TextUtils.isEmpty(item.getAddress())) {
            userLocationTextView.setVisibility(View.GONE);
        } else {
            userLocationTextView.setVisibility(View.VISIBLE);
        }

        holder.setText(R.id.tv_item_travels_date, item.getCreatedDate());
        holder.setText(R.id.tv_item_travels_des, item.getContent());

        TextView likeTextView = holder.getView(R.id.tv_item_travels_like);
        // The selected state lets the view show the liked look when isThumb is true.
        likeTextView.setSelected(item.isThumb());
        likeTextView.setText(String.valueOf(item.getThumbNum()));
        likeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likeListener != null) {
                    if (!ClickUtils.isFastClickShort()) {
                        // The position is read at click time, not bind time, so it stays right
                        // after items are inserted or removed; RecyclerView reports -1 for a
                        // holder that no longer has a position.
                        likeListener.onLike(holder.getAdapterPosition());
                    }
                }
            }
        });
        holder.setText(R.id.tv_item_travels_comment, String.valueOf(item.getCommentNum()));
        TextView shareTextView = holder.getView(R.id.tv_item_travels_share);
        shareTextView.setText(String.valueOf(item.getShareNum()));
        shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    if (!ClickUtils.isFastClickShort()) {
                        shareListener.onShare(holder.getAdapterPosition());
                    }
                }
            }
        });

        ImageView deleteImageView = holder.getView(R.id.iv_item_travels_delete);
        if (deleteVisible) {
            deleteImageView.setVisibility(View.VISIBLE);
        } else {
            deleteImageView.setVisibility(View.GONE);
        }

        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    if (!ClickUtils.isFastClickShort()) {
                        deleteListener.onDelete(holder.getAdapterPosition());
                    }
                }
            }
        });

        GlVideoPlayerView videoPlayerView = holder.getView(R.id.video_item_travels);
        String url = item.getVideoUrl();
        videoPlayerView.setTimeout(3000);
        videoPlayerView.setNormalUrlAndClickPlay(url);

        videoPlayerView.setShowBackBtn(false);
        videoPlayerView.setShowTitle(false);
        //全屏按键功能
        videoPlayerView.setShowFullscreenBtn(false);
        //是否可以滑动调整
        videoPlayerView.setIsTouchWidget(false);
        // The tag and position let the player match this view to the row it belongs to when views
        // are recycled.
        videoPlayerView.setPlayTag(item.getId());
        videoPlayerView.setPlayPosition(holder.getAdapterPosition());
        videoPlayerView.setReleaseWhenLossAudio(false);
        videoPlayerView.setPlaceholder(getContext(), url);

        // This sets a global display type for the player library and runs again on every bind.
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);

        View separatorView = holder.getView(R.id.separator);
        // The last data row hides its separator; the check uses the adapter position at bind time
        // and the current data size.
        if (holder.getAdapterPosition() == getData().size() - 1) {
            separatorView.setVisibility(View.GONE);
        } else {
            separatorView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Every detached row goes through releaseVideo, which also runs the base class's detach
        // handling.
        releaseVideo((BaseViewHolder) holder);
    }

    public void releaseVideo(BaseViewHolder helper) {
        // Calling super here keeps BaseQuickAdapter's own detach handling even when releaseVideo
        // is called directly.
        super.onViewDetachedFromWindow(helper);
        int position = helper.getAdapterPosition();
        // The load-more footer has no video view, so it is skipped.
        if (position == getLoadMoreModule().getLoadMoreViewPosition()) {
            return;
        }
        // getViewOrNull returns null for rows without a video view, so only a player that exists
        // and is playing gets paused.
        GlVideoPlayerView videoView = helper.getViewOrNull(R.id.video_item_travels);
        if (videoView != null) {
            if (videoView.isPlaying2()) {
                videoView.pause2();
            }
        }
    }

    // 设置喜欢Listener
    public void setLikeListener(LikeListener listener) {
        // A null listener is ignored, so the previous listener stays in place.
        if (listener != null) {
            likeListener = listener;
        }
    }

    // 设置分享Listener
    public void setShareListener(TravelShareListener listener) {
        if (listener != null) {
            shareListener = listener;
        }
    }

    // 设置删除Listener
    public void setDeleteListener(DeleteListener listener) {
        if (listener != null) {
            deleteListener = listener;
        }
    }

    // 设置删除按钮是否显示
    public void setDeleteVisible(boolean visible){
        this.deleteVisible = visible;
    }



    public interface LikeListener {
        void onLike(int pos);
    }

    public interface TravelShareListener {
        void onShare(int pos);
    }

    public interface DeleteListener {
        void onDelete(int pos);
    }
}
