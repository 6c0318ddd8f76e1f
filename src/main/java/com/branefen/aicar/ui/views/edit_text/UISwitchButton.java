/*
 * An ImageView that acts as a two-state switch. Every click and every call to setSwitchShow or
 * setStatuImages goes through setStatu. setStatu flips isChecked, shows d_n for true or d_c for
 * false, and then reports the new state to the listener.
 */
package com.branefen.aicar.ui.views.edit_text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class UISwitchButton extends ImageView implements android.view.View.OnClickListener {
    private boolean isChecked;
    private int d_n;
    private int d_c;
    private OnSwitchChangeListener listener;

    public UISwitchButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Starts as true, so the first setStatu, normally from setStatuImages, gives false with
        // image d_c.
        isChecked = true;
        setOnClickListener(this);
    }

    /**
     * Always ends with isChecked equal to isShow; for example, setSwitchShow(true) stores false,
     * then setStatu flips it to true, shows d_n and reports true.
     */
    public void setSwitchShow(boolean isShow) {
        // setStatu() flips the state, so store the inverse first
        isChecked = !isShow;
        setStatu();
    }

    public void onClick(View view) {
        setStatu();
    }

    public void setStatuImages(int d_n, int d_c) {
        this.d_n = d_n;
        this.d_c = d_c;
        setStatu();
    }

    public void setStatu() {
        if (isChecked) {
            isChecked = false;
            setImageResource(d_c);
        } else {
            isChecked = true;
            setImageResource(d_n);
        }
        // Fires on every flip, including calls from code, so the listener also hears states set
        // through setSwitchShow and setStatuImages.
        setResult(isChecked);
    }

    private void setResult(boolean curState) {
        if(listener != null) {
            listener.onChangeListener(curState);
        }
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        this.listener = listener;
    }
}
