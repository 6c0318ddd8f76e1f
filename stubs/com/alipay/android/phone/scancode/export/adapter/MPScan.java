package com.alipay.android.phone.scancode.export.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alipay.android.phone.scancode.export.ScanCallback;
import com.alipay.android.phone.scancode.export.ScanRequest;

/**
 * Stands in for the mPaaS scanner. The camera scanner is a device that is not here: the scan "reads" the
 * code that the system property mpaas.scan.result gives, or is cancelled when it is unset; the answer comes
 * on the main thread.
 */
public final class MPScan {

    private MPScan() {
    }

    public static void startMPaasScanActivity(Activity activity, ScanRequest request, ScanCallback callback) {
        String code = System.getProperty("mpaas.scan.result");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (code == null || code.isEmpty()) {
                callback.onScanResult(false, null);
            } else {
                callback.onScanResult(true, new Intent().setData(Uri.parse(code)));
            }
        });
    }
}
