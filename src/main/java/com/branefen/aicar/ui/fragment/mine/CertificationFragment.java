/*
 * An Activity, not a fragment, that shows the certification page. Tapping its icon launches the
 * certification WeChat mini program through the WeChat open SDK. onCreate sets the layout, turns
 * off light status-bar mode and connects the back controls and the icon to onClick. Page start and
 * end are reported to the analytics agent on resume and pause.
 */
package com.branefen.aicar.ui.fragment.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alipay.mobile.framework.app.ui.BaseAppCompatActivity;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.CommonConst;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class CertificationFragment extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * The simple class name is used as the analytics page name for the paired start and end calls.
     */
    private String pageName = CertificationFragment.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_certification);
        StatusBarHelper.setStatusBarLightMode(this, false);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.ll_return_view).setOnClickListener(this);
        findViewById(R.id.iv_common_back).setOnClickListener(this);
        TextView pageTitle = findViewById(R.id.tv_common_title_name);
        pageTitle.setText(R.string.public_mine_certification);
        findViewById(R.id.iv_certification_icon_goto).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_common_back:
            case R.id.ll_return_view: {
                // Both back controls simply finish this activity through the normal back handling.
                this.onBackPressed();
                break;
            }
            case R.id.iv_certification_icon_goto: {
                AnalyticsCollector.getInstance().trackEvent("mine_certification_icon_click");
                launchMiniProgram();
                break;
            }
            default:
                break;
        }
    }

    /**
    * 功能描述: 打开认证微信小程序
    */
    private void launchMiniProgram() {
        // Without a network only a toast appears. Otherwise an IWXAPI is created for the app's
        // WeChat app ID on each tap, and a launch request naming the certification mini program is
        // sent.
        if (NetworkUtils.isNetworkAvailable()) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, CommonConst.weixinAppID);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = CommonConst.WX_MINIPROGRAM_ID_CERTIFICATION; // 填小程序原始id
            // MINIPTOGRAM_TYPE_RELEASE selects the published build of the mini program.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            // The request is handed to the WeChat app. No result handling happens in this
            // activity.
            api.sendReq(req);
        } else {
            ToastHelper.showShortResId(R.string.public_network_off);
        }
    }

}
