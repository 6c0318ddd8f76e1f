package com.branefen.aicar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branefen.aicar.R;
import com.branefen.libaccount.http.entity.tend.TendMsgEventListItem;

import java.util.List;

/**
 * The care (parking watch) messages as a timeline, newest first as the server sends them: a message opens its
 * day with the date when it is the first one or its day differs from the message above; each row shows the
 * message's time and text. A tap hands the row's view, tagged with its position, to the listener.
 */
public class TendTimelineAdapter extends RecyclerView.Adapter<TendTimelineAdapter.TendHolder> {
    private final Context context;
    private List<TendMsgEventListItem> items;
    private OnInnerItemClickListener listener;

    public interface OnInnerItemClickListener {
        void onItemClick(View view);
    }

    public TendTimelineAdapter(Context context, List<TendMsgEventListItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<TendMsgEventListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnInnerItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public TendHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TendHolder(LayoutInflater.from(context).inflate(R.layout.item_tend_timeline, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TendHolder holder, int position) {
        TendMsgEventListItem item = items.get(position);
        String day = day(item);
        holder.day.setText(day);
        holder.day.setVisibility(position == 0 || !day.equals(day(items.get(position - 1))) ? View.VISIBLE : View.GONE);
        String time = item.getCreateTime();
        holder.time.setText(time != null && time.length() > 11 ? time.substring(11) : "");
        holder.content.setText(item.getContent());
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v);
            }
        });
    }

    private static String day(TendMsgEventListItem item) {
        String time = item.getCreateTime();
        return time != null && time.length() >= 10 ? time.substring(0, 10) : "";
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TendHolder extends RecyclerView.ViewHolder {
        final TextView day;
        final TextView time;
        final TextView content;

        TendHolder(View itemView) {
            super(itemView);
            day = itemView.findViewById(R.id.tv_tend_day);
            time = itemView.findViewById(R.id.tv_tend_time);
            content = itemView.findViewById(R.id.tv_tend_content);
        }
    }
}
