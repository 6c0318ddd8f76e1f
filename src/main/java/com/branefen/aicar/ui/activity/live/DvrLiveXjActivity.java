/*
 * Opens the shared DVR container layout with a dark status-bar style and listens for network
 * changes through DeviceConnectionManager, adding itself on resume and removing itself on destroy.
 * Because initDefaultFragment only logs, no player fragment is loaded into the container.
 */
package com.branefen.aicar.ui.activity.live;

import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.aicar.ui.activity.base.MPaasActivity;

public class DvrLiveXjActivity extends MPaasActivity implements DeviceConnectionManager.NetworkListener {
    private static final String TAG = DvrLiveXjActivity.class.getSimpleName();

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_dvr);
        StatusBarHelper.setStatusBarLightMode(this, false);
        initDefaultFragment(getIntent());
    }

    private void initDefaultFragment(Intent intent) {
        // The intent passed in is never read, and this step leaves the content area empty.
        LogUtils.v(TAG, "intoDefaultFragment..");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.v(TAG, "onResume..");
        DeviceConnectionManager.getInstance().addNetworkListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.v(TAG, "onDestroy..");
        DeviceConnectionManager.getInstance().removeNetworkListener(this);
    }
}
