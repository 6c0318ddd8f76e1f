package com.chad.library.adapter.base.module;

/**
 * Stands in for BaseRecyclerViewAdapterHelper 3's LoadMoreModule marker: an adapter that implements it has a
 * load-more footer, reached through BaseQuickAdapter.getLoadMoreModule().
 */
public interface LoadMoreModule {
}
