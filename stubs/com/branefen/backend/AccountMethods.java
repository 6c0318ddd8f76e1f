// Part of the backend stand-in (see BackendServer): the account methods. A login code is drawn at
// random and kept per mobile until it is used; logging in by code makes the account on first use and
// opens a session; auto login opens a new session from the account's key and mobile.
package com.branefen.backend;

import com.branefen.libaccount.http.base.Methods;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class AccountMethods {

    /** HttpConstCode.SERVER_ACCOUNT_NOT_FOUND */
    private static final int ACCOUNT_NOT_FOUND = 1100;

    static final class Account {
        String accountId, mobile, key, nickName = "", portrait = "", cityName = "", cityId = "", provinceId = "";
        int sex;
    }

    private final BackendServer backend;
    private final SecureRandom random = new SecureRandom();
    /** mobile -> account */
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** mobile -> login code sent and not yet used */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final String protocolTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());

    AccountMethods(BackendServer backend) {
        this.backend = backend;
    }

    void register() {
        backend.on(Methods.REQUEST_LOGINCOD, this::sendCode);
        backend.on(Methods.COMMITLOGINCOD, this::loginByCode);
        backend.on(Methods.AUTOLOGIN, this::autoLogin);
        backend.on(Methods.ACCOUNT_INFOS, this::accountInfo);
        backend.on(Methods.OFF_ACCOUNT, this::offAccount);
        backend.on(Methods.PRIVACY_PROTOCOL_TIME, this::privacyProtocolTime);
    }

    /** The login code last sent to this mobile and not yet used (the text message the user reads). */
    String sentCode(String mobile) {
        return codes.get(mobile);
    }

    /** Type 2 (the login screen's) sends the text of type_value to the mobile in email_code. */
    private Map<String, Object> sendCode(Map<String, String> p) {
        String mobile = p.get("2".equals(p.get("type")) ? "email_code" : "type_value");
        if (mobile == null || mobile.isEmpty()) {
            return BackendServer.reply(BackendServer.ERROR, "no mobile");
        }
        // The code is only stored, for sentCode to hand out; no text message reaches the mobile.
        codes.put(mobile, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
        return BackendServer.ok();
    }

    Map<String, Object> loginByCode(Map<String, String> p) {
        String mobile = p.get("mobile");
        String code = codes.get(mobile == null ? "" : mobile);
        if (code == null || !code.equals(p.get("code"))) {
            return BackendServer.reply(BackendServer.ERROR, "wrong code");
        }
        codes.remove(mobile);
        Account account = accounts.computeIfAbsent(mobile, m -> {
            Account a = new Account();
            a.accountId = String.valueOf(100000 + accounts.size());
            a.mobile = m;
            a.key = UUID.randomUUID().toString();
            return a;
        });
        return session(account);
    }

    private Map<String, Object> autoLogin(Map<String, String> p) {
        Account account = accounts.get(String.valueOf(p.get("mobile")));
        if (account == null || !account.key.equals(p.get("key"))) {
            return BackendServer.reply(ACCOUNT_NOT_FOUND, "account not found");
        }
        return session(account);
    }

    Account byMobile(String mobile) {
        return mobile == null ? null : accounts.get(mobile);
    }

    Map<String, Object> session(Account account) {
        String token = UUID.randomUUID().toString();
        backend.sessions.put(token, account.mobile);
        Map<String, Object> reply = BackendServer.ok();
        reply.put("accountId", account.accountId);
        reply.put("mobile", account.mobile);
        reply.put("key", account.key);
        reply.put("token", token);
        return reply;
    }

    private Map<String, Object> accountInfo(Map<String, String> p) {
        Account account = signedIn(p);
        if (account == null) {
            return BackendServer.reply(BackendServer.SESSION_INVALID, "session invalid");
        }
        Map<String, Object> info = with(new LinkedHashMap<>(), "nickName", account.nickName);
        info.put("userId", account.accountId);
        Map<String, Object> detail = with(new LinkedHashMap<>(), "portrait", account.portrait);
        detail.put("cityName", account.cityName);
        detail.put("sex", account.sex);
        detail.put("cityId", account.cityId);
        detail.put("provinceId", account.provinceId);
        Map<String, Object> reply = with(BackendServer.ok(), "info", info);
        reply.put("detail", detail);
        return reply;
    }

    private Map<String, Object> offAccount(Map<String, String> p) {
        Account account = signedIn(p);
        if (account == null) {
            return BackendServer.reply(BackendServer.SESSION_INVALID, "session invalid");
        }
        accounts.remove(account.mobile);
        backend.sessions.values().removeIf(account.mobile::equals);
        return BackendServer.ok();
    }

    private Map<String, Object> privacyProtocolTime(Map<String, String> p) {
        return with(BackendServer.ok(), "data", with(new LinkedHashMap<>(), "serviceProtocolTime", protocolTime));
    }

    /** The account of the request's session, or null. */
    Account signedIn(Map<String, String> p) {
        String mobile = backend.account(p);
        return mobile == null ? null : accounts.get(mobile);
    }

    private static Map<String, Object> with(Map<String, Object> map, String key, Object value) {
        map.put(key, value);
        return map;
    }
}
