/*
 * Fills a list view with stored system messages, reusing the message-detail row layout. Each
 * getView inflates a fresh row, sets the message content and time, blanks the source field, and
 * for message type 4 sets a video icon. getItem and getItemId return placeholders, and setItems
 * swaps the list and triggers a redraw.
 */
package com.branefen.aicar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.dao.bean.SysMsgBean;

import java.util.List;

/**
 * 系统消息
 */
public class SysMsgAdapter extends BaseAdapter {
    private Context context;
    private List<SysMsgBean> items;

    LayoutInflater inflater;

    public SysMsgAdapter(Context ctx, List<SysMsgBean> newItemEntities) {
        this.context = ctx;
        this.items = newItemEntities;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        // A null or empty list reports 0 rows, so getView never reads a null list.
        return items == null || items.isEmpty() ? 0 : items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built on each call, so nothing carries over from another message.
        View view = inflater.inflate(R.layout.layout_mymsg_type_detail_item, null);
        SysMsgViewHolder holder = new SysMsgViewHolder();
        holder.icon = view.findViewById(R.id.iv_photo);
        holder.detail = (TextView) view.findViewById(R.id.detail);
        holder.time = (TextView) view.findViewById(R.id.time);
        holder.source = (TextView) view.findViewById(R.id.source);
        view.setTag(holder);
        SysMsgBean entity = items.get(position);

        // Only type 4 gets the video background. Other types keep the layout's default, which is
        // safe because each row is freshly inflated.
        if (4 == entity.getMsgType()) {
            holder.icon.setBackgroundResource(R.drawable.pushmsg_video_item_icon);
        }

        holder.detail.setText(entity.getMsgContent());

        holder.time.setText(entity.getMsgTime());

        // This row layout's source field is always blank for system messages.
        holder.source.setText("");
        return view;
    }

    /**
     * Replaces the list reference and asks the list view to redraw.
     */
    public void setItems(List<SysMsgBean> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    public static class SysMsgViewHolder {
        public ImageView icon;
        public TextView detail;
        public TextView time;
        public TextView source;
    }
}
