/*
 * Hosts live playback for socket-connected DVRs and picks the player fragment from the
 * deviceTypeId extra of the launching intent. Two separate signals close the screen: a Wi-Fi loss
 * reported by WifiStatusObserver, which also shows a toast, and a device disconnect from
 * DeviceConnectionManager. The device listener is added on resume and removed on destroy. Back
 * presses pop inner fragments before the activity itself is left.
 */
package com.branefen.aicar.ui.activity.live;

import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.aicar.live.WifiStatusObserver;
import com.branefen.aicar.ui.activity.base.MPaasActivity;
import com.branefen.aicar.ui.fragment.hc.HCLivePlayFragment;
import com.branefen.aicar.ui.fragment.socket.live.PfdLivePlayFragment;
import com.branefen.commonres.util.ToastHelper;

public class DvrLivePfdActivity extends MPaasActivity implements DeviceConnectionManager.DeviceListener {
    private static final String TAG = DvrLivePfdActivity.class.getSimpleName();


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_dvr);
        StatusBarHelper.setStatusBarLightMode(this, false);
        initDefaultFragment(getIntent());
        // Only a lost network acts here; the available callback is left empty.
        WifiStatusObserver.Companion.getInstance().registerLifecycleListener(this, new WifiStatusObserver.NetworkStateListener() {
            @Override
            public void onNetworkAvailable(boolean isPinged) {

            }

            @Override
            public void onNetworkLost(boolean isNetworkLost) {
                ToastHelper.showShortResId(R.string.text_title_wifi_disconnect);
                finish();
            }
        });

    }

    private void initDefaultFragment(Intent intent) {
        LogUtils.v(new Object[]{TAG, "intoDefaultFragment.."});
        // Without an intent there is no device type to choose a player from, so the screen closes
        // at once.
        if (null == intent) {
            LogUtils.v(new Object[]{TAG, "intoDefaultFragment..null == intent"});
            finish();
            return;
        }
        String deviceType = intent.getStringExtra("deviceTypeId");
        // The match ignores case, so "wifi_dvr_4g" also selects HCLivePlayFragment; any other
        // value, including a missing extra (null), goes to PfdLivePlayFragment, which receives the
        // raw type string.
        if ("WIFI_DVR_4G".equalsIgnoreCase(deviceType)) {
            // Each branch looks for its own fragment class first, so a recreated activity does not
            // stack a second player on the restored one.
            if (null == findFragment(HCLivePlayFragment.class)) {
                LogUtils.v(new Object[]{TAG, "intoDefaultFragment..deviceType =" + deviceType});
                loadRootFragment(R.id.layout_fragment_content, HCLivePlayFragment.newInstance());
            }

        } else {
            if (null == findFragment(PfdLivePlayFragment.class)) {
                LogUtils.v(new Object[]{TAG, "intoDefaultFragment..deviceType =" + deviceType});
                loadRootFragment(R.id.layout_fragment_content, PfdLivePlayFragment.newInstance(deviceType));
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.v(new Object[]{TAG, "onResume.."});
        DeviceConnectionManager.getInstance().addDeviceListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.v(new Object[]{TAG, "onDestroy.."});
        DeviceConnectionManager.getInstance().removeDeviceListener(this);
    }

    @Override
    public void onDeviceConnected() {
        LogUtils.v(new Object[]{TAG, "onWifiDvrConnected.."});
    }

    @Override
    public void onDeviceDisconnected() {
        LogUtils.v(new Object[]{TAG, "onWifiDvrDisconnect.."});
        finish();
    }

    @Override
    public void onBackPressedSupport() {
        // With two back-stack entries, such as the player and one screen opened over it, a press
        // pops back to the player; with one entry or none, the default back handling runs.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressedSupport();
        }
    }
}
