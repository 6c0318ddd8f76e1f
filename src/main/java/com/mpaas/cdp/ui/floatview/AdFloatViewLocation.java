/*
 * Turns a position string into the margins for the float view. locationTop defaults to five sixths
 * of the screen height. For buoy positions, the top row uses one sixth, the middle row one half
 * and the bottom row five sixths, so a 1920-pixel height gives 320, 960 or 1600. locationLeft puts
 * right-side and non-buoy positions at the screen width minus the view width, and left-side
 * positions at 0.
 */
package com.mpaas.cdp.ui.floatview;

import com.mpaas.cdp.CdpAdPosition;

public class AdFloatViewLocation {

	public static int locationTop(int screenHeight, String adPosition){
		// The multiply comes before the integer divide. For example, 1920*5/6 gives exactly 1600.
		int topMargin = screenHeight*5 / 6;
		if (CdpAdPosition.isBUOY(adPosition)) {
			CdpAdPosition position = CdpAdPosition.location(adPosition);
			if (position == CdpAdPosition.FIRSTSCREENTOPRIGHT || position == CdpAdPosition.FIRSTSCREENTOPLEFT) {
				topMargin = screenHeight*1 / 6;
			}else if (position == CdpAdPosition.FIRSTSCREENMIDDLERIGHT || position == CdpAdPosition.FIRSTSCREENMIDDLELEFT) {
				topMargin = screenHeight*1 / 2;
			}else if (position == CdpAdPosition.FIRSTSCREENBOTTOMRIGHT || position == CdpAdPosition.FIRSTSCREENBOTTOMLEFT) {
				topMargin = screenHeight*5 / 6;
			}
		}
		return topMargin;
	}

	public static int locationLeft(int screenWidth,int floatViewWidth,String adPosition){
		int leftMargin = 0;
		if (!CdpAdPosition.isBUOY(adPosition)) {
			// For example, a 1080-pixel screen and a 144-pixel view give 936, which puts the view
			// flush against the right edge.
			leftMargin = screenWidth - floatViewWidth;
		}else{
			CdpAdPosition position = CdpAdPosition.location(adPosition);
			if (position == CdpAdPosition.FIRSTSCREENTOPRIGHT || position == CdpAdPosition.FIRSTSCREENMIDDLERIGHT
					|| position == CdpAdPosition.FIRSTSCREENBOTTOMRIGHT) {
				leftMargin = screenWidth - floatViewWidth;
			}else if (position == CdpAdPosition.FIRSTSCREENTOPLEFT || position == CdpAdPosition.FIRSTSCREENMIDDLELEFT
					|| position == CdpAdPosition.FIRSTSCREENBOTTOMLEFT) {
				leftMargin = 0;
			}
		}
		return leftMargin;
	}

}
