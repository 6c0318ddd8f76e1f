/*
 * Receives NvtKitModel's background results on pool threads: success flags, strings, a parsed
 * size, reply maps or Wi-Fi credentials.
 */
package com.branefen.libnova.device;

import java.util.Map;

public interface NvtResultCallback {

    void onResult(boolean success);

    void onStringReceived(String result);

    void onTextReceived(String text);

    void onSizeReceived(double size);

    void onErrorReceived(String error);

    public void onMapReceived(Map map);

    public void onWifiInfoReceived(String ssid, String pwd);
}
