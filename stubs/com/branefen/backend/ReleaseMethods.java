// Part of the backend stand-in (see BackendServer): the app update check. It answers the newest of the app's
// releases: those published before (releases.tsv beside this class) and those that publishRelease adds. A
// release's package is named by an address on this server; no package is kept here.
package com.branefen.backend;

import com.branefen.libaccount.http.base.Methods;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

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
