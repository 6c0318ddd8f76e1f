/*
 * Supplies the grid cells for one group of device functions, each cell showing a function's name
 * and an icon. When the entity carries a non-empty icon string, Glide loads it at the cell's
 * current size. Otherwise getView asks resolveIcon for a bundled drawable, which tries the
 * entity's type id first and its default type id second. Cells are recycled through a view holder
 * kept in the view tag. The adapter stores the application context rather than the one passed in.
 */
package com.branefen.aicar.ui.fragment.device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.device.widget.DeviceGroupGridView;
import com.branefen.libaccount.http.entity.devices.DeviceFunctionListEntity;

import java.util.List;

public class DeviceFunctionAdapter extends BaseAdapter {
    /**
     * The tag is built from the grid view class's simple name, so this adapter's log lines carry
     * that name rather than its own.
     */
    private static final String TAG = DeviceGroupGridView.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;


    /**
     * Kept by reference, not copied, so getCount and getView read whatever the caller's list holds
     * at the moment they are called.
     */
    private List<DeviceFunctionListEntity> functions;

    public DeviceFunctionAdapter(Context context, List<DeviceFunctionListEntity> list) {
        this.context = context.getApplicationContext();
        this.functions = list;

        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return functions.size();
    }

    @Override
    public Object getItem(int position) {
        if (position > getCount()) {
            return null;
        }
        return functions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceFunctionViewHolder viewHolder;
        // A new cell is inflated once and its two child views are cached in the holder. A recycled
        // cell gets the holder back from its tag and skips the findViewById lookups.
        if (convertView == null) {
            viewHolder = new DeviceFunctionViewHolder();
            convertView = inflater.inflate(R.layout.grid_item_car_add, null);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_grid_view_device_add_list_icon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_grid_view_device_add_list_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DeviceFunctionViewHolder) convertView.getTag();
        }

        if (functions == null) {
            return convertView;
        }
        DeviceFunctionListEntity function = functions.get(position);
        if (function != null) {
            viewHolder.nameView.setText(function.getName());


            String icon = function.getIcon();
            // A null or empty icon string falls back to a bundled drawable chosen by type id.
            if (TextUtils.isEmpty(icon)) {
                String typeId = function.getTypeId();
                String defaultTypeId = function.getDefaultTypeId();

                LogUtils.d(new Object[]{TAG,"DeviceFunctionListEntity:typeId="+typeId+",defaultTypeId="+defaultTypeId});

                int resourceId = resolveIcon(typeId, defaultTypeId);
                // Clearing any Glide request still attached to this recycled view stops a remote
                // image from an earlier binding from arriving later and replacing the local
                // drawable.
                Glide.with(context).clear(viewHolder.iconView);
                // If neither id matched, resourceId is 0, and setImageResource(0) leaves the view
                // with no image.
                viewHolder.iconView.setImageResource(resourceId);
            } else {
                loadIcon(viewHolder.iconView, icon);
            }
        }

        return convertView;
    }

    private void loadIcon(ImageView target, String icon) {
        if (!TextUtils.isEmpty(icon)) {
            // The request is sized to the view's current width and height, so the cell's laid-out
            // size decides the decoded bitmap size.
            RequestOptions requestOptions = new RequestOptions().override(target.getWidth(), target.getHeight());
            Glide.with(context)
                    .load(icon)
                    .apply(requestOptions)
                    .into(target);
        }
    }
    /**
     * This is a two-step lookup where 0 means no match. For example, typeId "99" with
     * defaultTypeId "8": the first call falls into the default branch and returns 0, and the
     * second returns the drawable for "8".
     */
    private int resolveIcon(String typeId, String defaultTypeId) {
        int resourceId = resolveIconForType(typeId);
        if (resourceId == 0) {
            resourceId = resolveIconForType(defaultTypeId);
        }
        return resourceId;
    }

    /**
     * Maps a type id string to a bundled drawable by exact string match. Null, empty or unlisted
     * ids return 0, which is never a valid resource id, so callers can treat it as "not found".
     */
    private int resolveIconForType(String typeId) {
        if (TextUtils.isEmpty(typeId)) {
            return 0;
        }

        int resourceId = 0;
        switch (typeId) {
            case "6":
                resourceId = R.drawable.icon_device_type_dvr;
                break;
            case "8":
                resourceId = R.drawable.icon_device_type_gps;
                break;
            case "12134":
                resourceId = R.drawable.icon_device_type_mirror;
                break;
            case "12499":
                resourceId = R.drawable.icon_device_type_aibox;
            break;
            case "2":
                resourceId = R.drawable.icon_device_type_cloud_navi;
            break;
            case "12501":
                resourceId = R.drawable.icon_device_type_car_charger;
            break;
            case "12503":
                resourceId = R.drawable.icon_device_type_car_key;
            break;
            case "1":
                resourceId = R.drawable.icon_device_type_cbbox;
            break;
            default:
                resourceId = 0;
                break;
        }

        return resourceId;
    }

    /**
     * Holds the cell's two child views so that rebinding a recycled cell skips the lookups.
     */
    private static class DeviceFunctionViewHolder {
        ImageView iconView;
        TextView nameView;
    }
}
