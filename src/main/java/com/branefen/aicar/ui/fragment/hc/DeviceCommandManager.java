/*
 * Queues commands and queries for a connected device onto one background thread, reaching it
 * through LyService and NvtKitFacade and reporting back through NvtResultCallback. The class is a
 * lazily created singleton, and its single-thread executor runs every queued task one at a time in
 * submission order. Setter tasks report success when the response is non-null and then queue
 * saveAllSettings, whose task runs after whatever was already queued. Callbacks are invoked on the
 * executor's thread, not the caller's. A task that throws before reaching its callback leaves the
 * callback uncalled.
 */
package com.branefen.aicar.ui.fragment.hc;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.live.LyService;
import com.branefen.aicar.live.Response2;
import com.branefen.libnova.device.NvtResultCallback;
import com.tortetec.nvtkit.NvtKitFacade;
import com.tortetec.wifi.util.NetUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceCommandManager {
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile DeviceCommandManager instance;
    private static String lastText = "";
    private ExecutorService executor;

    private DeviceCommandManager() {
    }

    /**
     * Public, static and mutable: the static block below fills these with two-digit codes (four
     * mode, three size, four bitrate), and any caller can change them for every user of the class.
     */
    public static ArrayList<String> modeCodes = new ArrayList<>();
    public static ArrayList<String> sizeCodes = new ArrayList<>();
    public static ArrayList<String> bitrateCodes = new ArrayList<>();
    static {
        {
            modeCodes.add("00");modeCodes.add("01");
            modeCodes.add("02");modeCodes.add("03");
        }
        {
            sizeCodes.add("00");sizeCodes.add("01");
            sizeCodes.add("02");
        }
        {
            bitrateCodes.add("00");bitrateCodes.add("01");
            bitrateCodes.add("02");bitrateCodes.add("03");
        }
    }

    /**
     * Double-checked locking: the unsynchronized first check skips the lock once the instance
     * exists, and the second check inside the lock stops two threads that both saw null from each
     * creating one.
     */
    public static DeviceCommandManager getInstance() {
        if (instance == null) {
            synchronized (DeviceCommandManager.class) {
                if (instance == null) {
                    instance = new DeviceCommandManager();
                }
            }
        }
        return instance;
    }


    {
        // Instance initializer. The constructor is private and called only from getInstance, so
        // only one executor is created, and its single thread serializes all device traffic queued
        // below.
        executor = Executors.newSingleThreadExecutor();
    }

    public void setDeviceString(final String value, final NvtResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only the nullness of the response counts; its content is not inspected, so any
                // non-null reply reports success.
                final boolean result = LyService.getInstance().applySetting(value) != null;
                callback.onResult(result);
                // This is queued from inside the running task, so the save runs after this task
                // and after anything already waiting in the queue.
                saveAllSettings(null);
            }
        });
    }

    public void setDeviceBoolean(final boolean value, final NvtResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean result = LyService.getInstance().setEnabled(value) != null;
                callback.onResult(result);
                saveAllSettings(null);
            }
        });
    }

    public void setDeviceOption(final String value, final NvtResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean result = LyService.getInstance().setTime(value) != null;
                callback.onResult(result);
                saveAllSettings(null);
            }
        });
    }

    public void setMovieRecOnConnect(final boolean enabled) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // No callback here: the outcome is only logged, and any exception is printed
                    // and swallowed.
                    LogUtils.d("testInfo", "setMovieRecOnConnect -- result = " + LyService.getInstance().setMode(enabled));
                    saveAllSettings(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getDeviceSize(final NvtResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String size = LyService.getInstance().getStatus().getTagValue("Value");
                LogUtils.i("testInfo", "size = " + size);
                // An empty value reports -1. A non-numeric value makes parseDouble throw; the
                // exception is printed, and the callback is not called.
                try {
                    if (size.isEmpty()) { callback.onSizeReceived(-1); }
                    else { callback.onSizeReceived(Double.parseDouble(size)); }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getDeviceMap(final NvtResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from the fetch or from the callback is caught, so on failure
                    // onMapReceived is simply not called.
                    Map<String, String> map = LyService.getInstance().getParamMap();
                    callback.onMapReceived(map);
                } catch (Exception e) { e.printStackTrace(); }
            }
        });
    }

    public String getLastText(){
        return lastText;
    }

    public void getWifiConfig(final NvtResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String ssid = "", pass = "";
                final Response2 res = LyService.getInstance().getSettings();
                // When the settings request does not succeed, the callback still fires, with both
                // values left as empty strings.
                if (res.success) { ssid = res.getTagValue("SSID"); pass = res.getTagValue("PASSPHRASE"); }
                callback.onWifiInfoReceived(ssid, pass);
            }
        });
    }

    public void resetDevice() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                NvtKitFacade.refreshState();
            }
        });
    }

    public void saveAllSettings(final NvtResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("testInfo", "devSaveAllSettings -- result = " + NvtKitFacade.querySerial());
            }
        });
    }

    public void syncTimeToDevice() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The pattern joins every field with dashes, so one split yields six parts in
                // order: year, month, day, hour, minute and second.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);
                final String nowTime = formatter.format(new Date());
                final String[] splitTime = nowTime.split("-");
                // The date goes out as three separate arguments. The time is then sent as an H:M:S
                // string inside a raw HTTP request to the device's current IP.
                NvtKitFacade.queryTemplate(splitTime[0], splitTime[1], splitTime[2]);
                NvtKitFacade.queryRaw("http://" + NetUtils.getDeviceIp() + "/?custom=1&cmd=3006&str=" + splitTime[3] + ":" + splitTime[4] + ":" + splitTime[5]);
                // This is called on the executor thread, so it only queues another task, which
                // runs after this one finishes.
                setMovieRecOnConnect(true);
            }
        });
    }

    public void setOsdShown(final boolean show, final NvtResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The raw result is logged and reduced to a success flag by a null check, as in
                // the other setters.
                final String result = NvtKitFacade.queryEnabled(show);
                LogUtils.d("testInfo", "setMovieDTOSD -- show = " + show + "  ,  result = " + result);
                callback.onResult(result != null);
                saveAllSettings(null);
            }
        });
    }

    public void stopRecording() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.d("testInfo", "NVTKitModel.recordStop(),result = " + NvtKitFacade.queryInfoZero());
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
                try {
                    LogUtils.d("testInfo", "NVTKitModel.recordStart(),result = " + NvtKitFacade.queryFirstInfo());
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
                LogUtils.d("testInfo", "NVTKitModel.qryDeviceCapForTVOut(),result = " + NvtKitFacade.queryFirmware());
            }
        });
    }

    public void getDeviceVersion(final NvtResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Response2 response = LyService.getInstance().getInfo();
                callback.onStringReceived(response.getTagValue("String"));
            }
        });
    }

    public void getDeviceInfo(final NvtResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Response2 response = LyService.getInstance().getMode();
                // Reads the String tag of getMode and hands it to onErrorReceived;
                // getDeviceVersion does the same with getInfo and onStringReceived.
                callback.onErrorReceived(response.getTagValue("String"));
            }
        });
    }

}
