/*
 * Fills a list view with message-detail rows: content, send time, and the entity title shown as
 * the source. Each getView inflates a fresh row and holder, and the list is read directly by
 * position. getItem and getItemId return placeholders, and setItems swaps the list and triggers a
 * redraw.
 */
package com.branefen.aicar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.libaccount.http.entity.message.MyMsgTypeDetailItemEntity;

import java.util.List;

public class MyMsgTypeDetailAdapter extends BaseAdapter{
    private Context context;
    private List<MyMsgTypeDetailItemEntity> items;

    LayoutInflater inflater;
    public MyMsgTypeDetailAdapter(Context ctx,
                                  List<MyMsgTypeDetailItemEntity> newItemEntities) {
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
        // A null or empty list reports 0 rows, so getView is not called on it.
        return items == null || items.isEmpty()? 0 : items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated anew on every call. convertView is not reused, and the holder tag is only set,
        // never read back.
        View view = inflater.inflate(R.layout.layout_mymsg_type_detail_item, null);
        DetailViewHolder holder = new DetailViewHolder();
        holder.detail = (TextView)view.findViewById(R.id.detail);
        holder.time = (TextView)view.findViewById(R.id.time);
        holder.source = (TextView)view.findViewById(R.id.source);
        view.setTag(holder);
        MyMsgTypeDetailItemEntity entity = items.get(position);
        holder.detail.setText(entity.getContent());

        // For type 7 only the first 10 characters of the trimmed send time are shown, so a
        // 19-character value keeps its first 10. The trimmed text must be at least 10 characters
        // long, or substring throws.
        if(items.get(position).getMessageType() == 7){
            holder.time.setText(entity.getSendTime().trim().substring(0,10));
        }else{
            holder.time.setText(entity.getSendTime());
        }
        holder.source.setText(entity.getTitle());
        return view;
    }

    /**
     * Replaces the list reference, no copy is made, then asks the list view to redraw.
     */
    public void setItems(List<MyMsgTypeDetailItemEntity> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    public static class DetailViewHolder {
        public TextView detail;
        public TextView time;
        public TextView source;
    }
}
