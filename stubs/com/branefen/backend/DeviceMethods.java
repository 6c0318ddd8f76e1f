// Part of the backend stand-in (see BackendServer): the device and car-key methods. The devices the backend
// knows come from devices.tsv (its product registry); binding ties one to the signed-in account, and the
// bound list, favourite functions and scenes, car-key records, key actions and key shares are what earlier
// calls stored.
package com.branefen.backend;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.base.Methods;
import com.branefen.libble.util.CarKeyCrypto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Function;

final class DeviceMethods {

    private static final int NOT_FOUND = 2;
    /** The code AddCarDeviceActivity reads as "bound to another account". */
    private static final int BOUND_ELSEWHERE = 3;
    private static final String CAR_KEY = "12503";

    private final BackendServer backend;
    /** serial -> type id, device id, name, group, crep */
    private final Map<String, String[]> registry = new LinkedHashMap<>();
    /** serial -> its binding (AccountDeviceBindInfoItem's fields and the owner) */
    private final Map<String, Map<String, Object>> bindings = new ConcurrentHashMap<>();
    /** sn -> car-key record (CarKeyRecpDataEntity's fields; the car number as it travels, see sealed) */
    private final Map<String, Map<String, Object>> keys = new ConcurrentHashMap<>();
    /** account -> function id -> scene switched on */
    private final Map<String, Map<String, Boolean>> scenes = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> shares = new ArrayList<>();
    private final List<String> actions = new ArrayList<>();
    private int nextBinding = 1;

    DeviceMethods(BackendServer backend) {
        this.backend = backend;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                DeviceMethods.class.getResourceAsStream("devices.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#")) registry.put(line.split("\t")[0], line.split("\t", -1));
            }
        } catch (IOException e) {
            throw new IllegalStateException("devices.tsv is unreadable", e);
        }
    }

    void register() {
        on(Methods.ACCOUNT_DEVICE_LIST_ADD, this::products);
        on(Methods.BIND_CHECK_DEVICE, (a, p) -> check(a, p.get("imei")));
        on(Methods.BIND_ACTIVE_DEVICE, this::bind);
        on(Methods.UNBIND_DEVICE, this::unbind);
        on(Methods.USER_DEVICE_BIND_INFO, (a, p) -> with("results", bound(a)));
        on(Methods.USER_PRIORITY_DEVICE_INFO, this::functions);
        on(Methods.USER_HOME_DEVICE_INFO, this::functions);
        on(Methods.ACCOUNT_UPDATE_SCENE_STATUS, this::sceneStatus);
        on(Methods.ACCOUNT_EXECUTE_SCENE, this::executeScene);
        on(Methods.ACCOUNT_DEVICE_CAR_KEY_INFO, (a, p) -> with("data", ownKeys(a)));
        on(Methods.ACCOUNT_CAR_KEY_RECP, (a, p) -> key(a, p.get("carkeyReceptionId"), k -> with("data", k)));
        on(Methods.ACCOUNT_UPDATE_CAR_KEY_RECP, this::keyRegistered);
        on(Methods.ACCOUNT_UPDATE_CAR_KEY_NAME, (a, p) -> key(a, p.get("carKeyId"), k -> set(k, "keyName", p.get("name"))));
        on(Methods.ACCOUNT_DEVICE_CAR_KEY_DELETE, (a, p) -> key(a, p.get("carKeyId"), this::keyDeleted));
        on(Methods.ACCOUNT_DEVICE_CAR_KEY_SWITCH_AUTO_SENSE, (a, p) -> key(a, p.get("signal"),
                k -> set(k, "autoSenseStatus", p.get("status"))));
        on(Methods.ACCOUNT_CAR_KEY_MOBLIE_MAC, (a, p) -> key(a, p.get("carkeyMobileMc"), k -> with("data",
                List.of(map("mobileBlueMac", k.get("mobileMac"), "autoSenseStatus", k.get("autoSenseStatus"))))));
        on(Methods.ACCOUNT_DEVICE_CAR_KEY_UPLOAD_ACTION, (a, p) -> action(p.get("carKeyId") + ":" + p.get("actionType")));
        on(Methods.ACCOUNT_CAR_KEY_UPLOAD_ACTIONS, (a, p) -> action(p.get("actions")));
        on(Methods.ACCOUNT_CAR_KEY_SHARE_SWITCH_EDIT, (a, p) -> key(a, p.get("linkMc"), k -> set(k, "shareStatus", p.get("carKeyPower"))));
        on(Methods.ACCOUNT_CAR_KEY_SHARE_URL_GET, (a, p) -> key(a, p.get("mtn"), k -> share(a, k, p.get("type"))));
        on(Methods.ACCOUNT_CAR_KEY_SHARE_LIST, this::shareList);
        on(Methods.ACCOUNT_CAR_KEY_SHARE_STATUS_EDIT, this::shareStopped);
    }

    /** Registers a method that needs a signed-in account. */
    private void on(String method, BiFunction<String, Map<String, String>, Map<String, Object>> handler) {
        backend.on(method, p -> {
            String account = backend.account(p);
            if (account == null) return BackendServer.reply(BackendServer.SESSION_INVALID, "session invalid");
            synchronized (this) {
                return handler.apply(account, p);
            }
        });
    }

    private static Map<String, Object> with(String name, Object value) {
        Map<String, Object> reply = BackendServer.ok();
        reply.put(name, value);
        return reply;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** The product groups of the registry, each with the device types sold in it. */
    private Map<String, Object> products(String account, Map<String, String> p) {
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        Map<String, Boolean> seen = new LinkedHashMap<>();
        for (String[] device : registry.values()) {
            if (seen.put(device[1], true) == null) {
                groups.computeIfAbsent(device[4], g -> new ArrayList<>()).add(map("icon", "", "name", device[3],
                        "typeId", device[1], "defaultTypeId", device[1], "shopProductId", "", "platformKey", ""));
            }
        }
        List<Object> list = new ArrayList<>();
        groups.forEach((title, types) -> list.add(map("title", title, "list", types)));
        return with("data", List.of(map("title", "Car", "list", list)));
    }

    private Map<String, Object> check(String account, String serial) {
        if (serial == null || !registry.containsKey(serial)) return BackendServer.reply(NOT_FOUND, "unknown device");
        Map<String, Object> binding = bindings.get(serial);
        if (binding != null && !account.equals(binding.get("owner"))) {
            return BackendServer.reply(BOUND_ELSEWHERE, "bound to another account");
        }
        return BackendServer.ok();
    }

    private Map<String, Object> bind(String account, Map<String, String> p) {
        String serial = p.get("imei");
        Map<String, Object> refused = check(account, serial);
        if (!refused.get("code").equals(0)) return refused;
        String[] device = registry.get(serial);
        bindings.putIfAbsent(serial, map("owner", account, "bindStatus", 1, "deviceId", deviceId(device[2]),
                "groupId", "", "iccid", p.get("iccid"), "iconUrl", "", "imei", serial, "plateNumber", p.get("carId"),
                "remark", "", "sn", serial, "type", device[3], "typeId", device[1], "userId", nextBinding++));
        if (CAR_KEY.equals(device[1])) {
            keys.putIfAbsent(serial, map("sn", serial, "crepCode", sealed(device[5], serial), "carNumber", p.get("carId"),
                    "keyName", "", "autoSenseStatus", "0", "shareStatus", "0", "userId", account));
        }
        return with("data", map());
    }

    private static Object deviceId(String field) {
        try {
            return HttpConst.class.getField(field).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The binding is named by its id (the item's userId). */
    private Map<String, Object> unbind(String account, Map<String, String> p) {
        boolean removed = bindings.values().removeIf(b -> account.equals(b.get("owner"))
                && String.valueOf(b.get("userId")).equals(p.get("userId")));
        return removed ? BackendServer.ok() : BackendServer.reply(NOT_FOUND, "no such binding");
    }

    List<Map<String, Object>> bound(String account) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> b : bindings.values()) {
            if (account.equals(b.get("owner"))) {
                Map<String, Object> item = new LinkedHashMap<>(b);
                item.remove("owner");
                list.add(item);
            }
        }
        return list;
    }

    /** One function per bound device, its scene on or off. */
    private Map<String, Object> functions(String account, Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        Map<String, Boolean> on = scenes.getOrDefault(account, Map.of());
        for (Map<String, Object> b : bound(account)) {
            String id = String.valueOf(b.get("userId"));
            list.add(map("functionId", id, "usecount", 0, "deviceType", b.get("typeId"), "functionName", b.get("type"),
                    "functionStatus", on.getOrDefault(id, false) ? 1 : 0, "functionType", 1, "iconUrl", "",
                    "remark", b.get("remark"), "sn", b.get("sn")));
        }
        return with("data", map("userCommonlyFunctionList", list));
    }

    private boolean ownsFunction(String account, String id) {
        return bound(account).stream().anyMatch(b -> String.valueOf(b.get("userId")).equals(id));
    }

    private Map<String, Object> sceneStatus(String account, Map<String, String> p) {
        String id = p.get("deviceId");
        if (!ownsFunction(account, id)) return with("data", map("result", "false"));
        scenes.computeIfAbsent(account, a -> new ConcurrentHashMap<>()).put(id, "1".equals(p.get("status")));
        return with("data", map("result", "true"));
    }

    private Map<String, Object> executeScene(String account, Map<String, String> p) {
        boolean on = ownsFunction(account, p.get("deviceId"))
                && scenes.getOrDefault(account, Map.of()).getOrDefault(p.get("deviceId"), false);
        return with("data", map("result", String.valueOf(on)));
    }

    private List<Map<String, Object>> ownKeys(String account) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> k : keys.values()) {
            Map<String, Object> b = bindings.get((String) k.get("sn"));
            if (b != null && account.equals(b.get("owner"))) list.add(k);
        }
        return list;
    }

    private Map<String, Object> key(String account, String sn,
                                    Function<Map<String, Object>, Map<String, Object>> then) {
        for (Map<String, Object> k : ownKeys(account)) {
            if (((String) k.get("sn")).equalsIgnoreCase(sn)) return then.apply(k);
        }
        return BackendServer.reply(NOT_FOUND, "no such car key");
    }

    private static Map<String, Object> set(Map<String, Object> key, String field, String value) {
        key.put(field, value);
        return BackendServer.ok();
    }

    /** A car number as it travels: encrypted with the key of the car's sn (as LockInfo does). */
    private static String sealed(String crep, String sn) {
        return ConvertUtils.bytes2HexString(CarKeyCrypto.encrypt(ConvertUtils.hexString2Bytes(crep), EncryptUtils.encryptMD5ToString(sn).substring(0, 16)));
    }

    /**
     * A phone registered with a key: the key is found by its car number, sent plain or encrypted; the record
     * keeps the number as sent, and the keyD, which comes encrypted the same way.
     */
    private Map<String, Object> keyRegistered(String account, Map<String, String> p) {
        for (Map<String, Object> k : ownKeys(account)) {
            String sn = (String) k.get("sn"), crep = registry.get(sn)[5], sent = p.get("carkeyReceptionId");
            if (crep.equalsIgnoreCase(sent) || sealed(crep, sn).equalsIgnoreCase(sent)) {
                k.put("crepCode", sent);
                k.put("mobileCode", p.get("carkeyMobileMc"));
                k.put("mobileMac", p.get("carkeyReceptionRemark"));
                k.put("secretKey", p.get("carkeyReceptionRedirectUrl"));
                k.put("smartLockMac", p.get("receive"));
                return BackendServer.ok();
            }
        }
        return BackendServer.reply(NOT_FOUND, "no such car key");
    }

    /** Deleting the key forgets the phone registered with it. */
    private Map<String, Object> keyDeleted(Map<String, Object> key) {
        for (String field : new String[]{"mobileCode", "mobileMac", "secretKey", "smartLockMac"}) key.remove(field);
        key.put("autoSenseStatus", "0");
        return BackendServer.ok();
    }

    private Map<String, Object> action(String action) {
        actions.add(action);
        return with("data", actions.size());
    }

    private Map<String, Object> share(String account, Map<String, Object> key, String endTime) {
        int id = shares.size() + 1;
        shares.add(map("id", id, "sn", key.get("sn"), "owner", account, "expireTime", endTime, "pickTime", now(),
                "pickUserId", "", "shareStatus", "1", "stopTime", "", "userPhone", "", "iconUrl", ""));
        String url = "http://127.0.0.1/carkey/share?id=" + id;
        return with("data", map("title", "Car key", "description", "A car key shared until " + endTime,
                "imageUrl", "", "shareUrl", url, "userName", account, "webPageUrl", url));
    }

    /** The key's shares (groupId: the key's sn), a page at a time (carKeyId: page from 1, linkStatus: size). */
    private Map<String, Object> shareList(String account, Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> s : shares) {
            if (account.equals(s.get("owner")) && String.valueOf(s.get("sn")).equalsIgnoreCase(p.get("groupId"))) {
                Map<String, Object> item = new LinkedHashMap<>(s);
                item.remove("owner");
                list.add(item);
            }
        }
        int page = Math.max(1, parse(p.get("carKeyId"), 1)), size = Math.max(1, parse(p.get("linkStatus"), list.size() + 1));
        List<Map<String, Object>> shown = list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size));
        return with("data", map("pageInfo", map(), "shareList", shown));
    }

    private static int parse(String number, int otherwise) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** linkStatus 1 stops the share (linkMc: its id). */
    private Map<String, Object> shareStopped(String account, Map<String, String> p) {
        for (Map<String, Object> s : shares) {
            if (account.equals(s.get("owner")) && String.valueOf(s.get("id")).equals(p.get("linkMc"))) {
                if ("1".equals(p.get("linkStatus"))) {
                    s.put("shareStatus", "0");
                    s.put("stopTime", now());
                }
                return BackendServer.ok();
            }
        }
        return BackendServer.reply(NOT_FOUND, "no such share");
    }
}
