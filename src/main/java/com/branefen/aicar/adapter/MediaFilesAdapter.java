/*
 * Shows media files as RecyclerView rows with a thumbnail, a type badge, a date and a
 * report-reason label. onCreateViewHolder inflates a row and wraps it in a MediaViewHolder.
 * onBindViewHolder casts the holder and calls bind, which reads the entry at that position from
 * the adapter's shared items list. setItems swaps that list and rebinds every row, and a null list
 * counts as empty.
 */
package com.branefen.aicar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.branefen.aicar.R;
import com.branefen.libaccount.http.entity.tend.TendMediaFilesItem;

import java.util.List;

public class MediaFilesAdapter extends RecyclerView.Adapter {

    private OnMediaClickListener listener;
    private Context context;
    private List<TendMediaFilesItem> items;

    class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbnail;
        private ImageView typeIcon;
        public TextView date;
        public TextView reason;

        /**
         * Remembers the position and entry of the last bind, so the holder knows which item it is
         * showing.
         */
        private int position;
        private TendMediaFilesItem item;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.item_img);
            typeIcon =  (ImageView) itemView.findViewById(R.id.item_type);
            date = (TextView) itemView.findViewById(R.id.item_date);
            reason = (TextView) itemView.findViewById(R.id.item_reason);
        }

        public void bind(int position) {
            this.position = position;
            this.item = items.get(position);
            String url = item.getMediaUrl();
            int type = item.getMediaType();
            // Media types 2 and 4 show the badge over the thumbnail. Every other type hides it,
            // which also clears a badge left by a recycled row.
            if (type == 2 || type == 4) {
                typeIcon.setVisibility(View.VISIBLE);
                url = item.getMediaUrl();
            } else {
                typeIcon.setVisibility(View.GONE);
            }
            // The default thumbnail serves both while loading and on failure, so a missing or
            // broken URL still shows an image. centerCrop fills the view and trims the overflow.
            Glide.with(context)
                    .load(url)
                    .placeholder(R.drawable.thumbnail_default)
                    .error(R.drawable.thumbnail_default)
                    .centerCrop()
                    .into(thumbnail);

            date.setText(item.getMediaDate());
            // Any reason code other than 1, 2 or 3 clears the reason text.
            int reasonType = item.getReportReason();
            if (reasonType == 1) {// 停车抓拍
                reason.setText("停车抓拍");
            } else if (reasonType == 2){// 远程操作
                reason.setText("远程操作");
            } else if(reasonType == 3){// 碰撞拍摄
                reason.setText("碰撞拍摄");
            } else {
                reason.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            listener.onMediaClick(v);
        }
    }

    /**
     * items may be null. getItemCount then reports 0, so bind is never asked for a row.
     */
    public MediaFilesAdapter(Context ctx, List<TendMediaFilesItem> items) {
        this.context = ctx;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tend_media_files_item, parent, false);
        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaViewHolder viewHolder = (MediaViewHolder) holder;
        viewHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Keeps the caller's list reference rather than a copy. notifyDataSetChanged makes the
     * RecyclerView rebind all visible rows from the new list.
     */
    public void setItems(List<TendMediaFilesItem> someItems) {
        this.items = someItems;
        notifyDataSetChanged();
    }

    public interface OnMediaClickListener {
        void onMediaClick(View view);
    }
}
