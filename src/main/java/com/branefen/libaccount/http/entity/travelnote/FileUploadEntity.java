/*
 * Upload response: CommonEntity's code and message plus a data object that carries the file URL
 * and a fileDecode string.
 */
package com.branefen.libaccount.http.entity.travelnote;

import com.branefen.libaccount.http.entity.CommonEntity;

public class FileUploadEntity extends CommonEntity {

    private FileUploadResultEntity data;

    public FileUploadResultEntity getData() {
        return data;
    }

    public void setData(FileUploadResultEntity data) {
        this.data = data;
    }
}
