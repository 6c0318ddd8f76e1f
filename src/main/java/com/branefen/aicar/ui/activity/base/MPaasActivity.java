package com.branefen.aicar.ui.activity.base;

import com.mpaas.mas.adapter.api.MPTracker;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Base of the app's fragment-hosting activities: Fragmentation's SupportActivity, with each page
 * shown and left reported to mPaaS's tracker.
 */
public class MPaasActivity extends SupportActivity {

    @Override
    protected void onResume() {
        super.onResume();
        MPTracker.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MPTracker.onActivityPause(this);
    }
}
