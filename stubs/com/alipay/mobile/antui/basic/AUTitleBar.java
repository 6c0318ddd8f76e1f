package com.alipay.mobile.antui.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stands in for the mPaaS AntUI title bar: a bar with its title centred.
 */
public class AUTitleBar extends FrameLayout {
    private final TextView title;

    public AUTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        title = new TextView(context);
        title.setTextSize(18);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTitleText(String text) {
        title.setText(text);
    }
}
