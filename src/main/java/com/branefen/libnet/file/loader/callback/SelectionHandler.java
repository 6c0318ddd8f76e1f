/*
 * Declares a handler that takes a Selection and returns a boolean.
 */
package com.branefen.libnet.file.loader.callback;

public interface SelectionHandler {
    boolean handle(Selection selection);
}
