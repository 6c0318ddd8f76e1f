package com.media.tool.interfaces;

/**
 * What an IMediaRenderer reports back to its view; no renderer calls back yet.
 */
public interface RendererCallback {
}
