/*
 * Test screen whose single text view, when tapped, logs the tap, records a bottom-tab click event
 * with the value "Shop", and then calls reportAllEvent on UploadMPaaSManager.
 */
package com.branefen.aicar.ui.fragment.mine.test;

import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.base.MPaasActivity;
import com.branefen.libaccount.UploadMPaaSManager;

public class DynamicCDPActivity extends MPaasActivity {
    private static final String TAG = DynamicCDPActivity.class.getSimpleName();

    //创建activity的时候
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dynamic_cdpactivity);

        findViewById(R.id.textviewqweeew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(TAG, "-----onClick");

                // The event is recorded first, so the following reportAllEvent call includes it.
                UploadMPaaSManager.getInstance().reportTestClickTabBottomEvent("Shop");

                UploadMPaaSManager.getInstance().reportAllEvent();
            }
        });
    }
}
