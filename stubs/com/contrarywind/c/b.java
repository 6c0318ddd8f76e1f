package com.contrarywind.c;

/**
 * Stands in for Android-PickerView's item-selected listener under its shrunk name (com.contrarywind.c.b): the
 * wheel has come to rest on the item at index.
 */
public interface b {

    void onItemSelected(int index);
}
