/*
 * A GridView for device-group rows that measures itself as tall as all its rows instead of
 * scrolling. This lets each grid inside DeviceGroupAdapter's list show every function cell.
 */
package com.branefen.aicar.ui.fragment.device.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DeviceGroupGridView extends GridView{
    public DeviceGroupGridView(Context context) {
        super(context);
    }

    public DeviceGroupGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceGroupGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the largest AT_MOST height so every row is laid out inside a scrolling parent
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // The width spec passes through unchanged; only the height constraint is replaced.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
