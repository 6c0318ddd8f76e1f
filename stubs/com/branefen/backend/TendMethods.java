// Part of the backend stand-in (see BackendServer): the care (tend) methods. A parked car's device reports
// an event (parking capture, remote operation or collision) with its media files; postEvent files it for
// the account as the device's report would. The message box lists an account's events newest first by
// page; an event's media files are asked for by its id (the event's expandId).
package com.branefen.backend;

import com.branefen.libaccount.http.base.Methods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class TendMethods {

    private final BackendServer backend;
    private final AtomicInteger nextId = new AtomicInteger(1);
    /** account -> events, oldest first */
    private final Map<String, List<Map<String, Object>>> events = new ConcurrentHashMap<>();
    /** event id -> its media files */
    private final Map<String, List<Map<String, Object>>> media = new ConcurrentHashMap<>();

    TendMethods(BackendServer backend) {
        this.backend = backend;
    }

    void register() {
        backend.on(Methods.TEND_MSGBOX_LIST_GET, p -> {
            String account = backend.account(p);
            if (account == null) return BackendServer.reply(BackendServer.SESSION_INVALID, "session invalid");
            List<Map<String, Object>> all = new ArrayList<>(events.getOrDefault(account, List.of()));
            Collections.reverse(all);
            int size = Integer.parseInt(p.get("size")), from = Math.max(0, Integer.parseInt(p.get("page")) - 1) * size;
            return with("data", all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
        });
        backend.on(Methods.TEND_MEDIA_FILES_GET, p -> backend.account(p) == null
                ? BackendServer.reply(BackendServer.SESSION_INVALID, "session invalid")
                : with("data", media.getOrDefault(p.get("type"), List.of())));
    }

    /** Files an event with its media files (each: media type 1 photo / 2 video, and URL) for the account of this mobile. */
    void postEvent(String mobile, String content, int reason, Object... typesAndUrls) {
        String id = String.valueOf(nextId.getAndIncrement()), time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        List<Map<String, Object>> files = new ArrayList<>();
        for (int i = 0; i < typesAndUrls.length; i += 2) {
            Map<String, Object> file = new LinkedHashMap<>();
            file.put("mediaDate", time);
            file.put("mediaType", typesAndUrls[i]);
            file.put("mediaUrl", typesAndUrls[i + 1]);
            file.put("reportReason", reason);
            files.add(file);
        }
        media.put(id, files);
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("expandId", id);
        event.put("createTime", time);
        event.put("content", content);
        events.computeIfAbsent(mobile, m -> new CopyOnWriteArrayList<>()).add(event);
    }

    private static Map<String, Object> with(String key, Object value) {
        Map<String, Object> reply = BackendServer.ok();
        reply.put(key, value);
        return reply;
    }
}
