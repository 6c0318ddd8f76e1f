package com.weigan.loopview;

import android.content.Context;
import android.util.AttributeSet;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;

import java.util.List;

/**
 * Stands in for LoopView (com.weigan.loopview): a wheel of strings, the same widget as the Android-PickerView
 * stand-in's WheelView under LoopView's names.
 */
public class LoopView extends WheelView {

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<String> items) {
        setAdapter(new ArrayWheelAdapter<>(items));
    }

    public void setCurrentPosition(int index) {
        setCurrentItem(index);
    }

    public void setListener(OnItemSelectedListener listener) {
        setOnItemSelectedListener(listener::onItemSelected);
    }
}
