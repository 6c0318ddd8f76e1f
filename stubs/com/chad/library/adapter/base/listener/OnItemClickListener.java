package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Stands in for BaseRecyclerViewAdapterHelper 3's OnItemClickListener: a row was tapped; position is the
 * row's index in the adapter's data (headers not counted).
 */
public interface OnItemClickListener {

    void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
