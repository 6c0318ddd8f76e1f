package standin.dvr;

import com.branefen.mstar.config.WifiDvrConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.nvt.NvtCamera;

/**
 * Stands in for an MStar Wi-Fi DVR's HTTP server on loopback: /cgi-bin/Config.cgi with the actions that
 * com.branefen.mstar's CameraCommand sends (get, set, setcamid, pro, play: properties; dir: a folder's file list
 * as XML; del: a file), the files themselves for download, and a video's thumbnail at /thumb before its path (a
 * small JPEG frame). Replies take the camera's form ("0\r\nOK\r\n" then key=value lines; "707\r\nFail\r\n" for
 * what it does not hold). A set stores its value under the menu key
 * "Camera.Menu.<property>" (or the property itself when it names a full key), which a get of "Camera.Menu.*"
 * reports back. A del names the file's path with each "/" sent as "$". Settings and files are kept in memory.
 * start() points WifiDvrConfig.DVR_WIFI_IP, the address the commands are built on, at this stand-in, and sets
 * the system property mstar.host, which MStarConnectManager reads in place of the Wi-Fi gateway.
 */
public class MStarDvr {

    private static final class DvrFile {
        final String path;
        final byte[] data;
        final String time;

        DvrFile(String path, byte[] data, String time) {
            this.path = path;
            this.data = data;
            this.time = time;
        }
    }

    private final Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** Folder (the property a dir request names, e.g. "Normal") to its files. */
    private final Map<String, List<DvrFile>> folders = new LinkedHashMap<>();
    private HttpServer server;

    public synchronized void addFile(String folder, String path, byte[] data, String time) {
        folders.computeIfAbsent(folder, k -> new ArrayList<>()).add(new DvrFile(path, data, time));
    }

    public synchronized String setting(String key) {
        return settings.get(key);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        WifiDvrConfig.DVR_WIFI_IP = "127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("mstar.host", WifiDvrConfig.DVR_WIFI_IP);
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("mstar.host");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.endsWith(".cgi")) {
            body = command(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
        } else {
            DvrFile file = find(path.startsWith("/thumb/") ? path.substring("/thumb".length()) : path);
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = path.startsWith("/thumb/") ? NvtCamera.jpeg(160, 90, Color.BLACK) : file.data;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String command(String query) {
        String action = null;
        List<String[]> properties = new ArrayList<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (name.equals("action")) action = value;
            else if (name.equals("property")) properties.add(new String[]{value, null});
            else if (name.equals("value") && !properties.isEmpty()) properties.get(properties.size() - 1)[1] = value;
        }
        if (action == null || properties.isEmpty()) return "707\r\nFail\r\n";
        StringBuilder reply = new StringBuilder("0\r\nOK\r\n");
        switch (action) {
            case "get":
                for (String[] p : properties) {
                    String name = p[0];
                    for (Map.Entry<String, String> e : settings.entrySet()) {
                        boolean match = name.endsWith("*") ? e.getKey().regionMatches(true, 0, name, 0, name.length() - 1)
                                : e.getKey().equalsIgnoreCase(name);
                        if (match) reply.append(e.getKey()).append('=').append(e.getValue()).append("\r\n");
                    }
                }
                return reply.toString();
            case "dir":
                List<DvrFile> files = folders.getOrDefault(properties.get(0)[0], new ArrayList<>());
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
                for (DvrFile f : files) {
                    xml.append("<file><name>").append(f.path).append("</name><size>").append(f.data.length)
                            .append("</size><dir>false</dir><time>").append(f.time).append("</time></file>\n");
                }
                return xml.append("</DCIM>\n").toString();
            case "del":
                DvrFile file = find(properties.get(0)[0].replace('$', '/'));
                if (file == null) return "707\r\nFail\r\n";
                for (List<DvrFile> list : folders.values()) list.remove(file);
                return reply.toString();
            default: // set, setcamid, pro, play
                for (String[] p : properties) {
                    if (p[1] != null) settings.put(p[0].contains(".") ? p[0] : "Camera.Menu." + p[0], p[1]);
                }
                return reply.toString();
        }
    }

    private DvrFile find(String path) {
        for (List<DvrFile> list : folders.values()) {
            for (DvrFile f : list) if (f.path.equals(path)) return f;
        }
        return null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
