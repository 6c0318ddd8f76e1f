/*
 * A single enum constant holds the process-wide provider, starting with the default one;
 * api(provider) replaces it.
 */
package com.mpaas.cdp.api;

import com.mpaas.cdp.iml.DefaultIMCdpApiProvider;

public enum MCdpApi {
    API;

    private IMCdpApiProvider api = new DefaultIMCdpApiProvider();

    public final IMCdpApiProvider api() {
        return api;
    }

    public final MCdpApi api(IMCdpApiProvider api) {
        this.api = api;
        return this;
    }
}
