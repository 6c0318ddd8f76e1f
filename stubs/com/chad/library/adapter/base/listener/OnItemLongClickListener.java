package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Stands in for BaseRecyclerViewAdapterHelper 3's OnItemLongClickListener: a row was held; position is the
 * row's index in the data. Returns true when the long click was taken.
 */
public interface OnItemLongClickListener {

    boolean onItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
