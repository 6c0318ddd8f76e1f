/*
 * Runs app start-up initialisation on the IntentService worker thread, in this order: opens the
 * database, starts device connection and Wi-Fi observation, sets up thumbnails and directories,
 * then logs in to push with the current account id and registers its network receiver.
 */
package com.branefen.aicar.service;

import android.app.IntentService;
import android.content.Intent;

import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.glpush.GLRegisterManager;
import com.branefen.aicar.live.WifiStatusObserver;
import com.branefen.dao.DaoDbManager;
import com.branefen.libaccount.AccountManager;
import com.branefen.libnet.file.worker.AppDirectories;
import com.branefen.libnet.thumbnail.manager.ThumbnailManager;

public class AppConfigService extends IntentService {
    public AppConfigService() {
        super("AppConfigService");
    }

    /**
     * Every intent reruns the whole sequence. IntentService handles queued intents one at a time
     * and stops itself when the queue is empty.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // 初始化数据库
        DaoDbManager.getInstance().init(getApplicationContext());

        DeviceConnectionManager.getInstance().start();
        WifiStatusObserver.Companion.getInstance().init(getApplicationContext());

        ThumbnailManager.init(AiCarApplication.getInstance().getApplicationContext());

        AppDirectories.createDirs();

        // 初始化推送模块
        GLRegisterManager.getInstance().Login(AiCarApplication.getInstance(), AccountManager.getInstance().getAccountId());

        GLRegisterManager.getInstance().initGLNetworkReceiver(AiCarApplication.getInstance());
    }
}
