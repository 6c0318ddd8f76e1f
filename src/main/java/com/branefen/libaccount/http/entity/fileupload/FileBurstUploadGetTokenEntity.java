/*
 * Serializable holder of one read-only token string, null when never assigned.
 */
package com.branefen.libaccount.http.entity.fileupload;

import java.io.Serializable;

public class FileBurstUploadGetTokenEntity implements Serializable {

    private String token;

    public String getToken() {
        return token;
    }
}
