/*
 * Serializable, read-only record of six strings, among them a title, a shareUrl and a webPageUrl.
 * No setter or constructor here assigns them, so each is null until set from outside this class.
 */
package com.branefen.libaccount.http.entity.devices;

import java.io.Serializable;

public class CarKeyShareUrlGetEntity implements Serializable {

    private String title;
    private String description;
    private String imageUrl;
    private String shareUrl;
    private String userName;
    private String webPageUrl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getWebPageUrl() {
        return webPageUrl;
    }
}
