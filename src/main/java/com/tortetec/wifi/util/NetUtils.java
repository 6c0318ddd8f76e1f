package com.tortetec.wifi.util;

import java.io.IOException;

/**
 * The Novatek DVR's address and live-view links, and the string checks the kit makes on its replies. The
 * address is the DVR's own on its Wi-Fi; the system property nvt.host points it elsewhere.
 */
public class NetUtils {

    public static String movieLiveViewLink;
    public static String photoLiveViewLink;

    public static String getHost() {
        return System.getProperty("nvt.host", "192.168.1.254");
    }

    public static String getDeviceIp() {
        return getHost();
    }

    public static boolean contains(String text, String part) {
        return text != null && text.contains(part);
    }

    public static boolean containsTag(String xml, String tag) {
        return contains(xml, "<" + tag + ">");
    }

    /** Clears the log, so the stream's monitor reads only what the new stream writes. */
    public static void prepare() {
        try {
            Runtime.getRuntime().exec("logcat -c");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
