// Part of the backend stand-in (see BackendServer): the accident methods. The Aliyun upload token calls give
// an upload auth, an address and the URL that the file will have; the address (Base64 of a URL on this
// server, method "vod.put") is where the VOD upload client stand-in posts the file with the auth, and the
// file is kept in a folder of the stand-in's own. A damage report (the uploaded photos' names, URLs and
// types, comma-separated, and the event's place as the JSON remark) becomes an account's record, listed by
// page and read back by id. Nothing here binds a store or consultant, so the consult info has none.
package com.branefen.backend;

import com.branefen.libaccount.http.base.Methods;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class AccidentMethods {

    private static final String VOD_PUT = "vod.put";

    private final BackendServer backend;
    private final String base;
    private final File folder;
    /** upload id -> {auth, file}; URLs of the files uploaded */
    private final Map<String, Object[]> tokens = new ConcurrentHashMap<>();
    private final Map<String, File> uploaded = new ConcurrentHashMap<>();
    /** record id -> record (its "account" and the detail's fields) */
    private final Map<Long, Map<String, Object>> records = new ConcurrentHashMap<>();

    AccidentMethods(BackendServer backend, String base) {
        this.backend = backend;
        this.base = base;
        try {
            folder = Files.createTempDirectory("backend-vod").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void register() {
        backend.on(Methods.ALIYUN_IMAGE_UPLOAD_GET_TOKEN, this::token);
        backend.on(Methods.ALIYUN_VIDEO_UPLOAD_GET_TOKEN, this::token);
        backend.on(VOD_PUT, this::put);
        backend.on(Methods.ACCIDENT_DAMAGE_PHOTO_SUBMIT, this::submit);
        backend.on(Methods.ACCIDENT_DAMAGE_RECORD_DETAILS, this::detail);
        backend.on(Methods.ACCIDENT_DAMAGE_RECORD_LIST, this::list);
        backend.on(Methods.ACCIDENT_CONSULT_INFO, p -> backend.account(p) == null
                ? BackendServer.reply(BackendServer.SESSION_INVALID, "not signed in") : BackendServer.ok());
    }

    private Map<String, Object> token(Map<String, String> p) {
        if (backend.account(p) == null) {
            return BackendServer.reply(BackendServer.SESSION_INVALID, "not signed in");
        }
        String id = UUID.randomUUID().toString();
        // A bare random UUID serves as the upload auth, where Aliyun's is Base64 of a JSON set of
        // temporary credentials.
        String auth = UUID.randomUUID().toString();
        File file = new File(folder, id + "." + p.get("fileType"));
        tokens.put(id, new Object[]{auth, file});
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uploadAuth", auth);
        // Aliyun's upload address is Base64 of JSON naming an endpoint, bucket and file name, not
        // of a URL to post to.
        data.put("uploadAddress", Base64.getEncoder().encodeToString(
                (base + "/?method=" + VOD_PUT + "&videoId=" + id).getBytes()));
        data.put("videoId", id);
        // The image URL is a file: URI of the local copy, where Aliyun gives an HTTP address on
        // its storage.
        data.put("imageUrl", file.toURI().toString());
        Map<String, Object> reply = BackendServer.ok();
        reply.put("data", data);
        return reply;
    }

    private Map<String, Object> put(Map<String, String> p) {
        Object[] token = tokens.get(p.getOrDefault("videoId", ""));
        if (token == null || !token[0].equals(p.get("uploadAuth"))) {
            return BackendServer.reply(BackendServer.ERROR, "upload refused");
        }
        tokens.remove(p.get("videoId"));
        File file = (File) token[1];
        try {
            Files.write(file.toPath(), Base64.getDecoder().decode(p.get("file")));
        } catch (IOException e) {
            return BackendServer.reply(BackendServer.ERROR, e.getMessage());
        }
        uploaded.put(file.toURI().toString(), file);
        return BackendServer.ok();
    }

    private Map<String, Object> submit(Map<String, String> p) {
        String account = backend.account(p);
        if (account == null) {
            return BackendServer.reply(BackendServer.SESSION_INVALID, "not signed in");
        }
        String[] urls = p.getOrDefault("picUrl", "").split(",");
        String[] types = p.getOrDefault("type", "").split(",");
        List<Map<String, Object>> media = new ArrayList<>();
        for (int i = 0; i < urls.length; i++) {
            File file = uploaded.get(urls[i]);
            if (file == null || types.length != urls.length) {
                return BackendServer.reply(BackendServer.ERROR, "photo not uploaded: " + urls[i]);
            }
            Map<String, Object> photo = new LinkedHashMap<>();
            photo.put("filePath", file.getPath());
            photo.put("fileType", types[i]);
            photo.put("fileUri", urls[i]);
            media.add(photo);
        }
        Map<?, ?> place = new Gson().fromJson(p.getOrDefault("remark", "{}"), Map.class);
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("account", account);
        record.put("eventDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        record.put("eventAddress", place.get("eventAddress"));
        record.put("eventLat", String.valueOf(place.get("eventLat")));
        record.put("eventLng", String.valueOf(place.get("eventLng")));
        record.put("mediaList", media);
        long id = records.size() + 1L;
        records.put(id, record);
        Map<String, Object> reply = BackendServer.ok();
        reply.put("data", id);
        return reply;
    }

    private Map<String, Object> detail(Map<String, String> p) {
        Map<String, Object> record = records.get(Long.parseLong(p.getOrDefault("id", "0")));
        if (record == null || !record.get("account").equals(backend.account(p))) {
            return BackendServer.reply(BackendServer.ERROR, "no such record");
        }
        Map<String, Object> reply = BackendServer.ok();
        reply.put("rescueEventDTO", record);
        return reply;
    }

    private Map<String, Object> list(Map<String, String> p) {
        String account = backend.account(p);
        if (account == null) {
            return BackendServer.reply(BackendServer.SESSION_INVALID, "not signed in");
        }
        List<Map<String, Object>> mine = new ArrayList<>();
        for (long id = records.size(); id > 0; id--) {
            if (records.get(id).get("account").equals(account)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", id);
                item.put("eventAddress", records.get(id).get("eventAddress"));
                mine.add(item);
            }
        }
        int size = Integer.parseInt(p.get("pageSize"));
        int from = Math.min(mine.size(), (Integer.parseInt(p.get("pageNum")) - 1) * size);
        Map<String, Object> reply = BackendServer.ok();
        reply.put("pageTotal", (mine.size() + size - 1) / size);
        reply.put("list", mine.subList(from, Math.min(mine.size(), from + size)));
        return reply;
    }
}
