/*
 * Wraps one FileBurstUploadResultEntity in a data field on top of CommonEntity; getData returns
 * the last stored reference, and null before setData runs.
 */
package com.branefen.libaccount.http.entity.fileupload;

import com.branefen.libaccount.http.entity.CommonEntity;

public class FileBurstUploadEntity extends CommonEntity {
    private FileBurstUploadResultEntity data;

    public FileBurstUploadResultEntity getData() {
        return data;
    }

    public void setData(FileBurstUploadResultEntity data) {
        this.data = data;
    }
}
