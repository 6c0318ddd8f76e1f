/*
 * Holds mutable static connection settings shared across the SDK: the access server address and
 * port, the business server address and port, the heartbeat interval and the request timeout. The
 * static block picks the access server from isRelease_V when the class loads, and
 * GLLoginManager.setIsRelease can overwrite that choice later.
 */
package com.branefen.pushsdk.common;

public class PushCommon {

    //连接服务器地址
    public static String ACCESS_SVR_URL = "http://192.168.0.90";
    public static int ACCESS_SVR_port = 20010;

    //业务地址
    public static String BUSSI_SVR_URL = "";
    public static int BUSSI_SVR_port = 0;

    //心跳请求时间 秒
    public static int HEART_REQUEST_TIME = 30;

    //请求超时时间,单位毫秒
    public static int OUT_TIME = 30 * 1000;

    public static boolean isRelease_V = true;
    private static boolean loginFlag = true;

    static {
        if (isRelease_V) {
            ACCESS_SVR_URL = "https://push.vendor.example";
            ACCESS_SVR_port = 20010;
        } else if (loginFlag) {
            ACCESS_SVR_URL = "https://push.test.vendor.example";
            ACCESS_SVR_port = 20010;
        }else{
            ACCESS_SVR_URL = "https://push.test.vendor.example";
            ACCESS_SVR_port = 20010;
        }
    }

    /**
     * Resets the business server to its initial empty address and port 0.
     */
    public static void setPortIsEmpty() {
        BUSSI_SVR_URL = "";
        BUSSI_SVR_port = 0;
    }
}
