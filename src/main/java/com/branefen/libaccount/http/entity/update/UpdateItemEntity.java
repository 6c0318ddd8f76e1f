/*
 * Serializable wrapper around one UpdateNewVersion, which is null when it was never assigned.
 */
package com.branefen.libaccount.http.entity.update;

import java.io.Serializable;

public class UpdateItemEntity implements Serializable {

    private UpdateNewVersion newVersion;

    public UpdateNewVersion getNewVersion() {
        return newVersion;
    }
}
