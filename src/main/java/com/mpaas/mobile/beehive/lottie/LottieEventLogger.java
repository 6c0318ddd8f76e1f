package com.mpaas.mobile.beehive.lottie;

import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.behavor.Behavor;
import com.mpaas.cdp.api.MCdpApi;

import java.util.Map;

/**
 * Each call builds a fresh Behavor, so no fields carry over between events.
 */
public class LottieEventLogger {

    /**
     * 记录 seedID 为 LottieComponent 的埋点事件。
     * @param userCase userCaseID
     * @param action 写入 param1
     */
    public static void logComponentEvent(String userCase,String action){
        // Passes null as extra, so this overload never sets param2.
        logComponentEvent(userCase,null,action);
    }

    /**
     * 同上，另可带一个写入 param2 的值。
     * @see #logComponentEvent(String, String)
     * @param userCase userCaseID
     * @param extra 写入 param2
     * @param action 写入 param1
     */
    public static void logComponentEvent(String userCase, String extra, String action) {
        Behavor behavor = new Behavor();
        behavor.setSeedID("LottieComponent");
        behavor.setUserCaseID(userCase);
        // A null or empty action leaves param1 unset instead of writing a blank value. The same
        // rule applies to extra and param2.
        if (!TextUtils.isEmpty(action)) {
            behavor.setParam1(action);
        }
        if(!TextUtils.isEmpty(extra)){
            behavor.setParam2(extra);
        }
        MCdpApi.API.api().getMdapApi().event("event", behavor);
    }

    /**
     * 记录 seedID 为 LottiePlayer 的埋点事件。
     * @param userCase userCaseID
     * @param action 写入 param1
     * @param params 附加参数
     */
    public static void logPlayerEvent(String userCase,String action,Map<String,String>params){
        Behavor behavor = new Behavor();
        behavor.setSeedID("LottiePlayer");
        behavor.setUserCaseID(userCase);
        if(!TextUtils.isEmpty(action)){
            behavor.setParam1(action);
        }
        // A null or empty map adds nothing. Otherwise its entries are copied into the ext params.
        if(params != null && !params.isEmpty()){
            behavor.getExtParams().putAll(params);
        }
        MCdpApi.API.api().getMdapApi().event("event", behavor);
    }
}
