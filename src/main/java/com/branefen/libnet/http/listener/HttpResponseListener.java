package com.branefen.libnet.http.listener;

/** Gets the body of an HTTP request to the DVR, or null when the request failed. */
public interface HttpResponseListener {

    void onHttpResponse(String result);
}
