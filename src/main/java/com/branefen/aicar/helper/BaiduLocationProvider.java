/*
 * Wraps a Baidu location client that delivers periodic positions to a single callback. The
 * constructor accepts the privacy terms, builds the client on the application context and
 * registers the listener. If building fails, the client stays null and stop and restart do
 * nothing. Each result with an accepted type code is converted from BD-09 to GCJ-02 and its short
 * address is trimmed. The result then goes to whatever callback is set at that moment.
 */
package com.branefen.aicar.helper;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.util.MapNavigator;
import com.branefen.commonres.util.ToastHelper;

/**
 * 百度定位适配器
 * 输出坐标统一转换为 GCJ-02（火星坐标）以适配当前项目。
 */
public class BaiduLocationProvider implements LocationHelper.LocationLifecycle {

    public interface LocationCallback {
        void onLocationResult(double longitude, double latitude, String address, String city, String district, String addrShortName);
    }

    private LocationClient client;
    private LocationCallback callback;

    public BaiduLocationProvider(Context context) {
        // 创建定位客户端之前声明同意隐私政策
        LocationClient.setAgreePrivacy(true);
        try {
            client = new LocationClient(context.getApplicationContext());
        } catch (Exception e) {
            LogUtils.e(new Object[]{TAG, "BaiduLocationProvider 构造 LocationClient 失败: " + e.getMessage()});
            e.printStackTrace();
            return;
        }

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // Requests a new position every 30000 ms, with the address and location description filled
        // in so the listener can build its short address.
        option.setScanSpan(30000);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        client.setLocOption(option);

        // locationListener is already set here, because instance field initialisers run before the
        // constructor body even though the field is declared below.
        client.registerLocationListener(locationListener);
    }

    private static final String TAG = "BaiduLocationProvider";

    private final BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                LogUtils.e(new Object[]{TAG, "onReceiveLocation location==null"});
                return;
            }
            int code = location.getLocType();
            // 百度定位常见有效返回码：61(GPS)、161(网络)、66(离线)
            if (code != BDLocation.TypeGpsLocation
                    && code != BDLocation.TypeNetWorkLocation
                    && code != BDLocation.TypeOffLineLocation) {
                // Any other type code counts as a failure: it is logged with Baidu's description,
                // shown as a toast with the code, and no callback is made.
                LogUtils.e(new Object[]{TAG, "百度定位失败 locType=" + code + " desc=" + location.getLocTypeDescription()});
                ToastHelper.showShortText("定位失败 百度错误码" + code);
                return;
            }
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // 百度为 BD-09，项目使用 GCJ-02，需要转换
            double[] gcj02 = MapNavigator.bd09ToGcj02(latitude, longitude);

            String city = location.getCity();
            String district = location.getDistrict();
            String locationDescribe = location.getLocationDescribe();
            //获取当前位置简化地址信息，优先使用百度提供的 getLocationDescribe()（更友好），为空时使用原始的 getAddrStr()
            String addr = TextUtils.isEmpty(locationDescribe) ? location.getAddrStr() : locationDescribe;
            if(!TextUtils.isEmpty(addr)){
                addr = addr.replace("中国","");
            }
            // Results arriving before setCallback is called are dropped. The full address string
            // is passed as address, while the trimmed description or address is passed as the
            // short name.
            if (callback != null) {
                callback.onLocationResult(gcj02[0], gcj02[1], location.getAddrStr(), city, district, addr);
            }
        }
    };

    public void setCallback(LocationCallback cb) {
        this.callback = cb;
    }

    @Override
    public void stop() {
        if (client != null) {
            client.stop();
        }
    }

    @Override
    public void restart() {
        if (client != null) {
            client.restart();
        }
    }
}
