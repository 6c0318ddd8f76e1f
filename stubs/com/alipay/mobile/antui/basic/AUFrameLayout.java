/*
 * A plain FrameLayout that passes each constructor's arguments straight through.
 */
package com.alipay.mobile.antui.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stands in for the mPaaS AntUI AUFrameLayout: a plain FrameLayout.
 */
public class AUFrameLayout extends FrameLayout {

    public AUFrameLayout(Context context) {
        super(context);
    }

    public AUFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AUFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
