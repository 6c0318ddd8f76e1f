/*
 * Test fragment hosting a CdpAdvertisementView plus two buttons. The view is given the space code
 * "yuzhi_02" on every resume, not just once. The start button's case does nothing, and the update
 * button calls updateLocalH5Html, whose body is empty. onStop records the time of the stop and
 * sets a flag if the network is disconnected at that moment.
 */
package com.branefen.aicar.ui.fragment.mine.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.mpaas.cdp.CdpAdvertisementView;

public class H5TestFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = H5TestFragment.class.getSimpleName();

    /**
     * This holds System.currentTimeMillis() from the latest onStop.
     */
    private long lastStopTime;
    /**
     * This only turns true, in onStop when NetworkUtils reports no connection. Nothing here resets
     * it.
     */
    private boolean wasOffline = false;

    private CdpAdvertisementView adView;

    //创建实例用
    public static H5TestFragment newInstance() {
        Bundle bundle = new Bundle();
        H5TestFragment fragment = new H5TestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the XML root's layout_ attributes are not applied
        // against a container.
        View view = inflater.inflate(R.layout.activity_h5_test, null);
        view.findViewById(R.id.start_local_H5_html).setOnClickListener(this);
        view.findViewById(R.id.update_local_H5_html).setOnClickListener(this);

        adView = view.findViewById(R.id.pit_cdp_cav);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, so returning to this page sets the space code again.
        adView.updateSpaceCode("yuzhi_02");
    }

    @Override
    public void onStop() {
        super.onStop();
        lastStopTime = System.currentTimeMillis();
        LogUtils.d(TAG, "----H5TestFragment---onStop-" + NetworkUtils.isConnected());
        if (!NetworkUtils.isConnected()) {
            wasOffline = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_local_H5_html:
                break;
            case R.id.update_local_H5_html:
                updateLocalH5Html();
                break;
            default:
                break;
        }
    }

    private void updateLocalH5Html() {
    }
}
