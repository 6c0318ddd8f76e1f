/*
 * Declares no methods, so implementing it requires nothing.
 */
package com.mpaas.cdp.api;

public interface IMCdpEnvApi {
}
