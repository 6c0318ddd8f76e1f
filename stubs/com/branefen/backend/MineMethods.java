// Part of the backend stand-in (see BackendServer): the methods of the login, account and mine screens
// beyond AccountMethods: WeChat login and the phone's WeChat binding, nickname, head icon, sex and city,
// the province and city lists (cities.tsv beside this class) and the account's messages, which postMessage
// files as a message server would (an account's messages a second apart at least, as their send times,
// shown to the second, are the detail page's cursor).
package com.branefen.backend;

import com.branefen.libaccount.http.base.Methods;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class MineMethods {

    /** The code that sends the login screen on to binding a phone to the WeChat account. */
    private static final int WECHAT_NOT_BOUND = 5101;
    private static final int PAGE_SIZE = 10;

    private final BackendServer backend;
    private final AccountMethods accounts;
    /** WeChat openid -> mobile of the account it is bound to */
    private final Map<String, String> wechat = new ConcurrentHashMap<>();
    /** rows of cities.tsv: province id, province, city id, city */
    private final List<String[]> cities = new ArrayList<>();
    /** mobile -> the account's messages, oldest first */
    private final Map<String, List<Map<String, Object>>> messages = new ConcurrentHashMap<>();
    /** mobile -> when the account's last message was sent (ms) */
    private final Map<String, Long> lastSent = new ConcurrentHashMap<>();

    MineMethods(BackendServer backend, AccountMethods accounts) {
        this.backend = backend;
        this.accounts = accounts;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                MineMethods.class.getResourceAsStream("cities.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#")) {
                    cities.add(line.split("\t"));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void register() {
        // Methods.RELATION_PHONENUM_AND_WEIXIN is the login-by-code method; with an openid it also binds.
        backend.on(Methods.RELATION_PHONENUM_AND_WEIXIN, this::loginByCodeAndBind);
        backend.on(Methods.WEIXIN_LOGIN, this::wechatLogin);
        backend.on(Methods.CHECKPHONE_NUM_RELATION_WEIXIN, this::checkWechatRelation);
        backend.on(Methods.COMMIT_NICKNAME_PIC, this::nicknameAndPortrait);
        backend.on(Methods.UPDATA_ACCOUNT_NICKNAME, this::nickname);
        backend.on(Methods.UPDATA_ACCOUNT_ICON, this::portrait);
        backend.on(Methods.SERVER_MODIFY_USER_INFO, this::sex);
        backend.on(Methods.UPDATE_ACCOUNT_CITY_DETAIL, this::city);
        backend.on(Methods.USER_PROVINCE_LIST, this::provinces);
        backend.on(Methods.USER_CITY_LIST, this::cities);
        backend.on(Methods.MY_MESSAGE_NEW_DATA, this::newestMessages);
        backend.on(Methods.MY_MESSAGE_TYPE_DATA, p -> messages(p, true));
        backend.on(Methods.SYSTEM_MESSAGE_DATA, p -> messages(p, false));
    }

    void postMessage(String mobile, int type, String title, String content) {
        Map<String, Object> message = with(new LinkedHashMap<>(), "title", title);
        message.put("content", content);
        long sent = lastSent.merge(mobile, System.currentTimeMillis(), (last, now) -> Math.max(last + 1000, now));
        message.put("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(sent)));
        message.put("messageType", type);
        messages.computeIfAbsent(mobile, m -> new CopyOnWriteArrayList<>()).add(message);
    }

    private Map<String, Object> loginByCodeAndBind(Map<String, String> p) {
        Map<String, Object> reply = accounts.loginByCode(p);
        String openid = p.get("openid");
        if (Integer.valueOf(0).equals(reply.get("code")) && openid != null && !openid.isEmpty()) {
            wechat.put(openid, (String) reply.get("mobile"));
        }
        return reply;
    }

    private Map<String, Object> wechatLogin(Map<String, String> p) {
        AccountMethods.Account account = accounts.byMobile(wechat.get(String.valueOf(p.get("openId"))));
        return account == null ? BackendServer.reply(WECHAT_NOT_BOUND, "WeChat not bound to a phone")
                : accounts.session(account);
    }

    /** result 1: the phone is bound to another WeChat account; 0: it is free or bound to this one. */
    private Map<String, Object> checkWechatRelation(Map<String, String> p) {
        boolean other = wechat.entrySet().stream().anyMatch(e ->
                e.getValue().equals(p.get("mobile")) && !e.getKey().equals(p.get("openid")));
        return with(BackendServer.ok(), "result", other ? 1 : 0);
    }

    private Map<String, Object> nicknameAndPortrait(Map<String, String> p) {
        AccountMethods.Account account = accounts.byMobile(p.get("mobile"));
        if (account == null) {
            return BackendServer.reply(BackendServer.ERROR, "no such account");
        }
        account.nickName = p.getOrDefault("nickname", "");
        account.portrait = p.getOrDefault("portrait", "");
        return BackendServer.ok();
    }

    private Map<String, Object> nickname(Map<String, String> p) {
        AccountMethods.Account account = accounts.signedIn(p);
        if (account == null) {
            return BackendServer.reply(BackendServer.SESSION_INVALID, "session invalid");
        }
        account.nickName = p.getOrDefault("nickName", "");
        return BackendServer.ok();
    }

    /** The uploaded picture (base64) is kept as the account's portrait, a data URL of the picture's type. */
    private Map<String, Object> portrait(Map<String, String> p) {
        AccountMethods.Account account = accounts.signedIn(p);
        if (account == null) {
            return BackendServer.reply(BackendServer.SESSION_INVALID, "session invalid");
        }
        String picture = p.getOrDefault("portrait", "");
        account.portrait = "data:" + type(picture) + ";base64," + picture;
        return with(BackendServer.ok(), "portraitUrl", account.portrait);
    }

    /** A picture's type by its first bytes (PNG, JPEG, GIF), else application/octet-stream. */
    private static String type(String base64) {
        try {
            String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
            return type != null ? type : "application/octet-stream";
        } catch (IllegalArgumentException | IOException e) {
            return "application/octet-stream";
        }
    }

    private Map<String, Object> sex(Map<String, String> p) {
        AccountMethods.Account account = accounts.signedIn(p);
        if (account == null) {
            return BackendServer.reply(BackendServer.SESSION_INVALID, "session invalid");
        }
        account.sex = Integer.parseInt(p.getOrDefault("sex", "0"));
        return BackendServer.ok();
    }

    private Map<String, Object> city(Map<String, String> p) {
        AccountMethods.Account account = accounts.signedIn(p);
        String[] city = cities.stream().filter(c -> c[2].equals(p.get("cityId"))).findFirst().orElse(null);
        if (account == null) {
            return BackendServer.reply(BackendServer.SESSION_INVALID, "session invalid");
        } else if (city == null) {
            return BackendServer.reply(BackendServer.ERROR, "no such city");
        }
        account.provinceId = city[0];
        account.cityId = city[2];
        account.cityName = city[3];
        return BackendServer.ok();
    }

    private Map<String, Object> provinces(Map<String, String> p) {
        List<Map<String, Object>> results = new ArrayList<>();
        String last = null;
        for (String[] c : cities) {
            if (!c[0].equals(last)) {
                Map<String, Object> province = with(new LinkedHashMap<>(), "pid", Integer.parseInt(c[0]));
                province.put("province", c[1]);
                results.add(province);
                last = c[0];
            }
        }
        return with(BackendServer.ok(), "results", results);
    }

    private Map<String, Object> cities(Map<String, String> p) {
        List<Map<String, Object>> results = new ArrayList<>();
        for (String[] c : cities) {
            if (c[0].equals(p.get("provinceId"))) {
                Map<String, Object> city = with(new LinkedHashMap<>(), "cid", Integer.parseInt(c[2]));
                city.put("city", c[3]);
                results.add(city);
            }
        }
        return with(BackendServer.ok(), "results", results);
    }

    /** The newest message of each type sent after createTime (all when it is empty). */
    private Map<String, Object> newestMessages(Map<String, String> p) {
        String mobile = backend.account(p);
        if (mobile == null) {
            return BackendServer.reply(BackendServer.SESSION_INVALID, "session invalid");
        }
        String after = p.getOrDefault("createTime", "");
        Map<Object, Map<String, Object>> newest = new LinkedHashMap<>();
        for (Map<String, Object> m : messages.getOrDefault(mobile, List.of())) {
            if (((String) m.get("sendTime")).compareTo(after) > 0) {
                newest.put(m.get("messageType"), m);
            }
        }
        return with(BackendServer.ok(), "results", new ArrayList<>(newest.values()));
    }

    /**
     * A page of the account's messages, newest first: of msgType, or all when it is absent. curPage is the
     * send time that the page follows ("0": the newest) where byTime, else the page's number from 0.
     */
    private Map<String, Object> messages(Map<String, String> p, boolean byTime) {
        String mobile = backend.account(p);
        if (mobile == null) {
            return BackendServer.reply(BackendServer.SESSION_INVALID, "session invalid");
        }
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> m : messages.getOrDefault(mobile, List.of())) {
            if (!p.containsKey("msgType") || p.get("msgType").equals(String.valueOf(m.get("messageType")))) {
                mine.add(0, m);
            }
        }
        String cursor = p.getOrDefault("curPage", "0");
        int from = byTime ? 0 : Math.min(mine.size(), Integer.parseInt(cursor) * PAGE_SIZE);
        while (byTime && !"0".equals(cursor) && from < mine.size()
                && ((String) mine.get(from).get("sendTime")).compareTo(cursor) >= 0) {
            from++;
        }
        return with(BackendServer.ok(), "results", mine.subList(from, Math.min(mine.size(), from + PAGE_SIZE)));
    }

    private static Map<String, Object> with(Map<String, Object> map, String key, Object value) {
        map.put(key, value);
        return map;
    }
}
