/*
 * Shows a fixed list of child POIs to an AdapterView, one plain TextView per child, labelled with
 * its name. Each row sets its own click handler, so the listener receives the child's location
 * rather than a row index. The listener is read at click time, so it can be set or replaced after
 * the rows are built.
 */
package com.branefen.aicar.ui.fragment.server.baidusearch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiChildrenInfo;

import java.util.List;

/**
 * The grid of a POI's child places (gates, halls) by name; a tap hands the child's place to the listener.
 */
public class ChildPoiAdapter extends BaseAdapter {
    private final Context context;
    private final List<PoiChildrenInfo> children;
    private ChildPoiClickListener listener;

    public interface ChildPoiClickListener {
        void onPoiClick(LatLng latLng);
    }

    public ChildPoiAdapter(Context context, List<PoiChildrenInfo> children) {
        this.context = context;
        this.children = children;
    }

    public void setChildPoiClickListener(ChildPoiClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The list handed to the constructor must be non-null; its size is the row count.
        return children.size();
    }

    @Override
    public Object getItem(int position) {
        return children.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused with its text and click handler overwritten, so a reused row
        // never reports the child it showed before.
        TextView view = convertView != null ? (TextView) convertView : new TextView(context);
        PoiChildrenInfo child = children.get(position);
        view.setText(child.getName());
        view.setOnClickListener(v -> {
            // Without a listener, taps do nothing.
            if (listener != null) {
                listener.onPoiClick(child.getLocation());
            }
        });
        return view;
    }
}
