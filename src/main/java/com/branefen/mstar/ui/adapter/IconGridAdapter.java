/*
 * Supplies grid cells built from a list of RemoteIconBean entries, each showing a background icon
 * and a title, with an optional countdown ring shown in place of the icon. getCount, getItem and
 * getItemId all treat a null or empty list as having no items. getView reads the list directly and
 * reuses inflated cells through a view holder stored as the cell's tag.
 */
package com.branefen.mstar.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branefen.commonres.widget.CircleProgressbar;
import com.branefen.mstar.R;
import com.branefen.mstar.bean.RemoteIconBean;

import java.util.List;

public class IconGridAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<RemoteIconBean> remoteIconBeanList;

    /**
     * Stores the caller's list reference without copying it; a null list is allowed and gives an
     * empty grid through the count checks below.
     */
    public IconGridAdapter(Context c, List<RemoteIconBean> remoteDateList) {
        mContext = c;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.remoteIconBeanList = remoteDateList;
    }

    @Override
    public int getCount() {
        // Null and empty both give 0, so the grid never asks getView for a cell when no list was
        // supplied.
        if (remoteIconBeanList == null || remoteIconBeanList.size() == 0) {
            return 0;
        } else {
            return remoteIconBeanList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (remoteIconBeanList == null || remoteIconBeanList.size() == 0) {
            return null;
        } else {
            // The framework only asks for positions below getCount, so position stays within
            // 0..size-1 here.
            return remoteIconBeanList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        if (remoteIconBeanList == null || remoteIconBeanList.size() == 0) {
            return 0;
        } else {
            // The position doubles as the item id; with no list the id falls back to 0.
            return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemoteIconViewHolder viewHolder;
        // On a cell's first use the layout is inflated once, its three child views are looked up,
        // and they are kept in a holder set as the view's tag, so recycled cells skip
        // findViewById.
        if (convertView == null) {
            viewHolder = new RemoteIconViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.layout_item_grid_icon, parent, false);
            viewHolder.iv_remote_icon = convertView.findViewById(R.id.iv_remote_icon);
            viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
            viewHolder.circleProgressbar = convertView.findViewById(R.id.iv_remote_icon_anim);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RemoteIconViewHolder) convertView.getTag();
        }

        // Every bound field is set again on each call, because a recycled cell still carries the
        // previous position's icon, text and visibility.
        viewHolder.iv_remote_icon.setBackgroundResource(remoteIconBeanList.get(position).icon);
        // A null or empty title is written as an empty string rather than skipped, so text left on
        // a recycled cell does not linger.
        if (!TextUtils.isEmpty(remoteIconBeanList.get(position).title))
            viewHolder.tv_title.setText(remoteIconBeanList.get(position).title);
        else
            viewHolder.tv_title.setText("");
        viewHolder.toActivityType = remoteIconBeanList.get(position).toActivityType;

        // With showPbar set, the icon is hidden and the ring counts back from 14000 ms (13 s plus
        // 1 s); when the listener reports progress 0 for what 1, the ring is hidden and the icon
        // shown again.
        if (remoteIconBeanList.get(position).showPbar) {
            final RemoteIconViewHolder finalHolder = viewHolder;
            // The listener is registered under id 1 and checks that same id, so callbacks
            // reporting other ids are ignored.
            final int index = 1;
            viewHolder.circleProgressbar.setOutLineColor(0);
            viewHolder.circleProgressbar.setProgressLineWidth(5);
            viewHolder.circleProgressbar.setProgressType(CircleProgressbar.ProgressType.COUNT_BACK);
            viewHolder.circleProgressbar.setTimeMillis(13 * 1000 + 1000);
            viewHolder.circleProgressbar.restart();
            viewHolder.circleProgressbar.setCountdownProgressListener(index, new CircleProgressbar.CountdownProgressListener() {
                @Override
                public void onProgress(int what, int progress) {
                    // 倒计时结束后隐藏进度条，显示图标
                    if (index == what && progress == 0){
                        finalHolder.circleProgressbar.setVisibility(View.GONE);
                        finalHolder.iv_remote_icon.setVisibility(View.VISIBLE);
                    }
                }
            });
            viewHolder.iv_remote_icon.setVisibility(View.GONE);
            viewHolder.circleProgressbar.setVisibility(View.VISIBLE);
        } else {
            // Without the flag the ring is hidden and the icon shown, clearing any countdown state
            // left on a recycled cell.
            viewHolder.circleProgressbar.setVisibility(View.GONE);
            viewHolder.iv_remote_icon.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Holds one cell's looked-up child views, plus the target activity type copied from its bean
     * during binding.
     */
    static class RemoteIconViewHolder {
        public ImageView iv_remote_icon;
        public TextView tv_title;
        public int toActivityType;
        CircleProgressbar circleProgressbar;
    }
}
