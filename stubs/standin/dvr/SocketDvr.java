package standin.dvr;

import com.branefen.libnet.connect.manager.ConnectManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import standin.nvt.NvtCamera;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for a socket-protocol DVR (com.branefen.libnet) on loopback, on the ports the app names:
 * - UDP announcements every 2 s to ConnectManager.port ({name, host, serialno, ready, busy}), as NetworkListener
 *   hears them; the host is 127.0.0.1, so the app reaches this stand-in by the name it is told;
 * - the command websocket (ConnectManager.altPort) with DeviceCommander's messages: {"action":"get"/"set","list"}
 *   keys, {"f":"get","what":[sections]} and {"f":"set", section: {...}} (answered with the section as it now is;
 *   restart, reset, format and install act on the kept state), delete and sync_file (the captures, newest first);
 * - HTTP (ConnectManager.port): "/", "/lock", "/capture" file lists (JSON), "/status" key=value lines, and
 *   downloads through /cgi-bin/DvrConfig.cgi?action=download&property=path&value=<path>;
 * - the live preview websocket (8129): the camera list on open, each {seekcookie:..,seekmode:..} command
 *   answered, then a GPS frame (an RMC sentence of the kept position) a second under the command's cookie.
 *   It has no camera, so no video frames are sent.
 * Settings, files and the position are kept in memory.
 */
public class SocketDvr {

    public final String serialNo;
    public double latitude = 22.5431, longitude = 114.0579;
    private final JSONObject sections = new JSONObject();
    private final Map<String, Object> keys = new TreeMap<>();
    /** Full path to {name, path, size, dir, time, sub} plus its bytes. */
    private final Map<String, Object[]> files = new TreeMap<>();
    private HttpServer http;
    private WebSocketServer commands, preview;
    private DatagramSocket announcer;
    private final Timer timer = new Timer("SocketDvr", true);
    private int photos;

    public SocketDvr(String serialNo) {
        this.serialNo = serialNo;
        defaults();
    }

    private void defaults() {
        try {
            sections.put("generic", new JSONObject().put("system_volume", 4).put("autosleeptime", 120).put("gsensor_sensitive", 1).put("edog_mode", 0));
            sections.put("dvr", new JSONObject().put("front_quality", "1080P").put("autosave_time", 120).put("mute_record", false).put("gps_watermark", true).put("mode", "normal"));
            sections.put("softap", new JSONObject().put("ssid", "DVR-" + serialNo).put("pwd", "12345678"));
            sections.put("sdcard", new JSONObject().put("total", 32L << 30).put("left", 32L << 30).put("dvrdir", 0));
            sections.put("update", new JSONObject().put("percent", -1).put("version", "1.0.0"));
            sections.put("mobile", new JSONObject().put("imei", "").put("ready", false));
            sections.put("jt808", new JSONObject().put("enable", false));
            sections.put("cpuinfo", new JSONObject().put("acc_on", true));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        keys.put("Setting.Status.Volume", 4);
        keys.put("Setting.Status.Brightness", 5);
        keys.put("Setting.Status.Wake.Up", 1);
        keys.put("Setting.Status.Voice.Prompt", true);
        keys.put("CarDvr.Status.Ability", "photo,video");
    }

    /** A file on the card, written at time (ms). */
    public synchronized void addFile(String folder, String name, byte[] data, long time) {
        try {
            JSONObject o = new JSONObject().put("name", name).put("path", folder).put("size", data.length)
                    .put("dir", false).put("time", time).put("sub", 0);
            files.put(folder + name, new Object[]{o, data});
            JSONObject sd = sections.getJSONObject("sdcard");
            sd.put("left", sd.getLong("left") - data.length).put("dvrdir", sd.getLong("dvrdir") + data.length);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void start() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, Integer.parseInt(ConnectManager.port)), 0);
        http.createContext("/", this::handleHttp);
        http.start();
        commands = new Server(new InetSocketAddress(loopback, Integer.parseInt(ConnectManager.altPort)), false);
        preview = new Server(new InetSocketAddress(loopback, 8129), true);
        commands.start();
        preview.start();
        announcer = new DatagramSocket();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                announce();
            }
        }, 0, 2000);
    }

    public void stop() throws Exception {
        timer.cancel();
        announcer.close();
        http.stop(0);
        commands.stop();
        preview.stop();
    }

    private void announce() {
        try {
            byte[] b = new JSONObject().put("name", "DVR").put("host", "127.0.0.1").put("serialno", serialNo)
                    .put("ready", true).put("busy", true).toString().getBytes(StandardCharsets.UTF_8);
            announcer.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), Integer.parseInt(ConnectManager.port)));
        } catch (Exception ignored) {
        }
    }

    private void handleHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = null;
        synchronized (this) {
            if (path.equals("/status")) {
                StringBuilder b = new StringBuilder("CarDvr.Status.Serialno=" + serialNo + "\n");
                for (Map.Entry<String, Object> e : keys.entrySet()) b.append(e.getKey()).append('=').append(e.getValue()).append('\n');
                body = b.toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith("DvrConfig.cgi") && query != null && query.contains("action=download")) {
                Object[] file = files.get(URLDecoder.decode(query.substring(query.indexOf("value=") + 6), "UTF-8"));
                if (file != null) body = (byte[]) file[1];
            } else {
                body = list(path.endsWith("/") ? path : path + "/").toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONArray list(String folder) {
        JSONArray array = new JSONArray();
        for (Object[] f : files.values()) {
            if (((JSONObject) f[0]).optString("path").equals(folder)) array.put(f[0]);
        }
        return array;
    }

    private synchronized String command(String message) throws JSONException {
        JSONObject in = new JSONObject(message);
        JSONObject out = new JSONObject();
        if ("get".equals(in.optString("f"))) {
            out.put("f", "get");
            JSONArray what = in.getJSONArray("what");
            for (int i = 0; i < what.length(); i++) {
                if (sections.has(what.getString(i))) out.put(what.getString(i), sections.get(what.getString(i)));
            }
        } else if ("set".equals(in.optString("f"))) {
            out.put("f", "set");
            for (Iterator<String> it = in.keys(); it.hasNext(); ) {
                String name = it.next();
                if (name.equals("f")) continue;
                JSONObject changes = in.getJSONObject(name);
                if (changes.optBoolean("reset") || changes.optInt("reset") == 1) {
                    files.clear();
                    defaults();
                    continue;
                }
                if (changes.optBoolean("format")) {
                    files.clear();
                    JSONObject sd = sections.getJSONObject("sdcard");
                    sd.put("left", sd.getLong("total")).put("dvrdir", 0);
                    out.put("sdcard", sd);
                    continue;
                }
                if (changes.optBoolean("install")) {
                    // Install only sets the percent straight to 100; nothing is transferred and
                    // the version stays the same.
                    sections.getJSONObject("update").put("percent", 100);
                    out.put("update", sections.get("update"));
                    continue;
                }
                JSONObject section = sections.optJSONObject(name);
                if (section == null) continue;
                for (Iterator<String> k = changes.keys(); k.hasNext(); ) {
                    String key = k.next();
                    // A restart key is dropped and nothing restarts. Every other key is stored
                    // unchecked, so a key the section lacks is added to it.
                    if (!key.equals("restart")) section.put(key, changes.get(key));
                }
                out.put(name, section);
            }
        } else if ("get".equals(in.optString("action"))) {
            out.put("action", "get");
            JSONObject list = new JSONObject();
            JSONArray asked = in.getJSONArray("list");
            for (int i = 0; i < asked.length(); i++) {
                String key = asked.getString(i);
                if (key.equals("CarDvr.Status.Serialno")) list.put(key, serialNo);
                else if (keys.containsKey(key)) list.put(key, value(key));
            }
            out.put("list", list);
        } else if ("set".equals(in.optString("action"))) {
            out.put("action", "set");
            JSONObject list = new JSONObject();
            JSONObject changes = in.getJSONObject("list");
            for (Iterator<String> it = changes.keys(); it.hasNext(); ) {
                String key = it.next();
                if (key.equals("Camera.Take.Photo")) {
                    addFile("/capture/", String.format(Locale.US, "IMG%04d.JPG", ++photos), NvtCamera.jpeg(640, 360, new Color(70, 110, 160)), System.currentTimeMillis());
                    list.put(key, true);
                } else if (key.equals("Camera.Take.Video")) {
                    // Recording is only acknowledged: no video file is added.
                    list.put(key, true);
                } else if (keys.containsKey(key)) {
                    keys.put(key, changes.get(key));
                    list.put(key, value(key));
                }
            }
            out.put("list", list);
        } else if ("delete".equals(in.optString("action"))) {
            boolean all = true;
            JSONArray list = in.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject f = list.getJSONObject(i);
                all &= files.remove(f.optString("path") + f.optString("name")) != null;
            }
            out.put("action", "delete").put("result", all);
        } else if ("sync_file".equals(in.optString("action"))) {
            // the captures newest first, as the camera gives them: the one just taken heads the list
            JSONArray captures = new JSONArray();
            files.values().stream().map(f -> (JSONObject) f[0]).filter(o -> o.optString("path").equals("/capture/"))
                    .sorted(Comparator.comparingLong((JSONObject o) -> o.optLong("time")).reversed()).forEach(captures::put);
            out.put("action", "sync_file").put("path", "/capture/").put("httpserver", "127.0.0.1:" + ConnectManager.port)
                    .put("list", captures);
        } else {
            return null;
        }
        return out.toString();
    }

    /** Ranged keys are reported as {min, max, val}. */
    private Object value(String key) throws JSONException {
        Object v = keys.get(key);
        if (key.equals("Setting.Status.Volume") || key.equals("Setting.Status.Brightness")) {
            return new JSONObject().put("min", 0).put("max", 10).put("val", v);
        }
        return v;
    }

    private String gpsFrame() {
        String time = new java.text.SimpleDateFormat("HHmmss.SS,'A',", Locale.US).format(new java.util.Date());
        // The checksum field is always *00 here, not the XOR of the sentence's characters that
        // NMEA defines, so a reader that checks it rejects these frames.
        return String.format(Locale.US, "$GPRMC,%s%02d%07.4f,%s,%03d%07.4f,%s,0.0,0.0,%s,,,A*00",
                time, (int) Math.abs(latitude), (Math.abs(latitude) % 1) * 60, latitude < 0 ? "S" : "N",
                (int) Math.abs(longitude), (Math.abs(longitude) % 1) * 60, longitude < 0 ? "W" : "E",
                new java.text.SimpleDateFormat("ddMMyy", Locale.US).format(new java.util.Date()));
    }

    private static final Pattern COOKIE = Pattern.compile("seekcookie:(\\d+)");

    private final class Server extends WebSocketServer {
        private final boolean isPreview;

        Server(InetSocketAddress address, boolean isPreview) {
            super(address);
            this.isPreview = isPreview;
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            if (isPreview) conn.send("cmd:cameraNum:1,cameraDir:F,cameraCur:F");
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            try {
                if (!isPreview) {
                    String reply = command(message);
                    if (reply != null) conn.send(reply);
                    return;
                }
                Matcher m = COOKIE.matcher(message);
                if (!m.find()) return;
                int cookie = Integer.parseInt(m.group(1));
                // Every seek is answered with seekError 0, whatever mode or position was asked.
                conn.send("cmd:seekmode:1,seekError:0");
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!conn.isOpen()) {
                            cancel();
                            return;
                        }
                        byte[] gps = gpsFrame().getBytes(StandardCharsets.ISO_8859_1);
                        conn.send(ByteBuffer.allocate(4 + gps.length).putInt(cookie).put(gps).array());
                    }
                }, 0, 1000);
            } catch (JSONException ignored) {
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
        }
    }
}
