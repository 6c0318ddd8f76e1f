/*
 * Keeps a static, process-wide map from space code to info about the float views being shown.
 * Adding under an existing code replaces the previous entry.
 */
package com.mpaas.cdp.ui.floatview;

import com.mpaas.cdp.structure.SpaceInfo;

import java.util.HashMap;
import java.util.Map;

public class FloatViewManager {
    public static class ShowingFloatViewInfo{

        SpaceInfo spaceInfo;

    }


    public static Map<String,ShowingFloatViewInfo> showingFloatViews = new HashMap<>();


    public static void addShowingInfo(String spaceCode,ShowingFloatViewInfo info){
        showingFloatViews.put(spaceCode,info);
    }

}
