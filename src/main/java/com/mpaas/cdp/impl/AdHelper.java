package com.mpaas.cdp.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.ui.floatview.AdFloatView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class AdHelper {
    private static final Map<Activity, WeakReference<AdFloatView>> lastFloatViews = new WeakHashMap<>();

    /**
     * Whether the space shows on this activity: its viewId names the activity's class, or is empty or
     * "*" for any page.
     */
    public static boolean checkMainActivity(Activity activity, SpaceInfo spaceInfo) {
        return TextUtils.isEmpty(spaceInfo.viewId) || "*".equals(spaceInfo.viewId)
                || activity.getClass().getName().equals(spaceInfo.viewId);
    }

    /**
     * One float view per activity: the one shown before on it is taken away.
     */
    public static void recordLastFloatViewInMainActivity(Activity activity, AdFloatView floatView) {
        WeakReference<AdFloatView> lastRef = lastFloatViews.put(activity, new WeakReference<>(floatView));
        AdFloatView last = lastRef != null ? lastRef.get() : null;
        if (last != null && last != floatView && last.getParent() instanceof ViewGroup) {
            ((ViewGroup) last.getParent()).removeView(last);
        }
    }
}
