/*
 * Four no-argument callbacks for an MStar connection's outcomes: success, failure, timeout and
 * later disconnection.
 */
package com.branefen.mstar.callback;

public interface MStarConnectListener {

    /**
     * 已成功连接到Mstar设备
     */
    void onMStarConnectSuccess();

    /**
     * 连接Mstar失败
     */
    void onMStarConnectFailed();

    /**
     * 连接Mstar超时
     */
    void onMStarConnectTimeout();

    /**
     * 连接Mstar断开
     */
    void onMStarDisconnect();
}
