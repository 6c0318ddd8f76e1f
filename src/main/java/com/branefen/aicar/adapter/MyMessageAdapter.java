/*
 * Fills a list view with message entries, each showing a title, content, send time and a type
 * icon. getView inflates a new row on every call, ignoring convertView, and fills it from the
 * entity at that position. getItem returns null and getItemId returns 0, so callers cannot get an
 * entity back through the adapter. setItems swaps the list and triggers a redraw.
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
import com.branefen.libaccount.http.entity.message.MyMessageNewItemEntity;

import java.util.ArrayList;

public class MyMessageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MyMessageNewItemEntity> items;
    /**
     * Only indexes 0, 1 and 2 are read by getView: 0 is the system icon, 1 the warning icon and 2
     * the cloud icon.
     */
    private int[] typeIcons = {R.drawable.my_message_system,
            R.drawable.my_message_warning,
            R.drawable.my_message_cloud,
            R.drawable.my_message_system,
            R.drawable.my_message_system,
            R.drawable.my_message_system,
            R.drawable.my_message_cloud,
            R.drawable.my_message_system,
            R.drawable.my_message_system,
            R.drawable.my_message_system
    };
    LayoutInflater inflater;

    public MyMessageAdapter(Context ctx, ArrayList<MyMessageNewItemEntity> newItemEntities) {
        this.context = ctx;
        this.items = newItemEntities;
        // Taken from the context once and reused by every getView call.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // A null or empty list gives 0 rows, so getView never touches a null list.
        return items == null || items.isEmpty()? 0 : items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view and holder are built for every row. With a null parent, the root layout's
        // params from the XML are not applied.
        View view = inflater.inflate(R.layout.layout_my_message_view_item, null);
        MessageViewHolder holder = new MessageViewHolder();
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.detail = (TextView) view.findViewById(R.id.detail);
        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.time = (TextView) view.findViewById(R.id.time);
        view.setTag(holder);
        MyMessageNewItemEntity entity = items.get(position);
        holder.title.setText(entity.getTitle());
        holder.detail.setText(entity.getContent());
        holder.time.setText(entity.getSendTime());
        int type = entity.getMessageType();
        // Message type 0 maps to the system icon, 7 to cloud and 10 to warning. Every other type
        // falls back to system, for example type 3 gives typeIcons[0].
        switch (type){
            case 0:
                holder.image.setImageResource(typeIcons[0]);
                break;
            case 7:
                holder.image.setImageResource(typeIcons[2]);
                break;
            case 10://告警信息
                holder.image.setImageResource(typeIcons[1]);
                break;
            default:
                holder.image.setImageResource(typeIcons[0]);
        }
        return view;
    }

    /**
     * Replaces the list reference and asks the list view to redraw from it.
     */
    public void setItems(ArrayList<MyMessageNewItemEntity> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    public static class MessageViewHolder {
        public TextView title;
        public TextView detail;
        public ImageView image;
        public TextView time;
    }
}
