package com.branefen.aicar.glpush;

/**
 * The push dialog's answer: ok for its confirm buttons, cancel for cancel and close.
 */
public interface PushUpdateClickCallback {
    void ok();

    void cancel();
}
