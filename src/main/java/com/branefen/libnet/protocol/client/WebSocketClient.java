/*
 * Holds the single websocket to the DVR in a static field and turns each incoming JSON text into
 * typed calls on one DeviceCallback. onMessage tries the reply forms in a fixed order: a reply
 * with an f key, then the delete and sync_file actions, then a list object; anything else is
 * ignored. Callers should init, set the callback and only then startConnect, because events that
 * arrive while no callback is set are dropped.
 */
package com.branefen.libnet.protocol.client;

import com.branefen.libnet.file.sort.FileSorter;
import com.branefen.libnet.protocol.callback.DeviceCallback;

import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.nio.channels.NotYetConnectedException;
import java.util.Iterator;

/**
 * The socket DVR's link: one websocket at a time (init replaces it). Replies in the {"action": ...,
 * "list": {key: value}} form go to the callback by key; replies in the {"f": ..., section: {...}} form go to it
 * by section (the fields as DeviceCommander names them when it sets them); the file actions' replies (delete,
 * sync_file) go to it as such; the link's open, close and errors go to it as they happen.
 */
public class WebSocketClient extends org.java_websocket.client.WebSocketClient {

    /**
     * Null until the first init, and replaced rather than reused on each later init.
     */
    private static WebSocketClient instance;
    private DeviceCallback callback;

    private WebSocketClient(URI uri) {
        super(uri);
    }

    public static void init(URI uri) {
        // The old link is closed before the field is replaced, so its close event still reaches
        // the old callback.
        if (instance != null) instance.close();
        instance = new WebSocketClient(uri);
    }

    public static WebSocketClient getInstance() {
        return instance;
    }

    public void setCallback(DeviceCallback callback) {
        this.callback = callback;
    }

    public void startConnect() {
        connect();
    }

    /**
     * reconnect reuses this instance's URI and callback.
     */
    public void restartConnect() {
        reconnect();
    }

    public boolean isConnected() {
        return isOpen();
    }

    public void sendMessage(String message) {
        // Sending before the handshake completes or after close throws NotYetConnectedException,
        // so callers check isConnected or catch it.
        if (!isOpen()) throw new NotYetConnectedException();
        send(message);
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        if (callback != null) callback.onOpen();
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (callback != null) callback.onClose(code, reason, remote);
    }

    @Override
    public void onError(Exception ex) {
        if (callback != null) callback.onError(ex);
    }

    @Override
    public void onMessage(String message) {
        if (callback == null) return;
        try {
            JSONObject reply = new JSONObject(message);
            // The f check comes first, so a reply holding both f and action is handled by section.
            // Each key whose value is an object is treated as a section:
            // {"f":..,"sdcard":{"total":..}} yields onSdcardSize, and keys with other values are
            // skipped.
            if (reply.has("f")) {
                for (Iterator<String> sections = reply.keys(); sections.hasNext(); ) {
                    String section = sections.next();
                    JSONObject values = reply.optJSONObject(section);
                    if (values != null) dispatchSection(section, values);
                }
                return;
            }
            if ("delete".equals(reply.optString("action"))) {
                // optBoolean gives false when result is missing.
                callback.onDeleteDvrFile(reply.optBoolean("result"));
                return;
            }
            if ("sync_file".equals(reply.optString("action"))) {
                callback.onSyncFile(reply.optString("path"), reply.optString("httpserver"),
                        FileSorter.parseFileList(String.valueOf(reply.optJSONArray("list")), false));
                return;
            }
            // A reply that matches none of the forms and has no list object is dropped without a
            // call.
            JSONObject list = reply.optJSONObject("list");
            if (list == null) return;
            for (Iterator<String> keys = list.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // A value of the wrong type throws JSONException and ends this loop, so keys after
                // it in the same message are not delivered.
                dispatch(key, list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void dispatchSection(String section, JSONObject v) throws JSONException {
        switch (section) {
            case "generic":
                // Fields of generic and dvr are delivered only when present, each as its own call;
                // the other sections always make one call and fill missing fields with opt
                // defaults (0, empty string, false).
                if (v.has("autosleeptime")) callback.onSetAutoSleepTime(v.getInt("autosleeptime"));
                if (v.has("edog_mode")) callback.onSetEdogMode(v.getInt("edog_mode"));
                if (v.has("gsensor_sensitive")) callback.onGsensorSensitivity(v.getInt("gsensor_sensitive"));
                break;
            case "dvr":
                if (v.has("autosave_time")) callback.onDvrSaveTime(v.getInt("autosave_time"));
                if (v.has("mode")) callback.onDvrMode(v.getString("mode"));
                if (v.has("mute_record")) callback.onDvrMute(v.getBoolean("mute_record"));
                if (v.has("gps_watermark")) callback.onDvrGps(v.getBoolean("gps_watermark"));
                break;
            case "softap":
                callback.onSoftApConfig(v.optString("ssid"), v.optString("pwd"));
                break;
            case "sdcard":
                callback.onSdcardSize(v.optLong("total"), v.optLong("left"), v.optLong("dvrdir"));
                break;
            case "update":
                // A missing percent becomes -1, which keeps it apart from a real 0.
                callback.onUpdate(v.optInt("percent", -1), v.optString("version"));
                break;
            case "mobile":
                callback.onMobileStatus(v.optString("imei"), v.optString("iccid"), v.optString("msisdn"), v.optBoolean("ready"),
                        v.optInt("dbm"), v.optBoolean("enable"), v.optBoolean("connected"), v.optInt("type"),
                        v.optLong("traffic"), v.optBoolean("data"), v.optString("tts"));
                break;
            case "jt808":
                // The whole section object is passed on unparsed.
                callback.onJt808(v);
                break;
            case "cpuinfo":
                callback.onCpuInfo(v.optDouble("cpu_rate"), v.optDouble("mem_rate"), v.optInt("temperature"),
                        v.optInt("cores"), v.optBoolean("over_temperature"), v.optBoolean("acc_on"));
                break;
            default:
                break;
        }
    }

    /** Ranged values come as {"min":..,"max":..,"val":..}. */
    private void dispatch(String key, JSONObject list) throws JSONException {
        // Keys not listed here are ignored; each case reads its value with a typed getter, so a
        // null or mistyped value throws.
        switch (key) {
            case "CarDvr.Status.Serialno":
                callback.onSetSerialNo(list.getString(key));
                break;
            case "CarDvr.Status.Ability":
                callback.onSetAbilityStatus(list.getString(key));
                break;
            case "Setting.Status.Volume": {
                JSONObject v = list.getJSONObject(key);
                // Volume and brightness both need min, max and val; if one is missing the getter
                // throws and no call is made.
                callback.onSetVolumeStatus(v.getInt("min"), v.getInt("max"), v.getInt("val"));
                break;
            }
            case "Setting.Status.Brightness": {
                JSONObject v = list.getJSONObject(key);
                callback.onSetBrightnessStatus(v.getInt("min"), v.getInt("max"), v.getInt("val"));
                break;
            }
            case "Setting.Status.Wake.Up":
                callback.onSetWakeUpStatus(list.getInt(key));
                break;
            case "Setting.Status.Voice.Prompt":
                callback.onSetVoicePromptStatus(list.getBoolean(key));
                break;
            case "Camera.Take.Photo":
                callback.onTakePicture(list.getBoolean(key));
                break;
            case "Camera.Take.Video":
                callback.onTakeVideo(list.getBoolean(key));
                break;
            default:
                break;
        }
    }
}
