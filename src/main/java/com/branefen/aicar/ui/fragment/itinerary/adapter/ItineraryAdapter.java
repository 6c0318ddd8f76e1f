/*
 * Binds a list of itinerary records to list rows, one row per record. getView fills each row's
 * day, time range, distance and duration, and shows either a detail label or a selection checkbox.
 * Row views are reused through a ViewHolder kept in the view's tag. setEditMode switches all shown
 * rows between the two modes by setting a flag and asking the list to redraw.
 */
package com.branefen.aicar.ui.fragment.itinerary.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.libaccount.http.entity.remote.MediaGpsRecordPageDetail;

import java.math.BigDecimal;
import java.util.List;

public class ItineraryAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The list is kept as passed in, so later changes to it show after notifyDataSetChanged. A
     * null list counts as empty.
     */
    private List<MediaGpsRecordPageDetail> items;
    /**
     * getView reads this on each bind. Change it only through setEditMode so that the list
     * redraws.
     */
    private boolean editMode = false;

    public ItineraryAdapter(Context context, List<MediaGpsRecordPageDetail> items) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows.
        if(items == null || items.size() == 0) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if(items == null || items.size() == 0) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        if(items == null || items.size() == 0) {
            return 0;
        }
        // The id is the position itself, so an item's id changes when items before it are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its views are looked up once. A recycled row reuses the holder
        // stored in its tag.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_item_itiner_day_new, parent, false);
            holder.dayText = convertView.findViewById(R.id.tv_itiner_day);
            holder.timeText = convertView.findViewById(R.id.tv_itiner_time);
            holder.mileageText = convertView.findViewById(R.id.tv_data_all_mile);
            holder.dayTimeText = convertView.findViewById(R.id.tv_itiner_day_time);
            holder.detailText = convertView.findViewById(R.id.tv_todetial);
            holder.selectBox = convertView.findViewById(R.id.select_box);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Day, time and duration are set to empty text when there is no data, so a recycled row
        // does not keep the previous record's text.
        if (!TextUtils.isEmpty(items.get(position).getBeginTime())) {
            // The day is the first whitespace-separated token of the begin time.
            String date = items.get(position).getBeginTime().split("\\s+")[0];
            holder.dayText.setText(date);
        } else {
            holder.dayText.setText("");
        }

        if (!TextUtils.isEmpty(items.get(position).getBeginTime()) && !TextUtils.isEmpty(items.get(position).getEndTime())) {
            // Joins the second token of the begin time and of the end time with " - ". A begin of
            // "X Y" and an end of "X Z" show as "Y - Z".
            String time = items.get(position).getBeginTime().split("\\s+")[1] + " - " + items.get(position).getEndTime().split("\\s+")[1];
            holder.timeText.setText(time);
        } else {
            holder.timeText.setText("");
        }

        if (items.get(position).getMileage() != Double.NaN) {
            // Divides the mileage by 1000, then rounds half up to one decimal. 12345 becomes
            // 12.345, which becomes 12.3.
            double mileage = items.get(position).getMileage() / 1000.0;
            if (mileage != Double.NaN) {
                mileage = BigDecimal.valueOf(mileage).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                holder.mileageText.setText(mileage + "");
            }
        }

        // A total time of 0 leaves the duration empty instead of showing 00:00:00.
        if (items.get(position).getTotalTime() != 0) {
            String totalTime =  formatDuration(items.get(position).getTotalTime());
            holder.dayTimeText.setText(totalTime);
        } else {
            holder.dayTimeText.setText("");
        }

        // Edit mode hides the detail label and shows the checkbox, ticked from the record's own
        // selected flag.
        if (editMode) {
            holder.detailText.setVisibility(View.GONE);
            holder.selectBox.setVisibility(View.VISIBLE);
            holder.selectBox.setChecked(items.get(position).isSelected());
        } else {
            holder.selectBox.setVisibility(View.GONE);
            holder.detailText.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * 格式化秒数
     * @param seconds 秒数
     * @return HH:mm:ss
     */
    public String formatDuration(long seconds) {
        // The modulo drops whole days: 3725 gives 01:02:05, and 90000 gives 01:00:00. Each part
        // below 10 gets a leading zero.
        long hours = seconds % (24 * 60 * 60) / (60 * 60);
        long minutes = seconds % (60 * 60) / 60;
        long second = seconds % 60;
        return (hours < 10 ? "0" + hours : "" + hours) + ":" + (minutes < 10 ? "0" + minutes: "" + minutes) + ":" + (second < 10 ? "0" + second : "" + second);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // notifyDataSetChanged makes the list call getView again, which applies the new mode to
        // each shown row.
        notifyDataSetChanged();
    }

    /**
     * Caches a row's views so that binding a recycled row skips findViewById.
     */
    static class ViewHolder {
        public TextView dayText;
        public TextView timeText;
        public TextView mileageText;
        public TextView dayTimeText;
        public TextView detailText;
        public CheckBox selectBox;
    }
}
