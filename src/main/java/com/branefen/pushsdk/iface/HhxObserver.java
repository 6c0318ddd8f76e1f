/*
 * Declares a callback for a server-forced logout.
 */
package com.branefen.pushsdk.iface;

public interface HhxObserver {
	
	/** 服务强制退出接口
	 */
	void onForceLogout();

}
