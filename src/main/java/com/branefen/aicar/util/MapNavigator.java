/*
 * Shows a bottom popup listing three map apps. When the user picks one, it checks that the app is
 * installed, logs an analytics event and opens the app's route planner with a URI intent. Both
 * choosers share the static popupWindow. List positions 0, 1 and 2 must stay in the same order as
 * the item strings, because the selection and launch switches map them by index. showMapChooser
 * passes its points through unchanged, while showRouteMapChooser sends every map to the edit
 * point.
 */
package com.branefen.aicar.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.branefen.aicar.R;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.commonres.adapter.SettingAdapter;
import com.branefen.commonres.util.CommonUtils;
import com.branefen.commonres.util.ToastHelper;

import java.util.ArrayList;

/**
 * Route planning in the installed map apps (Baidu, AMap, Tencent) and the coordinate conversions
 * they need. The plain open*Route methods take Baidu (BD-09) points, which AMap and Tencent get
 * converted to GCJ-02; the *Raw ones take GCJ-02 points as they are.
 */
public class MapNavigator {

    /**
     * The popup currently shown by either chooser. A new chooser overwrites it, and the tap,
     * selection and dismiss paths set it back to null.
     */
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
        // The confirm buttons of the shared popup layout are hidden, so tapping a list item acts
        // at once.
        layoutConfirmBtns.setVisibility(View.GONE);

        // This order fixes the positions that onMapItemSelected reads: 0 Baidu, 1 AMap, 2 Tencent.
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
        // Captures this instance, so a late dismiss of an older popup cannot clear the reference
        // to a newer one.
        PopupWindow shownPopup = popupWindow;
        popupWindow.setOnDismissListener(() -> {
            if (popupWindow == shownPopup) {
                popupWindow = null;
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // With outside touches and focus enabled, a touch outside the popup or the back key
        // dismisses it, which runs the listener above.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.public_anti_theft_setting_popwindow_anim_style);
        popupWindow.showAtLocation(convertView, Gravity.BOTTOM, 0, 0);
    }

    private static void closePopupOnTap(View v) {
        // dismiss runs the dismiss listener, which already clears the field when it still points
        // to this popup. The assignment clears it in any case.
        popupWindow.dismiss();
        popupWindow = null;
    }

    private static void onMapItemSelected(Context context, double startLat, double startLng, String startName,
                                          double endLat, double endLng, String endName, AdapterView<?> parent,
                                          View view, int position, long id) {
        // Each branch logs its event even when the app is missing. Only an installed app closes
        // the popup, so a missing one leaves the list open for another pick. Any other position
        // does nothing.
        switch (position) {
            case 0:
                // 百度地图
                AnalyticsCollector.getInstance().trackEvent("account_traffic_subscriber_navi_baidu");
                if (MapNavigator.isBaiduMapInstalled()) {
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
                if (MapNavigator.isAmapInstalled()) {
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
                if (MapNavigator.isTencentMapInstalled()) {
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
        // Unlike showMapChooser, the edit start and edit end points are passed along with the
        // phone position.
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

    /**
     * Same flow as onMapItemSelected, but the launch goes through launchRouteNavigation with the
     * edit coordinates.
     */
    private static void onRouteMapItemSelected(Context context, double startLat, double startLng, String startName,
                                               double editStartLat, double editStartLng, double editEndLat, double editEndLng,
                                               String endName, AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                // 百度地图
                AnalyticsCollector.getInstance().trackEvent("account_traffic_subscriber_navi_baidu");
                if (MapNavigator.isBaiduMapInstalled()) {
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
                if (MapNavigator.isAmapInstalled()) {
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
                if (MapNavigator.isTencentMapInstalled()) {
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
        // Each string is parsed with parseDoubleSafe before the shared chooser opens. The plain
        // open*Route methods later treat the points as BD-09.
        showMapChooser(context,
            CommonUtils.parseDoubleSafe(startLat), CommonUtils.parseDoubleSafe(startLng), startName,
            CommonUtils.parseDoubleSafe(endLat), CommonUtils.parseDoubleSafe(endLng), endName);
    }

    /**
     * mapType equals the list position, and every method called here takes BD-09 points.
     */
    private static void launchNavigation(int mapType, Context context, double myLat, double myLng, String myName,
                                         double endLat, double endLng, String endName) {
        switch (mapType) {
            case 0:
                MapNavigator.openBaiduRoute(context, myLat, myLng, myName, endLat, endLng, endName);
                break;
            case 1:
                MapNavigator.openAmapRoute(context, myLat, myLng, myName, endLat, endLng, endName);
                break;
            case 2:
                MapNavigator.openTencentRoute(context, myLat, myLng, myName, endLat, endLng, endName);
                break;
            default:
                break;
        }
    }

    /**
     * Every map gets editLat/editLng as the destination. Baidu receives both points converted from
     * GCJ-02 to BD-09, while AMap and Tencent receive them unconverted through the Raw methods.
     * endLat and endLng reach only openBaiduRouteConverted.
     */
    private static void launchRouteNavigation(int mapType, Context context, double myLat, double myLng, String myName,
                                              double editLat, double editLng, double endLat, double endLng,
                                              String endName) {
        switch (mapType) {
            case 0:
                MapNavigator.openBaiduRouteConverted(context, myLat, myLng, myName, editLat, editLng, endLat, endLng, endName);
                break;
            case 1:
                MapNavigator.openAmapRouteRaw(context, myLat, myLng, myName, editLat, editLng, endName);
                break;
            case 2:
                MapNavigator.openTencentRouteRaw(context, myLat, myLng, myName, editLat, editLng, endName);
                break;
            default:
                break;
        }
    }


    /**
     * These package names serve both the installed check and setPackage in open, so each intent
     * goes to that one app.
     */
    private static final String BAIDU = "com.baidu.BaiduMap";
    private static final String AMAP = "com.autonavi.minimap";
    private static final String TENCENT = "com.tencent.map";

    public static boolean isBaiduMapInstalled() {
        return isInstalled(BAIDU);
    }

    public static boolean isAmapInstalled() {
        return isInstalled(AMAP);
    }

    public static boolean isTencentMapInstalled() {
        return isInstalled(TENCENT);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed. On Android
     * 11 and later it also throws for packages this app is not allowed to see.
     */
    private static boolean isInstalled(String pkg) {
        try {
            AiCarApplication.getConext().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** BD-09 to GCJ-02: latitude first in and out, {lat, lon}. */
    public static double[] bd09ToGcj02(double lat, double lon) {
        // Removes the fixed BD-09 offset, then undoes the small radial and angular corrections in
        // polar form. The sine of theta gives latitude and the cosine gives longitude. For lat
        // 39.915, lon 116.404 the shifted point is (39.909, 116.3975), and the corrections move it
        // by less than about 0.0004 degrees.
        double x = lon - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * CoordinateConverter.X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * CoordinateConverter.X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    /** GCJ-02 to BD-09: longitude in first, latitude out first, {lat, lng}. */
    public static double[] gcj02ToBd09(double lng, double lat) {
        // CoordinateConverter returns longitude first; the swap puts latitude at index 0, which is
        // where openBaiduRouteConverted reads it.
        double[] lonLat = CoordinateConverter.gcj02ToBd09(lng, lat);
        return new double[]{lonLat[1], lonLat[0]};
    }

    public static void openBaiduRoute(Context context, double myLat, double myLng, String myName,
                                      double endLat, double endLng, String endName) {
        // coord_type=bd09ll marks the points as BD-09, with latitude first in each latlng pair.
        // Names are URI-encoded so characters such as | and & cannot break the query. Coordinates
        // are inserted as Java's text form of a double.
        open(context, BAIDU, "baidumap://map/direction?origin=name:" + Uri.encode(myName) + "|latlng:" + myLat + "," + myLng
                + "&destination=name:" + Uri.encode(endName) + "|latlng:" + endLat + "," + endLng
                + "&coord_type=bd09ll&mode=driving&src=" + context.getPackageName());
    }

    /** The phone and the car in GCJ-02, converted for Baidu; the car's raw GPS fix is not used. */
    public static void openBaiduRouteConverted(Context context, double myLat, double myLng, String myName,
                                               double editLat, double editLng, double endLat, double endLng,
                                               String endName) {
        // gcj02ToBd09 takes longitude first and returns {lat, lng}, so index 0 is latitude. The
        // destination is the edit point.
        double[] my = gcj02ToBd09(myLng, myLat);
        double[] end = gcj02ToBd09(editLng, editLat);
        openBaiduRoute(context, my[0], my[1], myName, end[0], end[1], endName);
    }

    public static void openAmapRoute(Context context, double myLat, double myLng, String myName,
                                     double endLat, double endLng, String endName) {
        // bd09ToGcj02 takes and returns latitude first, so indices 0 and 1 go straight into the
        // lat and lng parameters.
        double[] my = bd09ToGcj02(myLat, myLng);
        double[] end = bd09ToGcj02(endLat, endLng);
        openAmapRouteRaw(context, my[0], my[1], myName, end[0], end[1], endName);
    }

    public static void openAmapRouteRaw(Context context, double myLat, double myLng, String myName,
                                        double endLat, double endLng, String endName) {
        // slat/slon is the start and dlat/dlon the destination, passed as received.
        // sourceApplication is this app's package name.
        open(context, AMAP, "amapuri://route/plan/?sourceApplication=" + context.getPackageName()
                + "&slat=" + myLat + "&slon=" + myLng + "&sname=" + Uri.encode(myName)
                + "&dlat=" + endLat + "&dlon=" + endLng + "&dname=" + Uri.encode(endName) + "&dev=0&t=0");
    }

    public static void openTencentRoute(Context context, double myLat, double myLng, String myName,
                                        double endLat, double endLng, String endName) {
        double[] my = bd09ToGcj02(myLat, myLng);
        double[] end = bd09ToGcj02(endLat, endLng);
        openTencentRouteRaw(context, my[0], my[1], myName, end[0], end[1], endName);
    }

    public static void openTencentRouteRaw(Context context, double myLat, double myLng, String myName,
                                           double endLat, double endLng, String endName) {
        // Each point goes into fromcoord or tocoord as latitude,longitude, and the names are
        // encoded separately into from and to.
        open(context, TENCENT, "qqmap://map/routeplan?type=drive&from=" + Uri.encode(myName)
                + "&fromcoord=" + myLat + "," + myLng + "&to=" + Uri.encode(endName)
                + "&tocoord=" + endLat + "," + endLng + "&referer=" + context.getPackageName());
    }

    private static void open(Context context, String pkg, String uri) {
        // setPackage limits the intent to one map app, so no chooser appears. If that app cannot
        // handle the URI, startActivity throws ActivityNotFoundException. No NEW_TASK flag is
        // added, so context should be an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(pkg);
        context.startActivity(intent);
    }
}
