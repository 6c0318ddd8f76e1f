// Stands in for WeChat, a sign-in service: the WeChat app on the phone, signed in to one WeChat account,
// and WeChat's open platform server (api.weixin.qq.com) on loopback. The app counts as installed while
// the stand-in runs. Asked to sign an app in, it answers with a code for that app, delivered to the app's
// <package>.wxapi.WXEntryActivity as WeChat does. The server exchanges a code, once, for an access token
// with the account's openid (one per app id) and unionid, and answers the user info for a token of scope
// snsapi_userinfo: nickname and a head image (a plain square it serves). start() sets the system property
// wechat.host, which the app reads in place of HttpConst.WECHAT_HOST.
package standin.wechat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class WeChat {

    private static volatile WeChat running;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final String nickname;
    private final String unionid = UUID.randomUUID().toString();
    /** app id -> the account's openid for that app */
    private final Map<String, String> openids = new ConcurrentHashMap<>();
    /** code not yet exchanged -> app id and scope */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** access token -> openid and scope */
    private final Map<String, String[]> tokens = new ConcurrentHashMap<>();

    private WeChat(String nickname) throws IOException {
        this.nickname = nickname;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sns/oauth2/access_token", e -> reply(e, accessToken(query(e))));
        server.createContext("/sns/userinfo", e -> reply(e, userInfo(query(e))));
        server.createContext("/headimg", this::headImage);
    }

    /** Installs WeChat, signed in to the account of this nickname, and starts its server. */
    public static WeChat start(String nickname) throws IOException {
        WeChat weChat = new WeChat(nickname);
        weChat.server.start();
        System.setProperty("wechat.host", weChat.base() + "/");
        running = weChat;
        return weChat;
    }

    public void stop() {
        running = null;
        server.stop(0);
        System.clearProperty("wechat.host");
    }

    /** WeChat while it is installed, or null. */
    public static WeChat running() {
        return running;
    }

    /** The user lets the app sign in: the answer, with a code for the app, goes to the app's WXEntryActivity. */
    public void authorize(Context app, String appId, SendAuth.Req req) {
        String code = UUID.randomUUID().toString();
        codes.put(code, new String[]{appId, req.scope});
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = req.state;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        String entry = app.getPackageName() + ".wxapi.WXEntryActivity";
        app.startActivity(new Intent().setClassName(app.getPackageName(), entry).putExtras(answer)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private Map<String, Object> accessToken(Map<String, String> p) {
        String[] granted = codes.remove(String.valueOf(p.get("code")));
        if (granted == null || !granted[0].equals(p.get("appid")) || !"authorization_code".equals(p.get("grant_type"))) {
            return error(40029, "invalid code");
        }
        String openid = openids.computeIfAbsent(granted[0], a -> UUID.randomUUID().toString());
        String token = UUID.randomUUID().toString();
        tokens.put(token, new String[]{openid, granted[1]});
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("access_token", token);
        reply.put("expires_in", 7200);
        reply.put("openid", openid);
        reply.put("scope", granted[1]);
        reply.put("unionid", unionid);
        return reply;
    }

    private Map<String, Object> userInfo(Map<String, String> p) {
        String[] token = tokens.get(String.valueOf(p.get("access_token")));
        if (token == null || !token[0].equals(p.get("openid"))) {
            return error(40001, "invalid credential");
        } else if (!"snsapi_userinfo".equals(token[1])) {
            return error(48001, "api unauthorized");
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("openid", token[0]);
        reply.put("nickname", nickname);
        reply.put("headimgurl", base() + "/headimg");
        reply.put("privilege", List.of());
        reply.put("unionid", unionid);
        return reply;
    }

    /** The account's head image: a plain square. */
    private void headImage(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(132, 132, BufferedImage.TYPE_INT_RGB);
        int[] green = new int[132 * 132];
        Arrays.fill(green, 0x07c160);
        image.setRGB(0, 0, 132, 132, green, 0, 132);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errcode", code);
        reply.put("errmsg", message);
        return reply;
    }

    private void reply(HttpExchange exchange, Map<String, Object> reply) throws IOException {
        send(exchange, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }
}
