/*
 * Builds JSON command strings for a dashcam-style DVR unit and sends them over one shared
 * WebSocket connection. connect creates the WebSocketClient for a host, hands its callbacks to
 * DeviceStatus, and then starts the connection. Each command method assembles a JSONObject and
 * passes its text to sendRequest, which posts the send onto one background HandlerThread, so
 * callers never block on the socket. Two message shapes appear: an "f" key with "get" or "set"
 * plus nested section objects, and an "action" key with a "list". A request built while no socket
 * is connected is dropped when its turn comes on the worker, not queued for later.
 */
package com.branefen.libnet.protocol.client;

import android.os.Handler;
import android.os.HandlerThread;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.collection.FileItem;
import com.branefen.libnet.connect.manager.ConnectManager;

import java.net.URI;
import java.nio.channels.NotYetConnectedException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCommander {
    private String logTag = DeviceCommander.class.getSimpleName();

    /**
     * Holder idiom: the single instance, and with it the worker thread, is created on the first
     * getInstance call, and class initialization makes that happen once even across threads.
     */
    private static class SingletonHolder {
        private static final DeviceCommander instance = new DeviceCommander();
    }

    public static DeviceCommander getInstance() {
        return SingletonHolder.instance;
    }

    private final String baseUrl = "http://";
    /**
     * One looper serves every send, so messages run one after another in the order the command
     * methods were called.
     */
    private HandlerThread workThread;
    private Handler workHandler;

    private DeviceCommander() {
        // The thread is started before its looper is read, and getLooper waits until the looper
        // exists, so the Handler is bound to the running worker.
        workThread = new HandlerThread("http work");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    public void connect(String ip) {
        String uri = "ws://" + ip + ":" + ConnectManager.altPort;
        LogUtils.i(logTag, "uri = " + uri);
        try {
            // init must run first, because registerClient and startConnect both reach the client
            // through getInstance. DeviceStatus is installed as the callback before startConnect,
            // so it is in place for the new connection's first events.
            WebSocketClient.init(new URI(uri));
            DeviceStatus.getInstance().registerClient();
            WebSocketClient.getInstance().startConnect();
        } catch (Exception e) {
            LogUtils.i(logTag, "Exception:" + e);
        }
    }

    /**
     * Told by ConnectManager that a DVR was found: opens the socket to its host unless one is open.
     */
    public void onConnected() {
        // The null check covers the case where connect has never created a client yet.
        if (WebSocketClient.getInstance() == null || !WebSocketClient.getInstance().isConnected()) {
            connect(ConnectManager.deviceName);
        }
    }

    public void takePhoto() {
        String flag = "Camera.Take.Photo";
        // requestSetFlag turns this into an action "set" whose list maps the flag name to an empty
        // string.
        requestSetFlag(flag);
    }

    public void takeVideo() {
        String flag = "Camera.Take.Video";
        requestSetFlag(flag);
    }

    private void sendVolumeSetting(int volume) {
        String key = "Setting.Status.Volume";
        // Goes out in the action/list shape, e.g. volume 5 gives list {"Setting.Status.Volume":5}.
        requestSetValue(key, volume);
    }

    /**
     * DeviceStatus.onSetSerialNo calls this. When ConnectManager.isServerReady() is true it uses
     * the f/get form for ten sections; otherwise it uses the action/get form for five dotted
     * setting keys.
     */
    public void requestStatus() {
        if (ConnectManager.isServerReady()) {
            requestAllStatus();
        } else {
            requestDefaultStatus();
        }
    }

    /**
     * The message carries "f":"get" and a "what" array listing the ten section names, so all
     * sections are asked for in a single request.
     */
    private void requestAllStatus() {
        try {
            JSONObject jso = new JSONObject();
            jso.put("f", "get");
            JSONArray jsonArray = new JSONArray();
            jsonArray.put("generic");
            jsonArray.put("mobile");
            jsonArray.put("softap");
            jsonArray.put("dvr");
            jsonArray.put("sdcard");
            jsonArray.put("bondlist");
            jsonArray.put("update");
            jsonArray.put("adas");
            jsonArray.put("jt808");
            jsonArray.put("cpuinfo");
            jso.put("what", jsonArray);
            String content = jso.toString();
            LogUtils.i(logTag, "jso.toString() = " + content);
            sendRequest(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This shape puts "action" and "list" where requestAllStatus uses "f" and "what".
     */
    private void requestDefaultStatus() {
        try {
            JSONObject jso = new JSONObject();
            jso.put("action", "get");
            JSONArray jsonArray = new JSONArray();
            jsonArray.put("Setting.Status.Brightness");
            jsonArray.put("Setting.Status.Volume");
            jsonArray.put("Setting.Status.Wake.Up");
            jsonArray.put("Setting.Status.Voice.Prompt");
            jsonArray.put("CarDvr.Status.Ability");
            jso.put("list", jsonArray);
            String content = jso.toString();
            LogUtils.i(logTag, "jso.toString() = " + content);
            sendRequest(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The action-style volume key is sent on every call. When the server is ready, the generic
     * system_volume setting follows it, so one call yields two messages in that order on the
     * worker.
     */
    public void setVolume(int volume) {
        sendVolumeSetting(volume);
        if (ConnectManager.isServerReady()) {
            setSystemVolume(volume);
        }
    }

    public void setSystemVolume(int volume) {
        try {
            JSONObject jso = new JSONObject();
            jso.put("f", "set");
            JSONObject jso2 = new JSONObject();
            // For example, volume 6 yields f "set" with generic {"system_volume":6}.
            jso2.put("system_volume", volume);
            jso.put("generic", jso2);
            sendRequest(jso.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setAutoSleepTime(int sleepTime) {
        try {
            JSONObject jso = new JSONObject();
            jso.put("f", "set");
            JSONObject jso2 = new JSONObject();
            jso2.put("autosleeptime", sleepTime);
            jso.put("generic", jso2);
            sendRequest(jso.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the reset, restart and format commands send a single flag in their section, e.g.
     * update {"install":true}, and carry no other parameters.
     */
    public void installUpdate() {
        try {
            JSONObject jso = new JSONObject();
            jso.put("f", "set");
            JSONObject jso2 = new JSONObject();
            jso2.put("install", true);
            jso.put("update", jso2);
            sendRequest(jso.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void restartDvr() {
        try {
            JSONObject jso = new JSONObject();
            jso.put("f", "set");
            JSONObject jso2 = new JSONObject();
            jso2.put("restart", true);
            jso.put("dvr", jso2);
            sendRequest(jso.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void factoryReset() {
        try {
            JSONObject jso = new JSONObject();
            jso.put("f", "set");
            JSONObject jso2 = new JSONObject();
            jso2.put("reset", true);
            jso.put("factory", jso2);
            sendRequest(jso.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This builds the same message as factoryReset, except that reset holds the number 1 instead
     * of the boolean true, so the JSON text carries 1 rather than true.
     */
    public void factoryResetWithCode() {
        try {
            JSONObject jso = new JSONObject();
            jso.put("f", "set");
            JSONObject jso2 = new JSONObject();
            jso2.put("reset", 1);
            jso.put("factory", jso2);
            sendRequest(jso.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void formatSdcard() {
        try {
            JSONObject jso = new JSONObject();
            jso.put("f", "set");
            JSONObject jso2 = new JSONObject();
            jso2.put("format", true);
            jso.put("sdcard", jso2);
            sendRequest(jso.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void syncFile() {
        try {
            JSONObject jso = new JSONObject();
            // Only the action key is sent; no path or file list goes with it.
            jso.put("action", "sync_file");
            LogUtils.i(logTag, "jso.toString() = " + jso.toString());
            sendRequest(jso.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * DeviceStatus.onOpen sends this first on each connection, and DeviceStatus.onSetSerialNo then
     * triggers requestStatus.
     */
    public void requestSerialNo() {
        try {
            JSONObject jso = new JSONObject();
            jso.put("action", "get");
            JSONArray jsonArray = new JSONArray();
            jsonArray.put("CarDvr.Status.Serialno");
            jso.put("list", jsonArray);
            String content = jso.toString();
            LogUtils.i(logTag, "jso.toString() = " + content);
            sendRequest(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSoftAp(String ssid, String password) {
        try {
            JSONObject jso = new JSONObject();
            jso.put("f", "set");
            JSONObject jso2 = new JSONObject();
            jso2.put("ssid", ssid);
            // org.json drops a key whose value is null, so a null ssid or password leaves that
            // field out of the softap object.
            jso2.put("pwd", password);
            jso.put("softap", jso2);
            sendRequest(jso.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setFrontQuality(String quality) {
        try {
            JSONObject jso = new JSONObject();
            jso.put("f", "set");
            JSONObject jso2 = new JSONObject();
            // The quality string is passed through as given, with no check against any allowed
            // set.
            jso2.put("front_quality", quality);
            jso.put("dvr", jso2);
            sendRequest(jso.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the following setters differ only in section ("dvr" or "generic") and key; the
     * value goes out unchanged, with no range check.
     */
    public void setDvrAutoSaveTime(int time) {
        try {
            JSONObject jso = new JSONObject();
            jso.put("f", "set");
            JSONObject jso2 = new JSONObject();
            jso2.put("autosave_time", time);
            jso.put("dvr", jso2);
            sendRequest(jso.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setGsensorSensitivity(int sensitivity) {
        try {
            JSONObject jso = new JSONObject();
            jso.put("f", "set");
            JSONObject jso2 = new JSONObject();
            jso2.put("gsensor_sensitive", sensitivity);
            jso.put("generic", jso2);
            sendRequest(jso.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMuteRecord(boolean isMute) {
        try {
            JSONObject jso = new JSONObject();
            jso.put("f", "set");
            JSONObject jso2 = new JSONObject();
            jso2.put("mute_record", isMute);
            jso.put("dvr", jso2);
            sendRequest(jso.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setGpsWatermark(boolean enable) {
        try {
            JSONObject jso = new JSONObject();
            jso.put("f", "set");
            JSONObject jso2 = new JSONObject();
            jso2.put("gps_watermark", enable);
            jso.put("dvr", jso2);
            sendRequest(jso.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEdogMode(int mode) {
        try {
            JSONObject jso = new JSONObject();
            jso.put("f", "set");
            JSONObject jso2 = new JSONObject();
            jso2.put("edog_mode", mode);
            jso.put("generic", jso2);
            sendRequest(jso.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * How long, in seconds, the next microphone self test records.
     */
    public void prepareMicTest(int seconds) {
        // This goes out as generic mic_test_time. Since sends keep their call order on the worker,
        // calling it before selfTestMic puts it ahead of the test request.
        try {
            JSONObject jso = new JSONObject();
            jso.put("f", "set");
            JSONObject jso2 = new JSONObject();
            jso2.put("mic_test_time", seconds);
            jso.put("generic", jso2);
            sendRequest(jso.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void selfTestMic() {
        try {
            JSONObject jso = new JSONObject();
            // An action-style message naming the item to test; "mic" is the only item sent.
            jso.put("action", "self_test");
            jso.put("item", "mic");
            String content = jso.toString();
            LogUtils.i(logTag, "jso.toString() = " + content);
            sendRequest(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The single-section form of the f/get request, asking for "jt808" alone.
     */
    public void requestJt808Status() {
        try {
            JSONObject jso = new JSONObject();
            jso.put("f", "get");
            JSONArray jsonArray = new JSONArray();
            jsonArray.put("jt808");
            jso.put("what", jsonArray);
            String content = jso.toString();
            LogUtils.i(logTag, "jso.toString() = " + content);
            sendRequest(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each FileItem becomes one object with its six fields. An empty list sends an empty array,
     * and a null list throws NullPointerException from the loop, which the JSONException catch
     * does not handle.
     */
    public void deleteFiles(List<FileItem> deleteFiles) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("action", "delete");
            JSONArray jsonArray = new JSONArray();
            for (FileItem fileItem : deleteFiles) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", fileItem.name);
                jsonObject.put("path", fileItem.path);
                jsonObject.put("size", fileItem.size);
                jsonObject.put("dir", fileItem.dir);
                jsonObject.put("time", fileItem.time);
                jsonObject.put("sub", fileItem.sub);
                jsonArray.put(jsonObject);
            }
            jso.put("list", jsonArray);
            LogUtils.i(logTag, "jso.toString() = " + jso.toString());
            sendRequest(jso.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestSetFlag(String flag) {
        try {
            JSONObject jso = new JSONObject();
            jso.put("action", "set");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(flag, "");
            // Here list is an object rather than the array used by get requests, e.g. takePhoto
            // yields {"action":"set","list":{"Camera.Take.Photo":""}}.
            jso.put("list", jsonObject);
            String content = jso.toString();
            LogUtils.i(logTag, "jso.toString() = " + content);
            sendRequest(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestSetValue(String key, int value) {
        try {
            JSONObject jso = new JSONObject();
            jso.put("action", "set");
            JSONObject jso2 = new JSONObject();
            // The dotted key is used as one literal JSON key, not split into nested objects.
            jso2.put(key, value);
            jso.put("list", jso2);
            String content = jso.toString();
            LogUtils.i(logTag, "jso.toString() = " + content);
            sendRequest(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // sends on the worker thread, only while the socket is connected
    private void sendRequest(final String request) {
        // The connection is checked when the runnable runs, not when it is posted, so a connection
        // that drops in between still discards the message.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (WebSocketClient.getInstance() != null && WebSocketClient.getInstance().isConnected()) {
                    try {
                        LogUtils.i(logTag, "requestWebSocket:" + request);
                        WebSocketClient.getInstance().sendMessage(request);
                    } catch (NotYetConnectedException e) {
                        LogUtils.i(logTag, "NotYetConnectedException:" + e);
                        WebSocketClient.getInstance().restartConnect();
                    }
                }
            }
        });
    }
}
