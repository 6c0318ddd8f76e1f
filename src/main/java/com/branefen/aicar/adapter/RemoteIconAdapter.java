/*
 * Shows a grid or list of remote-control icons from ItemMeta entries. Rows are recycled through
 * the convertView tag that holds a RemoteIconViewHolder. For each entry, height is used as the
 * icon background resource, format as the title and width as the holder's type. When hidden is
 * true, the icon is swapped for a circular countdown that restores the icon when it reaches zero.
 * The countdown length comes from countdownMillis, which getView reads on each bind.
 */
package com.branefen.aicar.adapter;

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

public class RemoteIconAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ItemMeta> items;
    /**
     * Defaults to 14 000 ms. A new value from setCountdownMillis only affects rows bound after the
     * call, because getView reads it when it sets up a countdown.
     */
    private int countdownMillis = 14 * 1000;

    public RemoteIconAdapter(Context context, List<ItemMeta> meta) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = meta;
    }

    public void setCountdownMillis(int countdownMillis) {
        this.countdownMillis = countdownMillis;
    }

    @Override
    public int getCount() {
        // A null or empty list reports 0, so the other methods are not asked for positions.
        return items == null || items.size() == 0 ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list gives null and id 0. Otherwise the entry is returned and its
        // position serves as the id.
        return items == null || items.size() == 0 ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items == null || items.size() == 0 ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RemoteIconViewHolder viewHolder;
        View view;
        // A row is inflated only when the adapter view offers no recycled one. Otherwise the
        // holder stored in the tag is reused, so every field below must be reset on each bind.
        if (convertView == null) {
            viewHolder = new RemoteIconViewHolder();
            view = inflater.inflate(R.layout.layout_item_remote_icon, parent, false);
            viewHolder.icon = view.findViewById(R.id.iv_remote_icon);
            viewHolder.title = view.findViewById(R.id.tv_title);
            viewHolder.progressBar = view.findViewById(R.id.iv_remote_icon_anim);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (RemoteIconViewHolder) view.getTag();
        }

        // The entry's height value is used directly as a drawable resource id.
        viewHolder.icon.setBackgroundResource(items.get(position).height);
        // An empty format clears the title, so a recycled row does not keep its previous text.
        if (!TextUtils.isEmpty(items.get(position).format)) {
            viewHolder.title.setText(items.get(position).format);
        } else {
            viewHolder.title.setText("");
        }
        // Stored on the holder only; nothing in this adapter reads it.
        viewHolder.type = items.get(position).width;
        boolean hidden = items.get(position).hidden;
        // A hidden entry gets a back-counting ring with a transparent outline and a 5-wide line.
        // restart starts a fresh countdown of countdownMillis each time the row is bound.
        if (hidden) {
            viewHolder.progressBar.setOutLineColor(Color.TRANSPARENT);
            viewHolder.progressBar.setProgressLineWidth(5);
            viewHolder.progressBar.setProgressType(CircleProgressbar.ProgressType.COUNT_BACK);
            viewHolder.progressBar.setTimeMillis(countdownMillis);
            viewHolder.progressBar.restart();
            // The callback fires with id 1. When progress reaches 0, the ring is hidden and the
            // icon is shown on the holder captured at bind time.
            viewHolder.progressBar.setCountdownProgressListener(1, new CircleProgressbar.CountdownProgressListener() {

                @Override
                public void onProgress(int what, int progress) {
                    if (1 == what && progress == 0) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.icon.setVisibility(View.VISIBLE);
                    }
                }
            });

            // While the countdown runs, only the ring is visible.
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.VISIBLE);

        } else {
            // Non-hidden entries force the ring off and the icon on, which clears a countdown
            // state left by a recycled row.
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.icon.setVisibility(View.VISIBLE);
        }

        return view;
    }

    static class RemoteIconViewHolder {
        public int type;
        public ImageView icon;
        public TextView title;
        CircleProgressbar progressBar;

    }
}
