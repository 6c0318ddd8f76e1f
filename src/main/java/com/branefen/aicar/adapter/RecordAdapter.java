/*
 * RecyclerView adapter that shows each accident record's event address and passes taps to an
 * optional listener with the tapped view and the row's current position.
 */
package com.branefen.aicar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branefen.aicar.R;
import com.branefen.libaccount.http.entity.accident.AccidentRecordData;

import java.util.List;

/**
 * The list of accident records, each row its event's address; a tap goes to the record click listener.
 */
public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordHolder> {
    private final Context context;
    private final List<AccidentRecordData> records;
    /**
     * Optional; while null, taps are ignored. It is read at click time, so setting it after rows
     * are bound still takes effect.
     */
    private OnRecordClickListener listener;

    public interface OnRecordClickListener {
        void onRecordClick(View v, int position);
    }

    public RecordAdapter(Context context, List<AccidentRecordData> records) {
        this.context = context;
        this.records = records;
    }

    public void setOnRecordClickListener(OnRecordClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecordHolder(LayoutInflater.from(context).inflate(R.layout.item_accident_record, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecordHolder holder, int position) {
        holder.address.setText(records.get(position).getEventAddress());
        // A new click listener is set on each bind, replacing the one left from the record this
        // holder showed before.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // getAdapterPosition is read at click time instead of capturing position, so
                // inserts or removals since binding still give the current index; it is
                // NO_POSITION (-1) while an update is pending.
                listener.onRecordClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Looks up the address TextView once per created view, so each bind skips findViewById.
     */
    static class RecordHolder extends RecyclerView.ViewHolder {
        final TextView address;

        RecordHolder(View itemView) {
            super(itemView);
            address = itemView.findViewById(R.id.tv_accident_record_address);
        }
    }
}
