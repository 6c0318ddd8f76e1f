/*
 * Points the app at the recorder over Wi-Fi. The gateway of the current DHCP lease, or the
 * mstar.host property, is stored in the shared WifiDvrConfig.DVR_WIFI_IP. That stored address lets
 * MStarLivePlayManager build its stream URL, and the factory id selects the vendor profile in
 * WifiDvrConfig.
 */
package com.branefen.mstar.manager;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.mstar.config.WifiDvrConfig;

public class MStarConnectManager {

    private static String TAG = MStarConnectManager.class.getSimpleName();

    public static final MStarConnectManager getInstance() {
        return MStarConnectManager.Holder.INSTANCE;
    }


    /**
     * Factory ids 2, 3 and 4 select the ONEED, SHENHANG and ANZHIXIANG profiles; any other id
     * keeps the current profile.
     */
    private final int DVR_FACTORY_ID_ONEED = 2;
    private final int DVR_FACTORY_ID_SH = 3;
    private final int DVR_FACTORY_ID_AZX = 4;

    //等待Wifi连接上后，将连接的ip设置到参数中
    public void wifiConnected(int factoryId,Context context) {
        /*
         * 初始化摄像头设置的IP
         */
        initDvrCameraIP(context);
        //切换厂家别名
        if(DVR_FACTORY_ID_ONEED == factoryId) {
            WifiDvrConfig.switchDvrFactory(WifiDvrConfig.DVR_FACTORY_ID.ONEED);
        } else if(DVR_FACTORY_ID_SH == factoryId) {
            WifiDvrConfig.switchDvrFactory(WifiDvrConfig.DVR_FACTORY_ID.SHENHANG);
        } else if(DVR_FACTORY_ID_AZX == factoryId) {
            WifiDvrConfig.switchDvrFactory(WifiDvrConfig.DVR_FACTORY_ID.ANZHIXIANG);
        }

    }

   //等待dhcp返回后将将要设置的ip地址初始化进去
    public void initDvrCameraIP(Context context) {
        LogUtils.d(new Object[]{"MStarLive", "initDvrCameraIP"});
        WifiDvrConfig.DVR_WIFI_IP = getIp(context);
        LogUtils.d(new Object[]{"MStarLive", "initDvrCameraIP,WifiDvrConfig.DVR_WIFI_IP =" + WifiDvrConfig.DVR_WIFI_IP});
        // The stream URL is requested only once an address is known; with no context or no
        // WifiManager the address stays null and no request is made.
        if (!TextUtils.isEmpty(WifiDvrConfig.DVR_WIFI_IP)) {
            LogUtils.d(new Object[]{"MStarLive", "initLiveStreamUrl"});
            MStarLivePlayManager.instance().initLiveStreamUrl();
        }
    }

    //成生摄像头的地址
    public String getIp(Context context) {
        if (context == null)
            return null;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            // The system property mstar.host, when set, stands for the gateway.
            return System.getProperty("mstar.host", intToIp(dhcpInfo.gateway));
        }
        return null;
    }

    private String intToIp(int ip) {
        return (ip & 255) + "." + (ip >> 8 & 255) + "." + (ip >> 16 & 255) + "." + (ip >> 24 & 255);
    }



    /**
     * The instance is created on the first getInstance call, and class initialization guarantees
     * it is created once.
     */
    private static class Holder {
        private static final MStarConnectManager INSTANCE = new MStarConnectManager();
    }
}
