/*
 * Binds each comment's author photo, nickname, date and text into a quick-adapter row.
 * Implementing LoadMoreModule turns on the base adapter's load-more footer for paging through
 * further comments.
 */
package com.branefen.aicar.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.branefen.aicar.R;
import com.branefen.libaccount.http.entity.travelnote.TravelsCommentBean;

import java.util.List;

/**
 * Comments of a travel note, one row each (author's photo and name, date, text), paged through the
 * load-more footer.
 */
public class TravelsCommentAdapter extends BaseQuickAdapter<TravelsCommentBean, BaseViewHolder> implements LoadMoreModule {

    public TravelsCommentAdapter(int layoutResId, List<TravelsCommentBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TravelsCommentBean item) {
        ImageView userImageView = helper.getView(R.id.iv_item_comment_user_photo);
        // The default user icon shows while loading and replaces a failed load; circleCrop makes
        // the photo round.
        Glide.with(getContext()).load(item.getUserImg())
                .placeholder(R.drawable.icon_user_default)
                .error(R.drawable.icon_user_default)
                .circleCrop()
                .into(userImageView);
        // setText goes by view id, so the row layout must contain all three text ids.
        helper.setText(R.id.tv_item_comment_user_name, item.getNickName());
        helper.setText(R.id.tv_item_comment_date, item.getCreatedDate());
        helper.setText(R.id.tv_item_comment_content, item.getContent());
    }
}
