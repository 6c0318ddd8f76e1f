/*
 * Routes system messages two ways. receiveNewMsg turns push fields into an unread SysMsgBean and
 * posts it on the default EventBus, and this singleton's own subscriber onSysMessageEvent stores
 * each posted SysMsgBean unless its type is 101. The subscription is made once, in the private
 * constructor, when getInstance first loads the holder, and it lasts until releaseEventBusScriber.
 * Separately, registered IVideoPlayMsgCallBack listeners are called in registration order whenever
 * notifyRecvSysMsg is invoked.
 */
package com.branefen.aicar.msg;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.msg.bean.SysMsgState;
import com.branefen.dao.DaoDbManager;
import com.branefen.dao.bean.SysMsgBean;
import com.branefen.libaccount.http.entity.msg.PushJlySysMsgBean;
import com.branefen.libaccount.http.inface.dvr4G.IVideoPlayMsgCallBack;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SysMsgCenterManager {
    private String TAG = "SysMsgCenterManager";

    /**
     * Listeners are kept in registration order and duplicates are allowed, so a callback added
     * twice is called twice, and remove drops only its first occurrence.
     */
    private ArrayList<IVideoPlayMsgCallBack> iVideoPlayMsgCallBackArrayList = new ArrayList<>();

    /**
     * The JVM creates the instance, and so subscribes it to EventBus, the first time getInstance
     * touches this holder class; class initialisation makes that happen once.
     */
    private static class SingletonHolder {
        private static final SysMsgCenterManager instance = new SysMsgCenterManager();
    }


    private SysMsgCenterManager() {
        // The isRegistered check keeps the same object from being registered with EventBus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public static SysMsgCenterManager getInstance() {
        return SingletonHolder.instance;
    }

    public void registerListener(IVideoPlayMsgCallBack iVideoPlayMsgCallBack){

        if(iVideoPlayMsgCallBackArrayList != null) {
            iVideoPlayMsgCallBackArrayList.add(iVideoPlayMsgCallBack);
        }
    }

    public void unregisterListener(IVideoPlayMsgCallBack iVideoPlayMsgCallBack){
        if(iVideoPlayMsgCallBackArrayList != null){
            iVideoPlayMsgCallBackArrayList.remove(iVideoPlayMsgCallBack);
        }
    }

    public void notifyRecvSysMsg(PushJlySysMsgBean pushJlySysMsgBean){

        // Listeners are called synchronously on the caller's thread; with none registered, nothing
        // happens.
        for(int i=0;i<iVideoPlayMsgCallBackArrayList.size();i++){
            iVideoPlayMsgCallBackArrayList.get(i).onRecvVideoPlayMsg(pushJlySysMsgBean);
        }
    }


    /**
     * After this, posted SysMsgBean events are no longer stored by this instance, and nothing here
     * registers it again because the constructor runs only once.
     */
    public void releaseEventBusScriber(){
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * MAIN mode makes EventBus deliver on the Android main thread, so the database insert below
     * runs there whichever thread posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSysMessageEvent(SysMsgBean sysEevent) {
        LogUtils.d(TAG,"onSysMessageEvent and insertSysMsg : sysEevent="+sysEevent.getMsgContent());
        // 类型为101的消息不存入数据库
        if (101 != sysEevent.getMsgType()) {
                DaoDbManager.getInstance().insertSysMsg(sysEevent);
        }
    }

    /**
     * 收到推送消息
     *
     * @param content
     * @param url
     * @param time
     */
    public void receiveNewMsg(String deviceSn, String userId, String content, String url, int msgType, String time) {
        LogUtils.d(TAG,"receiveNewMsg content="+content);

        SysMsgBean sysMsgBean = new SysMsgBean();
        // The stored type is the msgType argument, so the 101 filter in
        // onSysMessageEvent applies to messages built here.
        sysMsgBean.setMsgType(msgType);
        sysMsgBean.setMsgState(SysMsgState.STAE_UN_READED);
        sysMsgBean.setMsgContent(content);
        sysMsgBean.setMsgUrl(url);
        sysMsgBean.setMsgTime(time);

        // Posting instead of inserting directly sends storage through onSysMessageEvent, so it
        // also reaches any other SysMsgBean subscriber.
        EventBus.getDefault().post(sysMsgBean);
    }

}
