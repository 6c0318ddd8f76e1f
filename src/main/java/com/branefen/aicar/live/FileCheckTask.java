/*
 * Checks one media item against the device over HTTP and reports the outcome through a
 * ResultCallback. LyService.deleteFiles creates one of these per item, and a TaskQueue runs them
 * one after another. The request uses LyService's static client, so LyService.getInstance must
 * have run first.
 */
package com.branefen.aicar.live;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.tortetec.wifi.util.NetUtils;

import okhttp3.Request;
import okhttp3.Response;

import com.branefen.libnova.media.MediaItem;

class FileCheckTask extends LyService.FileTask {
    final LyService outer;
    final LyService.ResultCallback callback;

    FileCheckTask(LyService service, int index, MediaItem item, LyService.ResultCallback callback) {
        // FileTask is an inner class of LyService, so its constructor needs an enclosing instance,
        // which the qualified service.super form supplies.
        service.super(index, item);
        this.outer = service;
        this.callback = callback;
    }

    @Override
    public void run() {

        String path = this.item.getFilePath();
        // Only paths containing "CAP." lose every "A:" occurrence, e.g. "A:/X/CAP.JPG" becomes
        // "/X/CAP.JPG"; other paths are sent unchanged.
        if (path.contains("CAP.")) {
            path = path.replace("A:", "");
        }
        String encodedUrl = null;
        try {
            // URLEncoder turns "/" into %2F and spaces into "+", so the whole path travels as a
            // single str value.
            encodedUrl = URLEncoder.encode(path, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {

            Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=4003&str=" + encodedUrl).build();

            // This blocking call runs on the TaskQueue thread. An IOException gives a false
            // result, while a RuntimeException escapes to TaskQueue, which logs it and reports
            // nothing for this item.
            Response response = LyService.client.newCall(request).execute();
            String result = response.body().string();
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{"encodedUrl=" + encodedUrl + " result=" + result});
            if (new StatusParser().parse(result).success) {
                this.callback.onResult(this.index, this.item, true);
            } else {
                this.callback.onResult(this.index, this.item, false);
            }
            // Keeps successive queue items at least 100 ms apart. An interrupt here is only
            // logged, because the result has already been reported.
            Thread.sleep(100);
        } catch (IOException e) {
            e.printStackTrace();
            this.callback.onResult(this.index, this.item, false);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
