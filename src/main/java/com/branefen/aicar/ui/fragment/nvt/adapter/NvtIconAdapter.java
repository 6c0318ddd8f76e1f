/*
 * Shows each ItemMeta as an icon cell with a title, and can replace the icon with a 14-second
 * countdown ring. getCount, getItem and getItemId return 0 or null for a null or empty list, so
 * the grid never calls getView with a bad index. In getView the item's height is used as a
 * background drawable resource, format as the title and hidden as the switch for the countdown.
 * When the countdown reaches 0 it hides itself and shows the icon again.
 */
package com.branefen.aicar.ui.fragment.nvt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.model.ItemMeta;
import com.branefen.commonres.widget.CircleProgressbar;

import java.util.List;

public class NvtIconAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ItemMeta> items;

    public NvtIconAdapter(Context context, List<ItemMeta> items) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before the data arrives.
        int count = 0;
        if( items == null || items.size() == 0 ){
            count = 0;
        }else{
            count = items.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        if( items == null || items.size() == 0 ){
            obj = null;
        }else{
            obj = items.get( position );
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        long itemId = 0;
        if( items == null || items.size() == 0 ){
            itemId = 0;
        }else{
            itemId = position;
        }
        return itemId;
    }

    static class NvtIconHolder{
        public ImageView icon;
        public TextView title;
        public int type;

        CircleProgressbar countdown;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NvtIconHolder holder;
        View view;
        // On a new view the holder is filled and stored in the tag; recycled views reuse it.
        if (convertView == null) {
            holder = new NvtIconHolder();
            view = inflater.inflate(R.layout.layout_item_nvt_icon, parent, false);

            holder.icon = (ImageView) view
                    .findViewById(R.id.iv_remote_icon);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.countdown = (CircleProgressbar) view.findViewById(R.id.iv_remote_icon_anim);
            view.setTag(holder);
        }else{
            holder = (NvtIconHolder) convertView.getTag();
            view = convertView;
        }
        // The item's height field is passed as a drawable resource id for the icon background.
        holder.icon.setBackgroundResource(items.get(position).height);

        // An empty title clears the TextView's current text.
        if(!TextUtils.isEmpty(items.get(position).format)){
            holder.title.setText(items.get(position).format);
        }else{
            holder.title.setText("");
        }

        holder.type = items.get(position).width;

        // A hidden item swaps the icon for a count-back ring; other items force the ring gone and
        // the icon visible, which resets recycled views.
        if( items.get(position).hidden ){
            holder.countdown.setOutLineColor(Color.TRANSPARENT);
            holder.countdown.setProgressLineWidth(5);
            holder.countdown.setProgressType(CircleProgressbar.ProgressType.COUNT_BACK);
            // 14000 ms, so the ring counts back over 14 seconds.
            holder.countdown.setTimeMillis(14000L);
            // The countdown restarts on every bind, so a hidden item that is redrawn starts its 14
            // seconds again.
            holder.countdown.restart();
            holder.countdown.setCountdownProgressListener(1, new CircleProgressbar.CountdownProgressListener() {
                @Override
                public void onProgress(int what, int progress) {
                    // The listener was registered with id 1 and acts only when that id reaches
                    // progress 0. It then restores the icon in the same holder that started the
                    // countdown.
                    if(1 == what && progress == 0){
                        holder.countdown.setVisibility(View.GONE);
                        holder.icon.setVisibility(View.VISIBLE);
                    }
                }
            });

            holder.icon.setVisibility(View.GONE);
            holder.countdown.setVisibility(View.VISIBLE);
        }else {
            holder.countdown.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
        }
        return view;
    }

}
