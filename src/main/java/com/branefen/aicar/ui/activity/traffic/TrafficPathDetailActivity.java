/*
 * Shows one saved traffic-route subscription and plans time-first driving routes for it. The
 * subscription comes from the intent's serialized "SubscriberItem" extra, or is fetched by the int
 * "id" extra. Its city and cleaned place names are sent to the Baidu route planner. The
 * asynchronous driving result fills up to three custom tabs with duration and distance, removes
 * tabs for routes that were not returned, and draws the first route. Later tab selections redraw
 * the map from the shared routeLines list. Buttons open a map chooser, hand the item to the edit
 * screen, or delete the subscription after confirmation and then finish.
 */
package com.branefen.aicar.ui.activity.traffic;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.route.RouteSearch;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.IntegralRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.util.MapNavigator;
import com.branefen.aicar.ui.views.map.DrivingRouteOverlayBAIDU;
import com.branefen.commonres.util.CommonUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.SubscriberRouteManager;
import com.branefen.libaccount.TrafficRoadManager;
import com.branefen.libaccount.http.entity.traffic.TafficSubscriberDeleteResultEntity;
import com.branefen.libaccount.http.entity.traffic.TafficSubscriberListEntityItem;
import com.branefen.libaccount.http.inface.trafficroad.TrafficSubscriberDeleteCallBack;
import com.branefen.libaccount.http.inface.trafficroad.TrafficSubscriberIdDetailCallBack;
import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

public class TrafficPathDetailActivity extends AppCompatActivity implements View.OnClickListener, OnGetRoutePlanResultListener, TabLayout.OnTabSelectedListener {

    /**
     * Page name passed to MobclickAgent.onPageStart in onResume and to the matching onPageEnd in
     * onPause.
     */
    private String pageName = "TrafficPathDetailActivity";

    /**
     * Start and end coordinates are kept as strings exactly as the subscription holds them; they
     * are parsed only when the navigation button is pressed.
     */
    private String startGpsLat;
    private String startGpsLon;
    private String startName;


    private String endGpsLat;
    private String endGpsLon;
    private String endName;

    /**
     * Stays null until loadSubscriberDetail fills it, either directly from the intent or later in
     * the server callback; delete checks for null, edit passes it on as it is.
     */
    private TafficSubscriberListEntityItem subscriberItem;

    /**
     * The three tab views are separate inflations of the same item layout; tab position 0, 1 and 2
     * lines up with index 0, 1 and 2 of routeLines.
     */
    View firstTabView;
    TextView firstRouteType;
    TextView firstRouteTime;
    TextView firstRouteDistance;


    View secondTabView;
    TextView secondRouteType;
    TextView secondRouteTime;
    TextView secondRouteDistance;

    View thirdTabView;
    TextView thirdRouteType;
    TextView thirdRouteTime;
    TextView thirdRouteDistance;


    TabLayout routeTabs;
    RouteSearch routeSearch;

    private MapView mapView = null;
    private BaiduMap baiduMap = null;
    private RoutePlanSearch routePlanSearch = null;
    /**
     * One option object is built with the time-first and traffic settings, and from/to are chained
     * onto it for each search.
     */
    private DrivingRoutePlanOption drivingOption;
    private DrivingRouteResult drivingRouteResult = null;
    /**
     * Starts as an empty list so the size guards in onTabSelected hold before any result arrives;
     * replaced by the result's list on NO_ERROR.
     */
    private List<DrivingRouteLine> routeLines = Collections.emptyList();

    /**
     * While true, selecting tab 0 returns without drawing; every tab-0 selection posts a 2-second
     * runnable that sets it false. The automatic first selection in initViews therefore draws
     * nothing, and a tab-0 tap after that delay redraws route 0.
     */
    Boolean routeTabReady = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_traffic_path_detial);
        // A RouteSearch constructor failure is caught inside initViews, so the tabs and button
        // listeners are still set up before the page continues to loadSubscriberDetail.
        try {
            initViews(savedInstanceState);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        loadSubscriberDetail();
    }

    /**
     * The planner and its listener are set up before any search can start. initTabViews must run
     * before the tabs are added, because setCustomView uses the views it inflates.
     */
    private void initViews(Bundle savedInstanceState) throws AMapException {


        //创建路线规划检索实例
        routePlanSearch = RoutePlanSearch.newInstance();
        //定义检索监听器,异步获取检索结果
        routePlanSearch.setOnGetRoutePlanResultListener(this);
        //设置驾车路线规划检索参数
        drivingOption = new DrivingRoutePlanOption();

        //设置路线规划检索策略：时间优先
        drivingOption.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST);
        //设置路线规划路况类型
        drivingOption.trafficPolicy(DrivingRoutePlanOption.DrivingTrafficPolicy.ROUTE_PATH);

        // The back icon and the title text both lead to finish() through onClick.
        findViewById(R.id.iv_common_back).setOnClickListener(this);
        TextView tv_common_title_name = findViewById(R.id.tv_common_title_name);
        tv_common_title_name.setText(R.string.public_traffic_detail);
        tv_common_title_name.setOnClickListener(this);


        mapView = findViewById(R.id.map_view_road_subscriber_detail);
        baiduMap = mapView.getMap();
        try {
            routeSearch = new RouteSearch(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        initTabViews();

        routeTabs = findViewById(R.id.layout_road_subscriber_detail_tabs);
        routeTabs.addOnTabSelectedListener(this);
        // Passing true selects this tab at once, and because the listener was added above,
        // onTabSelected(0) runs here while routeTabReady is still true.
        routeTabs.addTab(routeTabs.newTab().setCustomView(firstTabView), true);
        routeTabs.addTab(routeTabs.newTab().setCustomView(secondTabView));
        routeTabs.addTab(routeTabs.newTab().setCustomView(thirdTabView));
        // The cast takes the TabLayout's first child as the LinearLayout strip that holds the tab
        // views, so the divider drawable appears only between tabs.
        LinearLayout linearLayout = (LinearLayout) routeTabs.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.divider));

        findViewById(R.id.btn_detail_navi).setOnClickListener(this);
        findViewById(R.id.btn_detail_edit).setOnClickListener(this);
        findViewById(R.id.btn_detail_delete).setOnClickListener(this);
    }

    private void initTabViews() {
        // Inflated without a parent; the TabLayout attaches the view when the tab is created with
        // setCustomView.
        firstTabView = getLayoutInflater().inflate(R.layout.layout_traffic_path_tabitem, null);
        firstRouteType = firstTabView.findViewById(R.id.tv_traffic_route_type);
        firstRouteTime = firstTabView.findViewById(R.id.tv_traffic_route_time);
        firstRouteDistance = firstTabView.findViewById(R.id.tv_traffic_route_distance);


        secondTabView = getLayoutInflater().inflate(R.layout.layout_traffic_path_tabitem, null);
        secondRouteType = secondTabView.findViewById(R.id.tv_traffic_route_type);
        secondRouteTime = secondTabView.findViewById(R.id.tv_traffic_route_time);
        secondRouteDistance = secondTabView.findViewById(R.id.tv_traffic_route_distance);

        thirdTabView = getLayoutInflater().inflate(R.layout.layout_traffic_path_tabitem, null);
        thirdRouteType = thirdTabView.findViewById(R.id.tv_traffic_route_type);
        thirdRouteTime = thirdTabView.findViewById(R.id.tv_traffic_route_time);
        thirdRouteDistance = thirdTabView.findViewById(R.id.tv_traffic_route_distance);

        // Only the type labels are fixed here; time and distance stay unset until
        // onGetDrivingRouteResult fills them.
        firstRouteType.setText(R.string.public_traffic_route_1);
        secondRouteType.setText(R.string.public_traffic_route_2);
        thirdRouteType.setText(R.string.public_traffic_route_3);
    }

    /**
     * A serialized item in the intent takes precedence over the id. An id of 0, the default when
     * the extra is absent, loads nothing, so the tabs keep only their labels and the map stays
     * empty.
     */
    private void loadSubscriberDetail() {
        if (getIntent() != null) {
            TafficSubscriberListEntityItem intentSubscriberItem = (TafficSubscriberListEntityItem) getIntent().getSerializableExtra("SubscriberItem");
            if(intentSubscriberItem != null){
                subscriberItem = intentSubscriberItem;
                startGpsLat = subscriberItem.getStartGpsLat();
                startGpsLon =subscriberItem.getStartGpsLon();
                startName =subscriberItem.getStartName();


                endGpsLat =subscriberItem.getEndGpsLat();
                endGpsLon =subscriberItem.getEndGpsLon();
                endName =subscriberItem.getEndName();

                // String.replace removes every occurrence, not just a prefix or suffix. For
                // example "人民广场附近" gives "人民广场", and a name holding both words loses both, because
                // the second replace works on the already-cleaned copy.
                String searchStartName =  subscriberItem.getStartName();
                if(subscriberItem.getStartName().contains("在")){
                    searchStartName = subscriberItem.getStartName().replace("在","");
                }

                if(subscriberItem.getStartName().contains("附近")){
                    searchStartName = searchStartName.replace("附近","");
                }


                String searchEndName = subscriberItem.getEndName();
                if(subscriberItem.getEndName().contains("在")){
                    searchEndName = subscriberItem.getEndName().replace("在","");
                }
                if(subscriberItem.getEndName().contains("附近")){
                    searchEndName = searchEndName.replace("附近","");
                }

                // The cleaned names serve only this search; startName and endName keep the raw
                // names for the map chooser.
                PlanNode startPlanNode = PlanNode.withCityNameAndPlaceName(subscriberItem.getStartCity(), searchStartName);
                PlanNode endPlanNode = PlanNode.withCityNameAndPlaceName(subscriberItem.getEndCity(), searchEndName);
                // The search is asynchronous; its result comes back through
                // onGetDrivingRouteResult on this activity.
                routePlanSearch.drivingSearch(drivingOption.from(startPlanNode).to(endPlanNode));
            }else{
                // Fallback path: the subscription is requested by its server id and handled in the
                // callback below.
                int id = getIntent().getIntExtra("id",0);
                if(id != 0){
                    TrafficRoadManager.getInstance().requestSubscriberPathDetailById(id, new TrafficSubscriberIdDetailCallBack() {
                        @Override
                        public void onGetSubscriberIdDetailSuccess(TafficSubscriberListEntityItem subscriberEntity) {
                            // Same steps as the intent path: fill the fields from the fetched
                            // item, clean the names and start the driving search.
                            subscriberItem = subscriberEntity;
                            startGpsLat = subscriberItem.getStartGpsLat();
                            startGpsLon =subscriberItem.getStartGpsLon();
                            startName =subscriberItem.getStartName();


                            endGpsLat =subscriberItem.getEndGpsLat();
                            endGpsLon =subscriberItem.getEndGpsLon();
                            endName =subscriberItem.getEndName();

                            String searchStartName =  subscriberItem.getStartName();
                            if(subscriberItem.getStartName().contains("在")){
                                searchStartName = subscriberItem.getStartName().replace("在","");
                            }

                            if(subscriberItem.getStartName().contains("附近")){
                                searchStartName = searchStartName.replace("附近","");
                            }


                            String searchEndName = subscriberItem.getEndName();
                            if(subscriberItem.getEndName().contains("在")){
                                searchEndName = subscriberItem.getEndName().replace("在","");
                            }
                            if(subscriberItem.getEndName().contains("附近")){
                                searchEndName = searchEndName.replace("附近","");
                            }

                            PlanNode startPlanNode = PlanNode.withCityNameAndPlaceName(subscriberItem.getStartCity(), searchStartName);
                            PlanNode endPlanNode = PlanNode.withCityNameAndPlaceName(subscriberItem.getEndCity(), searchEndName);
                            routePlanSearch.drivingSearch(drivingOption.from(startPlanNode).to(endPlanNode));
                        }

                        @Override
                        public void onGetSubscriberIdDetailFailure(int errCode, String msg) {

                        }
                    },this);
                }

            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view has to receive the activity's resume and pause; the analytics page start
        // here pairs with onPageEnd in onPause.
        mapView.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    protected void onDestroy() {
        // The search instance and the map view are released before the activity's own teardown.
        routePlanSearch.destroy();
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View clickView) {
        // Dispatches on the id of the clicked view; every listener registered in initViews arrives
        // here.
        switch (clickView.getId()) {
            case R.id.iv_common_back:
            case R.id.tv_common_title_name:
                finish();
                break;
            case R.id.btn_detail_navi:
                AnalyticsCollector.getInstance().trackEvent("account_traffic_subscriber_navi");
                // The stored points are GCJ-02; the map chooser takes BD-09 (lat, lng), as AccidentFragment
                // gives it. The names are the unstripped ones kept by loadSubscriberDetail.
                double[] start = MapNavigator.gcj02ToBd09(CommonUtils.parseDoubleSafe(startGpsLon), CommonUtils.parseDoubleSafe(startGpsLat));
                double[] end = MapNavigator.gcj02ToBd09(CommonUtils.parseDoubleSafe(endGpsLon), CommonUtils.parseDoubleSafe(endGpsLat));
                MapNavigator.showMapChooser(TrafficPathDetailActivity.this, start[0], start[1], startName, end[0], end[1], endName);
                break;
            case R.id.btn_detail_edit:
                AnalyticsCollector.getInstance().trackEvent("account_traffic_subscriber_edit");
                // The edit screen gets the current item plus an edit-mode flag. This page finishes
                // right after starting it, so going back from the editor does not return here.
                Intent intent = new Intent(this, TrafficAddSubscriberActivity.class);
                intent.putExtra("FLAG_START_MODE", "FLAG_START_MODE_EDIT");
                intent.putExtra("SubscriberItem",subscriberItem);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_detail_delete:
                AnalyticsCollector.getInstance().trackEvent("account_traffic_subscriber_delete");
                // Deletion goes on only when an item is loaded and getIsCanDelete() is 0; any
                // other value silently does nothing. The analytics event above is sent before this
                // check, so blocked attempts are counted too.
                if (subscriberItem == null || subscriberItem.getIsCanDelete().intValue() != 0) {
                    break;
                }
                showDeleteConfirm();
                break;
        }
    }

    private void showDeleteConfirm() {
        // Cancel just closes the dialog; confirm calls deleteSubscriber, whose (DialogInterface,
        // int) signature lets it serve as the button's click handler.
        new GlDialog.Builder(this)
                .setTitleHidden(true)
                .setMessage(R.string.tips_route_delete)
                .setNegativeButton(R.string.public_menu_cancel, null)
                .setPositiveButton(R.string.public_menu_confirm, this::deleteSubscriber)
                .setCanceledOnTouchOutside(true)
                .buildConfirmDialog()
                .show();
    }

    private void deleteSubscriber(DialogInterface dialog, int which) {
        // The id is read before the request so that the same value removes the local copy on
        // success.
        int id = subscriberItem.getId();
        TrafficRoadManager.getInstance().trafficSubscribeDelete(id, new TrafficSubscriberDeleteCallBack() {
            @Override
            public void onTrafficSubscriberDeleteSuccess(TafficSubscriberDeleteResultEntity tafficSubscriberDeleteResultEntity) {
                ToastHelper.showShortText("路况订阅删除成功");
                // After the server confirms, the entry is also removed from SubscriberRouteManager
                // by the same id, and the page is finished on the UI thread.
                SubscriberRouteManager.getInstance().deleteRouteSubscriber(id);
                finishOnUiThread();
            }

            @Override
            public void onTrafficSubscriberDeleteFailure(int errCode, String errMsg) {
                // On failure the server's message is shown and the page stays open, so the user
                // can try again.
                ToastHelper.showShortText("路况订阅删除失败,原因:"+errMsg);
            }
        },this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab position is used directly as the index into routeLines.
        int selectItem = tab.getPosition();
       Log.i("hyhsdygfysudfg"," "+selectItem);
        //选择时间优先，
        if (selectItem == 0) {
            AnalyticsCollector.getInstance().trackEvent("account_traffic_subscriber_route_time");
            // The Handler is built on the thread running onTabSelected, so the runnable later
            // clears the flag on that same thread.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            routeTabReady = false;
                        }
                    },
                    2000);
            if(routeTabReady){
                return;
            }

           // clear() removes the previously drawn route before the new overlay draws; the new
           // overlay also becomes the marker click listener.
           TrafficRouteOverlay overlay = new TrafficRouteOverlay(baiduMap);
            baiduMap.clear();
            baiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(routeLines.get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        } else if(selectItem == 1){
            AnalyticsCollector.getInstance().trackEvent("account_traffic_subscriber_route_speed");
            // Tabs 1 and 2 draw only when the list holds that many routes, so before a result
            // arrives (empty list) the selection only logs the event.
            if (routeLines.size() < 2) {
                return;
            }
            //选择速度优先
            TrafficRouteOverlay overlay =new TrafficRouteOverlay(baiduMap);
            baiduMap.clear();
            baiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(routeLines.get(1));
            overlay.addToMap();
            overlay.zoomToSpan();
        } else if(selectItem == 2){
            AnalyticsCollector.getInstance().trackEvent("account_traffic_subscriber_route_distance");
            if (routeLines.size() < 3) {
                return;
            }
            //选择里程优先
            TrafficRouteOverlay overlay =new TrafficRouteOverlay(baiduMap);
            baiduMap.clear();
            baiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(routeLines.get(2));
            overlay.addToMap();
            overlay.zoomToSpan();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        // Only the NO_ERROR branch changes anything. An ambiguous address or no result returns
        // early, and any other error code matches none of the branches, which leaves the tabs and
        // the map untouched.
        Log.i("hyhdfhgd"," ="+drivingRouteResult+"  ="+drivingRouteResult.error);

        if (drivingRouteResult == null || drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            return;
        } else if (drivingRouteResult == null || drivingRouteResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            return;
        } else if (drivingRouteResult == null || drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR){
            this.drivingRouteResult = drivingRouteResult;
            // From here on, onTabSelected reads the routes from this list.
            routeLines = drivingRouteResult.getRouteLines();
            Log.i("sdgfyhdsgfyhsf","  "+routeLines.size());
            // 路线少于三条时移除多余的标签
            if(routeLines.size() == 1){
                routeTabs.removeTabAt(1);
                routeTabs.removeTabAt(1);
                firstRouteTime.setText(formatDuration(routeLines.get(0).getDuration()));
                firstRouteDistance.setText(formatDistance(routeLines.get(0).getDistance()));
            }else if(routeLines.size() == 2){
                routeTabs.removeTabAt(2);
                firstRouteTime.setText(formatDuration(routeLines.get(0).getDuration()));
                firstRouteDistance.setText(formatDistance(routeLines.get(0).getDistance()));
                secondRouteTime.setText(formatDuration(routeLines.get(1).getDuration()));
                secondRouteDistance.setText(formatDistance(routeLines.get(1).getDistance()));
            }else{
                firstRouteTime.setText(formatDuration(routeLines.get(0).getDuration()));
                firstRouteDistance.setText(formatDistance(routeLines.get(0).getDistance()));
                secondRouteTime.setText(formatDuration(routeLines.get(1).getDuration()));
                secondRouteDistance.setText(formatDistance(routeLines.get(1).getDistance()));
                thirdRouteTime.setText(formatDuration(routeLines.get(2).getDuration()));
                thirdRouteDistance.setText(formatDistance(routeLines.get(2).getDistance()));
            }

            // The first route is drawn straight away to match the first tab, which is already
            // selected.
            TrafficRouteOverlay overlay =new TrafficRouteOverlay(baiduMap);
            baiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(routeLines.get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        }
    }

    /**
     *  秒数转化为时分
     */
    private String formatDuration(long s) {
            long time = s;
            String strTime = "";
            //小时
            if (time/3600 > 0) {
                s= time/3600;
                strTime+=s+"小时";
            }
            //分钟
            s = (time-3600*(time/3600))/60;
            if (s > 0) {
                strTime+=s+"分钟";
            }
            return strTime;


    }

    /**
     *  米数转化为米或公里（保留一位小数）
     */
    private String formatDistance(float s) {
          float distance =s;

            if (distance <1000) {
                return distance+"米";
            }else {
                DecimalFormat    f = new DecimalFormat("0.0");
                return f.format(distance/1000)+"公里";

            }


    }

    /**
     * Used by the delete callback, so finish() runs on the UI thread whichever thread the callback
     * arrives on.
     */
    private void finishOnUiThread() {
        runOnUiThread(TrafficPathDetailActivity.this::finish);
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetIntegralRouteResult(IntegralRouteResult integralRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    /**
     * Reuses the base driving overlay's drawing and swaps in this app's start and end icons. A new
     * instance is created every time a route is drawn.
     */
    private class TrafficRouteOverlay extends DrivingRouteOverlayBAIDU {

        private TrafficRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
        }
    }
}
