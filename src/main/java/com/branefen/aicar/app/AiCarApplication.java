package com.branefen.aicar.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.ServiceSettings;
import com.branefen.commonres.CommonResConfig;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.libaccount.CommonConst;
import com.branefen.libble.manager.LockInfo;
import com.orhanobut.hawk.Hawk;

import java.util.HashSet;
import java.util.Set;

/**
 * The manifest's application class. Storage and the common module start with the process; the
 * SDKs that collect data start only after the user agrees to the privacy terms (initSDK), and the
 * app's own background set-up after that (initOtherSDK).
 */
public class AiCarApplication extends Application {

    private static AiCarApplication instance;

    /** Product and firmware version of the connected 4G camera, as its info answer reported them. */
    public static String currentProduct = "";
    public static String currentVersionCode = "";

    /** IMEIs whose bind prompt was shown in this process. */
    private static final Set<String> imeiShowBind = new HashSet<>();

    public static AiCarApplication getInstance() {
        return instance;
    }

    public static Context getConext() {
        return instance.getApplicationContext();
    }

    public static boolean isImeiShowBind(String imei) {
        return imeiShowBind.contains(imei);
    }

    public static void addImeiShowBind(String imei) {
        imeiShowBind.add(imei);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CommonResConfig.init(this, getPackageName(), true);
        // The splash screen reads the stored consent before anything else runs.
        MmkvStore.init(this);
        // The firmware preferences (Hawk) and the car key's record are read by the first screens.
        Hawk.init(this).build();
        LockInfo.getInstance().init(this);
        // A user who agreed on an earlier launch gets the SDKs and the background set-up with the
        // process, as a first start gets them after the agreement.
        if (MmkvStore.getBoolean("IS_AGREE", false)) {
            initSDK();
            initOtherSDK();
        }
    }

    public Application getApplication() {
        return this;
    }

    /**
     * Runs once the user has agreed: storage paths and the location and search SDKs' privacy state.
     */
    public void initSDK() {
        CommonConst.init(this);
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);
        ServiceSettings.updatePrivacyShow(this, true, true);
        ServiceSettings.updatePrivacyAgree(this, true);
    }

    /**
     * Database, device connection, thumbnails, folders and push login, on AppConfigService's
     * worker thread. The service is named, not linked, so that the application class does not
     * pull the device and push modules in.
     */
    public void initOtherSDK() {
        startService(new Intent().setClassName(this, "com.branefen.aicar.service.AppConfigService"));
    }
}
