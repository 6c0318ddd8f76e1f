/*
 * Extends CommonEntity with a single Long in data; because it is boxed, it is null until setData
 * assigns a value.
 */
package com.branefen.libaccount.http.entity.accident;

import com.branefen.libaccount.http.entity.CommonEntity;

public class SubmitDamagePhotoAPIEntity extends CommonEntity {

    private Long data;

    public void setData(Long data) {
        this.data = data;
    }

    public Long getData() {
        return data;
    }
}
