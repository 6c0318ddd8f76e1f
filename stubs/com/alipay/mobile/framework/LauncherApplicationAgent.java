package com.alipay.mobile.framework;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Stands in for the mPaaS framework's launcher agent: gives the running application's context, and the
 * framework context in which services are looked up. No framework services are set up here, so
 * findServiceByInterface finds none (callers take that as "service not available").
 */
public final class LauncherApplicationAgent {
    private static final LauncherApplicationAgent INSTANCE = new LauncherApplicationAgent();
    private final MicroApplicationContext microApplicationContext = new MicroApplicationContext();

    private LauncherApplicationAgent() {
    }

    public static LauncherApplicationAgent getInstance() {
        return INSTANCE;
    }

    public Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return microApplicationContext;
    }

    public static final class MicroApplicationContext {

        public Object findServiceByInterface(String interfaceName) {
            return null;
        }
    }
}
