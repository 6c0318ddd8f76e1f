/*
 * Serializable pair of read-only strings, an image and an interfaceUrl; nothing in this class
 * assigns them.
 */
package com.branefen.libaccount.http.entity.ads;

import java.io.Serializable;

public class AdsMgrListItem implements Serializable {

    private String image;
    private String interfaceUrl;

    public String getImage() {
        return image;
    }

    public String getInterfaceUrl() {
        return interfaceUrl;
    }
}
