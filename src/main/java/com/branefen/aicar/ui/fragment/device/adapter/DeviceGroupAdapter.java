/*
 * Builds a vertical list of device groups, where each row holds a group name and a grid of that
 * group's functions. Every time a row is bound, it gets a fresh DeviceFunctionAdapter over the
 * group's function list, and this adapter installs itself as the grid's item-click listener. A tap
 * in any grid therefore arrives at onItemClick here. That method reads the tapped entity from the
 * grid's own adapter and forwards it to the registered OnFunctionSelectedListener, if one is set.
 */
package com.branefen.aicar.ui.fragment.device.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.device.widget.DeviceGroupGridView;
import com.branefen.libaccount.http.entity.devices.DeviceFunctionListEntity;
import com.branefen.libaccount.http.entity.devices.DeviceProductionDataListEntity;

import java.util.List;

public class DeviceGroupAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private static final String TAG = DeviceGroupAdapter.class.getSimpleName();
    /**
     * There is a single listener slot: setting a new one replaces the old, and null makes taps do
     * nothing beyond logging.
     */
    private OnFunctionSelectedListener listener;

    private Context context;
    private LayoutInflater inflater;
    private List<DeviceProductionDataListEntity> groups;

    public DeviceGroupAdapter(Context context, List<DeviceProductionDataListEntity> list) {
        this.context = context.getApplicationContext();
        this.groups = list;

        inflater = LayoutInflater.from(this.context);
    }

    public void setOnFunctionSelectedListener(OnFunctionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        if (position > getCount()) {
            return null;
        }
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceGroupViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new DeviceGroupViewHolder();
            // The row is inflated once and the name view and nested grid are cached in the holder,
            // which is stored in the tag for reuse.
            convertView = inflater.inflate(R.layout.list_item_device_group, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_devic_group_name);
            viewHolder.gridView = (DeviceGroupGridView) convertView.findViewById(R.id.grid_view_device_group);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DeviceGroupViewHolder) convertView.getTag();
        }

        if (groups == null) {
            return convertView;
        }

        DeviceProductionDataListEntity group = groups.get(position);
        if (group != null) {
            String groupName = group.getGroupName();

            viewHolder.nameView.setText(groupName);

            // A new function adapter is built on every bind, recycled rows included, so the grid
            // always shows this group's list rather than one left over from an earlier row.
            List<DeviceFunctionListEntity> functionListEntities = group.getDeviceFunctionList();
            DeviceFunctionAdapter adapter = new DeviceFunctionAdapter(context, functionListEntities);
            viewHolder.gridView.setAdapter(adapter);

            // Every grid shares this one listener, and onItemClick tells the grids apart by the
            // AdapterView it is handed.
            viewHolder.gridView.setOnItemClickListener(this);

            // A fully transparent selector hides the grid's default press highlight.
            viewHolder.gridView.setSelector(new ColorDrawable(0));
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView != null) {
            // The cast holds because getView only ever sets a DeviceFunctionAdapter on these
            // grids.
            DeviceFunctionAdapter adapter = (DeviceFunctionAdapter) adapterView.getAdapter();
            if (adapter != null) {
                DeviceFunctionListEntity entity = (DeviceFunctionListEntity) adapter.getItem(position);
                LogUtils.d(TAG, "onItemClick,DeviceFunctionListEntity id=" + entity.getTypeId() + ",name=" + entity.getName());

                onFunctionSelected(entity);
            }
        }
    }

    /**
     * Does nothing when no listener has been registered.
     */
    private void onFunctionSelected(DeviceFunctionListEntity entity) {
        if (listener != null) {
            listener.onFunctionSelected(entity);
        }
    }

    private static class DeviceGroupViewHolder {
        TextView nameView;
        DeviceGroupGridView gridView;
    }

    /**
     * Implemented by whoever needs to react to a function chosen in any group's grid.
     */
    public interface OnFunctionSelectedListener {
        void onFunctionSelected(DeviceFunctionListEntity entity);
    }
}
