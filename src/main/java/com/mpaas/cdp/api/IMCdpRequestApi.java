package com.mpaas.cdp.api;

/**
 * How space queries reach the ad server: through its RPC facade when isEnableRpcFace, else as JSON
 * requests that the app sends itself, answering a SpaceQueryResp.
 */
public interface IMCdpRequestApi {

    boolean isEnableRpcFace();

    Object initSpaceInfo(String request);

    Object querySpaceInfo(String request);
}
