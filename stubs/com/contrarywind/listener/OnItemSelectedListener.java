package com.contrarywind.listener;

/**
 * Stands in for Android-PickerView's WheelView OnItemSelectedListener (com.contrarywind.listener): the wheel has
 * come to rest on the item at index.
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
