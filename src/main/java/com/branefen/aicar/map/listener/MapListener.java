/*
 * Listener type with no methods; MapTrackView only stores it.
 */
package com.branefen.aicar.map.listener;

public interface MapListener {
}
