/*
 * Loads a Lottie animation's JSON and image assets into an AnimationParams object and reports
 * progress through LoaderCallback. applyParams is the entry point: it starts the placeholder
 * download, then uses inline JSON or downloads it by Django id or URL, substitutes variables and
 * stores the text back into params. notifyParamsReady fires the data events and parses the JSON
 * with a streaming reader, handing "players" to the PlayersParser and starting one load per image
 * asset. A latch counted down once per asset lets awaitAssets run a task on the main thread after
 * the images finish or 10 seconds pass. succeeded only ever turns false, and errorMessage holds
 * the error text.
 */
package com.mpaas.mobile.beehive.lottie.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.JsonReader;

import com.alipay.mobile.nebula.util.H5Utils;
import com.mpaas.mobile.beehive.lottie.LottieEventLogger;
import com.mpaas.mobile.beehive.lottie.util.DownloadHelper;
import com.mpaas.mobile.beehive.lottie.util.LottieLogger;
import com.mpaas.mobile.beehive.lottie.util.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AssetsLoader {
    private static final String TAG = "AssetsLoader";

    /**
     * Null until applyParams receives non-null params; parseStream, loadAsset and the download
     * callbacks all dereference it, so they rely on applyParams having stored it first.
     */
    private AnimationParams params;

    private LoaderCallback listener;
    private PlayersParser jsonHandler;

    /**
     * Nothing resets this, so one loader reports any failure from any of its loads, including
     * asset and placeholder-independent errors.
     */
    private boolean succeeded = true;
    private String errorMessage = "";
    /**
     * Used only in log text and the latch-timeout message, to tell loaders apart.
     */
    private String cacheKey;
    private Context context;
    private String sourceId;

    // for image assets
    private CountDownLatch latch = new CountDownLatch(0);

    /**
     * The implementation gets the reader positioned at the "players" value and must consume that
     * whole value, or the key loop in prepareAssets reads the wrong token.
     */
    public interface PlayersParser {
        void parsePlayers(JsonReader jsonReader) throws IOException;
    }

    public AssetsLoader(Context context, String sourceId) {
        this.context = context;
        this.sourceId = sourceId;
    }

    public void setListener(LoaderCallback listener) {
        this.listener = listener;
    }

    public void setJsonHandler(PlayersParser jsonHandler) {
        this.jsonHandler = jsonHandler;
    }

    /**
     * onPlaceHolderReady and onLatchTimeout are posted to the main thread; the other events are
     * called directly on whatever thread reaches them.
     */
    public interface LoaderCallback {

        // 变长lottie，首次请求时的回调事件
        void onDataLoadReady();

        // 数据就绪，比如动效的 json 等数据已加载成功
        void onDataReady();

        // 素材解析完成，图片素材已开始加载
        void onAssetsReady();

        // 占位图就绪
        void onPlaceHolderReady();

        // 出错
        void onLoadError(String error);

        // latch 超时
        void onLatchTimeout(String error);
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public AnimationParams getParams() {
        return params;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    // ******* 参数配置************//
    public void applyParams(AnimationParams params) {
        if (params == null) {
            LottieLogger.error(TAG, "applyParams: params is null.");
            return;
        }
        LottieLogger.info(TAG, "applyParams ->" + params.toString());

        this.params = params;

        // For djangoId "abc" and sourceId "s1" this gives "abc@s1@" followed by the context's
        // toString; the URL branch overwrites it with the path instead.
        cacheKey = this.params.getDjangoId() + "@" + sourceId + "@" + context;
        // 配置占位图
        preparePlaceHolder(this.params.getPlaceHolderUrl());
        // 请配置动效的 djangoId，或 动效 json 数据的 url地址
        if (!TextUtils.isEmpty(params.getJsonString())) {
            notifyParamsReady();
            return;
        }

        String lottieJsonUrl = this.params.getPath();
        if (TextUtils.isEmpty(lottieJsonUrl)) {
            String djangoId = params.getDjangoId();
            LottieLogger.warn(TAG, "applyParams: path is empty." + cacheKey);
            // djangoId, url 均为空
            if (TextUtils.isEmpty(djangoId)) {
                LottieLogger.error(TAG, "applyParams: djangoId is empty." + cacheKey);
                return;
            }
            // 下载 django 动效 json
            loadFromDjangoId(djangoId, params.getDjangoBizId());
        } else {

            cacheKey = lottieJsonUrl + "@" + sourceId + "@" + context;
            // 下载 url 动效 json
            loadFromUrl(lottieJsonUrl);
        }
    }

    /**
     * A variable animation whose variable param is not yet set only gets onDataLoadReady and its
     * JSON is not parsed; otherwise onDataReady fires before parseJson, so the listener always
     * sees data ready before onAssetsReady.
     */
    private void notifyParamsReady() {
        if (params.isVariable()) {
            LottieLogger.warn("AssetsLoader", "this is variable lottie");
            if (params.getVariableParam() != null) {
                LottieLogger.warn("AssetsLoader", "variable param is set , send dataReady event...");
                params.markVariableSet();
                if (listener != null) {
                    listener.onDataReady();
                }
                parseJson(params.getJsonString());
            } else {
                LottieLogger.warn("AssetsLoader", "variable param is not set , send dataLoadReady event...");
                if (listener != null) {
                    listener.onDataLoadReady();
                }
            }
        } else {
            LottieLogger.warn("AssetsLoader", "this is not variable lottie");
            if (listener != null) {
                listener.onDataReady();
            }
            parseJson(params.getJsonString());
        }
    }

    private void loadFromDjangoId(final String djangoId, String bizId) {
        AssetsHelper.fetchDjango(djangoId, bizId, new DownloadHelper.DownloadCallback() {
            @Override
            public void onSuccess(InputStream inputStream) throws IOException {
                // Records the Django id's cache key as the path before parsing the content.
                params.setDjangoPath(DownloadHelper.getCacheKey(djangoId));
                parseStream(inputStream);
            }

            @Override
            public void onFailure(String errorMsg) {
                onError("parseLottieFromDjangoId failed:" + errorMsg);
            }
        });
    }

    private void loadFromUrl(String url) {
        LottieLogger.info(TAG, "parseLottieFromUrl : " + url + "," + cacheKey);
        AssetsHelper.fetch(url, new DownloadHelper.DownloadCallback() {
            @Override
            public void onSuccess(InputStream inputStream) throws IOException {
                parseStream(inputStream);
            }

            @Override
            public void onFailure(String errorMsg) {
                onError("parseLottieFromUrl failed:" + errorMsg);
            }
        });
    }

    /**
     * The buffer is sized by available() and filled in one read; IOException propagates to the
     * download callback's onSuccess.
     */
    private void parseStream(InputStream inputStream) throws IOException {
        LottieLogger.info(TAG, "parseLottieFromUrl." + cacheKey);
        int size = inputStream.available();
        byte[] buffer = new byte[size];
        inputStream.read(buffer);
        String lottieJsonObj = new String(buffer);
        LottieLogger.info(TAG, "[" + params.getLottieName() + "] origin json -> " + lottieJsonObj);
        // The stored JSON is the substituted text, so later parsing sees the variable values
        // rather than the raw download.
        String varLottieContent = AssetsHelper.replaceVariables(lottieJsonObj, params.getVariableParam());
        params.setJson(varLottieContent);
        notifyParamsReady();
    }

    // 解析动效json
    void parseJson(String lottieJson) {
        prepareAssets(lottieJson);
    }

    // 读取assets和players，组装动效需要的数据和控制类
    private void prepareAssets(String lottieJson) {
        // Empty JSON returns without any callback, so onAssetsReady never fires.
        if (TextUtils.isEmpty(lottieJson)) {
            return;
        }
        JsonReader jsonReader = new JsonReader(new StringReader(lottieJson));
        Map<String, String> assetsMap = null;
        try {
            // Expects a top-level object; only the "assets" and "players" keys are used and every
            // other value is skipped whole.
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String tagName = jsonReader.nextName();
                switch (tagName) {
                    case "assets":
                        assetsMap = AssetsHelper.parseAssets(jsonReader);
                        break;
                    case "players":
                        // 如果需要组装动态控件属性，则给到playControllers接收器
                        if (jsonHandler != null) {
                            jsonHandler.parsePlayers(jsonReader);
                        } else {
                            jsonReader.skipValue();
                        }
                        break;
                    default:
                        jsonReader.skipValue();
                        break;
                }
            }
            jsonReader.endObject();
        } catch (IOException ioe) {
            onError("JsonReader解释异常: ->" + ioe);
            LottieLogger.error(TAG, "error lottie -> " + lottieJson);
            return;
        } catch (AssertionError ae) {
            onError("JsonReader解释出错: ->" + ae);
            return;
        } finally {
            try {
                // Runs on both the success and the error paths; a failed close is only logged.
                jsonReader.close();
            } catch (IOException e) {
                LottieLogger.error(TAG, "prepareAssetsAndPlayController jsonReader.close error:" + e.getMessage());
            }
        }

        if (assetsMap != null && !assetsMap.isEmpty()) {
            // Sized before any loadAsset call so countdowns from quick callbacks are counted; each
            // branch of loadAsset counts down once per asset.
            latch = new CountDownLatch(assetsMap.size());
            for (Map.Entry<String, String> entry : assetsMap.entrySet()) {
                final String key = entry.getKey();
                final String value = entry.getValue();
                LottieLogger.info(TAG, "lottie asset -> " + key + ": " + value + "," + cacheKey);
                loadAsset(key, value);
            }
            // onAssetsReady fires once the loads have been started, not when they finish;
            // awaitAssets is how callers wait for completion.
            notifyAssetsLoaded();
        } else {
            LottieLogger.warn(TAG, "prepareAssetsAndPlayControllerSyncByJSONObject : empty assets");
            notifyAssetsLoaded();
        }
    }

    private void notifyAssetsLoaded() {
        if (listener != null) {
            listener.onAssetsReady();
        }
    }

    private void loadAsset(final String key, final String value) {
        // Values containing ";base64," are inline data decoded here; anything else is a file name
        // fetched relative to a base URL or cache directory.
        if (value.contains(";base64,")) {
            // The 8 skips ";base64,", so "data:image/png;base64,AAAA" yields "AAAA".
            String base64 = value.substring(value.indexOf(";base64,") + 8);
            LottieLogger.info(TAG, "base64 -> " + base64);
            byte[] decodeData = null;
            try {
                decodeData = Base64.decode(base64, Base64.NO_WRAP);
            } catch (Exception e) {
                LottieLogger.error(TAG, e.toString());
            }
            // A failed decode still stores an ImageAsset and counts down, so waiting is not
            // blocked; errorMessage keeps the first asset error.
            if (decodeData == null || decodeData.length == 0) {
                succeeded = false;
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = "Base64 decode failed.";
                }
                LottieLogger.error(TAG, "getBitmapsFromAssets: base64 decode failed." + cacheKey);
            }
            params.getImageAssets().put(key, new AnimationParams.ImageAsset(decodeData));
            latch.countDown();
        } else {
            LottieEventLogger.logComponentEvent("preDownloadUrl", value, key);
            String url = null;
            // With no base URL but a cache directory, cacheDir "/x/cache" and value "img_0.png"
            // give "file:/x/cache/img_0.png"; otherwise the base URL is simply prefixed.
            if (TextUtils.isEmpty(params.getBaseUrl()) && params.getCacheDir() != null) {
                // 说明图片已经缓存到本地了，使用本地路径
                url = "file:" + params.getCacheDir().getAbsolutePath() + File.separator + value;
            } else {
                url =  params.getBaseUrl() + value;
            }
            LottieLogger.info(TAG, "url -> " + url);
            AssetsHelper.fetch(url, new DownloadHelper.DownloadCallback() {
                @Override
                public void onSuccess(InputStream inputStream) {
                    LottieLogger.error(TAG, "getBitmapsFromAssets success ");
                    LottieEventLogger.logComponentEvent("downloadUrlSuccess", value, key);
                    params.getImageAssets().put(key, new AnimationParams.ImageAsset(inputStream));
                    latch.countDown();
                }

                @Override
                public void onFailure(String errorMsg) {
                    succeeded = false;
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = errorMsg;
                    }
                    LottieEventLogger.logComponentEvent("downloadUrlFailed", value, key);
                    LottieLogger.error(TAG, "getBitmapsFromAssets error-> " + errorMsg);
                    // A null entry keeps every asset key present in the map even after a failed
                    // download.
                    params.getImageAssets().put(key, null);
                    latch.countDown();
                }
            });
        }
    }

    /**
     * Waits on a background thread for up to 10 seconds; the result of await is ignored, so the
     * task runs on the main thread whether all assets arrived or the wait timed out.
     * onLatchTimeout is sent only when the wait is interrupted, and then the task is not run.
     */
    void awaitAssets(final Runnable task) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await(10, TimeUnit.SECONDS);
                    H5Utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (task != null) {
                                task.run();
                            }
                        }
                    });
                } catch (final InterruptedException exception) {
                    succeeded = false;
                    H5Utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onLatchTimeout("latch timeout," + cacheKey + exception.getLocalizedMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Only a non-empty stream becomes the placeholder; an empty stream or a failed download is
     * logged and nothing else happens.
     */
    private void preparePlaceHolder(String placeHolderUrl) {
        if (TextUtils.isEmpty(placeHolderUrl)) {
            LottieLogger.warn(TAG, "setPlaceHolder: url is empty." + sourceId);
            return;
        }

        AssetsHelper.fetch(placeHolderUrl, new DownloadHelper.DownloadCallback() {
            @Override
            public void onSuccess(InputStream inputStream) throws IOException {
                if (inputStream != null && inputStream.available() != 0) {
                    params.setPlaceHolder(new AnimationParams.ImageAsset(inputStream));
                    H5Utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onPlaceHolderReady();
                            }
                        }
                    });
                } else {
                    LottieLogger.error(TAG, "preparePlaceHolder -> onGetResponse: decode bitmap failed.");
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                LottieLogger.error(TAG, "preparePlaceHolder error -> " + errorMsg);
            }
        });
    }

    /**
     * Unlike asset failures, which keep the first message, this overwrites errorMessage every time
     * and notifies the listener on the calling thread.
     */
    private void onError(String errorMessage) {
        LottieLogger.error(TAG, "Lottie处理出错了：" + errorMessage + "," + cacheKey);
        succeeded = false;
        this.errorMessage = errorMessage;
        if (listener != null) {
            listener.onLoadError(errorMessage);
        }
    }
}
