/*
 * Wraps one ALiYunGetFileUpLoadTokenAndAddressEntity in a data field on top of CommonEntity;
 * getData returns whatever setData last stored, and null before that.
 */
package com.branefen.libaccount.http.entity.fileupload;

import com.branefen.libaccount.http.entity.CommonEntity;

/**
 * 阿里云的
 */
public class ALiYunFileUpLoadTokenAndAddressEntity extends CommonEntity {

    private ALiYunGetFileUpLoadTokenAndAddressEntity data;

    public ALiYunGetFileUpLoadTokenAndAddressEntity getData() {
        return data;
    }

    public void setData(ALiYunGetFileUpLoadTokenAndAddressEntity data) {
        this.data = data;
    }
}
