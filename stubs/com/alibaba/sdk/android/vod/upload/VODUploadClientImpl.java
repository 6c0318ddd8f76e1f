package com.alibaba.sdk.android.vod.upload;

import android.content.Context;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Stands in for the Aliyun VOD upload client. start() uploads the added files in turn on a thread of its
 * own: onUploadStarted lets the app set the file's auth and address (as the VOD service's token call gave
 * them), then the file goes, with the auth, as a form POST (field "file", Base64) to the address, which
 * here is the Base64 of a URL (the backend stand-in hands out its own). A reply of code 0 is
 * onUploadSucceed; any other reply, a missing auth or a failed request is onUploadFailed.
 */
public class VODUploadClientImpl implements VODUploadClient {

    private final OkHttpClient http = new OkHttpClient();
    private final List<UploadFileInfo> files = new CopyOnWriteArrayList<>();
    private VODUploadCallback callback;

    public VODUploadClientImpl(Context context) {
    }

    @Override
    public void init(VODUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void addFile(String filePath, VodInfo info) {
        files.add(new UploadFileInfo(filePath));
    }

    @Override
    public void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
        info.uploadAuth = uploadAuth;
        info.uploadAddress = uploadAddress;
    }

    @Override
    public void start() {
        new Thread(() -> {
            for (UploadFileInfo info : files) {
                if (files.remove(info)) {
                    upload(info);
                }
            }
        }, "vod-upload").start();
    }

    private void upload(UploadFileInfo info) {
        callback.onUploadStarted(info);
        if (info.uploadAuth == null || info.uploadAddress == null) {
            callback.onUploadFailed(info, "NoAuth", "no upload auth or address");
            return;
        }
        try {
            String url = new String(Base64.getDecoder().decode(info.uploadAddress), "UTF-8");
            FormBody form = new FormBody.Builder().add("uploadAuth", info.uploadAuth)
                    .add("file", Base64.getEncoder().encodeToString(Files.readAllBytes(new File(info.getFilePath()).toPath())))
                    .build();
            try (Response response = http.newCall(new okhttp3.Request.Builder().url(url).post(form).build()).execute()) {
                JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
                if (reply.get("code").getAsInt() == 0) {
                    callback.onUploadSucceed(info);
                } else {
                    callback.onUploadFailed(info, reply.get("code").getAsString(), reply.get("message").getAsString());
                }
            }
        } catch (Exception e) {
            callback.onUploadFailed(info, "UploadError", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void stop() {
        files.clear();
    }
}
