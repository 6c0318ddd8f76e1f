// Part of the backend stand-in (see BackendServer): the app update check. It answers the newest of the app's
// releases: those published before (releases.tsv beside this class) and those that publishRelease adds. A
// release's package is named by an address on this server, which serves a small placeholder package there (a
// zip that names the release).
package com.branefen.backend;

import com.branefen.libaccount.http.base.Methods;
import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ReleaseMethods {

    private final BackendServer backend;
    private final String base;
    /** the releases as the update check gives them: versionCode, versionName, versionDesc, downloadUrl */
    private final List<Map<String, Object>> releases = new CopyOnWriteArrayList<>();

    ReleaseMethods(BackendServer backend, String base) {
        this.backend = backend;
        this.base = base;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ReleaseMethods.class.getResourceAsStream("releases.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#")) {
                    String[] release = line.split("\t");
                    publish(Integer.parseInt(release[0]), release[1], release[2]);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void register() {
        backend.on(Methods.UPDATE_VERSION, p -> releases.stream()
                .max(Comparator.comparingInt(r -> (Integer) r.get("versionCode")))
                .map(newest -> with(BackendServer.ok(), "list", List.of(Map.of("newVersion", newest))))
                .orElseGet(() -> with(BackendServer.reply(0, "No release published"), "list", List.of())));
        backend.serve("/apk/", this::apk);
    }

    /** GET /apk/aicar-<version name>.apk: the published release's package. */
    private void apk(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/apk/".length());
        Map<String, Object> release = releases.stream()
                .filter(r -> name.equals("aicar-" + r.get("versionName") + ".apk")).findFirst().orElse(null);
        byte[] body = null;
        if (release != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("release.txt"));
                zip.write((release.get("versionCode") + "\t" + release.get("versionName") + "\n").getBytes(StandardCharsets.UTF_8));
            }
            body = bytes.toByteArray();
        }
        BackendServer.send(exchange, "application/vnd.android.package-archive", body);
    }

    void publish(int versionCode, String versionName, String description) {
        Map<String, Object> release = new LinkedHashMap<>();
        release.put("versionCode", versionCode);
        release.put("versionName", versionName);
        release.put("versionDesc", description);
        release.put("downloadUrl", base + "/apk/aicar-" + versionName + ".apk");
        releases.add(release);
    }

    private static Map<String, Object> with(Map<String, Object> map, String key, Object value) {
        map.put(key, value);
        return map;
    }
}
