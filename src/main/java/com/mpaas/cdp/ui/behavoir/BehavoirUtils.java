/*
 * Decides from an action string whether a close button is needed. Null or empty gives false, and
 * every other value, including the named close behaviours, gives true.
 */
package com.mpaas.cdp.ui.behavoir;

import android.text.TextUtils;

import com.mpaas.cdp.CdpBehaviorEum;

public class BehavoirUtils {
	
	
	/**
	 * 是否支持关闭事件
	 */
	public static boolean isNeedCloseBotton(String action) {
		
		if (TextUtils.isEmpty(action)) {
			return false;
		}
		// Upper-casing makes the comparisons case-insensitive, so "close_after_close" matches too.
		String actionTemp = action.toUpperCase();
		
		if (TextUtils.equals(CdpBehaviorEum.CLOSE_AFTER_SHUT.name(), actionTemp)) {
			return true;
		}
		
		if (TextUtils.equals(CdpBehaviorEum.CLOSE_EVERYDAY_CLICK.name(), actionTemp)) {
			return true;
		}
		
		if (TextUtils.equals(CdpBehaviorEum.CLOSE_AFTER_CLOSE.name(), actionTemp)) {
			return true;
		}
		
		if (TextUtils.equals("CLOSE_AFTER_JUMP", actionTemp)) {
			return true;
		}
		
		return true;
	
	}

}
