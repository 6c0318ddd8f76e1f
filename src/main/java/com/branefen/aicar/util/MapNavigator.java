package com.branefen.aicar.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.branefen.aicar.R;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.commonres.adapter.SettingAdapter;
import com.branefen.commonres.util.CommonUtils2;
import com.branefen.commonres.util.ToastHelper;

import java.util.ArrayList;

public class MapNavigator {

    private static PopupWindow popupWindow;

    /**
     * 显示地图选择弹窗（起点 -> 终点）。
     */
    public static void showMapChooser(Context context, double startLat, double startLng, String startName,
                                      double endLat, double endLng, String endName) {

        View convertView = LayoutInflater.from(context).inflate(R.layout.public_layout_popwindow, null);

        LinearLayout layoutPopClick = convertView.findViewById(R.id.pop_click);
        layoutPopClick.setOnClickListener(v -> closePopupOnTap(v));

        LinearLayout layoutConfirmBtns = convertView.findViewById(R.id.layout_popwin_confirm_btns);
        layoutConfirmBtns.setVisibility(View.GONE);

        ArrayList<String> datas = new ArrayList<>();
        datas.add(context.getResources().getString(R.string.poi_search_map_baidu));
        datas.add(context.getResources().getString(R.string.poi_search_map_gaode));
        datas.add(context.getResources().getString(R.string.poi_search_map_tencent));

        SettingAdapter mapItemAdapter = new SettingAdapter(datas, context, "");
        ListView listView = convertView.findViewById(R.id.lv_popwin_listview);
        listView.setAdapter(mapItemAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onMapItemSelected(context, startLat, startLng,
            startName, endLat, endLng, endName, parent, view, position, id));

        popupWindow = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, false);
        PopupWindow shownPopup = popupWindow;
        popupWindow.setOnDismissListener(() -> {
            if (popupWindow == shownPopup) {
                popupWindow = null;
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.public_anti_theft_setting_popwindow_anim_style);
        popupWindow.showAtLocation(convertView, Gravity.BOTTOM, 0, 0);
    }

    private static void closePopupOnTap(View v) {
        popupWindow.dismiss();
        popupWindow = null;
    }

    private static void onMapItemSelected(Context context, double startLat, double startLng, String startName,
                                          double endLat, double endLng, String endName, AdapterView<?> parent,
                                          View view, int position, long id) {
        switch (position) {
            case 0:
                // 百度地图
                AnalyticsCollector.getInstance().trackEvent("account_traffic_subscriber_navi_baidu");
                if (MapNavigator2.isBaiduMapInstalled()) {
                    launchNavigation(0, context, startLat, startLng, startName, endLat, endLng, endName);
                    popupWindow.dismiss();
                    popupWindow = null;
                } else {
                    ToastHelper.showShortText("您尚未安装百度地图,请选择其他地图");
                }
                break;
            case 1:
                // 高德地图
                AnalyticsCollector.getInstance().trackEvent("account_traffic_subscriber_navi_amap");
                if (MapNavigator2.isAmapInstalled()) {
                    launchNavigation(1, context, startLat, startLng, startName, endLat, endLng, endName);
                    popupWindow.dismiss();
                    popupWindow = null;
                } else {
                    ToastHelper.showShortText("您尚未安装高德地图,请选择其他地图");
                }
                break;
            case 2:
                // 腾讯地图
                AnalyticsCollector.getInstance().trackEvent("account_traffic_subscriber_navi_tecent");
                if (MapNavigator2.isTencentMapInstalled()) {
                    launchNavigation(2, context, startLat, startLng, startName, endLat, endLng, endName);
                    popupWindow.dismiss();
                    popupWindow = null;
                } else {
                    ToastHelper.showShortText("您尚未安装腾讯地图,请选择其他地图");
                }
                break;
        }
    }

    /**
     * 显示地图选择弹窗（百度地图另用一组附加坐标）。
     */
    public static void showRouteMapChooser(Context context, double startLat, double startLng, String startName,
                                           double editStartLat, double editStartLng, double editEndLat, double editEndLng,
                                           String endName) {

        View convertView = LayoutInflater.from(context).inflate(R.layout.public_layout_popwindow, null);

        LinearLayout layoutPopClick = convertView.findViewById(R.id.pop_click);
        layoutPopClick.setOnClickListener(v -> closePopup(v));

        LinearLayout layoutConfirmBtns = convertView.findViewById(R.id.layout_popwin_confirm_btns);
        layoutConfirmBtns.setVisibility(View.GONE);

        ArrayList<String> datas = new ArrayList<>();
        datas.add(context.getResources().getString(R.string.poi_search_map_baidu));
        datas.add(context.getResources().getString(R.string.poi_search_map_gaode));
        datas.add(context.getResources().getString(R.string.poi_search_map_tencent));

        SettingAdapter mapItemAdapter = new SettingAdapter(datas, context, "");
        ListView listView = convertView.findViewById(R.id.lv_popwin_listview);
        listView.setAdapter(mapItemAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onRouteMapItemSelected(context, startLat, startLng,
            startName, editStartLat, editStartLng, editEndLat, editEndLng, endName, parent, view, position, id));

        popupWindow = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, false);
        PopupWindow shownPopup = popupWindow;
        popupWindow.setOnDismissListener(() -> {
            if (popupWindow == shownPopup) {
                popupWindow = null;
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.public_anti_theft_setting_popwindow_anim_style);
        popupWindow.showAtLocation(convertView, Gravity.BOTTOM, 0, 0);
    }

    private static void closePopup(View v) {
        popupWindow.dismiss();
        popupWindow = null;
    }

    private static void onRouteMapItemSelected(Context context, double startLat, double startLng, String startName,
                                               double editStartLat, double editStartLng, double editEndLat, double editEndLng,
                                               String endName, AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                // 百度地图
                AnalyticsCollector.getInstance().trackEvent("account_traffic_subscriber_navi_baidu");
                if (MapNavigator2.isBaiduMapInstalled()) {
                    launchRouteNavigation(0, context, startLat, startLng, startName, editStartLat, editStartLng,
                        editEndLat, editEndLng, endName);
                    popupWindow.dismiss();
                    popupWindow = null;
                } else {
                    ToastHelper.showShortText("您尚未安装百度地图,请选择其他地图");
                }
                break;
            case 1:
                // 高德地图
                AnalyticsCollector.getInstance().trackEvent("account_traffic_subscriber_navi_amap");
                if (MapNavigator2.isAmapInstalled()) {
                    launchRouteNavigation(1, context, startLat, startLng, startName, editStartLat, editStartLng,
                        editEndLat, editEndLng, endName);
                    popupWindow.dismiss();
                    popupWindow = null;
                } else {
                    ToastHelper.showShortText("您尚未安装高德地图,请选择其他地图");
                }
                break;
            case 2:
                // 腾讯地图
                AnalyticsCollector.getInstance().trackEvent("account_traffic_subscriber_navi_tecent");
                if (MapNavigator2.isTencentMapInstalled()) {
                    launchRouteNavigation(2, context, startLat, startLng, startName, editStartLat, editStartLng,
                        editEndLat, editEndLng, endName);
                    popupWindow.dismiss();
                    popupWindow = null;
                } else {
                    ToastHelper.showShortText("您尚未安装腾讯地图,请选择其他地图");
                }
                break;
        }
    }

    /**
     * 启动导航（从字符串经纬度入口）。
     */
    public static void startNavigation(Context context, String startLat, String startLng, String startName,
                                       String endLat, String endLng, String endName) {
        showMapChooser(context,
            CommonUtils2.parseDoubleSafe(startLat), CommonUtils2.parseDoubleSafe(startLng), startName,
            CommonUtils2.parseDoubleSafe(endLat), CommonUtils2.parseDoubleSafe(endLng), endName);
    }

    private static void launchNavigation(int mapType, Context context, double myLat, double myLng, String myName,
                                         double endLat, double endLng, String endName) {
        switch (mapType) {
            case 0:
                MapNavigator2.openBaiduRoute(context, myLat, myLng, myName, endLat, endLng, endName);
                break;
            case 1:
                MapNavigator2.openAmapRoute(context, myLat, myLng, myName, endLat, endLng, endName);
                break;
            case 2:
                MapNavigator2.openTencentRoute(context, myLat, myLng, myName, endLat, endLng, endName);
                break;
            default:
                break;
        }
    }

    private static void launchRouteNavigation(int mapType, Context context, double myLat, double myLng, String myName,
                                              double editLat, double editLng, double endLat, double endLng,
                                              String endName) {
        switch (mapType) {
            case 0:
                MapNavigator2.openBaiduRouteConverted(context, myLat, myLng, myName, editLat, editLng, endLat, endLng, endName);
                break;
            case 1:
                MapNavigator2.openAmapRouteRaw(context, myLat, myLng, myName, editLat, editLng, endName);
                break;
            case 2:
                MapNavigator2.openTencentRouteRaw(context, myLat, myLng, myName, editLat, editLng, endName);
                break;
            default:
                break;
        }
    }

}
