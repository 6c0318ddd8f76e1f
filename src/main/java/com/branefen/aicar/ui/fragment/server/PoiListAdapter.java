/*
 * Supplies Baidu search POIs to an AdapterView, showing each POI's name and address, plus a nested
 * grid of child POIs when its detail info has any. Each nested grid gets its own ChildPoiAdapter
 * that reports clicks back to this adapter. This adapter then forwards the clicked LatLng to the
 * single PoiClickListener set through setPoiClickListener. The list passed to the constructor is
 * used directly, without copying, so its current contents drive getCount and getView.
 */
package com.branefen.aicar.ui.fragment.server;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiChildrenInfo;
import com.baidu.mapapi.search.core.PoiDetailInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.server.baidusearch.ChildPoiAdapter;

import java.util.List;

public class PoiListAdapter extends BaseAdapter implements ChildPoiAdapter.ChildPoiClickListener {

    private PoiClickListener listener = null;
    private Context context;
    private List<PoiInfo> poiList;

    public PoiListAdapter(Context context, List<PoiInfo> poiList) {
        this.context = context;
        this.poiList = poiList;
    }

    @Override
    public int getCount() {
        return poiList.size();
    }

    @Override
    public Object getItem(int position) {
        return poiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiViewHolder holder = null;
        View view;
        // Rows are recycled: a new row is inflated and its child views cached in a PoiViewHolder
        // tag only when convertView is null. Otherwise the cached holder is reused, so every field
        // below must be reset for each position.
        if (convertView == null) {
            holder = new PoiViewHolder();
            view = View.inflate(context, R.layout.poi_item, null);
            holder.nameView = (TextView) view.findViewById(R.id.poi_name);
            holder.addressView = (TextView) view.findViewById(R.id.poi_address);
            holder.childGridView = (GridView) view.findViewById(R.id.childer_poi_gridview);
            view.setTag(holder);
        } else {
            holder = (PoiViewHolder) convertView.getTag();
            view = convertView;
        }

        holder.nameView.setText(poiList.get(position).getName());
        holder.nameView.setTextColor(Color.rgb(65, 105, 225));
        holder.addressView.setText(poiList.get(position).getAddress());
        holder.addressView.setTextColor(Color.rgb(65, 105, 225));

        PoiDetailInfo poiDetailInfo = poiList.get(position).getPoiDetailInfo();
        // The grid is hidden when there is no detail info, no children list or an empty one.
        // Because recycled rows keep their previous state, visibility is set in both branches.
        if (null == poiDetailInfo || null == poiDetailInfo.getPoiChildrenInfoList() || poiDetailInfo.getPoiChildrenInfoList().size() <= 0) {
            holder.childGridView.setVisibility(View.GONE);
        } else {
            holder.childGridView.setVisibility(View.VISIBLE);
            List<PoiChildrenInfo> poiChildrenInfoList = poiDetailInfo.getPoiChildrenInfoList();
            // A new child adapter is built on every bind with this adapter as its listener, so
            // child clicks arrive at onPoiClick below.
            ChildPoiAdapter mChildPoiAdapter = new ChildPoiAdapter(context, poiChildrenInfoList);
            mChildPoiAdapter.setChildPoiClickListener(this);
            holder.childGridView.setAdapter(mChildPoiAdapter);
        }

        return view;
    }

    private static class PoiViewHolder {
        TextView nameView;
        TextView addressView;
        GridView childGridView;
    }

    @Override
    public void onPoiClick(LatLng latLng) {
        // setPoiClickListener must have been called before any child click, since listener starts
        // as null.
        listener.onPoiClick(latLng);
    }

    public void setPoiClickListener(PoiClickListener listener) {
        this.listener = listener;
    }

    public interface PoiClickListener {
        void onPoiClick(LatLng latLng);
    }
}
