/*
 * Extends CommonEntity with one UploadDamagePhotoData payload in data, which setData and getData
 * set and read as a reference.
 */
package com.branefen.libaccount.http.entity.accident;

import com.branefen.libaccount.http.entity.CommonEntity;

public class UploadDamagePhotoAPIEntity extends CommonEntity {

    private UploadDamagePhotoData data;

    public void setData(UploadDamagePhotoData data) {
        this.data = data;
    }

    public UploadDamagePhotoData getData() {
        return data;
    }
}
