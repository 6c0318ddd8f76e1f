// Part of the backend stand-in (see BackendServer): the remote (4G) DVR methods. A remote capture
// stores a photo or video in the media list; a driving report stores a journey, which the itinerary's
// records, statistics and dates are summed from; look-back requests keep the stored videos of their
// time span, and the camera's list of them reaches the account as a push (report reason 16) through the
// push server stand-in, when one runs, as does a span's play address (reason 17); cloud anti-theft settings
// are kept per group. Media, live and look-back video addresses point at this server (loopback), which serves
// a capture's photo and thumbnail as a JPEG and its video, and a look-back span's, as a small MP4; while a
// live is open it serves the camera's stream at /live/<serial>.flv, where LivePlayPresenter asks for it (the
// FLV header: the frames are the camera's, none here); playing it is the player stand-in's part.
// RemoteApiManager hands its callers' values on under other parameter names (its first one, named
// deviceSn, carries a month, a date, a camera or a media id): each handler says what it reads.
package com.branefen.backend;

import com.branefen.libaccount.http.base.Methods;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.nvt.NvtCamera;
import standin.push.PushServer;

final class RemoteMethods {

    /** An FLV stream's header (version 1, audio and video) and its first, empty, previous-tag size. */
    private static final byte[] FLV_HEADER = {'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0};

    private final BackendServer backend;
    private final String base;
    private final AccountMethods accounts;
    private final DeviceMethods devices;
    private final AtomicInteger ids = new AtomicInteger(1);
    /** newest first */
    private final List<Map<String, Object>> media = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> journeys = new CopyOnWriteArrayList<>();
    /** look-back request id -> the stored videos of its time span */
    private final Map<String, List<Map<String, Object>>> lookBacks = new ConcurrentHashMap<>();
    /** device sn -> the settings the device reported */
    private final Map<String, Map<String, Object>> settings = new ConcurrentHashMap<>();
    /** group id -> anti-theft setting */
    private final Map<String, Map<String, Object>> cloudSecurity = new ConcurrentHashMap<>();
    /** serials of the cameras whose live stream is open */
    private final Set<String> live = ConcurrentHashMap.newKeySet();

    RemoteMethods(BackendServer backend, String base, AccountMethods accounts, DeviceMethods devices) {
        this.backend = backend;
        this.base = base;
        this.accounts = accounts;
        this.devices = devices;
    }

    void register() {
        backend.on(Methods.REMOTE_VIDEO_OPERATE, this::capture);
        backend.on(Methods.REMOTE_MEDIA_LIST, this::mediaList);
        backend.on(Methods.REMOTE_VIDEO_LIVE, this::live);
        backend.serve("/live/", this::stream);
        backend.serve("/media/", this::mediaFile);
        backend.serve("/lookback/", this::lookBackFile);
        backend.on(Methods.REMOTE_DRIVER_LOOK_BACK_LIST, this::lookBackList);
        backend.on(Methods.REMOTE_DEVICES_NEW_POSITION, p -> position());
        backend.on(Methods.DRIVER_MEDIA_FILE_LIST, p -> with(BackendServer.ok(), "fileList", lookBacks.get(p.get("deviceSn"))));
        backend.on(Methods.REMOTE_DRIVER_GET_VIDEO_URL, this::lookBackUrl);
        backend.on(Methods.DRIVER_DATA_REPORT, this::driverDataReport);
        backend.on(Methods.REMOTE_MEDIA_GPS_RECORD, this::gpsRecords);
        backend.on(Methods.REMOTE_MEDIA_GPS_STATICS, this::gpsStatics);
        backend.on(Methods.REMOTE_MEDIA_GPS_DATE_LIST, p -> with(BackendServer.ok(), "dateList", new ArrayList<>(days(p.get("deviceSn")))));
        backend.on(Methods.CLEAR_JOURNEY, this::clearJourney);
        backend.on(Methods.REMOTE_REQUEST_DEVICE_SETTINGS, this::requestSettings);
        backend.on(Methods.REMOTE_GET_DEVICE_SETTINGS, p -> settings.containsKey(p.get("params"))
                ? with(BackendServer.ok(), "data", settings.get(p.get("params")))
                : BackendServer.reply(BackendServer.ERROR, "device has not reported its settings"));
        // No SIM card was ever verified with this stand-in: real-name status 0.
        backend.on(Methods.EXT_API_GETAUTHSTATUS, p -> with(BackendServer.ok(), "entiy", with(with(new LinkedHashMap<>(),
                "iccid", p.get("imei")), "realNameStatus", 0)));
        backend.on(Methods.CLOUD_SECURITY_LIST, p -> with(BackendServer.ok(), "data", new ArrayList<>(cloudSecurity.values())));
        backend.on(Methods.CLOUD_SECURITY_SAVE, this::saveCloudSecurity);
        backend.on(Methods.CLOUD_SECURITY_SWITCH, this::switchCloudSecurity);
        backend.on(Methods.CLOUD_SECURITY_DELETE, p -> cloudSecurity.remove(p.get("groupId")) == null
                ? BackendServer.reply(BackendServer.ERROR, "no such setting") : BackendServer.ok());
    }

    /** remoteVideoLiveOpt(camera, mediaId, remoteOptDef): "2" takes a photo, "4" records a video. */
    private Map<String, Object> capture(Map<String, String> p) {
        int id = ids.getAndIncrement();
        boolean photo = "2".equals(p.get("remoteOptDef"));
        Map<String, Object> item = with(new LinkedHashMap<>(), "id", id);
        item.put("mediaType", photo ? 1 : 2);
        item.put("operateValue", Integer.parseInt(p.get("remoteOptDef")));
        item.put("mediaDate", now());
        item.put("mediaUrl", base + "/media/" + id + (photo ? ".jpg" : ".mp4"));
        item.put("smallUrl", base + "/media/" + id + ".jpg");
        media.add(0, item);
        return with(BackendServer.ok(), "mediaId", String.valueOf(id));
    }

    /** getRemoteMediaList2(mediaType, operateValue, pageNo, pageSize, ...): 1 photo / 2 video, "" any type. */
    private Map<String, Object> mediaList(Map<String, String> p) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> item : media) {
            if ((p.get("deviceSn").isEmpty() || p.get("deviceSn").equals(String.valueOf(item.get("mediaType"))))
                    && p.get("startTime").equals(String.valueOf(item.get("operateValue")))) {
                found.add(item);
            }
        }
        return with(BackendServer.ok(), "pagination", page(found, p.get("endTime"), p.get("mediaType")));
    }

    /** requestRemoteVideoLive("1" opens, "2" closes) for the account's cameras: the live address while open. */
    private Map<String, Object> live(Map<String, String> p) {
        boolean open = "1".equals(p.get("deviceSn"));
        String address = "";
        for (String camera : cameras(p)) {
            if (open) {
                live.add(camera);
                address = base + "/live/" + camera + ".flv";
            } else {
                live.remove(camera);
            }
        }
        return with(BackendServer.ok(), "mediaId", address);
    }

    /** GET /live/<serial>.flv: the camera's stream while its live is open. */
    private void stream(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/live/".length());
        boolean open = name.endsWith(".flv") && live.contains(name.substring(0, name.length() - 4));
        BackendServer.send(exchange, "video/x-flv", open ? FLV_HEADER : null);
    }

    /**
     * GET /media/<id>.jpg or .mp4: a capture's photo (or a video's thumbnail) as the camera's JPEG, a video as
     * a small MP4; 404 for an id that was never captured.
     */
    private void mediaFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        byte[] body = null;
        for (Map<String, Object> item : media) {
            if (name.equals(item.get("id") + ".jpg")) {
                body = NvtCamera.jpeg(640, 360, new Color(70, 110, 160));
            } else if (name.equals(item.get("id") + ".mp4") && (int) item.get("mediaType") == 2) {
                body = mp4();
            }
        }
        BackendServer.send(exchange, name.endsWith(".jpg") ? "image/jpeg" : "video/mp4", body);
    }

    /** GET /lookback/<type>/<begin>-<end>.mp4: a small MP4 when a stored video lies in the span, else 404. */
    private void lookBackFile(HttpExchange exchange) throws IOException {
        Matcher span = Pattern.compile("/lookback/\\d+/(\\d*)-(\\d*)\\.mp4").matcher(exchange.getRequestURI().getPath());
        byte[] body = null;
        for (Map<String, Object> item : media) {
            String date = digits((String) item.get("mediaDate"));
            if (span.matches() && (int) item.get("mediaType") == 2 && date.compareTo(span.group(1)) >= 0
                    && date.compareTo(span.group(2)) <= 0) {
                body = mp4();
            }
        }
        BackendServer.send(exchange, "video/mp4", body);
    }

    /** A small MP4: its file type box and a movie box with a movie header (1 s at 1000 per second), no tracks. */
    private static byte[] mp4() {
        ByteBuffer file = ByteBuffer.allocate(140);
        file.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.US_ASCII));
        file.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII));
        file.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(1000).putInt(0x10000).putShort((short) 0x100).position(file.position() + 10);
        for (int m : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) {
            file.putInt(m);
        }
        return file.position(file.position() + 24).putInt(1).array();
    }

    /** The serials of the 4G cameras (type 6) bound to the request's account. */
    private List<String> cameras(Map<String, String> p) {
        List<String> cameras = new ArrayList<>();
        String account = backend.account(p);
        for (Map<String, Object> device : account == null ? List.<Map<String, Object>>of() : devices.bound(account)) {
            if ("6".equals(device.get("typeId"))) {
                cameras.add((String) device.get("sn"));
            }
        }
        return cameras;
    }

    /**
     * The car's latest fix, which the device reports to the server: here the system property dvr.position
     * ("latitude,longitude", GCJ-02) gives it, reported as both the plain and the AMap point; no data when unset.
     */
    private Map<String, Object> position() {
        String[] fix = System.getProperty("dvr.position", "").split(",");
        if (fix.length < 2) {
            return BackendServer.ok();
        }
        Map<String, Object> gps = with(new LinkedHashMap<>(), "lat", Double.parseDouble(fix[0]));
        gps.put("lng", Double.parseDouble(fix[1]));
        gps.put("gLat", gps.get("lat"));
        gps.put("gLng", gps.get("lng"));
        return with(BackendServer.ok(), "data", with(with(new LinkedHashMap<>(), "gpsRecord", gps), "recordTime", now()));
    }

    /** getRemoteLookBackList2 / 3(begin, end, camera): a request id for the stored videos of the span. */
    private Map<String, Object> lookBackList(Map<String, String> p) {
        String begin = p.get("deviceSn");
        String end = p.containsKey("sTime") ? p.get("sTime") : p.get("startTime");
        List<Map<String, Object>> files = new ArrayList<>();
        for (Map<String, Object> item : media) {
            String date = (String) item.get("mediaDate");
            if ((int) item.get("mediaType") == 2 && (begin.isEmpty() || date.compareTo(begin) >= 0)
                    && (end.isEmpty() || date.compareTo(end) <= 0)) {
                Map<String, Object> file = with(new LinkedHashMap<>(), "beginTime", date);
                file.put("endTime", date);
                file.put("mediaType", 2);
                file.put("downloadUrl", item.get("mediaUrl"));
                file.put("operateValue", item.get("operateValue"));
                files.add(file);
            }
        }
        String id = String.valueOf(ids.getAndIncrement());
        lookBacks.put(id, files);
        report(p, 16, "mediaId", id, "The camera's video list is in");
        return with(BackendServer.ok(), "mediaId", id);
    }

    /**
     * getRemoteLookBackVideoUrl("1" starts playing a span, "2" stops, begin, end, camera): the span's address,
     * which the camera reports on a start as a push of report reason 17 (the app plays what the push carries).
     */
    private Map<String, Object> lookBackUrl(Map<String, String> p) {
        String address = base + "/lookback/" + p.get("timeType") + "/" + digits(p.get("sTime")) + "-"
                + digits(p.get("eTime")) + ".mp4";
        if ("1".equals(p.get("deviceSn"))) {
            report(p, 17, "url", address, "The look-back video is ready");
        }
        return with(BackendServer.ok(), "mediaId", address);
    }

    /**
     * The camera's report on a look-back request (16: the list is in, 17: a span's play address): a push of
     * the report reason with its value, as a platform message (type 30) to the account (its id is the push
     * user), through the running push server.
     */
    private void report(Map<String, String> p, int reason, String key, String value, String text) {
        AccountMethods.Account account = accounts.signedIn(p);
        PushServer push = PushServer.running();
        if (account == null || push == null) {
            return;
        }
        Gson gson = new Gson();
        List<String> cameras = cameras(p);
        Map<String, Object> report = with(new LinkedHashMap<>(), "reportReason", reason);
        report.put(key, value);
        report.put("sn", cameras.isEmpty() ? "" : cameras.get(0));
        report.put("createTime", now());
        Map<String, Object> message = with(new LinkedHashMap<>(), "type", "30");
        message.put("value", gson.toJson(report));
        try {
            push.push(account.accountId, "Look-back", text, gson.toJson(message));
        } catch (IOException e) {
            // the client's connection is gone: the message stays offline on the push server
        }
    }

    /** A journey: kilometres become metres, the time between start and end its seconds. */
    private Map<String, Object> driverDataReport(Map<String, String> p) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            long seconds = (format.parse(p.get("endTime")).getTime() - format.parse(p.get("startTime")).getTime()) / 1000;
            Map<String, Object> journey = with(new LinkedHashMap<>(), "id", ids.getAndIncrement());
            journey.put("beginTime", p.get("startTime"));
            journey.put("endTime", p.get("endTime"));
            journey.put("mileage", Double.parseDouble(p.get("kilometres")) * 1000);
            journey.put("totalTime", seconds);
            journey.put("overSpeedNo", p.get("dangerDriving"));
            journey.put("gpsList", new ArrayList<>());
            journeys.add(0, journey);
            return BackendServer.ok();
        } catch (ParseException | NumberFormatException e) {
            return BackendServer.reply(BackendServer.ERROR, "bad report: " + e.getMessage());
        }
    }

    /** getMediaGpsRecoid(date, pageNo, pageSize): the journeys that began on that date ("" any), latest first. */
    private Map<String, Object> gpsRecords(Map<String, String> p) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> journey : journeys) {
            if (((String) journey.get("beginTime")).startsWith(p.get("deviceSn"))) {
                found.add(journey);
            }
        }
        found.sort((a, b) -> ((String) b.get("beginTime")).compareTo((String) a.get("beginTime")));
        return with(BackendServer.ok(), "pagination", page(found, p.get("sTime"), p.get("eTime")));
    }

    /** getGpsStatic(month): the metres driven in the month and the days with a journey. */
    private Map<String, Object> gpsStatics(Map<String, String> p) {
        String month = p.get("deviceSn");
        double metres = 0;
        for (Map<String, Object> journey : journeys) {
            if (((String) journey.get("beginTime")).startsWith(month)) {
                metres += (double) journey.get("mileage");
            }
        }
        Map<String, Object> reply = with(BackendServer.ok(), "theMonth", month);
        reply.put("monthMileage", metres);
        reply.put("totalDays", days(month).size());
        return reply;
    }

    /** The dates (yyyy-MM-dd) with a journey whose begin time starts with the prefix. */
    private TreeSet<String> days(String prefix) {
        TreeSet<String> days = new TreeSet<>();
        for (Map<String, Object> journey : journeys) {
            String begin = (String) journey.get("beginTime");
            if (begin.startsWith(prefix)) {
                days.add(begin.substring(0, 10));
            }
        }
        return days;
    }

    /** requstClearJourney("12,34", deviceTypeId) */
    private Map<String, Object> clearJourney(Map<String, String> p) {
        List<String> ids = List.of(p.get("journeyId").split(","));
        journeys.removeIf(journey -> ids.contains(String.valueOf(journey.get("id"))));
        return BackendServer.ok();
    }

    /** requestDvrSetting(sn): the device reports the settings it holds, its factory settings when new. */
    private Map<String, Object> requestSettings(Map<String, String> p) {
        String sn = p.get("params");
        settings.computeIfAbsent(sn, s -> {
            Map<String, Object> device = with(new LinkedHashMap<>(), "sn", s);
            device.put("resRate", 2);
            device.put("videoTimes", 120);
            device.put("waterMark", 1);
            device.put("totalMemory", 32.0);
            device.put("usedMemory", 0.0);
            device.put("surplusMemory", 32.0);
            device.put("voiceRate", 2);
            device.put("softVersion", "V1.0.0");
            return device;
        });
        return BackendServer.ok();
    }

    /** saveCloudSecurity(start, end, weekdays, group): a new group when the group is empty. */
    private Map<String, Object> saveCloudSecurity(Map<String, String> p) {
        String group = p.get("packageId").isEmpty() ? String.valueOf(ids.getAndIncrement()) : p.get("packageId");
        Map<String, Object> setting = with(new LinkedHashMap<>(), "group", group);
        setting.put("startTime", p.get("groupId"));
        setting.put("endTime", p.get("plateNumber"));
        setting.put("weekDayStr", p.get("deviceSn"));
        setting.put("enable", cloudSecurity.containsKey(group) ? cloudSecurity.get(group).get("enable") : "Y");
        cloudSecurity.put(group, setting);
        return with(BackendServer.ok(), "groupId", group);
    }

    private Map<String, Object> switchCloudSecurity(Map<String, String> p) {
        Map<String, Object> setting = cloudSecurity.get(p.get("groupId"));
        if (setting == null) {
            return BackendServer.reply(BackendServer.ERROR, "no such setting");
        }
        setting.put("enable", "1".equals(p.get("status")) ? "Y" : "N");
        return BackendServer.ok();
    }

    /** Page pageNo (from 1) of pageSize items. */
    private static Map<String, Object> page(List<Map<String, Object>> items, String pageNo, String pageSize) {
        int no = Integer.parseInt(pageNo);
        int size = Integer.parseInt(pageSize);
        int from = Math.min(items.size(), (no - 1) * size);
        Map<String, Object> page = with(new LinkedHashMap<>(), "PageNo", no);
        page.put("PageSize", size);
        page.put("list", new ArrayList<>(items.subList(from, Math.min(items.size(), from + size))));
        return page;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    private static Map<String, Object> with(Map<String, Object> map, String key, Object value) {
        map.put(key, value);
        return map;
    }
}
