package com.chad.library.adapter.base.d;

/**
 * Stands in for BaseRecyclerViewAdapterHelper 3's load-more marker under its shrunk name e: an adapter that
 * implements it has a load-more footer, reached through BaseQuickAdapter.d().
 */
public interface e {
}
