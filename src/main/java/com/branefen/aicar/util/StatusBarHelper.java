package com.branefen.aicar.util;

import android.app.Activity;
import android.view.View;

public class StatusBarHelper {

    /**
     * Dark status bar icons on a light bar when lightMode is true, light icons otherwise. A null
     * activity (a fragment no longer attached) does nothing.
     */
    public static void setStatusBarLightMode(Activity activity, boolean lightMode) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (lightMode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
