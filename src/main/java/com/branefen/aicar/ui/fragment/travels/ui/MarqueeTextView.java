/*
 * A text view that always reports itself as focused, so marquee scrolling keeps running even while
 * another view really holds focus.
 */
package com.branefen.aicar.ui.fragment.travels.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 重写此方法,直接返回true,表示获得了焦点,就不会影响跑马灯效果了
     */
    @Override
    public boolean isFocused() {
        return true;
    }

}
