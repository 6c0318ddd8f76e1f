package com.alipay.mobile.antui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Stands in for the mPaaS AntUI check icon: a plain CheckBox.
 */
public class AUCheckIcon extends CheckBox {

    public AUCheckIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
