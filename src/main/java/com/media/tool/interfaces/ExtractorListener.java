package com.media.tool.interfaces;

/**
 * Receives what a MediaExtractor reads: configs, packets and stream events, as codes that
 * MediaPlayer.writeExtractorData lists.
 */
public interface ExtractorListener {
    void OnExtractorMsg(int what, byte[] data, int len);
}
