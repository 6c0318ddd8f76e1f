/*
 * Hosts the NVT live-play screen: on creation it sets the shared DVR layout with a dark status-bar
 * style and loads NvtLivePlayFragment as the root fragment. It joins the DeviceConnectionManager
 * car listeners while resumed and leaves them on destroy, and it closes itself as soon as the car
 * connection drops.
 */
package com.branefen.aicar.ui.activity.live;

import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.aicar.ui.activity.base.MPaasActivity;
import com.branefen.aicar.ui.fragment.nvt.NvtLivePlayFragment;

public class DvrLiveNvtActivity extends MPaasActivity implements DeviceConnectionManager.CarListener {
    private static final String TAG = DvrLiveNvtActivity.class.getSimpleName();


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_dvr);
        StatusBarHelper.setStatusBarLightMode(this, false);
        initDefaultFragment(getIntent());
    }

    private void initDefaultFragment(Intent intent) {
        LogUtils.v(new Object[]{TAG, "intoDefaultFragment.."});
        // findFragment keeps a recreated activity from adding a second play fragment on top of one
        // the fragment manager has already restored.
        if (null == findFragment(NvtLivePlayFragment.class)) {

            try {
                // An exception from loading the root fragment is only printed, so the content area
                // stays empty instead of the activity crashing.
                loadRootFragment(R.id.layout_fragment_content, NvtLivePlayFragment.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.v(new Object[]{TAG, "onResume.."});
        DeviceConnectionManager.getInstance().addCarListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.v(new Object[]{TAG, "onDestroy.."});
        DeviceConnectionManager.getInstance().removeCarListener(this);
    }

    @Override
    public void onCarConnected() {

    }

    @Override
    public void onCarDisconnected() {
        LogUtils.v(new Object[]{TAG, "onNvtDeviceDisconnect.."});
        // Closing on disconnect keeps the player from staying open with no device behind it.
        finish();
    }
}
