package com.weigan.loopview;

/**
 * Stands in for LoopView's OnItemSelectedListener (com.weigan.loopview): the wheel has come to rest on the item
 * at index.
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
