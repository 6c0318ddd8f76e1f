/*
 * Quick-adapter list of frames, each bound by loading its thumbnail file into the row's image view
 * through Glide.
 */
package com.branefen.aicar.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.branefen.aicar.R;
import com.branefen.aicar.model.FrameInfo;

import java.io.File;
import java.util.List;

/**
 * The video tailor's frame strip: one thumbnail image per sampled frame.
 */
public class ThumbnailAdapter extends BaseQuickAdapter<FrameInfo, BaseViewHolder> {

    /**
     * The layout passed in must contain iv_item_thumbnail, which convert looks up for every row.
     */
    public ThumbnailAdapter(int layoutResId, List<FrameInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FrameInfo item) {
        ImageView thumbnailView = helper.getView(R.id.iv_item_thumbnail);
        Glide.with(getContext()).load(new File(item.getThumbnailPath())).into(thumbnailView);
    }
}
