/*
 * Declares synchronous file download and cache lookup for advertisement resources, plus a separate
 * cache from image URLs to local paths.
 */
package com.mpaas.cdp.api;

public interface IMCdpDownFileApi {

    String loadUrlBySync(String url, String cachePath, String extra);

    boolean isEnableAlipayMultimedia();

    String queryCacheFile(String url);

    String getImageLocalPathCache(String imageUrl);

    void putImageLocalPathCache(String imageUrl,String path);
}
