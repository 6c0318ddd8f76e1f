// Part of the backend stand-in (see BackendServer): the SIM flow card server's card info. A card is
// activated the first time it is asked for and runs for a year from then; past that it reads expired.
package com.branefen.backend;

import com.branefen.libaccount.http.base.Methods;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class FlowCardMethods {

    private static final long YEAR = 365L * 24 * 3600 * 1000;

    private final BackendServer backend;
    /** ICCID -> activation time (ms) */
    private final Map<String, Long> activated = new ConcurrentHashMap<>();

    FlowCardMethods(BackendServer backend) {
        this.backend = backend;
    }

    void register() {
        backend.on(Methods.EXT_API_GET_FLOW_CARD_INFO, this::cardInfo);
    }

    private Map<String, Object> cardInfo(Map<String, String> p) {
        String iccid = p.get("simCard");
        if (iccid == null || iccid.isEmpty()) {
            return BackendServer.reply(BackendServer.ERROR, "no card");
        }
        long since = activated.computeIfAbsent(iccid, k -> System.currentTimeMillis());
        long expire = since + YEAR;
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("iccid", iccid);
        card.put("realNameStatus", -1);
        card.put("activatedtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(since)));
        card.put("expireStatus", System.currentTimeMillis() > expire ? 1 : 0);
        card.put("expireTime", expire);
        Map<String, Object> reply = BackendServer.ok();
        reply.put("entiy", card);
        return reply;
    }
}
