package standin.firmware;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the DVR firmware update server (port 10012 of a fixed address in LyService and AppService), on
 * loopback: /fireware-update/?UserId=..&ProType=.. answers the newest release of that product from releases.tsv
 * (product, version, date, file, notes) as {"data":{yzyProType, yzyProVer, yzyUpInfo, yzyProDownAddr,
 * yzyUpDate}} ({"data":{}} when the product has none), /files/NAME serves a release's file, shipped next to the
 * list, and any other address answers as a page of the internet that the app's connectivity check reaches.
 * start() sets the system properties firmware.url and net.check.url, which the app reads in place of the fixed
 * update server and the check's https://www.baidu.com.
 */
public final class FirmwareServer {

    private final HttpServer server;

    private FirmwareServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/fireware-update/", this::check);
        server.createContext("/files/", this::file);
        server.createContext("/", exchange -> send(exchange, 200, "text/html", "<html><body>ok</body></html>".getBytes(StandardCharsets.UTF_8)));
    }

    public static FirmwareServer start() throws IOException {
        FirmwareServer firmware = new FirmwareServer();
        firmware.server.start();
        System.setProperty("firmware.url", firmware.address() + "/fireware-update/");
        System.setProperty("net.check.url", firmware.address() + "/");
        return firmware;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("firmware.url");
        System.clearProperty("net.check.url");
    }

    private String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The product's newest release: the last row of the list that names it. */
    private void check(HttpExchange exchange) throws IOException {
        String product = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("ProType=")) product = URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8);
        }
        JsonObject release = new JsonObject();
        for (String[] cells : releases()) {
            if (cells[0].equals(product)) {
                release.addProperty("yzyProType", cells[0]);
                release.addProperty("yzyProVer", cells[1]);
                release.addProperty("yzyUpDate", cells[2]);
                release.addProperty("yzyProDownAddr", address() + "/files/" + cells[3]);
                release.addProperty("yzyUpInfo", cells[4]);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", release);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A release's file, by the name the list gives it. */
    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        for (String[] cells : releases()) {
            if (cells[3].equals(name)) {
                try (InputStream file = FirmwareServer.class.getResourceAsStream(name)) {
                    send(exchange, 200, "application/octet-stream", file.readAllBytes());
                }
                return;
            }
        }
        send(exchange, 404, "text/plain", new byte[0]);
    }

    private static List<String[]> releases() throws IOException {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                FirmwareServer.class.getResourceAsStream("releases.tsv"), StandardCharsets.UTF_8))) {
            String row;
            while ((row = in.readLine()) != null) rows.add(row.split("\t"));
        }
        return rows;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
