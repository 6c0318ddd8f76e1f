package com.branefen.aicar.live;

import android.util.Log;

import com.branefen.libnova.media.MediaItem;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.tortetec.wifi.util.NetUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LyService {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LyService instance;
    /**
     * Package-private so FileCheckTask can issue blocking calls with it; it stays null until
     * getInstance has run.
     */
    static OkHttpClient client;
    /**
     * Has the same settings as client but 20 s timeouts, and only queryParamAsync uses it. Because
     * it shares the dispatcher, its calls still wait behind other async calls.
     */
    private static OkHttpClient longTimeoutClient;
    /**
     * Both clients share this dispatcher with maxRequests 1, so enqueued calls from either client
     * run one at a time. Blocking execute() calls are not limited by it.
     */
    private static Dispatcher dispatcher;

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Creates the dispatcher, both clients and the single instance under the class lock on the
     * first call. The outer null check skips the lock once the instance exists.
     */
    public static LyService getInstance() {
        if (instance == null) {
            synchronized (LyService.class) {
                if (instance == null) {
                    dispatcher = new Dispatcher();
                    dispatcher.setMaxRequests(1);
                    client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(15, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(true) // 自动重试连接失败的请求
                            .dispatcher(dispatcher)
                            .build();

                    // 初始化长超时客户端
                    longTimeoutClient = new OkHttpClient.Builder()
                            .connectTimeout(20, TimeUnit.SECONDS) // 连接超时延长到20秒
                            .readTimeout(20, TimeUnit.SECONDS)    // 读取超时延长到20秒
                            .writeTimeout(20, TimeUnit.SECONDS)   // 写入超时延长到20秒
                            .retryOnConnectionFailure(true)       // 自动重试连接失败的请求
                            .dispatcher(dispatcher)
                            .build();
                    instance = new LyService();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the same cmd 3012 request as getInfoAsync, but sendCommand parses the body into a
     * Response2 before the callback sees it.
     */
    public void queryInfo(ResponseCallback callback) {
        Log.d("HYH", "jusdghfusdifhsud  1");
        sendCommand("3012", callback);
    }

    /**
     * Generic async command: cmd goes into the query unchanged and the body is parsed on OkHttp's
     * callback thread. onSuccess fires for any HTTP status, so callers must judge the outcome by
     * Response2.success. Transport failures go to onError before being logged.
     */
    public void sendCommand(final String cmd, ResponseCallback callback) {
        Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=" + cmd).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(call, e);
                com.blankj.utilcode.util.LogUtils.d("LyService->onFailure",
                        new Object[]{"url=" + call.request().url().toString() + "  e=" + e});
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so the body can be read only once.
                String result = response.body().string();
                com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{"cmd=" + cmd + "  result=" + result});
                StatusParser statumParser = new StatusParser();
                callback.onSuccess(call, statumParser.parse(result));
            }
        });
    }

    /**
     * The raw OkHttp Callback receives the Response unparsed, and the caller must read and close
     * its body. The other Async methods that take a Callback follow the same pattern.
     */
    public void getInfoAsync(Callback callback) {
        Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=3012").build();
        client.newCall(request).enqueue(callback);
    }

    public void queryStateAsync(Callback callback) {
        Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=8601").build();
        client.newCall(request).enqueue(callback);
    }
    public void queryImeiAsync(Callback callback) {
        Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=8600").build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Forwards to the blocking isReady, so it must run off the main thread and returns true only
     * on a parsed success.
     */
    public Boolean keepAlive() {
        return isReady();
    }

    public void getStatusAsync(Callback callback) {
        Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=3017").build();
        client.newCall(request).enqueue(callback);
    }

    public void getSettingsAsync(Callback callback) {
        Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=3024").build();
        client.newCall(request).enqueue(callback);
    }

    public void setStringAsync(String key, String value, Callback callback) {
        Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=3004&str=" + value).build();
        client.newCall(request).enqueue(callback);
    }
    /**
     * Gives cmd 3010 20 s instead of 15 s for each connect, read and write phase.
     */
    public void queryParamAsync(Callback callback) {
        Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=3010&par=1").build();
        longTimeoutClient.newCall(request).enqueue(callback);
    }

    public void getConfigAsync(Callback callback) {
        Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=3011").build();
        client.newCall(request).enqueue(callback);
    }

    public void getParamAsync(Callback callback) {
        Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=3018").build();
        client.newCall(request).enqueue(callback);
    }

    public void setOptionAsync(int settingId, Callback callback) {
        Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=8052&par=" + settingId).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Handles the reply like sendCommand, for cmd 2011 with value as par; e.g. value 3 requests
     * ...&cmd=2011&par=3.
     */
    public void setValueAsync(final int value, ResponseCallback callback) {
        Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=2011&par=" + value).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(call, e);
                com.blankj.utilcode.util.LogUtils.d("LyService->onFailure",
                        new Object[]{"url=" + call.request().url().toString() + "  e=" + e});
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});
                StatusParser statumParser = new StatusParser();
                callback.onSuccess(call, statumParser.parse(result));
            }
        });
    }

    /**
     * Blocking. Returns "" when the request fails, when the body lacks the MovieLiveViewLink text,
     * or when the parse is unsuccessful, because getTagValue yields "" in that case. A
     * CDATA-wrapped link is unwrapped by getTagValue.
     */
    public String getMovieLiveViewLink() {
        String responseLink = "";
        try {
            // 发起请求
            Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=2019").build();
            Response response = client.newCall(request).execute();

            // 获取响应内容
            String result = response.body().string();

            // 解析内容
            StatusParser statusParser = new StatusParser();
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});

            // 解析结果
            Response2 response2 = statusParser.parse(result);

            // 如果结果包含特定标签，则提取值
            if (result.contains("MovieLiveViewLink")) {
                responseLink = response2.getTagValue("MovieLiveViewLink");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // 返回空字符串表示获取实时视图链接失败
            return "";
        }
        return responseLink;
    }

    /**
     * Same parse-and-forward handling as setValueAsync, for cmd 8603 with settingId as par.
     */
    public void applyOptionAsync(int settingId, ResponseCallback callback) {
        Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=8603&par=" + settingId).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(call, e);
                com.blankj.utilcode.util.LogUtils.d("LyService->onFailure",
                        new Object[]{"url=" + call.request().url().toString() + "  e=" + e});
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});
                StatusParser statumParser = new StatusParser();
                callback.onSuccess(call, statumParser.parse(result));
            }
        });
    }

    public void resetAsync(ResponseCallback callback) {
        Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=9143").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(call, e);
                com.blankj.utilcode.util.LogUtils.d("LyService->onFailure",
                        new Object[]{"url=" + call.request().url().toString() + "  e=" + e});
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});
                StatusParser statumParser = new StatusParser();
                callback.onSuccess(call, statumParser.parse(result));
            }
        });
    }

    /**
     * Blocking form of getInfoAsync. An IOException yields Response2("", -1), whose success is
     * false because the code is not 0, so callers test success rather than null.
     */
    public Response2 getInfo() {
        try {
            Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=3012").build();
            okhttp3.Response response = client.newCall(request).execute();
            String result = response.body().string();
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});
            return new StatusParser().parse(result);
        } catch (IOException e) {
            e.printStackTrace();
            return new Response2("", -1);
        }
    }

    public Response2 getMode() {
        try {
            Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=8602").build();
            okhttp3.Response response = client.newCall(request).execute();
            String result = response.body().string();
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});
            return new StatusParser().parse(result);
        } catch (IOException e) {
            e.printStackTrace();
            return new Response2("", -1);
        }
    }

    /**
     * Blocking form of getStatusAsync; both send cmd 3017.
     */
    public Response2 getStatus() {
        try {
            Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=3017").build();
            okhttp3.Response response = client.newCall(request).execute();
            String result = response.body().string();
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});
            return new StatusParser().parse(result);
        } catch (IOException e) {
            e.printStackTrace();
            return new Response2("", -1);
        }
    }

    /**
     * Sends cmd 3029, whereas getSettingsAsync sends 3024.
     */
    public Response2 getSettings() {
        try {
            Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=3029").build();
            okhttp3.Response response = client.newCall(request).execute();
            String result = response.body().string();
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});
            return new StatusParser().parse(result);
        } catch (IOException e) {
            e.printStackTrace();
            return new Response2("", -1);
        }
    }

    /**
     * Further parsing is passed to ResponseParser.parseStatuses. On an IOException the method
     * returns an empty HashMap instead of null.
     */
    public Map<String, String> getParamMap() {
        try {
            Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=3014").build();
            okhttp3.Response response = client.newCall(request).execute();
            String result = response.body().string();
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});
            return ResponseParser.INSTANCE.parseStatuses(new StatusParser().parse(result));
        } catch (IOException e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    /**
     * Returns "" for a network failure, an unsuccessful parse or a missing Value tag alike. The
     * Status getters below return null on failure instead.
     */
    public String getValue() {
        try {
            Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=2016").build();
            okhttp3.Response response = client.newCall(request).execute();
            String result = response.body().string();
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});
            Response2 response2 = new StatusParser().parse(result);
            if (response2.success) {
                return response2.getTagValue("Value");
            }
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Sends par=1, while getStatusOff is identical but sends par=0. Returns null on failure or an
     * unsuccessful parse, and "" when the parse succeeds but no Status tag exists.
     */
    public String getStatusOn() {
        try {
            Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=2001&par=1").build();
            okhttp3.Response response = client.newCall(request).execute();
            String result = response.body().string();
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});
            Response2 response2 = new StatusParser().parse(result);
            if (response2.success) {
                return response2.getTagValue("Status");
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getStatusOff() {
        try {
            Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=2001&par=0").build();
            okhttp3.Response response = client.newCall(request).execute();
            String result = response.body().string();
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});
            Response2 response2 = new StatusParser().parse(result);
            if (response2.success) {
                return response2.getTagValue("Status");
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * j goes into par as a decimal, e.g. 5 gives ...&cmd=3001&par=5. The body is logged under two
     * tags.
     */
    public String getStatusAt(int j) {
        try {
            Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=3001&par=" + j).build();
            okhttp3.Response response = client.newCall(request).execute();
            String result = response.body().string();
            com.blankj.utilcode.util.LogUtils.d("LyService->3001", new Object[]{" result=" + result});
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});
            Response2 response2 = new StatusParser().parse(result);
            if (response2.success) {
                return response2.getTagValue("Status");
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the FPATH tag, unwrapped if it is in CDATA, or null on failure or an unsuccessful
     * parse.
     */
    public String getFilePath() {
        try {
            Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=1001").build();
            okhttp3.Response response = client.newCall(request).execute();
            String result = response.body().string();
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});
            Response2 response2 = new StatusParser().parse(result);
            if (response2.success) {
                return response2.getTagValue("FPATH");
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true only when StatusParser yields code 0; a network error or any other code gives
     * false.
     */
    public Boolean isReady() {
        try {
            Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=3016").build();
            okhttp3.Response response = client.newCall(request).execute();
            String result = response.body().string();
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});
            if (new StatusParser().parse(result).success) {
                return true;
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * settingId is inserted as par exactly as given, with no numeric conversion.
     */
    public String applySetting(String settingId) {
        try {
            Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=2002&par=" + settingId).build();
            okhttp3.Response response = client.newCall(request).execute();
            String result = response.body().string();
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});
            Response2 response2 = new StatusParser().parse(result);
            if (response2.success) {
                return response2.getTagValue("Status");
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * enabled maps to par 1 or 0. A null Boolean throws NullPointerException on unboxing, and the
     * IOException handler does not catch it.
     */
    public String setEnabled(Boolean enabled) {
        String cmd = "2007";
        try {
            int par = enabled ? 1 : 0;
            Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=" + cmd + "&par=" + par).build();
            okhttp3.Response response = client.newCall(request).execute();

            // 获取响应内容
            String result = response.body().string();
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});

            // 解析内容
            StatusParser statusParser = new StatusParser();
            Response2 response2 = statusParser.parse(result);

            // 如果成功，则返回状态标签值，否则返回 null
            if (response2.success) {
                return response2.getTagValue("Status");
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * timeMillis must parse as an int. Text such as "abc", or a number above 2147483647, throws
     * NumberFormatException before any request is sent, and only IOException is caught.
     */
    public String setTime(String timeMillis) {
        // 生成需要设定命令的URL
        String cmd = "2003";
        try {
            int timestamp = Integer.parseInt(timeMillis);
            Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=" + cmd + "&par=" + timestamp).build();
            okhttp3.Response response = client.newCall(request).execute();

            // 获取响应内容
            String result = response.body().string();
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" time=" + timeMillis});
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});

            // 解析内容
            StatusParser statusParser = new StatusParser();
            Response2 response2 = statusParser.parse(result);

            // 如果成功，则返回状态标签值，否则返回 null
            if (response2.success) {
                return response2.getTagValue("Status");
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same pattern as setEnabled for cmd 2012, including the NullPointerException on a null
     * Boolean.
     */
    public String setMode(Boolean isMode) {
        String cmd = "2012";
        try {
            int par = isMode ? 1 : 0;
            Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=" + cmd + "&par=" + par).build();
            okhttp3.Response response = client.newCall(request).execute();

            // 获取响应内容
            String result = response.body().string();
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});

            // 解析内容
            StatusParser statusParser = new StatusParser();
            Response2 response2 = statusParser.parse(result);

            // 如果成功，则返回状态标签值，否则返回 null
            if (response2.success) {
                return response2.getTagValue("Status");
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates a fresh TaskQueue on each call, so one call's items run in list order on that
     * queue's own thread, and each index i is passed back to the callback. Separate calls get
     * separate threads. An empty list enqueues nothing, so the callback is never invoked. The
     * method returns at once.
     */
    public void deleteFiles(List<MediaItem> mediaItems, ResultCallback callback) {
        com.blankj.utilcode.util.LogUtils.d("LyService->deleteFile", new Object[]{" filePaths=" + mediaItems.size()});
        TaskQueue taskQueue = new TaskQueue();
        for (int i = 0; i < mediaItems.size(); i++) {
            FileCheckTask fileTask = new FileCheckTask(this, i, mediaItems.get(i), callback);
            taskQueue.enqueue(fileTask);
        }
    }

    /**
     * The base URL comes from the firmware.url system property, with a built-in default, and
     * userId and ProType are appended as given. Exceptions thrown while building or enqueuing the
     * request, such as one for an invalid URL, reach onError on the caller's thread; transport
     * failures reach onError on OkHttp's thread.
     */
    public void checkFirmwareVersion(String userId, String ProType, final FirmwareCallback firmwareCallback) {
        try {
            String url = System.getProperty("firmware.url", "http://203.0.113.10:10012/fireware-update/") + "?UserId=" + userId + "&ProType=" + ProType;
            Request request = new Request.Builder().url(url).build();
            client.newCall(request).enqueue(new Callback() {
                public void onFailure(Call call, IOException iOException) {
                    firmwareCallback.onError(iOException);
                }

                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    com.blankj.utilcode.util.LogUtils.d("LyService->checkFWVersion",
                            new Object[]{"encodedUrl=" + call.request().url() + " result=" + result});
                    CheckFwResult checkFwResult = new CheckFwResult();
                    // Both branches call onSuccess, and a non-2xx reply yields an unfilled
                    // CheckFwResult, so callers must check its fields rather than rely on onError.
                    if (response.isSuccessful()) {
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            // A missing "data" object throws before any setter runs, leaving the
                            // result as constructed. optString returns "" for absent keys, so a
                            // missing individual field does not throw.
                            JSONObject dataObj = resultObj.getJSONObject("data");
                            checkFwResult.setProType(dataObj.optString("yzyProType"));
                            checkFwResult.setProVer(dataObj.optString("yzyProVer"));
                            checkFwResult.setUpInfo(dataObj.optString("yzyUpInfo"));
                            checkFwResult.setProDownAddr(dataObj.optString("yzyProDownAddr"));
                            checkFwResult.setUpDate(dataObj.optString("yzyUpDate"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        firmwareCallback.onSuccess(checkFwResult);
                    } else {
                        firmwareCallback.onSuccess(checkFwResult);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            firmwareCallback.onError(e);
        }
    }
    /**
     * Blocking. Returns true only for a successful parse, and false on any other code or an
     * IOException; ejectCard follows the same pattern.
     */
    public Boolean restartDevice() {
        try {
            Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=2106").build();
            okhttp3.Response response = client.newCall(request).execute();
            String result = response.body().string();
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});

            if (new StatusParser().parse(result).success) {
                return true;
            }
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" response=" + response, toString()});
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            com.blankj.utilcode.util.LogUtils.d("LyService-> error", new Object[]{" " + e});
            return false;
        }
    }

    public Boolean ejectCard() {
        try {
            Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=5003").build();
            okhttp3.Response response = client.newCall(request).execute();
            String result = response.body().string();
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});
            if (new StatusParser().parse(result).success) {
                return true;
            }
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" response=" + response, toString()});
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            com.blankj.utilcode.util.LogUtils.d("LyService-> error", new Object[]{" " + e});
            return false;
        }
    }

    /**
     * Returns -1 on failure or an unsuccessful parse. A successful reply with a missing or
     * non-numeric Status makes parseInt throw, e.g. on "", and that NumberFormatException is not
     * caught here.
     */
    public Integer getBatteryLevel() {
        try {
            Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=5004").build();
            okhttp3.Response response = client.newCall(request).execute();
            String result = response.body().string();
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});

            Response2 response2 = new StatusParser().parse(result);
            if (response2.success) {
                return Integer.parseInt(response2.getTagValue("Status"));
            }
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" response=" + response, toString()});
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            com.blankj.utilcode.util.LogUtils.d("LyService-> error", new Object[]{" " + e});
            return -1;
        }
    }

    /**
     * Same parsing as getBatteryLevel for cmd 5002, including -1 on failure and the uncaught
     * NumberFormatException for a non-numeric Status.
     */
    public Integer getTemperature() {
        try {
            Request request = new Request.Builder().url("http://" + NetUtils.getHost() + "/?custom=1&cmd=5002").build();
            okhttp3.Response response = client.newCall(request).execute();
            String result = response.body().string();
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" result=" + result});
            Response2 response2 = new StatusParser().parse(result);
            if (response2.success) {
                return Integer.parseInt(response2.getTagValue("Status"));
            }
            com.blankj.utilcode.util.LogUtils.d("LyService->onResponse", new Object[]{" response=" + response, toString()});
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            com.blankj.utilcode.util.LogUtils.d("LyService-> error", new Object[]{" " + e});
            return -1;
        }
    }

    /**
     * Used only by checkFirmwareVersion, where onSuccess also covers non-2xx replies.
     */
    public interface FirmwareCallback {
        void onError(Exception exc);

        void onSuccess(CheckFwResult checkFwResult);
    }

    /**
     * Invoked on OkHttp's dispatcher thread, not the caller's. onSuccess receives a parsed
     * Response2 whatever the HTTP status.
     */
    public interface ResponseCallback {
        void onError(Call call, IOException e);

        void onSuccess(Call call, Response2 response2);
    }

    /**
     * FileCheckTask calls it from the TaskQueue thread with the item's position in the deleteFiles
     * list, the item, and whether the device reported success.
     */
    public interface ResultCallback {
        void onResult(int i, MediaItem item, boolean z);
    }

    /**
     * Base for per-item work: holds the list index and the item, and its run does nothing, so
     * subclasses such as FileCheckTask supply the behaviour. As a non-static inner class, each
     * instance is bound to a LyService.
     */
    public class FileTask implements Runnable {
        public int index;
        public MediaItem item;

        public FileTask(int i, MediaItem mediaItem) {
            this.index = i;
            this.item = mediaItem;
        }

        @Override
        public void run() {

        }
    }
}
