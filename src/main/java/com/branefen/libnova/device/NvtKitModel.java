/*
 * Wraps NvtKitFacade device queries in a lazily created singleton that runs every call on its own
 * thread pool and reports back through NvtResultCallback on a pool thread. Most methods queue one
 * task that makes a single facade call, then report a non-null reply as success, or pass on a
 * string, a parsed size, a map or Wi-Fi credentials; a few only log. sendStringSetting,
 * sendBoolSetting, sendStringCommand, setMovieRecOnConnect and setSdResolution queue a
 * saveAllSettings task from inside their own task, so the save starts only after their facade call
 * returns. syncDeviceTime chains one step further by queuing setMovieRecOnConnect(true), and the
 * static code lists and device name are shared by all callers.
 */
package com.branefen.libnova.device;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.tortetec.nvtkit.NvtKitFacade;
import com.tortetec.wifi.util.NetUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NvtKitModel {

    /**
     * Core size 3 with an unbounded queue means the pool never grows past 3 threads: at most three
     * facade calls run at once, and later tasks wait in FIFO order; tasks are not serialized, so
     * two commands queued back to back can reach the device concurrently.
     */
    private ThreadPoolExecutor executor;
    /**
     * Volatile is needed for the double-checked locking in getInstance, so a thread that skips the
     * lock still sees a fully constructed instance.
     */
    private static volatile NvtKitModel instance;

    /**
     * Public, mutable code lists filled once by the static block: four codes in recordResolutions,
     * three in sdFormatCodes and four in timeLapseIntervals; any caller can change them for every
     * other user.
     */
    public static ArrayList<String> recordResolutions = new ArrayList<>();
    public static ArrayList<String> sdFormatCodes = new ArrayList<>();
    public static ArrayList<String> timeLapseIntervals = new ArrayList<>();

    /**
     * Stays empty until setDeviceName runs, after which it is never empty.
     */
    private static String deviceName = "";

    static {
        recordResolutions.add("00");
        recordResolutions.add("01");
        recordResolutions.add("02");
        recordResolutions.add("03");

        sdFormatCodes.add("00");
        sdFormatCodes.add("01");
        sdFormatCodes.add("02");

        timeLapseIntervals.add("00");
        timeLapseIntervals.add("01");
        timeLapseIntervals.add("02");
        timeLapseIntervals.add("03");
    }

    public static NvtKitModel getInstance() {
        // The unlocked check avoids synchronizing once the instance exists; the second check
        // inside the lock stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (NvtKitModel.class) {
                if (instance == null) {
                    instance = new NvtKitModel();
                }
            }
        }
        return instance;
    }

    private NvtKitModel() {
        // With an unbounded queue, AbortPolicy makes execute throw RejectedExecutionException only
        // once the pool has been shut down.
        executor = new ThreadPoolExecutor(3, 5, 1, TimeUnit.HOURS, new LinkedBlockingQueue<Runnable>(),
                Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * 发送设备配置命令(带参数配置)
     *
     * @param cmdText  NVT Query option command text
     * @param listener 回调监听
     */
    public void sendStringSetting(final String cmdText, final NvtResultCallback listener) {
        // The listener must be non-null and is called on a pool thread, so UI work has to be
        // posted back; success only means queryOption returned a non-null reply, whose content is
        // not checked.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String query = NvtKitFacade.queryOption(cmdText);
                boolean state = query != null;
                // The listener fires before the save is even queued, so true does not mean the
                // settings were saved.
                listener.onResult(state);
                // 设置完之后刷新设置
                saveAllSettings(null);
            }
        });
    }

    /**
     * 发送设备开关命令(带参数配置)
     *
     * @param cmdText  NVT Query flag command text
     * @param listener 回调监听
     */
    public void sendBoolSetting(final boolean cmdText, final NvtResultCallback listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The boolean argument is passed straight to queryFlag; the result rule is the
                // same non-null test as sendStringSetting.
                String queryFlag = NvtKitFacade.queryFlag(cmdText);
                boolean enabled = queryFlag != null;
                listener.onResult(enabled);
                // 设置完之后刷新设置
                saveAllSettings(null);
            }
        });
    }


    /**
     * 发送设备配置命令(不带参数配置)
     *
     * @param cmdText  NVT Query device command text
     * @param listener 回调监听
     */
    public void sendStringCommand(final String cmdText, final NvtResultCallback listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String queryDevice = NvtKitFacade.queryDevice(cmdText);
                boolean state = queryDevice != null;
                listener.onResult(state);
                // 设置完之后刷新设置
                saveAllSettings(null);
            }
        });
    }

    /**
     * 发送设备命令
     *
     * @param cmdText  NVT Query response command text
     * @param listener 回调监听
     */
    public void sendStringCheck(final String cmdText, final NvtResultCallback listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Unlike the setting methods, no saveAllSettings follows, since this only checks a
                // reply.
                String queryResponse = NvtKitFacade.queryResponse(cmdText);
                boolean state = queryResponse != null;
                listener.onResult(state);
            }
        });
    }

    /**
     * 设置连接后自动启动录像
     */
    public void setMovieRecOnConnect(final boolean isRecording) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Any exception is caught and printed, so callers get no failure signal, and
                // saveAllSettings is skipped when queryState throws.
                try {
                    String result = NvtKitFacade.queryState(isRecording);
                    LogUtils.d("testInfo", "setMovieRecOnConnect -- result = " + result);
                    // 保存所有配置
                    saveAllSettings(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取设备固件版本
     *
     * @param listener 回调监听
     */
    public void queryVersion(final NvtResultCallback listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The reply is passed on unchanged and may be null; no success flag is sent.
                String firmwareVersion = NvtKitFacade.queryVersion();
                listener.onStringReceived(firmwareVersion);
            }
        });
    }

    /**
     * 获取设备名称
     *
     * @param listener 回调监听
     */
    public void queryName(final NvtResultCallback listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String name = NvtKitFacade.queryName();
                // Uses onTextReceived, while queryVersion uses onStringReceived, so one listener
                // can tell name and version apart.
                listener.onTextReceived(name);
            }
        });
    }

    /**
     * 获取设备存储容量
     *
     * @param listener 回调监听
     */
    public void querySize(final NvtResultCallback listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String queryLabelString = NvtKitFacade.queryLabel();
                LogUtils.i("testInfo", "size = " + queryLabelString);
                // A null or non-numeric reply makes parseDouble throw. The exception is printed,
                // and onSizeReceived is never called.
                try {
                    // Example: a reply of "32.5" gives onSizeReceived(32.5).
                    double result = Double.parseDouble(queryLabelString);
                    listener.onSizeReceived(result);
                } catch (NumberFormatException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取可用容量
     *
     * @param listener 回调监听
     */
    public void queryCapacity(final NvtResultCallback listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Map queryHeadersMap = NvtKitFacade.queryHeaders();
                // The raw map is passed unchanged and may be null; no keys are read here.
                listener.onMapReceived(queryHeadersMap);
            }
        });
    }


    /**
     * 设置设备名称
     *
     * @param name 设备名称
     */
    public void setDeviceName(String name) {
        // Both null and "" become 未知.
        deviceName = TextUtils.isEmpty(name) ? "未知" : name;
    }

    /**
     * 获取设备名称
     *
     * @return 设备名称
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * 获取 Wifi 信息
     *
     * @param listener 回调监听
     */
    public void queryWifiInfo(final NvtResultCallback listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Map map = NvtKitFacade.queryStatusMap();
                String name = "";
                String pwd = "";
                // A null map gives two empty strings; a map without these keys gives nulls; a
                // non-String value makes the cast throw inside the task, and the listener is then
                // not called.
                if (map != null) {
                    name = (String) map.get("ssid");
                    pwd = (String) map.get("passphrase");
                }
                listener.onWifiInfoReceived(name, pwd);
            }
        });
    }

    /**
     * 发送设备配置命令(LapseRecordSetQuality)
     *
     * @param cmdText  NVT Query attribute command text
     * @param listener 回调监听
     */
    public void sendCodecSetting(final String cmdText, final NvtResultCallback listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String queryAttribute = NvtKitFacade.queryAttribute(cmdText);
                // Same non-null test as the other commands, but no saveAllSettings follows.
                boolean IsS = queryAttribute == null ? false : true;
                listener.onResult(IsS);
            }
        });
    }

    /**
     * 重启设备
     */
    public void reboot() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // No callback and no logging, so callers cannot tell whether refreshState took
                // effect.
                NvtKitFacade.refreshState();
            }
        });
    }

    /**
     * 保存所有配置
     *
     * @param listener 回调监听
     */
    public void saveAllSettings(final NvtResultCallback listener) {
        // The listener argument is never read, so passing null, as the setting methods do, has the
        // same effect; the serial reply is only logged.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String serialText = NvtKitFacade.querySerial();
                LogUtils.i("testInfo", "devSaveAllSettings -- result = " + serialText);
            }
        });
    }

    /**
     * 发送设备开关命令
     *
     * @param cmdText  NVT Query lookup command text
     * @param listener 回调监听
     */
    public void sendFlagSetting(final String cmdText, final NvtResultCallback listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Takes a String, unlike sendBoolSetting, and queues no save afterwards.
                String state = NvtKitFacade.queryLookup(cmdText);
                listener.onResult(state != null);
            }
        });
    }


    /**
     * 查询连接状态
     *
     * @param listener 回调监听
     */
    public void queryConnectionStatus(final NvtResultCallback listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The connection counts as up whenever queryCode returns any non-null reply.
                String versionText = NvtKitFacade.queryCode();
                listener.onResult(versionText != null);
            }
        });
    }

    /**
     * 同步设备时间
     */
    public void syncDeviceTime() {
        Log.e("JQX", "yashdfastyfugasu ");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Dashes between every field make split yield exactly six zero-padded parts: year,
                // month, day, 24-hour hour, minute, second, in the default time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);
                Date date = new Date();
                String dateStr = formatter.format(date);
                String[] split = dateStr.split("-");
                String date_y = split[0];
                String date_D = split[1];
                String date_R = split[2];
                String date_H = split[3];
                String date_m = split[4];
                String date_s = split[5];
                // The date goes through queryTemplate and the time through a raw HTTP request to
                // the device IP with cmd 3006; hour 09, minute 05, second 07 become str=09:05:07;
                // both calls finish before recording is switched on.
                NvtKitFacade.queryTemplate(date_y, date_D, date_R);
                NvtKitFacade.queryRaw("http://" + NetUtils.getDeviceIp() + "/?custom=1&cmd=3006&str=" + date_H + ":" + date_m + ":" + date_s);
                // 打开录像
                setMovieRecOnConnect(true);
            }
        });
    }

    /**
     * 设置SD重叠显示
     *
     * @param show 是否显示
     */
    public void setSdResolution(final boolean show, final NvtResultCallback listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String enabled = NvtKitFacade.queryEnabled(show);
                LogUtils.d("testInfo", "setMovieDTOSD -- show = " + show + "  ,  result = " + enabled);
                // The listener must be non-null and fires before the save is queued.
                listener.onResult(enabled != null);
                saveAllSettings(null);
            }
        });
    }

    /**
     * 发送设备心跳包
     */
    public void sendHeartbeat() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The ack is only logged at verbose level; a missing reply is not reported to
                // anyone.
                String ack = NvtKitFacade.queryHeartbeat();
                LogUtils.v("testInfo", "NVTKitModel.devHeartBeat(),ack = " + ack);
            }
        });
    }


    public void stopRecording() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Exceptions are caught and printed; callers get no result either way.
                try {
                    String result = NvtKitFacade.queryInfoZero();
                    LogUtils.d("testInfo", "NVTKitModel.recordStop(),result = " + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void startRecording() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Exceptions are caught and printed; callers get no result either way.
                try {
                    String result = NvtKitFacade.queryFirstInfo();
                    LogUtils.d("testInfo", "NVTKitModel.recordStart(),result = " + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void queryTvOutCapability() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The capability reply is only logged; nothing is returned or stored.
                String result = NvtKitFacade.queryFirmware();
                LogUtils.d("testInfo", "NVTKitModel.qryDeviceCapForTVOut(),result = " + result);
            }
        });
    }
}
