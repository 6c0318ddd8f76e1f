package com.chad.library.adapter.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branefen.aicar.R;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.util.AdapterUtilsKt;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for BaseRecyclerViewAdapterHelper 3's BaseQuickAdapter: a RecyclerView adapter over a data list,
 * one item layout inflated through the library's own getItemView (util/AdapterUtils.kt) and bound by convert;
 * an optional header view before the rows (setHeaderView), item click and long-click listeners, and, for
 * adapters that implement LoadMoreModule, a load-more footer (getLoadMoreModule()).
 */
public abstract class BaseQuickAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 0x10000111;
    private static final int TYPE_LOAD_MORE = 0x10000222;

    private final int layoutResId;
    private final List<T> data;
    private final LoadMore loadMore;
    private View headerView;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private RecyclerView recyclerView;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : data;
        this.loadMore = this instanceof LoadMoreModule ? new LoadMore() : null;
    }

    protected abstract void convert(VH holder, T item);

    /** The data list, the adapter's own: changes to it show after a notify. */
    public List<T> getData() {
        return data;
    }

    /** Replaces the row at index of the data and redraws it. */
    public void setData(int index, T item) {
        data.set(index, item);
        notifyItemChanged(index + headerCount());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    /** Sets the header shown before the rows. */
    public void setHeaderView(View header) {
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        boolean had = headerView != null;
        headerView = header;
        if (had) {
            notifyItemChanged(0);
        } else {
            notifyItemInserted(0);
        }
    }

    /** The load-more footer; only adapters that implement LoadMoreModule have one. */
    public LoadMore getLoadMoreModule() {
        if (loadMore == null) {
            throw new IllegalStateException(getClass().getName() + " does not implement LoadMoreModule");
        }
        return loadMore;
    }

    /** The context of the RecyclerView the adapter is attached to. */
    public Context getContext() {
        return recyclerView.getContext();
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return headerCount() + data.size() + (loadMore != null && loadMore.shown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        return position - headerCount() < data.size() ? TYPE_ITEM : TYPE_LOAD_MORE;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            if (headerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            return new BaseViewHolder(headerView);
        }
        if (viewType == TYPE_LOAD_MORE) {
            return loadMore.createHolder(parent);
        }
        BaseViewHolder holder = new BaseViewHolder(AdapterUtilsKt.getItemView(parent, layoutResId));
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(this, v, position - headerCount());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            return onItemLongClickListener != null && position != RecyclerView.NO_POSITION
                    && onItemLongClickListener.onItemLongClick(this, v, position - headerCount());
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_ITEM) {
            convert((VH) holder, data.get(position - headerCount()));
        } else if (type == TYPE_LOAD_MORE) {
            loadMore.bind((TextView) holder.itemView);
        }
        if (loadMore != null) {
            loadMore.check(position);
        }
    }

    /**
     * The load-more footer: while enabled with a listener and rows shown, reaching the last rows asks the
     * listener for the next page; loadMoreComplete() marks that page loaded, loadMoreEnd(gone) marks the end
     * (the footer says so, or is gone).
     */
    public class LoadMore {

        private boolean enabled;
        private boolean loading;
        private boolean end;
        private boolean endGone;
        private int preloadNumber = 1;
        private OnLoadMoreListener listener;

        public void setEnableLoadMore(boolean enable) {
            enabled = enable;
            notifyDataSetChanged();
        }

        /** Asks for the next page when this many rows or fewer are left below the one shown. */
        public void setPreLoadNumber(int preloadNumber) {
            this.preloadNumber = preloadNumber;
        }

        public void setOnLoadMoreListener(OnLoadMoreListener listener) {
            this.listener = listener;
        }

        /** The page asked for has come: the footer waits for the next end of the list. */
        public void loadMoreComplete() {
            loading = false;
            end = false;
            notifyDataSetChanged();
        }

        /** There are no more pages; gone hides the footer instead of saying so. */
        public void loadMoreEnd(boolean gone) {
            loading = false;
            end = true;
            endGone = gone;
            notifyDataSetChanged();
        }

        /** The footer's adapter position, -1 while it is not shown. */
        public int getLoadMoreViewPosition() {
            return shown() ? headerCount() + data.size() : -1;
        }

        boolean shown() {
            return enabled && listener != null && !data.isEmpty() && !(end && endGone);
        }

        RecyclerView.ViewHolder createHolder(ViewGroup parent) {
            TextView footer = new TextView(parent.getContext());
            float density = parent.getResources().getDisplayMetrics().density;
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
            footer.setGravity(Gravity.CENTER);
            footer.setOnClickListener(v -> load());
            return new BaseViewHolder(footer);
        }

        void bind(TextView footer) {
            footer.setText(end ? R.string.load_more_end : loading ? R.string.load_more_loading : R.string.load_more_tap);
        }

        void check(int position) {
            if (shown() && position >= getItemCount() - 1 - preloadNumber) {
                recyclerView.post(this::load);
            }
        }

        private void load() {
            if (shown() && !loading && !end) {
                loading = true;
                notifyItemChanged(getLoadMoreViewPosition());
                listener.onLoadMore();
            }
        }
    }
}
