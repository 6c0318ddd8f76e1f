package com.alipay.android.phone.scancode.export;

import android.content.Intent;

/**
 * Stands in for the mPaaS scanner's callback: whether a code was read, and the Intent whose data is the code.
 */
public interface ScanCallback {
    void onScanResult(boolean success, Intent result);
}
