package com.mpaas.mobile.beehive.lottie.player;

import android.util.JsonReader;

import com.mpaas.mobile.beehive.lottie.util.DownloadHelper;
import com.mpaas.mobile.beehive.lottie.util.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fetches an animation's resources off the main thread and reads its JSON: the image assets, and
 * "${name}" variables filled in.
 */
public class AssetsHelper {

    public static void fetch(final String url, final DownloadHelper.DownloadCallback callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DownloadHelper.download(url, callback);
            }
        });
    }

    /**
     * A django file is read from the cache it was stored in; there is no django service to ask.
     */
    public static void fetchDjango(String djangoId, String bizId, DownloadHelper.DownloadCallback callback) {
        File file = DownloadHelper.getCacheFile(djangoId);
        if (file.isFile()) {
            fetch("file:" + file.getAbsolutePath(), callback);
        } else {
            callback.onFailure("django file not cached: " + djangoId + ", biz " + bizId);
        }
    }

    /**
     * The image assets of the "assets" array, by id: the folder ("u") and file name or data url ("p").
     * Precompositions (assets without "p") are left out.
     */
    public static Map<String, String> parseAssets(JsonReader reader) throws IOException {
        Map<String, String> assets = new LinkedHashMap<>();
        reader.beginArray();
        while (reader.hasNext()) {
            String id = null;
            String folder = "";
            String name = null;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "id":
                        id = reader.nextString();
                        break;
                    case "u":
                        folder = reader.nextString();
                        break;
                    case "p":
                        name = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            if (id != null && name != null) {
                assets.put(id, name.startsWith("data:") ? name : folder + name);
            }
        }
        reader.endArray();
        return assets;
    }

    public static String replaceVariables(String json, Map<String, String> variables) {
        if (variables == null) {
            return json;
        }
        for (Map.Entry<String, String> variable : variables.entrySet()) {
            json = json.replace("${" + variable.getKey() + "}", variable.getValue());
        }
        return json;
    }
}
