package com.branefen.aicar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.branefen.aicar.app.AiCarApplication;
import com.branefen.backend.BackendServer;
import com.branefen.commonres.util.MmkvStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android starts it, with Robolectric as the host: the manifest's Application, then the
 * launcher activity (or the activity named by -Dstart.activity), with the backend stand-in running; then
 * saves a PNG of each screen it reaches into target/screens. Run it with
 * {@code mvn -B test -Dtest=StartApp [-Dstart.activity=<class name>]}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start();
        host();
        try {
            String name = System.getProperty("start.activity", "");
            if (!name.isEmpty()) {
                // a named screen starts as for a user who agreed earlier, whose splash starts the SDKs
                MmkvStore.putBoolean("IS_AGREE", true);
                AiCarApplication.getInstance().initSDK();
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
            backend.stop();
        }
    }

    /** What a phone always has and Robolectric leaves out: an external storage volume and Wi-Fi DHCP info. */
    public static void host() {
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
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
