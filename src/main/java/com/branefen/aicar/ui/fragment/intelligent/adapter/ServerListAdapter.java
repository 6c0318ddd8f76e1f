/*
 * Supplies rows for a grid of IntelligentServerFragment.ServerItem entries, inflating one layout
 * per row and reusing it through a tag-held holder. Each row shows the item's title and
 * description, with the item's icon resource drawn to the left of the description. The list is
 * kept by reference from the constructor.
 */
package com.branefen.aicar.ui.fragment.intelligent.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.intelligent.IntelligentServerFragment;

import java.util.List;

public class ServerListAdapter extends BaseAdapter {

    private static final String TAG = ServerListAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    private Context appContext;
    private List<IntelligentServerFragment.ServerItem> servers;

    public ServerListAdapter(Context context, List<IntelligentServerFragment.ServerItem> servers) {
        this.appContext = context.getApplicationContext();
        this.servers = servers;
        this.inflater = LayoutInflater.from(appContext);
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public Object getItem(int position) {
        if (position > getCount()) {
            return null;
        }
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ServerViewHolder holder;
        // Only a null convertView triggers inflation; any recycled view is assumed to carry a
        // ServerViewHolder tag.
        if (convertView == null) {
            holder = new ServerViewHolder();
            convertView = inflater.inflate(R.layout.intelligment_grid_item_server, null);
            holder.nameText = convertView.findViewById(R.id.tv_intelligent_server_name);
            holder.descText = convertView.findViewById(R.id.tv_intelligent_server_desc);
            convertView.setTag(holder);
        } else {
            holder = (ServerViewHolder) convertView.getTag();
        }

        if (servers == null) {
            return convertView;
        }

        IntelligentServerFragment.ServerItem item = servers.get(position);
        if (item == null) {
            return convertView;
        }

        // 设置服务标题
        String title = item.getTitle();
        holder.nameText.setText(title);

        // 设置服务描述
        String description = item.getDescription();
        holder.descText.setText(description);

        // 设置服务图标
        int iconRes = item.getIconRes();
        // getIconRes must name an existing drawable, because Resources.getDrawable throws
        // NotFoundException for an unknown id such as 0.
        Drawable drawable = appContext.getResources().getDrawable(iconRes);
        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
        // minimum width and height here.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.descText.setCompoundDrawables(drawable, null, null, null);

        return convertView;
    }

    private static class ServerViewHolder {
        TextView nameText;
        TextView descText;
    }
}
