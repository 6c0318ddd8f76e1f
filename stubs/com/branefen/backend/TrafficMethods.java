// Part of the backend stand-in (see BackendServer): the traffic methods. Each account's road
// subscriptions are kept by id in the order added (a list page is a slice of them, an update
// replaces the fields the request carries), and its common addresses by type (0 home, 1 company).
// Once both addresses are known the account has the two commute routes, kept up to date with them:
// company to home (isCanDelete 1) and home to company (isCanDelete 2).
package com.branefen.backend;

import com.branefen.libaccount.http.base.Methods;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class TrafficMethods {

    /** Request parameter -> subscription field; the app sends the route's fields under these names. */
    private static final String[][] FIELDS = {{"pathName", "startName"}, {"destType", "endName"},
            {"destId", "startCity"}, {"destName", "endCity"}, {"destLng", "startGpsLon"}, {"destLat", "startGpsLat"},
            {"stopLng", "endGpsLon"}, {"stopLat", "endGpsLat"}, {"stopAddress", "alarmCycle"},
            {"cycle", "alarmTimeHour"}, {"startTime", "alarmTimeMinute"}, {"message", "remark"}, {"active", "autoRemind"}};

    private final BackendServer backend;
    private final AtomicInteger nextId = new AtomicInteger(1);
    /** account -> subscription id -> subscription */
    private final Map<String, Map<Integer, Map<String, Object>>> subscriptions = new ConcurrentHashMap<>();
    /** account -> address type -> address */
    private final Map<String, Map<String, Map<String, Object>>> addresses = new ConcurrentHashMap<>();

    TrafficMethods(BackendServer backend) {
        this.backend = backend;
    }

    void register() {
        backend.on(Methods.ROAD_SUBSCRIBE, p -> signedIn(p, subs -> {
            List<Map<String, Object>> all = new ArrayList<>(subs.values());
            int size = Integer.parseInt(p.get("size")), from = Math.max(0, Integer.parseInt(p.get("page")) - 1) * size;
            return with("results", all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
        }));
        backend.on(Methods.ROAD_SUBSCRIBER_ADD, p -> signedIn(p, subs -> {
            Map<String, Object> item = fields(p, new LinkedHashMap<>());
            item.put("id", nextId.getAndIncrement());
            subs.put((Integer) item.get("id"), item);
            return with("result", item);
        }));
        backend.on(Methods.ROAD_SUBSCRIBER_UPDATE, p -> signedIn(p, subs -> {
            Map<String, Object> item = subs.get(Integer.valueOf(p.get("id")));
            return item == null ? BackendServer.reply(BackendServer.ERROR, "no such subscription") : with("result", fields(p, item));
        }));
        backend.on(Methods.ROAD_SUBSCRIBER_DELETE, p -> signedIn(p, subs -> subs.remove(Integer.valueOf(p.get("id"))) == null
                ? BackendServer.reply(BackendServer.ERROR, "no such subscription") : BackendServer.ok()));
        backend.on(Methods.ROAD_SUBSCRIBE_DETAIL, p -> signedIn(p, subs -> with("results", subs.get(Integer.valueOf(p.get("id"))))));
        backend.on(Methods.COMMON_ADDRESS_DETAIL, p -> address(p, (stored, type) -> with("results", stored.get(type))));
        BackendServer.Handler save = p -> address(p, (stored, type) -> with("results", saveAddress(p, stored, type)));
        backend.on(Methods.COMMON_ADDRESS_ADD, save);
        backend.on(Methods.COMMON_ADDRESS_FIX, save);
    }

    private static Map<String, Object> fields(Map<String, String> p, Map<String, Object> item) {
        for (String[] field : FIELDS) {
            if (p.containsKey(field[0])) {
                item.put(field[1], p.get(field[0]));
            }
        }
        return item;
    }

    private Map<String, Object> saveAddress(Map<String, String> p, Map<String, Map<String, Object>> stored, String type) {
        Map<String, Object> address = new LinkedHashMap<>();
        address.put("homeName", p.get("address"));
        address.put("homeCity", p.get("name"));
        address.put("homeGpsLon", p.get("longitude"));
        address.put("homeGpsLat", p.get("latitude"));
        address.put("type", Integer.valueOf(type));
        address.put("isAdd", 1);
        stored.put(type, address);
        Map<String, Object> home = stored.get("0"), company = stored.get("1");
        if (home != null && company != null) {
            Map<Integer, Map<String, Object>> subs = subscriptions.computeIfAbsent(backend.account(p), a -> new LinkedHashMap<>());
            commute(subs, 1, company, home);
            commute(subs, 2, home, company);
        }
        return address;
    }

    private void commute(Map<Integer, Map<String, Object>> subs, int kind, Map<String, Object> from, Map<String, Object> to) {
        Map<String, Object> route = subs.values().stream().filter(r -> Integer.valueOf(kind).equals(r.get("isCanDelete")))
                .findFirst().orElseGet(() -> {
                    Map<String, Object> r = new LinkedHashMap<>();
                    r.put("id", nextId.getAndIncrement());
                    r.put("isCanDelete", kind);
                    subs.put((Integer) r.get("id"), r);
                    return r;
                });
        route.put("startName", from.get("homeName"));
        route.put("startCity", from.get("homeCity"));
        route.put("startGpsLon", from.get("homeGpsLon"));
        route.put("startGpsLat", from.get("homeGpsLat"));
        route.put("endName", to.get("homeName"));
        route.put("endCity", to.get("homeCity"));
        route.put("endGpsLon", to.get("homeGpsLon"));
        route.put("endGpsLat", to.get("homeGpsLat"));
    }

    private Map<String, Object> signedIn(Map<String, String> p, java.util.function.Function<Map<Integer, Map<String, Object>>, Map<String, Object>> job) {
        String account = backend.account(p);
        return account == null ? BackendServer.reply(BackendServer.SESSION_INVALID, "session invalid")
                : job.apply(subscriptions.computeIfAbsent(account, a -> new LinkedHashMap<>()));
    }

    private Map<String, Object> address(Map<String, String> p, java.util.function.BiFunction<Map<String, Map<String, Object>>, String, Map<String, Object>> job) {
        String account = backend.account(p);
        return account == null ? BackendServer.reply(BackendServer.SESSION_INVALID, "session invalid")
                : job.apply(addresses.computeIfAbsent(account, a -> new ConcurrentHashMap<>()), p.get("type"));
    }

    private static Map<String, Object> with(String key, Object value) {
        Map<String, Object> reply = BackendServer.ok();
        reply.put(key, value);
        return reply;
    }
}
