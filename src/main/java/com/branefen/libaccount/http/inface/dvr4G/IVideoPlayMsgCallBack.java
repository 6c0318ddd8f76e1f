/*
 * Single-method listener that receives a PushJlySysMsgBean; unlike the other callbacks here, it
 * has no failure method.
 */
package com.branefen.libaccount.http.inface.dvr4G;

import com.branefen.libaccount.http.entity.msg.PushJlySysMsgBean;

public interface IVideoPlayMsgCallBack {
    void onRecvVideoPlayMsg(PushJlySysMsgBean pushMsgBean);
}
