/*
 * Launch screen that sets its layout, asks AdManager to show the splash ad in this activity, then
 * asks it to refresh the ads.
 */
package com.branefen.aicar.ui.activity.main;

import android.os.Bundle;

import com.branefen.aicar.R;
import com.branefen.aicar.c.cdp.AdManager;
import com.branefen.aicar.ui.activity.base.MPaasActivity;

/**
 * 启动页
 */
public class SplashNewActivity extends MPaasActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_new);
        AdManager.getInstance().showSplash(this);
        AdManager.getInstance().refreshAds();
    }
}
