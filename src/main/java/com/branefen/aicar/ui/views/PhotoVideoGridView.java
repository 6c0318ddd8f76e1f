/*
 * A GridView that always measures to the full height of all its rows instead of a scrollable
 * window onto them.
 */
package com.branefen.aicar.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PhotoVideoGridView extends GridView {
    public PhotoVideoGridView(Context context) {
        super(context);
    }

    public PhotoVideoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoVideoGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // AT_MOST with a very large size lets the grid grow to fit every row; the shift by 2 keeps
        // the size clear of the two bits MeasureSpec uses for the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);


    }
}
