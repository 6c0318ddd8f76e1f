/*
 * Shows a static shop-closed notice: onCreate only inflates activity_shop_closed and sets the
 * status bar mode, with no further logic or input handling.
 */
package com.branefen.aicar.ui.activity.web;

import android.os.Bundle;

import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.base.MPaasActivity;
import com.branefen.aicar.util.StatusBarHelper;

/**
 * 商城关闭提示页
 */
public class ShopClosedActivity extends MPaasActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_closed);
        StatusBarHelper.setStatusBarLightMode(this, false);
    }
}
