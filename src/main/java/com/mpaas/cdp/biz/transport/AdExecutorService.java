package com.mpaas.cdp.biz.transport;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the ads client's work off the main thread, one task at a time, and posts view work to the main
 * thread. isInitCompleted tells whether the initial query of all spaces has been cached.
 */
public class AdExecutorService {
    private static final AdExecutorService INSTANCE = new AdExecutorService();
    private static volatile boolean isInitCompleted = false;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static AdExecutorService getInstance() {
        return INSTANCE;
    }

    public static void setIsInitCompleted(boolean completed) {
        isInitCompleted = completed;
    }

    public static boolean isInitCompleted() {
        return isInitCompleted;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void excuteOnUIThread(Runnable task) {
        uiHandler.post(task);
    }
}
