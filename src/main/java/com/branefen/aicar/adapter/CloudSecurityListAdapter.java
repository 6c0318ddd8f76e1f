/*
 * Shows each time-window setting as a "start - end" line, a line of localized weekday names and an
 * on/off switch. Toggling the switch first writes the new state into the item and then tells the
 * optional listener the row position, so the list already holds the change when the listener runs.
 * dayNames turns the comma-separated day numbers into names through DAY_NAMES.
 */
package com.branefen.aicar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.model.MediaInfo;

import java.util.List;

/**
 * 云视频防盗设置列表。MediaInfo 的字段：name 开始时间，path 结束时间，url 星期列表（1 为周一 ... 7 为周日），
 * label 设置分组 id，selected 是否启用。开关的改动先记入条目，再交给 OnSwitchChangedListener。
 */
public class CloudSecurityListAdapter extends BaseAdapter {

    /**
     * Receives the row position and the switch's new state after the item's selected value has
     * been updated.
     */
    public interface OnSwitchChangedListener {
        void onSwitchChanged(int position, boolean isChecked);
    }

    /**
     * String resources indexed by day number minus one, so 1 gives Monday and 7 gives Sunday.
     */
    private static final int[] DAY_NAMES = {R.string.public_week_monday, R.string.public_week_tuesday,
            R.string.public_week_wednesday, R.string.public_week_thursday, R.string.public_week_friday,
            R.string.public_week_saturday, R.string.public_week_sunday};

    private Context context;
    private List<MediaInfo> items;
    private LayoutInflater inflater;
    private OnSwitchChangedListener listener;

    public CloudSecurityListAdapter(Context context, List<MediaInfo> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_item_cloud_security, parent, false);
        }
        MediaInfo item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_cloud_security_time)).setText(item.name + " - " + item.path);
        ((TextView) convertView.findViewById(R.id.tv_cloud_security_days)).setText(dayNames(item.url));
        CompoundButton switchButton = convertView.findViewById(R.id.sw_cloud_security);
        // The old listener is removed before setChecked, because on a recycled row it would
        // otherwise fire and write this state into the previous item and report that item's
        // position.
        switchButton.setOnCheckedChangeListener(null);
        switchButton.setChecked(item.selected);
        // The lambda captures this row's item and position, so each bind replaces the listener
        // with one for the data now shown.
        switchButton.setOnCheckedChangeListener((button, isChecked) -> {
            item.selected = isChecked;
            if (listener != null) {
                listener.onSwitchChanged(position, isChecked);
            }
        });
        return convertView;
    }

    /**
     * "1,2,3" -> 周一 周二 周三；超出 1..7 的数字跳过。
     */
    private String dayNames(String days) {
        StringBuilder builder = new StringBuilder();
        if (days != null) {
            for (String d : days.split(",")) {
                // Blank pieces count as 0 and are skipped; each non-blank piece must parse as an
                // integer. Example: "3, ,9,7" gives the Wednesday and Sunday strings, since the
                // blank piece and 9 fall outside 1..7.
                int n = d.trim().isEmpty() ? 0 : Integer.parseInt(d.trim());
                if (n >= 1 && n <= 7) {
                    // The separating space is added only when the builder already holds a name, so
                    // the result has no leading space.
                    builder.append(builder.length() == 0 ? "" : " ").append(context.getString(DAY_NAMES[n - 1]));
                }
            }
        }
        return builder.toString();
    }
}
