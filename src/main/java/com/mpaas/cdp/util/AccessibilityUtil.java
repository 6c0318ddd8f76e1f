package com.mpaas.cdp.util;

import android.view.View;

public class AccessibilityUtil {

    /**
     * Keeps the view out of accessibility services (its content description stays for testing tools).
     */
    public static void setDisable(View view) {
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
}
