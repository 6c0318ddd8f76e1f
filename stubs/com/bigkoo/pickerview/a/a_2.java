package com.bigkoo.pickerview.a;

import java.util.List;

/**
 * Stands in for Android-PickerView's list adapter under its shrunk name (com.bigkoo.pickerview.a.a_2): the
 * items of a WheelView, shown by their toString.
 */
public class a_2<T> {

    private final List<T> items;

    public a_2(List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.size();
    }

    public Object getItem(int index) {
        return items.get(index);
    }
}
