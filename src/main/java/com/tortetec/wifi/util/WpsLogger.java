/*
 * Receives one-line WPS status messages from WpsConnector.
 */
package com.tortetec.wifi.util;

public interface WpsLogger {
    public void log(final String msg);
}
