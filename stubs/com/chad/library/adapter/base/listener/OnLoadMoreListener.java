package com.chad.library.adapter.base.listener;

/**
 * Stands in for BaseRecyclerViewAdapterHelper 3's OnLoadMoreListener: told when the list is scrolled to its
 * end and the next page is wanted.
 */
public interface OnLoadMoreListener {

    void onLoadMore();
}
