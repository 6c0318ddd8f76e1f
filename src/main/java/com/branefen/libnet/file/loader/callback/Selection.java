/*
 * Declares a callback with one method for confirming and one for cancelling.
 */
package com.branefen.libnet.file.loader.callback;

public interface Selection {
    void onSelect();
    void onCancel();
}
