/*
 * List adapter for place search results, showing each bean's name in the address text and its city
 * in the district text. setItems swaps the whole list and asks the list view to redraw.
 */
package com.branefen.aicar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.dao.bean.TrafficSearchResultBean;

import java.util.List;

/**
 * The rows of a place search: each result's name over its city, as in the search history.
 */
public class TrafficSearchAdapter extends BaseAdapter {
    private final Context context;
    private List<TrafficSearchResultBean> items;

    public TrafficSearchAdapter(Context context, List<TrafficSearchResultBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<TrafficSearchResultBean> items) {
        this.items = items;
        // Without this call the list view keeps showing the old rows and count.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows, so setItems(null) clears the view.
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
        // Both text views are set on every call, so a recycled row keeps nothing from its previous
        // result.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.layout_traffic_search_item, parent, false);
        TrafficSearchResultBean item = items.get(position);
        ((TextView) view.findViewById(R.id.tv_item_adddress)).setText(item.getName());
        ((TextView) view.findViewById(R.id.tv_item_district)).setText(item.getCity());
        return view;
    }
}
