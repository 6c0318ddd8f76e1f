package com.tortetec.wifi.util;

import java.io.IOException;

/**
 * The Novatek DVR's address and live-view links, and the string checks the kit makes on its replies. The
 * address is the DVR's own on its Wi-Fi; the system property nvt.host (host or host:port) points it elsewhere,
 * and nvt.notify.port the port of its notification socket.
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

    /** The DVR's host alone, without the port that nvt.host may give, for the notification socket. */
    public static String getHostName() {
        String host = getHost();
        return host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host;
    }

    /** The port of the DVR's notification socket. */
    public static int getNotifyPort() {
        return Integer.getInteger("nvt.notify.port", 3333);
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
