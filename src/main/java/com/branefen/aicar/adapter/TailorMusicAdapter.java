/*
 * Shows local music entries through BaseQuickAdapter: each row gets a cover image and a title. The
 * title at the selected adapter position is drawn in the theme colour and all others in white.
 * setSelectedPosition records the choice and rebinds all rows.
 */
package com.branefen.aicar.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.branefen.aicar.R;
import com.branefen.aicar.model.LocalMusicInfo;

import java.util.List;

public class TailorMusicAdapter extends BaseQuickAdapter<LocalMusicInfo, BaseViewHolder> {
    private int selectedPosition = -1; // 当前选中的位置
    public TailorMusicAdapter(int layoutResId, List<LocalMusicInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LocalMusicInfo item) {
        helper.setImageResource(R.id.iv_item_tailor_music_cover, item.getCoverResId());
        TextView tv_item_tailor_music_title = helper.getView(R.id.tv_item_tailor_music_title);
        tv_item_tailor_music_title.setText(item.getTitle());
        // 选中项的标题使用主题色
        if (helper.getAdapterPosition() == selectedPosition) {
            tv_item_tailor_music_title.setTextColor(getContext().getResources().getColor(R.color.public_color_theme));
        } else {
            // Unselected rows are reset to white explicitly, so a recycled row does not keep the
            // theme colour.
            tv_item_tailor_music_title.setTextColor(getContext().getResources().getColor(R.color.white));
        }
    }

    /**
     * Rebinding every row lets the previously selected row be redrawn in white and the new one in
     * the theme colour.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged(); // 通知适配器数据集已更改
    }
}
