package com.branefen.libnet.protocol.client;

import com.branefen.libnet.protocol.callback.DeviceCallback;

import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.nio.channels.NotYetConnectedException;
import java.util.Iterator;

/**
 * The socket DVR's link: one websocket at a time (init replaces it). Replies in the {"action": ...,
 * "list": {key: value}} form go to the callback by key; the link's open, close and errors go to it as they
 * happen.
 */
public class WebSocketClient extends org.java_websocket.client.WebSocketClient {

    private static WebSocketClient instance;
    private DeviceCallback callback;

    private WebSocketClient(URI uri) {
        super(uri);
    }

    public static void init(URI uri) {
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

    public void restartConnect() {
        reconnect();
    }

    public boolean isConnected() {
        return isOpen();
    }

    public void sendMessage(String message) {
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
            JSONObject list = new JSONObject(message).optJSONObject("list");
            if (list == null) return;
            for (Iterator<String> keys = list.keys(); keys.hasNext(); ) {
                String key = keys.next();
                dispatch(key, list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Ranged values come as {"min":..,"max":..,"val":..}. */
    private void dispatch(String key, JSONObject list) throws JSONException {
        switch (key) {
            case "CarDvr.Status.Serialno":
                callback.onSetSerialNo(list.getString(key));
                break;
            case "CarDvr.Status.Ability":
                callback.onSetAbilityStatus(list.getString(key));
                break;
            case "Setting.Status.Volume": {
                JSONObject v = list.getJSONObject(key);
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
