package com.branefen.aicar.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.branefen.aicar.app.AiCarApplication;

/**
 * Route planning in the installed map apps (Baidu, AMap, Tencent) and the coordinate conversions
 * they need. The plain open*Route methods take Baidu (BD-09) points, which AMap and Tencent get
 * converted to GCJ-02; the *Raw ones take GCJ-02 points as they are.
 */
public class MapNavigator2 {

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
        double x = lon - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * CoordinateConverter.X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * CoordinateConverter.X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    /** GCJ-02 to BD-09: longitude in first, latitude out first, {lat, lng}. */
    public static double[] gcj02ToBd09(double lng, double lat) {
        double[] lonLat = CoordinateConverter.gcj02ToBd09(lng, lat);
        return new double[]{lonLat[1], lonLat[0]};
    }

    public static void openBaiduRoute(Context context, double myLat, double myLng, String myName,
                                      double endLat, double endLng, String endName) {
        open(context, BAIDU, "baidumap://map/direction?origin=name:" + Uri.encode(myName) + "|latlng:" + myLat + "," + myLng
                + "&destination=name:" + Uri.encode(endName) + "|latlng:" + endLat + "," + endLng
                + "&coord_type=bd09ll&mode=driving&src=" + context.getPackageName());
    }

    /** The phone and the car in GCJ-02, converted for Baidu; the car's raw GPS fix is not used. */
    public static void openBaiduRouteConverted(Context context, double myLat, double myLng, String myName,
                                               double editLat, double editLng, double endLat, double endLng,
                                               String endName) {
        double[] my = gcj02ToBd09(myLng, myLat);
        double[] end = gcj02ToBd09(editLng, editLat);
        openBaiduRoute(context, my[0], my[1], myName, end[0], end[1], endName);
    }

    public static void openAmapRoute(Context context, double myLat, double myLng, String myName,
                                     double endLat, double endLng, String endName) {
        double[] my = bd09ToGcj02(myLat, myLng);
        double[] end = bd09ToGcj02(endLat, endLng);
        openAmapRouteRaw(context, my[0], my[1], myName, end[0], end[1], endName);
    }

    public static void openAmapRouteRaw(Context context, double myLat, double myLng, String myName,
                                        double endLat, double endLng, String endName) {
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
        open(context, TENCENT, "qqmap://map/routeplan?type=drive&from=" + Uri.encode(myName)
                + "&fromcoord=" + myLat + "," + myLng + "&to=" + Uri.encode(endName)
                + "&tocoord=" + endLat + "," + endLng + "&referer=" + context.getPackageName());
    }

    private static void open(Context context, String pkg, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(pkg);
        context.startActivity(intent);
    }
}
