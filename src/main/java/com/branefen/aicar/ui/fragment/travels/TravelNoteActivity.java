/*
 * Hosts the travel-notes screen. It sets the layout and calls the status-bar helper with light
 * mode off. It then installs TravelNoteFragment as the root unless one is already present, and
 * reports a browse event on every onCreate. Umeng page timing is started in onResume and ended in
 * onPause.
 */
package com.branefen.aicar.ui.fragment.travels;

import android.os.Bundle;

import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.base.MPaasActivity;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.libaccount.UploadMPaaSManager;
import com.umeng.analytics.MobclickAgent;

public class TravelNoteActivity extends MPaasActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_note);

        StatusBarHelper.setStatusBarLightMode(this, false);
        initFragment();

        // Runs on every onCreate, so a recreation after a configuration change reports a second
        // browse event.
        UploadMPaaSManager.getInstance().reportTravelBrowseEvent();
    }


    /**
     * TravelNoteFragment is loaded as the root only when no TravelNoteFragment is found.
     */
    private void initFragment() {
        // When the activity is recreated from saved state, the restored fragment is found here, so
        // a second root is not stacked over it.
        TravelNoteFragment travelNoteFragment = findFragment(TravelNoteFragment.class);
        if (travelNoteFragment == null) {
            loadRootFragment(R.id.layout_travel_note_root, TravelNoteFragment.newInstance(null));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TravelNoteActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TravelNoteActivity");
    }
}
