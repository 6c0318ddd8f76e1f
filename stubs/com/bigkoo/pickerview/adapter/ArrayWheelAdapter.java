package com.bigkoo.pickerview.adapter;

import java.util.List;

/**
 * Stands in for Android-PickerView's ArrayWheelAdapter (com.bigkoo.pickerview.adapter): the items of a
 * WheelView, shown by their toString.
 */
public class ArrayWheelAdapter<T> {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.size();
    }

    public Object getItem(int index) {
        return items.get(index);
    }
}
