package com.alipay.android.phone.scancode.export;

/**
 * Stands in for the mPaaS scanner's request. The stand-in shows no scanner screen, so the type and texts are
 * accepted and not kept.
 */
public class ScanRequest {

    public enum ScanType {
        DEFAULT
    }

    public ScanRequest setScanType(ScanType type) {
        return this;
    }

    public ScanRequest setTitleText(String text) {
        return this;
    }

    public ScanRequest setViewText(String text) {
        return this;
    }

    public ScanRequest setOpenTorchText(String text) {
        return this;
    }

    public ScanRequest setCloseTorchText(String text) {
        return this;
    }

    public ScanRequest setNotSupportAlbum(boolean notSupportAlbum) {
        return this;
    }
}
