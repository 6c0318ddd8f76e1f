/*
 * Backs a list of setting choices with one string per row. The row whose string equals the
 * selected one is tinted with the highlight colour and the others get the default colour.
 * selectItem moves the selection by position and redraws the list. Rows are recycled, and each
 * row's TextViews are cached in a ViewHolder stored as the view's tag.
 */
package com.branefen.commonres.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branefen.commonres.R;

import java.util.List;

public class SettingAdapter extends BaseAdapter {
    private List<String> items;
    private final Context context;
    private LayoutInflater inflater;
    private String selected;

    /**
     * settingItem is the selected value at first and is matched by equals against items; if it
     * matches none, no row is highlighted.
     */
    public SettingAdapter(List<String> items, Context context, String settingItem) {
        this.items = items;
        this.selected = settingItem;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The selection is kept as the string, not the position, so equal strings in items would all
     * be highlighted together.
     */
    public void selectItem(int position) {
        this.selected = items.get(position);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
       return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = items.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.public_setting_item, null);
        }
        // A recycled row already carries its holder, so findViewById runs only once per row view.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.setting_name);
            holder.divider = (TextView) convertView.findViewById(R.id.setting_item_div);
            convertView.setTag(holder);
        }

        holder.nameView.setText(formatText(item));

        if (item.equals(selected)) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.public_color_0077E7));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.public_color_333333));
        }

        // The divider is hidden only under the last row; with 3 items, position 2 has none and
        // positions 0 and 1 show it.
        if (position+1 == items.size()) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    /**
     * Replaces every occurrence of MIN with the Chinese word for minutes, so "5MIN" becomes "5分钟".
     */
    private String formatText(String item) {
        if (item.contains("MIN")) {
            return item.replace("MIN", "分钟");
        }
        return item;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView divider;
    }
}
