/*
 * Backs a list of period choices in which each row shows a NamedFlag's name and marks it checked
 * when its enabled value is true. In multiple mode the row uses a check box, otherwise a radio
 * button. The adapter sets no listeners, so a row's mark changes only when the item's enabled
 * value changes and the list is redrawn.
 */
package com.branefen.aicar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.model.NamedFlag;

import java.util.List;

/**
 * 防盗周期列表：预设周期单选（multiple 为 false），自定义的星期可多选（multiple 为 true）；
 * 每行的选中状态就是条目的 enabled。
 */
public class AntiTheftPeriodAdapter extends BaseAdapter {
    private List<NamedFlag> items;
    private boolean multiple;
    private LayoutInflater inflater;

    public AntiTheftPeriodAdapter(Context context, List<NamedFlag> items, boolean multiple) {
        this.items = items;
        this.multiple = multiple;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as empty; getItem and getView use the list directly and are only asked
        // for positions below this count.
        return items == null ? 0 : items.size();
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
        // Recycled rows are reused, and every field below is set on each call so nothing from the
        // row's previous item stays visible.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_item_anti_theft_period, parent, false);
        }
        NamedFlag item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_anti_theft_period_name)).setText(item.name);
        CheckBox check = convertView.findViewById(R.id.cb_anti_theft_period);
        RadioButton radio = convertView.findViewById(R.id.rb_anti_theft_period);
        // Only the control for the current mode is visible; both get the checked state so the
        // visible one is right in either mode.
        check.setVisibility(multiple ? View.VISIBLE : View.GONE);
        radio.setVisibility(multiple ? View.GONE : View.VISIBLE);
        check.setChecked(item.enabled);
        radio.setChecked(item.enabled);
        return convertView;
    }
}
