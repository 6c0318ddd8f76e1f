/*
 * Adds one read-only string, mediaId, to CommonEntity; nothing here assigns it.
 */
package com.branefen.libaccount.http.entity.remote;

import com.branefen.libaccount.http.entity.CommonEntity;

public class RemoteVideoLiveAPIEntity extends CommonEntity {

    private String mediaId;

    public String getMediaId() {
        return mediaId;
    }
}
