/*
 * Reports user actions to Umeng analytics through one shared instance. Each call logs the event id
 * at debug level, then sends it with the application context. The state and switch variants also
 * attach a parameter map that carries the current account id and the app's short version name.
 */
package com.branefen.aicar.helper;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.commonres.util.AppUtils;
import com.branefen.libaccount.AccountManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * desc:
 * 事件数据埋点
 */
public class AnalyticsCollector {

    private static final String tag = AnalyticsCollector.class.getSimpleName();

    private AnalyticsCollector() {
    }

    /**
     * The instance is built once, when the holder class is first initialised on the first call
     * here, so no locking is needed.
     */
    public static AnalyticsCollector getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final AnalyticsCollector INSTANCE = new AnalyticsCollector();
    }

    public void trackEvent(String code) {
        LogUtils.d(tag, new Object[]{"actionCollect,eventId=" + code});
        MobclickAgent.onEvent(AiCarApplication.getConext(), code);
    }

    public void trackEventWithState(String code, String state) {
        LogUtils.d(tag, new Object[]{"actionCollect state,eventId=" + code + ",state:" + state});
        Map<String,String> param = new HashMap<>();
        param.put("State",state);
        param.put("userId", AccountManager.getInstance().getAccountId());
        param.put("version", AppUtils.getShortVersionName(AiCarApplication.getConext()));
        MobclickAgent.onEvent(AiCarApplication.getConext(), code,param);
    }

    public void trackSwitchEvent(String code,boolean state) {
        LogUtils.d(tag, new Object[]{"actionCollect switch,eventId=" + code + ",isOn:" + state});
        Map<String,String> param = new HashMap<>();
        // The boolean becomes text: true sends SwitchState=ON and false sends SwitchState=OFF,
        // alongside the same userId and version keys used for state events.
        param.put("SwitchState",state?"ON":"OFF");
        param.put("userId", AccountManager.getInstance().getAccountId());
        param.put("version", AppUtils.getShortVersionName(AiCarApplication.getConext()));
        MobclickAgent.onEvent(AiCarApplication.getConext(), code,param);
    }
}
