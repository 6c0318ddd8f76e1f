/*
 * Shows a grid of car-service tiles and turns each tap into navigation to the matching screen.
 * onCreateView fills the shared servers list from a fixed build and binds it to the grid through
 * ServerListAdapter, so a grid position is an index into that list. A tap is ignored apart from a
 * login prompt until the user is logged in; after that it is reported to analytics and dispatched
 * by the tile's type id. Most targets are pushed as fragments onto the grandparent MainFragment,
 * the sharing tile starts an activity, and the renewal tile launches a WeChat mini program.
 * Page-view tracking is paired across onResume and onPause.
 */
package com.branefen.aicar.ui.fragment.intelligent;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.ui.activity.login.LoginActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.accident.AccidentFragment;
import com.branefen.aicar.ui.fragment.cloudsecurity.CloudAntiTheftFragment;
import com.branefen.aicar.ui.fragment.intelligent.adapter.ServerListAdapter;
import com.branefen.aicar.ui.fragment.itinerary.ItineraryFragment;
import com.branefen.aicar.ui.fragment.main.MainFragment;
import com.branefen.aicar.ui.fragment.remote.live.BaiduRemoteCarPositionFragment;
import com.branefen.aicar.ui.fragment.server.ServerGuideFragment;
import com.branefen.aicar.ui.fragment.server.TendFragment;
import com.branefen.aicar.ui.fragment.server.TrafficFragment;
import com.branefen.aicar.ui.fragment.travels.TravelNoteActivity;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.CommonConst;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.entity.devices.AccountDeviceBindInfoItem;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class IntelligentServerFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Serves as both the log tag and the page name given to MobclickAgent, so onPageStart and
     * onPageEnd always report the same page.
     */
    private static final String             logTag = IntelligentServerFragment.class.getSimpleName();

    // Server type ids
    private static final int                TYPE_SERVER_CLOUD_SECURITY          = 1;
    /**
     * Ids are the keys matched in onServerSelected and reportServiceTab, and the id is also handed
     * to ServerGuideFragment so the guide knows which service was asked for.
     */
    private static final int                TYPE_SERVER_TRAFFIC                 = 2;
    private static final int                TYPE_SERVER_ACCIDENT                = 3;
    private static final int                TYPE_SERVER_TEND                    = 4;
    private static final int                TYPE_SERVER_TRAVEL                  = 6;
    private static final int                TYPE_SERVER_CAR_LOCATION            = 7;
    private static final int                TYPE_SERVER_FLOW                    = 8;
    private static final int                TYPE_SERVER_REMOTE                  = 9;

    private GridView                        gridView;
    /**
     * Created eagerly and only cleared and refilled, never replaced, so the adapter and
     * onItemClick always look at the same list object.
     */
    private List<ServerItem>                servers = new ArrayList<>();
    private ServerListAdapter               adapter;

    /**
     * Built on first need and then kept, so repeated taps while logged out reuse one dialog
     * instead of stacking new ones.
     */
    private GlDialog                        loginDialog                         = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root means the layout's own root layout parameters are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.layout_intelligent_server, null);
        initViews(view);
        // Must follow initViews, because refreshServers sets the adapter on gridView.
        refreshServers();
        return view;
    }

    private void initViews(View view)
    {
        gridView = (GridView) view.findViewById(R.id.gv_intelligent_server);
        gridView.setOnItemClickListener(this);
    }

    private void refreshServers()
    {
        LogUtils.d(logTag, "updateServers()");

        // Clearing first keeps a repeated refresh from doubling the tiles.
        servers.clear();
        servers.addAll(buildServerList());

        // Without an attached context no adapter is made, so the list is filled but the grid stays
        // empty.
        if (getContext() != null)
        {
            adapter = new ServerListAdapter(getContext(), servers);
            gridView.setAdapter(adapter);
        }
    }

    private List<ServerItem> buildServerList()
    {
        // The order of additions is the grid order: position 0 is the tend tile (type 4), position
        // 2 is the car location tile (type 7), and position 6 is the renewal tile (type 8).
        List<ServerItem> results = new ArrayList<>();

        ServerItem tend = new ServerItem(TYPE_SERVER_TEND, "看护", R.drawable.icon_server_tend, "无论何时停在哪里都安心");
        results.add(tend);

        ServerItem accident = new ServerItem(TYPE_SERVER_ACCIDENT, "碰撞救援", R.drawable.icon_server_accident, "道路途中发生事故马上有人来护");
        results.add(accident);

        ServerItem loaction = new ServerItem(TYPE_SERVER_CAR_LOCATION, "爱车位置", R.drawable.icon_server_car_location, "手机查看爱车位置实现快速找车");
        results.add(loaction);

        ServerItem track = new ServerItem(TYPE_SERVER_TRAVEL, "行程轨迹", R.drawable.icon_server_itinerary, "轨迹云端同步手机随时回看行程");
        results.add(track);

        ServerItem traffic = new ServerItem(TYPE_SERVER_TRAFFIC, "路况订阅", R.drawable.icon_server_traffic, "自动提醒路况，选择最优路线出行");
        results.add(traffic);

        // This tile carries the remote id but the travel icon, and selecting it opens
        // TravelNoteActivity.
        ServerItem remote = new ServerItem(TYPE_SERVER_REMOTE, "晒一晒", R.drawable.icon_server_travel, "随时随地分享风景");
        results.add(remote);

        ServerItem flow = new ServerItem(TYPE_SERVER_FLOW, "套餐续费", R.drawable.icon_server_renewal, "流量充值，套餐续费");
        results.add(flow);

        return results;
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(logTag);

    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(logTag);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                   WIDGET LISTENERS
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions at or beyond the list size are dropped instead of throwing.
        if (servers != null && servers.size() > 0)
        {
            if (position < servers.size())
            {
                ServerItem item = servers.get(position);
                onServerSelected(item);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                   SERVER OPERATION
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void onServerSelected(ServerItem item)
    {
        if (item != null)
        {
            // The login check comes before any reporting, so taps from a logged-out user are
            // neither uploaded nor tracked.
            if (!AccountManager.getInstance().isLogin())
            {
                showLoginDialog();
                return;
            }

            int type = item.getType();
            String title = item.getTitle();
            // The numeric type goes up as text, for example "4" together with the title of the
            // tend tile.
            uploadAction(String.valueOf(type), title);

            reportServiceTab(type);

            switch (type)
            {
                case TYPE_SERVER_TEND:
                {
                    // Tend, travel and car location all need a bound location device; without one
                    // the user is sent to the guide for that service instead of the feature
                    // screen.
                    if (!BindDevicesManager.getInstance().hadBindLocationDevice())
                    {
                        openServerGuide(type);
                    }
                    else
                    {
                        // Called before the target screen is started, in every branch that needs a
                        // device and also for accident.
                        BindDevicesManager.getInstance().switchServerDevice();

                        Fragment parent = getParentFragment();
                        if (parent != null)
                        {
                            // Assumes this fragment sits in a parent whose own parent is a
                            // MainFragment; start pushes the new screen onto that fragment.
                            MainFragment fragment = (MainFragment)parent.getParentFragment();
                            fragment.start(TendFragment.newInstance(""));
                        }

                    }
                }
                break;

                case TYPE_SERVER_ACCIDENT:
                {
                    // Accident skips the bound-device check that tend, travel and car location
                    // make, but still switches the server device before opening.
                    BindDevicesManager.getInstance().switchServerDevice();

                    Fragment parent = getParentFragment();
                    if (parent != null)
                    {
                        MainFragment fragment = (MainFragment)parent.getParentFragment();
                        fragment.start(AccidentFragment.newInstance(""));
                    }
                }
                break;

                case TYPE_SERVER_TRAVEL:
                {
                    if (!BindDevicesManager.getInstance().hadBindLocationDevice())
                    {
                        openServerGuide(type);
                    }
                    else
                    {
                        BindDevicesManager.getInstance().switchServerDevice();

                        Fragment parent = getParentFragment();
                        if (parent != null)
                        {
                            MainFragment fragment = (MainFragment)parent.getParentFragment();
                            fragment.start(ItineraryFragment.newInstance());
                        }
                    }
                }
                break;

                case TYPE_SERVER_REMOTE:
                {
                    // Opened as a separate activity, with no device check and no
                    // switchServerDevice call.
                    Intent intent = new Intent(getActivity(), TravelNoteActivity.class);
                    startActivity(intent);
                }
                break;

                case TYPE_SERVER_TRAFFIC:
                {
                    // Traffic and cloud security open without any device check or
                    // switchServerDevice call.
                    Fragment parent = getParentFragment();
                    if (parent != null)
                    {
                        MainFragment fragment = (MainFragment)parent.getParentFragment();
                        fragment.start(TrafficFragment.newInstance(""));
                    }
                }
                break;

                case TYPE_SERVER_CLOUD_SECURITY:
                {
                    Fragment parent = getParentFragment();
                    if (parent != null)
                    {
                        MainFragment fragment = (MainFragment)parent.getParentFragment();
                        fragment.start(CloudAntiTheftFragment.newInstance());
                    }
                }
                break;

                case TYPE_SERVER_FLOW:
                {
                    // All renewal logic, including the network check, lives in gotoFlowBuy2.
                    gotoFlowBuy2();
                }
                break;

                case TYPE_SERVER_CAR_LOCATION:
                {
                    if (!BindDevicesManager.getInstance().hadBindLocationDevice())
                    {
                        openServerGuide(type);
                    }
                    else
                    {
                        BindDevicesManager.getInstance().switchServerDevice();

                        Fragment parent = getParentFragment();
                        if (parent != null)
                        {
                            MainFragment fragment = (MainFragment)parent.getParentFragment();
                            fragment.start(BaiduRemoteCarPositionFragment.newInstance());
                        }
                    }
                }
                break;
            }
        }
    }

    private void openServerGuide(int server)
    {
        // Uses the same grandparent lookup as the feature screens, so the guide is pushed onto the
        // same MainFragment stack.
        Fragment parent = getParentFragment();
        if (parent != null)
        {
            MainFragment fragment = (MainFragment)parent.getParentFragment();
            fragment.start(ServerGuideFragment.newInstance(server));
        }
    }

    /**
     * 未登录
     */
    private void showLoginDialog()
    {
        // Three cases: no dialog yet builds and shows one, a hidden dialog is shown again, and a
        // dialog already showing is left alone.
        if (loginDialog == null)
        {
            // Only the positive button has a listener of its own, routing to onLoginConfirmed;
            // touching outside the dialog cancels it.
            loginDialog = new GlDialog.Builder(getContext()).setTitleHidden(false)
                    .setMessage(R.string.public_login_tips)
                    .setNegativeButton(R.string.public_menu_cancel, null)
                    .setPositiveButton(R.string.public_login_immediately, (dialog, which) -> onLoginConfirmed(dialog, which))
                    .setCanceledOnTouchOutside(true)
                    .buildConfirmDialog();
            loginDialog.show();
        }
        else if (!loginDialog.isShowing())
        {
            loginDialog.show();
        }
    }

    /**
     * The dialog and button index passed in are not used; the stored loginDialog is dismissed
     * instead.
     */
    private void onLoginConfirmed(DialogInterface d, int index)
    {
        loginDialog.dismiss();
        gotoLogin();
    }

    private void gotoLogin()
    {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        // The new-task flag lets the login screen start even when the context used is not itself
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * 套餐续费
     */
    private void gotoFlowBuy2() {
        // Picks one of three mini program launches from the bound devices, after first requiring a
        // network; with no network only a toast is shown.
        LogUtils.d(logTag, "gotoFlowBuy()");

        if (NetworkUtils.isNetworkAvailable()) {

            List<AccountDeviceBindInfoItem> items = BindDevicesManager.getInstance().getBindDeviceList();
            // A null or empty bound list both fall through to the no-device branch.
            if (items != null && items.size() > 0) {


                // When the only bound devices are of the Pfd kind, the flow-purchase mini program
                // is opened on its SIM page for the current device.
                boolean isOnlyBindPfdDevice = BindDevicesManager.getInstance().getIsOnlyBindPfdDevice();
                LogUtils.d(logTag, "gotoFlowBuy , isOnlyBindPfdDevice =" + isOnlyBindPfdDevice);

                if (isOnlyBindPfdDevice) {

                    String iccId = BindDevicesManager.getInstance().getCurDeviceIccid();
                    IWXAPI api = WXAPIFactory.createWXAPI(getContext(), CommonConst.weixinAppID);
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = CommonConst.WX_MINIPROGRAM_ID_FLOW_BUY; // 填小程序原始id
                    // With an ICCID of "123" the path becomes "/pages/sim/sim?iccid=123"; with an
                    // empty ICCID no path is set at all.
                    if (!TextUtils.isEmpty(iccId)) {
                        req.path = "/pages/sim/sim?iccid=" + iccId;////拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    }
                    // In the WeChat SDK, 0 selects the released build of the mini program.
                    req.miniprogramType = 0;
                    api.sendReq(req);

                } else {

                    // Other bound devices all open the general mini program on its VIP package
                    // page, with no device parameter.
                    IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), CommonConst.weixinAppID);
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = CommonConst.WX_MINIPROGRAM_ID; // 填小程序原始id
                    req.path = "packageVip/pages/index/index";////拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    req.miniprogramType = 0;
                    api.sendReq(req);
                }

            } else {
                // Only this no-device branch checks that WeChat is installed, showing a long toast
                // and returning before any request is built.
                LogUtils.d(logTag, "gotoFlowBuy() not bind device");
                IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), CommonConst.weixinAppID);
                if (!api.isWXAppInstalled()) {
                    ToastHelper.showLongText(getContext(), "微信应用未安装，请安装后重试。");
                    return;
                }
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = CommonConst.WX_MINIPROGRAM_ID; // 填小程序原始id
                // With nothing bound, the general mini program opens on its smart car page instead
                // of the VIP page.
                req.path = "packageSmartcar/pages/index/smartcar";
                req.miniprogramType = 0;
                api.sendReq(req);
            }

        } else {
            ToastHelper.showShortResId(R.string.public_network_off);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                   数据类
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static class ServerItem
    {
        /**
         * Fields are package-private and set once in the constructor; the getters are the only
         * reads shown.
         */
        int     type;
        String  title;
        int     iconRes;
        String  description;

        public ServerItem(int type, String title, int iconRes, String description) {
            this.type = type;
            this.title = title;
            this.iconRes = iconRes;
            this.description = description;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getDescription() {
            return description;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                   ANALYTICS
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void reportServiceTab(int type)
    {
        // Every tile except the sharing tile sends a label to UploadMPaaSManager; only tend,
        // accident, travel and traffic are also tracked in AnalyticsCollector. The sharing tile
        // (type 9) matches no case here, so only uploadAction records it.
        switch (type)
        {
            case TYPE_SERVER_TEND:
                UploadMPaaSManager.getInstance().reportIntelligentServiceTabEvent("Tend");
                AnalyticsCollector.getInstance().trackEvent("account_tab_tend");
                break;
            case TYPE_SERVER_ACCIDENT:
                UploadMPaaSManager.getInstance().reportIntelligentServiceTabEvent("Accident");
                AnalyticsCollector.getInstance().trackEvent("account_tab_accident");
                break;
            case TYPE_SERVER_CAR_LOCATION:
                UploadMPaaSManager.getInstance().reportIntelligentServiceTabEvent("Car_Location");
                break;
            case TYPE_SERVER_TRAVEL:
                UploadMPaaSManager.getInstance().reportIntelligentServiceTabEvent("Itinerary");
                AnalyticsCollector.getInstance().trackEvent("account_tab_travel");
                break;
            case TYPE_SERVER_TRAFFIC:
                UploadMPaaSManager.getInstance().reportIntelligentServiceTabEvent("Traffic");
                AnalyticsCollector.getInstance().trackEvent("account_tab_traffic");
                break;
            case TYPE_SERVER_CLOUD_SECURITY:
                UploadMPaaSManager.getInstance().reportIntelligentServiceTabEvent("Cloud_Anti_Theft");
                break;
            case TYPE_SERVER_FLOW:

                UploadMPaaSManager.getInstance().reportIntelligentServiceTabEvent("Renewal");

                break;
        }
    }
}
