package com.branefen.aicar;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.helper.WifiDvrManager;
import com.branefen.aicar.live.FileListManager;
import com.branefen.backend.BackendServer;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.libnova.LocalFileManager;
import com.tortetec.nvtkit.bc;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.bridge.BridgeService;
import com.yanzhenjie.permission.bridge.IBridge;
import com.yanzhenjie.permission.bridge.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

import standin.carkey.CarKey;
import standin.carkey.CarKeyLink;
import standin.dvr.MStarDvr;
import standin.dvr.SocketDvr;
import standin.firmware.FirmwareServer;
import standin.nvt.NvtCamera;
import standin.push.PushServer;
import standin.wechat.WeChat;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android starts it, with Robolectric as the host: the manifest's Application, then the
 * launcher activity (or the activity named by -Dstart.activity), with the stand-ins up (up()); then saves a
 * PNG of each screen it reaches into target/screens. Run it with
 * {@code mvn -B test -Dtest=StartApp [-Dstart.activity=<class name>] [-Dstart.wifi=<SSID>] [-Dstart.standins=<names>]}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * The Novatek kit's class bc loads its native library "anw" (built for the phone) and is otherwise a
     * switch that is on. Registered for every run in robolectric.properties.
     */
    @Implements(bc.class)
    public static class NoAnw {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static boolean getEnabled() {
            return true;
        }
    }

    /**
     * A phone's Settings.System answers a key that moved to Settings.Secure (the ANDROID_ID among them) from
     * Secure; Robolectric's answers it from System. Registered for every run in robolectric.properties.
     */
    @Implements(Settings.System.class)
    public static class MovedToSecure extends ShadowSettings.ShadowSystem {
        @Implementation
        protected static String getStringForUser(ContentResolver resolver, String name, int user) {
            Set<String> moved = new HashSet<>();
            Settings.System.getMovedToSecureSettings(moved);
            return moved.contains(name) ? Settings.Secure.getStringForUser(resolver, name, user)
                    : ShadowSettings.ShadowSystem.getStringForUser(resolver, name, user);
        }
    }

    @Test
    public void start() throws Exception {
        StandIns standIns = up();
        try {
            String name = System.getProperty("start.activity", "");
            if (!name.isEmpty()) {
                // a named screen starts as for a user who agreed earlier, whose launch starts the SDKs and the set-up
                MmkvStore.putBoolean("IS_AGREE", true);
                AiCarApplication.getInstance().initSDK();
                AiCarApplication.getInstance().initOtherSDK();
            }
            Intent intent = name.isEmpty()
                    ? RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                    : new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            for (int i = 0; i < 5; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            save(activity, type.getSimpleName());
            Intent next = shadowOf(activity).getNextStartedActivity();
            while (next != null && next.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> nextType = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                Activity shown = Robolectric.buildActivity(nextType, next).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                save(shown, nextType.getSimpleName());
                next = shadowOf(shown).getNextStartedActivity();
                activity = shown;
            }
        } finally {
            standIns.stop();
        }
    }

    /** The stand-ins that up() brought, by name; those not up are null. */
    public static final class StandIns {
        public BackendServer backend;
        public PushServer push;
        public NvtCamera nvt;
        public MStarDvr mstar;
        public SocketDvr socket;
        public CarKey carKey;
        public WeChat weChat;
        public FirmwareServer firmware;

        public void stop() throws Exception {
            if (backend != null) backend.stop();
            if (weChat != null) weChat.stop();
            if (firmware != null) firmware.stop();
            if (push != null) push.stop();
            if (nvt != null) nvt.stop();
            if (mstar != null) mstar.stop();
            if (socket != null) socket.stop();
        }
    }

    /**
     * The whole start but the screens, in one call: the phone (host(), joined to the Wi-Fi that the setting
     * start.wifi names) and the stand-ins that start.standins names (backend, push, wechat, firmware, nvt, mstar,
     * socket, carkey; by default backend, push, wechat, firmware, carkey and the camera whose network start.wifi
     * names).
     */
    public static StandIns up() throws Exception {
        return up(System.getProperty("start.wifi", ""), System.getProperty("start.standins"));
    }

    /** up() with the two settings given: the SSID ("" for none) and the stand-ins (null for the default). */
    public static StandIns up(String wifi, String standInNames) throws Exception {
        String camera = camera(wifi);
        List<String> names = Arrays.asList((standInNames != null ? standInNames
                : "backend,push,wechat,firmware,carkey" + (camera.isEmpty() ? "" : "," + camera)).split(","));
        StandIns standIns = new StandIns();
        if (names.contains("backend")) standIns.backend = BackendServer.start();
        if (names.contains("push")) standIns.push = PushServer.start();
        if (names.contains("wechat")) standIns.weChat = WeChat.start("Driver Li");
        if (names.contains("firmware")) standIns.firmware = FirmwareServer.start();
        if (names.contains("nvt")) {
            standIns.nvt = NvtCamera.start();
            standIns.nvt.files.put("A:\\CARDV\\PHOTO\\2026_1215_101600_002.JPG", photo());
            standIns.nvt.files.put("A:\\CARDV\\MOVIE\\2026_1215_101500_001.MP4", new byte[64 * 1024]);
            standIns.nvt.ssid = wifi;
            if (wifi.startsWith("CAR-4GDVR")) {
                // the HC 4G camera of the backend's registry (devices.tsv), the product the mine tab updates; its
                // firmware names its line (GL.4G) before the version
                standIns.nvt.product = "YZY_R612_NG1_C032_D402";
                standIns.nvt.line = "GL.4G.";
                standIns.nvt.version = "100";
                standIns.nvt.imei = "868000000000013";
            }
        }
        if (names.contains("mstar")) {
            standIns.mstar = new MStarDvr();
            standIns.mstar.addFile("Photo", "/SD/Photo/2026_1215_101600_002.JPG", photo(), "2026-12-15 10:16:00");
            standIns.mstar.addFile("Normal", "/SD/Normal/2026_1215_101500_001.MP4", new byte[64 * 1024], "2026-12-15 10:15:00");
            standIns.mstar.start();
        }
        if (names.contains("socket")) {
            standIns.socket = new SocketDvr("SN0000000000041");
            standIns.socket.addFile("/capture/", "20261215101600.JPG", photo(), written("20261215101600"));
            standIns.socket.addFile("/capture/", "20261215101610.MP4", new byte[64 * 1024], written("20261215101610"));
            standIns.socket.addFile("/", "20261215101500.MP4", new byte[64 * 1024], written("20261215101500"));
            standIns.socket.start();
        }
        host();
        if (!wifi.isEmpty()) joinWifi(wifi, camera);
        if (names.contains("carkey")) standIns.carKey = carKey();
        return standIns;
    }

    /**
     * What a phone always has and Robolectric leaves out: storage, its id (ANDROID_ID), Wi-Fi's DHCP answer, a
     * player for any media, the user's answer to permission requests, the services that the app starts, and the
     * app's running task.
     */
    public static void host() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d2e71b846");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
        // The push access server's fixed address is not reached: without the push stand-in it is this machine.
        if (System.getProperty("push.access.url") == null) System.setProperty("push.access.url", "http://127.0.0.1:9");
        // The phone's position (BD-09; the AMap location stand-in gives it in GCJ-02): by Beijing's China World Trade Center.
        if (System.getProperty("baidu.location") == null) System.setProperty("baidu.location", "39.9150,116.4600,北京市,朝阳区,北京市朝阳区建国门外大街1号");
        // A phone's player plays what it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
        allowPermissions(app);
        runStartedServices(app);
        // A test is a new process: the Wi-Fi receiver that an earlier test registered went with its application,
        // and the card lists that it read from a Novatek camera went with that camera.
        try {
            Field receiver = WifiDvrManager.class.getDeclaredField("receiver");
            receiver.setAccessible(true);
            receiver.set(WifiDvrManager.getInstance(), null);
            for (Field cardLists : new Field[]{LocalFileManager.class.getDeclaredField("sInstance"), FileListManager.class.getDeclaredField("instance")}) {
                cardLists.setAccessible(true);
                cardLists.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // the app's task, with the activity last resumed on top, from its first screen to its last
            private int alive;

            @Override public void onActivityCreated(Activity activity, Bundle state) { alive++; }
            @Override public void onActivityResumed(Activity activity) {
                ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
                task.topActivity = activity.getComponentName();
                shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
            }
            @Override public void onActivityDestroyed(Activity activity) {
                if (--alive == 0) shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of());
            }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        });
    }

    /**
     * Permission requests reach AndPermission's bridge service, bound as Android binds it; there the user allows
     * what is asked and comes back from each settings page.
     */
    private static void allowPermissions(Application app) {
        IBridge.Stub user = new IBridge.Stub() {
            private void back(String suffix) {
                app.sendBroadcast(new Intent(AndPermission.bridgeAction(app, suffix)));
            }

            @Override public void requestPermission(String suffix, String[] permissions) {
                shadowOf(app).grantPermissions(permissions);
                back(suffix);
            }

            @Override public void requestAppDetails(String suffix) { back(suffix); }
            @Override public void requestInstall(String suffix) { back(suffix); }
            @Override public void requestOverlay(String suffix) { back(suffix); }
            @Override public void requestAlertWindow(String suffix) { back(suffix); }
            @Override public void requestNotify(String suffix) { back(suffix); }
            @Override public void requestNotificationListener(String suffix) { back(suffix); }
            @Override public void requestWriteSetting(String suffix) { back(suffix); }
        };
        Intent bridge = new Intent(AndPermission.bridgeAction(app, null)).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bridge, new ComponentName(app, BridgeService.class), user);
        // Requests bind the bridge on the main thread: a pool thread could outlive its test and bind in the next one.
        try {
            Field executor = RequestManager.class.getDeclaredField("mExecutor");
            executor.setAccessible(true);
            executor.set(RequestManager.get(), (Executor) Runnable::run);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each service the app starts is created once and handed each start, whenever the main thread is idle. */
    private static void runStartedServices(Application app) {
        Map<String, ServiceController<? extends Service>> running = new HashMap<>();
        int[] startId = {0};
        Looper.getMainLooper().getQueue().addIdleHandler(() -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
                ServiceController<? extends Service> service = running.get(name);
                if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                    try {
                        service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    } catch (ClassNotFoundException | NullPointerException e) {
                        continue;
                    }
                    running.put(name, service);
                }
                service.withIntent(intent).startCommand(0, ++startId[0]);
            }
            return true;
        });
    }

    /** The stand-in of each camera's network, by the SSID prefixes the app sorts networks by. */
    private static String camera(String ssid) {
        if (ssid.startsWith("WIFI_DVR") || ssid.startsWith("YH-DVR") || ssid.startsWith("CAR-4GDVR")) return "nvt";
        if (ssid.startsWith("CAR_DVR") || ssid.startsWith("YH-M-DVR") || ssid.startsWith("D150_")) return "mstar";
        if (ssid.startsWith("R9") || ssid.startsWith("C520") || ssid.startsWith("C410") || ssid.startsWith("C510")) return "socket";
        return "";
    }

    /**
     * The phone on the named network, connected, with the DHCP answer of its camera's network: a 4G camera's
     * serves from 192.168.1.254 (the address the app knows it by; its traffic goes where nvt.host says), the
     * others from this machine, where their stand-ins run.
     */
    private static void joinWifi(String ssid, String camera) {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = ip(192, 168, 1, 100);
        dhcp.gateway = dhcp.serverAddress = ssid.startsWith("CAR-4GDVR") ? ip(192, 168, 1, 254) : ip(127, 0, 0, 1);
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
    }

    private static int ip(int a, int b, int c, int d) {
        return a | b << 8 | c << 16 | d << 24;
    }

    /**
     * The backend registry's first car key (devices.tsv), in the car, behind the phone's Bluetooth: each LE
     * scan hears its advertisement once the scan has started, and the phone pairs with it when asked.
     */
    private static CarKey carKey() throws Exception {
        try (BufferedReader rows = new BufferedReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("devices.tsv"), StandardCharsets.UTF_8))) {
            String row;
            while ((row = rows.readLine()) != null) {
                String[] cells = row.split("\t");
                if (cells.length > 5 && "12503".equals(cells[1])) {
                    CarKey key = new CarKey(cells[5]);
                    BluetoothDevice device = CarKeyLink.attach(key, "00:11:22:33:44:31");
                    ScanResult advert = new ScanResult(device, null, -50, 0);
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                    Set<ScanCallback> heard = Collections.newSetFromMap(new WeakHashMap<>());
                    // the user accepts Android's pairing request: createBond bonds the key, which the phone
                    // then lists among its bonded devices and tells of by the bond-state broadcast
                    shadowOf(device).setCreatedBond(true);
                    shadowOf(adapter).setBondedDevices(Set.of());
                    Looper.getMainLooper().getQueue().addIdleHandler(() -> {
                        for (ScanCallback scan : shadowOf(scanner).getScanCallbacks()) {
                            if (heard.add(scan)) scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert);
                        }
                        if (device.getBondState() == BluetoothDevice.BOND_BONDED && !adapter.getBondedDevices().contains(device)) {
                            shadowOf(adapter).setBondedDevices(Set.of(device));
                            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                                    .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
                        }
                        return true;
                    });
                    return key;
                }
            }
        }
        return null;
    }

    /** The time in ms of a camera's file written at the given yyyyMMddHHmmss, the phone's local time. */
    private static long written(String time) {
        return LocalDateTime.parse(time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")).atZone(ZoneId.systemDefault())
                .toInstant().toEpochMilli();
    }

    /** A small JPEG, as a camera's photo. */
    private static byte[] photo() {
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(70, 110, 160));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: target/screens/" + name + ".png");
    }
}
