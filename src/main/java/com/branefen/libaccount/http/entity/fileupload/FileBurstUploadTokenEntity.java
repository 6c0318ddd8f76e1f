/*
 * Wraps one FileBurstUploadGetTokenEntity in a data field on top of CommonEntity; getData returns
 * the last stored reference, and null before setData runs.
 */
package com.branefen.libaccount.http.entity.fileupload;

import com.branefen.libaccount.http.entity.CommonEntity;

public class FileBurstUploadTokenEntity extends CommonEntity {

    private FileBurstUploadGetTokenEntity data;

    public FileBurstUploadGetTokenEntity getData() {
        return data;
    }

    public void setData(FileBurstUploadGetTokenEntity data) {
        this.data = data;
    }
}
