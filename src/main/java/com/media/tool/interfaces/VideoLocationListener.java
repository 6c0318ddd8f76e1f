package com.media.tool.interfaces;

import java.nio.ByteBuffer;

/**
 * GPS data found in a stream or file (NMEA sentences, see utils.createGPSData).
 */
public interface VideoLocationListener {
    void onVideoLocationDataBuffer(ByteBuffer data);
}
