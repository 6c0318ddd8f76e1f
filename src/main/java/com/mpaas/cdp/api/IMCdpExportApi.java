/*
 * Supplies a map of extra string key-value pairs on request.
 */
package com.mpaas.cdp.api;

import java.util.Map;

public interface IMCdpExportApi {
    Map<String, String> getExtras();
}
