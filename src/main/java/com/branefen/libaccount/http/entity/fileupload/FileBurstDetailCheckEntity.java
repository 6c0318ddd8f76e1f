/*
 * Wraps one FileBurstDetailEntity in a data field on top of CommonEntity; getData returns the last
 * stored reference, and null before setData runs.
 */
package com.branefen.libaccount.http.entity.fileupload;

import com.branefen.libaccount.http.entity.CommonEntity;

public class FileBurstDetailCheckEntity extends CommonEntity {
    private FileBurstDetailEntity data;

    public FileBurstDetailEntity getData() {
        return data;
    }

    public void setData(FileBurstDetailEntity data) {
        this.data = data;
    }
}
