package com.chad.library.adapter.base.c;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Stands in for BaseRecyclerViewAdapterHelper 3's item long-click listener under its shrunk name f: a row
 * was held; position is the row's index in the data. Returns true when the long click was taken.
 */
public interface f {

    boolean a(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
