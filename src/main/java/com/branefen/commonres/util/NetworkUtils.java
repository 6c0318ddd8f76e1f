/*
 * Reports whether the active network, looked up through the shared Context in CommonResConfig, is
 * available; a missing connectivity service or no active network gives false.
 */
package com.branefen.commonres.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.branefen.commonres.CommonResConfig;

public class NetworkUtils {

    /**
     * @Description: 判断网络是否可用
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) CommonResConfig.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null){
            // Availability is reported as is, without checking isConnected.
            return info.isAvailable();
        }
        return false;
    }
}
