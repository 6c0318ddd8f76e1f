/*
 * Base fragment for the app's screens with two helpers. setWidgetPara sizes a view to a fraction
 * of the screen width while keeping a given aspect ratio. uploadAction forwards a function-click
 * event to AccountManager.
 */
package com.branefen.aicar.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.branefen.aicar.ui.fragment.base.MPaasFragment;
import com.branefen.libaccount.AccountManager;

public class BaseFragment extends MPaasFragment {

    public BaseFragment() {
        // Required empty public constructor
    }

    /**
     * 按屏幕宽度与分割比例设置控件宽高，保持默认宽高比
     */
    public static void setWidgetPara(View view, int defaultWidth, int defaultHeight, Context context, int dividingRatio) {
        if (context == null || view == null) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int windowsWidth = dm.widthPixels; // 获取手机的宽度
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // For example, with a 1080 px screen, dividingRatio 2 and a 300×200 default, the width
        // becomes 540 and the height becomes 540 × 200/300 = 360.
        layoutParams.width = windowsWidth / dividingRatio;
        // Double arithmetic keeps the fractional ratio, which integer division of defaultHeight by
        // defaultWidth would drop; a defaultWidth of 0 gives an infinite quotient rather than an
        // exception.
        layoutParams.height = (int) ((((double) windowsWidth) / dividingRatio) * (((double) defaultHeight) / defaultWidth));
        view.setLayoutParams(layoutParams);
    }

    public void uploadAction(String fn, String p) {
        // The function name and parameter are passed through unchanged to the account module's
        // click reporting.
        AccountManager.getInstance().uploadActionDeviceFunctionClick(fn, p);
    }
}
