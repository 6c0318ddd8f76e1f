/*
 * Collects static helpers for the app's own package, version and cache path, foreground state,
 * Wi-Fi name and address, and unwrapping a Context to its Activity. The Wi-Fi name lookup chains
 * three sources: the current connection info, then the active network's extra info, then the saved
 * network whose id matches the connection. Each later source is tried only while the name is still
 * empty or the placeholder "<unknown ssid>". isAppInForeground reads the Context from
 * CommonResConfig instead of taking one.
 */
package com.branefen.commonres.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.CommonResConfig;

import java.io.File;
import java.util.List;

public class AppUtils {

	public final static String WEB_CACHE_SUFFIX = File.separator + "aicar-webcache";
	private static long lastTimestamp = 0;
	
	public static String getPackageName2(Context context) {
		return context.getApplicationContext().getPackageName();
	}
	
	public static String getVersionName(Context context) {
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A missing package yields null instead of a name, so callers such as
			// getShortVersionName must handle null.
			return null;
		}
		return pi.versionName;
	}
	
	public static int getVersionCode(Context context) {
		int versionCode = 1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * 将版本号转成整数，然后方便进行比较
	 */
	public static int parseVersionNumber(String versionName) {
		if (!TextUtils.isEmpty(versionName)) {			
			versionName = versionName.replace(".", "-");
			String[] array	=	versionName.split("-");
			if (array.length < 4) {
				return 0;
			}
			String formatVersion = String.format("%1$d%2$d%3$02d%4$02d",
					Integer.valueOf(array[0]),
					Integer.valueOf(array[1]),
					Integer.valueOf(array[2]),
					Integer.valueOf(array[3])
					);
			return Integer.valueOf(formatVersion);
		}
		return 0;
	}
	
	/**
	 * 获取缩短的版本号
	 */
	public static String getShortVersionName(Context context) {
		String version = getVersionName(context);
		if (!TextUtils.isEmpty(version)) {
			String[] array	=	version.split("\\.");
			if (array.length > 3) {
				version = array[0] + "." + array[1] + "." + array[2];
			}
		}
		return version;
	}
	
	
	/**
	 * 获取缓存目录
	 */
	public static String getCacheDirPath(Context context) {
		File dir = context.getCacheDir();
		return dir.getAbsolutePath() + WEB_CACHE_SUFFIX;
	}

	/**
	 * 判断应用当前是否在前台
	 */
	public static boolean isAppInForeground() {
		Context context = CommonResConfig.getContext();
		if (context == null){
			return false;
		}

		String packageName = context.getPackageName();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested, and the app counts as foreground when that task's top
		// activity belongs to this package; a null shared Context gives false.
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
		if (runningTasks.size() > 0) {
			if (packageName.equals(runningTasks.get(0).topActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	public static String getCurWifiName(Context context) {
		if (context == null)
			return null;
		String ssid = null;
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return null;
		}
		// With Wi-Fi off no lookup is attempted and null is returned, as for a null Context or a
		// missing Wi-Fi service.
		if(!wifiManager.isWifiEnabled()){
			return null;
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String wifiId = null;
		if (wifiInfo != null) {
			wifiId = wifiInfo.getSSID();
		}
		if (wifiId != null) {
			ssid = wifiId.trim();
		}
		LogUtils.d(new Object[]{"AppUtils", "getCurWifiName,wifiId=" + wifiId + ",result=" + ssid});
		// 去掉 SSID 两端的引号
		if (!TextUtils.isEmpty(ssid) && ssid.charAt(0) == '"' && ssid.charAt(ssid.length()-1) == '"') {
			// A name quoted at both ends loses only that outer pair of quotes; one quoted on a
			// single side is kept as is.
			ssid = ssid.substring(1, ssid.length()-1);
		}
		// 读取不到 SSID 时，先尝试活动网络的附加信息，再尝试已配置的网络
		if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equalsIgnoreCase(ssid.trim())) {
			NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
			if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getExtraInfo() != null) {
				ssid = activeNetworkInfo.getExtraInfo().replace("\"", "");
			}
		}
		if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equalsIgnoreCase(ssid.trim())) {
			// The saved-network lookup runs twice here. It returns null without fine location
			// permission, which leaves ssid unchanged. It returns the literal "<unknown ssid>"
			// when nothing matches, and that then becomes the result.
			if (getSsidByNetworkId(context) != null) {
				ssid = getSsidByNetworkId(context).replace("\"", "");
			}
		}
		LogUtils.d(new Object[]{"AppUtils", "getCurWifiName,ssid=" + ssid});
		return ssid;
	}

	/**
	 * Get the active network info. If connected to Wi-Fi, the NetworkInfo is Wi-Fi, or 2/3/4G network
	 * 获得活动网络的描述信息 。连接Wi-Fi时，该网络使用Wi-Fi;连接上2/3/4G网络时，该网络是2/3/4G网络
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		NetworkInfo info = null;
		try {
			ConnectivityManager mConManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConManager != null) {
				info = mConManager.getActiveNetworkInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 通过当前连接的 networkId 在已配置的网络中查找 SSID，没有定位权限时返回 null
	 */
	private static String getSsidByNetworkId(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null)
			return "<unknown ssid>";
		// Starts as the placeholder, so a connection whose id matches no saved network still
		// yields "<unknown ssid>" rather than null.
		String ssid = "<unknown ssid>";
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			int networkId = wifiInfo.getNetworkId();
			// The permission is checked only after the connection info is read, so a null result
			// means specifically that fine location is not granted.
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return null;
			}
			List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
			if (configs.size() > 0) {
				for (WifiConfiguration config : configs) {
					if (config.networkId == networkId) {
						ssid = config.SSID;
						break;
					}
				}
			}

		} else {
			LogUtils.d(new Object[]{"AppUtils getSSIDByNetworkId()当前未连接wifi网络"});
		}

		return ssid;
	}

	/**
	 * 判断 Wi-Fi 是否已连接或正在连接
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}

		NetworkInfo info = cm.getActiveNetworkInfo();
		// Checks the Wi-Fi network's own state rather than the active network's type, so it
		// returns true while Wi-Fi is CONNECTING even if another network is the active, available
		// one.
		if (info != null && info.isAvailable()) {

			NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiNetworkInfo != null) {
				NetworkInfo.State state = wifiNetworkInfo.getState();
				if (state != null
						&& (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}

		} else {
			return false;
		}

	}
	
	public static Activity getActivity(Context context){
		// Walks the chain of wrapped base contexts until one is an Activity; an application
		// context or a null Context ends the loop and gives null.
		while ((!(context instanceof Activity)) && context instanceof ContextWrapper){
			context = ((ContextWrapper) context).getBaseContext();
		}
		if (context instanceof Activity) {
			return (Activity)context;
		}else{
			return null;
		}
	}

	
	/**
	 * 获取 Wi-Fi 的 DHCP 服务器地址，为 0 时取网关地址
	 */
	public static String getWifiIpAddress(Context context) {
		WifiManager wifim = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String netip = "";
		if(!wifim.isWifiEnabled()){
			return netip;
		}
		DhcpInfo dhcpinfo = wifim.getDhcpInfo();
		int gateway = dhcpinfo.gateway;// 默认网关
		int serveraddress = dhcpinfo.serverAddress; // DHCP服务器地址（IP）

		// A zero DHCP server address falls back to the gateway; with Wi-Fi off the method returns
		// the empty string instead.
		if (serveraddress == 0){
			serveraddress = gateway;
		}

		netip = intToIpString(serveraddress).trim();
		return netip;
	}

	/**
	 * 整型转成IP串
	 */
	private static String intToIpString(int i) {
		// The int holds the address with its lowest byte first: 0x0101A8C0 gives 192.168.1.1.
		// Masking with 0xFF after each shift drops the sign bits of negative values.
		return (i & 0xFF)+ "." +((i >> 8) & 0xFF)+ "." +((i >> 16) & 0xFF)+ "." +(i >> 24 & 0xFF);
	}
}
