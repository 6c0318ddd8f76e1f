package com.chad.library.adapter.base.c;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Stands in for BaseRecyclerViewAdapterHelper 3's item click listener under its shrunk name d: a row was
 * tapped; position is the row's index in the adapter's data (headers not counted).
 */
public interface d {

    void a(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
