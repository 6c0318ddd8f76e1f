/*
 * Callback through which UISwitchButton reports its new state after every flip.
 */
package com.branefen.aicar.ui.views.edit_text;

public interface OnSwitchChangeListener {
    public void onChangeListener(boolean flag);
}
