/*
 * Shows the advertisement list for one CDP space, whose id arrives as the "spaceId" intent extra.
 * onCreate binds the title bar, the advertisement view, the scroll view that holds it and an
 * empty-state layout. A missing or empty id shows the empty layout at once; otherwise
 * loadSpaceInfo asks AdManager for the space. The callback then switches between the scroll view
 * and the empty layout: a non-empty object list hands the space code to the advertisement view,
 * while an empty list, a null list or a failure shows the empty layout and a short toast.
 */
package com.branefen.aicar.ui.activity.mpaas;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alipay.mobile.antui.basic.AUTitleBar;
import com.branefen.aicar.R;
import com.branefen.aicar.c.cdp.AdManager;
import com.branefen.aicar.ui.activity.base.MPaasActivity;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.commonres.util.ToastHelper;
import com.mpaas.cdp.CdpAdvertisementView;
import com.mpaas.cdp.structure.SpaceInfo;

public class CdpDetailListActivity extends MPaasActivity {

    /**
     * Read once from the launching intent in onCreate; loadSpaceInfo runs only when it is
     * non-empty.
     */
    private String spaceId;
    private CdpAdvertisementView advertisementView;
    private ScrollView scrollView;
    private RelativeLayout noDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cdp_detail_list);

        StatusBarHelper.setStatusBarLightMode(this, false);

        //设置标题
        AUTitleBar titleBar = (AUTitleBar) findViewById(R.id.cdp_detail_title);
        titleBar.setTitleText(getString(R.string.public_cdp_title));

        advertisementView = (CdpAdvertisementView) findViewById(R.id.cdp_detail_list);
        scrollView = findViewById(R.id.cdp_scrollview);
        noDataLayout = findViewById(R.id.layout_no_data);
        // Hidden up front so that only one of the scroll view and the empty layout is visible;
        // each later branch sets both views together.
        noDataLayout.setVisibility(View.GONE);
        spaceId = getIntent().getStringExtra("spaceId");
        if (TextUtils.isEmpty(spaceId)) {
            scrollView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            loadSpaceInfo();
        }
    }

    /**
     * 拉取广告数据
     */
    private void loadSpaceInfo() {
        // The request is keyed by spaceId; inside the callback the spaceId parameter shadows this
        // field.
        AdManager.getInstance().fetchSpaceInfo(spaceId, new AdManager.AdLoadCallback() {
            @Override
            public void onSuccess2(String spaceId, SpaceInfo spaceInfo) {
                // A null list is handled like a failure: the empty layout plus the same toast.
                if (spaceInfo.spaceObjectList != null) {
                    if (spaceInfo.spaceObjectList.size() > 0) {
                        // Uses the id passed back to the callback, so the view is bound to the
                        // space this response belongs to.
                        advertisementView.updateSpaceCode(spaceId);
                        // runOnUiThread runs the task at once when already on the main thread and
                        // posts it otherwise, so the visibility change works whichever thread
                        // delivers the callback.
                        CdpDetailListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.setVisibility(View.VISIBLE);
                                noDataLayout.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        CdpDetailListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        });
                        // An empty list ends the same way as onFail2, with the empty layout and
                        // the same toast, but the steps are written out here instead of calling
                        // it.
                        ToastHelper.showShortText(getString(R.string.my_shares_can_load_more));
                    }
                } else {
                    onFail2();
                }
            }

            @Override
            public void onFail2() {
                CdpDetailListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                });
                ToastHelper.showShortText(getString(R.string.my_shares_can_load_more));
            }
        });
    }
}
