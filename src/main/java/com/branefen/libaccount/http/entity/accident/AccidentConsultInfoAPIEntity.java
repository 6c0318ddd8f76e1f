/*
 * Extends CommonEntity with one AccidentConsultInfoData payload in data, which stays null until
 * setData assigns it.
 */
package com.branefen.libaccount.http.entity.accident;

import com.branefen.libaccount.http.entity.CommonEntity;

public class AccidentConsultInfoAPIEntity extends CommonEntity {

    private AccidentConsultInfoData data;

    public void setData(AccidentConsultInfoData data) {
        this.data = data;
    }

    public AccidentConsultInfoData getData() {
        return data;
    }
}
