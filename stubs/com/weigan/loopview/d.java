package com.weigan.loopview;

/**
 * Stands in for LoopView's item-selected listener under its shrunk name (com.weigan.loopview.d): the wheel has
 * come to rest on the item at index.
 */
public interface d {

    void a(int index);
}
