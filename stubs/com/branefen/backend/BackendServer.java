// Stand-in for the app's backend server (the "router" that HttpConst's addresses name): an HTTP server
// on loopback that reads the method and parameters of each request (query string or form body),
// hands them to the handler registered for that backend method, and answers the handler's reply as
// JSON. Its data lives in memory; start() points HttpConst's addresses at it.
package com.branefen.backend;

import com.branefen.libaccount.http.HttpConst;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BackendServer {

    /** One backend method: reads the request's parameters, returns the reply (code, message and fields). */
    public interface Handler {
        Map<String, Object> handle(Map<String, String> params);
    }

    /** Code of a missing or expired session (HttpConstCode.SESSION_ERRORCODE_21). */
    public static final int SESSION_INVALID = 21;
    /** Code of an unknown method or a request the backend refuses (HttpConstCode.SERVER_ERROR). */
    public static final int ERROR = -1001;

    private final HttpServer server;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    /** session token -> mobile of the account */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private final AccountMethods accounts = new AccountMethods(this);
    private final MineMethods mine = new MineMethods(this, accounts);
    private final TendMethods tend = new TendMethods(this);
    private ReleaseMethods releases;

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
    }

    /**
     * Starts a server with the account and mine methods and points HttpConst's addresses at it: the host of
     * every http(s) address becomes this server, the path stays (the WeChat Pay referer is no address).
     */
    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer();
        backend.accounts.register();
        backend.mine.register();
        backend.tend.register();
        DeviceMethods devices = new DeviceMethods(backend);
        devices.register();
        new TravelMethods(backend, backend.accounts).register();
        new FlowCardMethods(backend).register();
        new TrafficMethods(backend).register();
        backend.server.start();
        String base = "http://127.0.0.1:" + backend.server.getAddress().getPort();
        new RemoteMethods(backend, base, backend.accounts, devices).register();
        new AccidentMethods(backend, base).register();
        backend.releases = new ReleaseMethods(backend, base);
        backend.releases.register();
        try {
            for (Field field : HttpConst.class.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.get(null) instanceof String && !field.getName().endsWith("REFERER")) {
                    field.set(null, ((String) field.get(null)).replaceFirst("^https?://[^/]+", base));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // the live media servers that LivePlayPresenter plays from (RemoteMethods serves their streams)
        System.setProperty("live.media.url", base);
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** The login code last sent to this mobile and not yet used. */
    public String sentCode(String mobile) {
        return accounts.sentCode(mobile);
    }

    /** Files a message for the account of this mobile, as the message server does (type 7 cloud, 10 warning). */
    public void postMessage(String mobile, int type, String title, String content) {
        mine.postMessage(mobile, type, title, content);
    }

    /** Publishes a release of the app (its version code, its version name in four parts and what is new), as the release server does. */
    public void publishRelease(int versionCode, String versionName, String description) {
        releases.publish(versionCode, versionName, description);
    }

    /** Files a care event with its media files (type and URL pairs) for the account of this mobile, as the device's report does. */
    public void postTendEvent(String mobile, String content, int reason, Object... typesAndUrls) {
        tend.postEvent(mobile, content, reason, typesAndUrls);
    }

    public void on(String method, Handler handler) {
        handlers.put(method, handler);
    }

    /** Serves the paths under path itself (files, streams) instead of as backend methods. */
    void serve(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** The account id that the request's sessionId belongs to, or null. */
    public String account(Map<String, String> params) {
        String session = params.get("sessionId");
        return session == null ? null : sessions.get(session);
    }

    public static Map<String, Object> reply(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        return reply;
    }

    public static Map<String, Object> ok() {
        return reply(0, "success");
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String method = params.get("method");
        Handler handler = method == null ? null : handlers.get(method);
        Map<String, Object> reply = handler == null ? reply(ERROR, "unknown method " + method)
                : handler.handle(params);
        send(exchange, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** Answers with the body as the type, or 404 when there is none. */
    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
