/*
 * Extends CommonEntity with a single AccidentRecordDetail held in rescueEventDTO, which stays null
 * until setRescueEventDTO assigns it.
 */
package com.branefen.libaccount.http.entity.accident;

import com.branefen.libaccount.http.entity.CommonEntity;

public class AccidentRecordDetailAPIEntity extends CommonEntity {

    private AccidentRecordDetail rescueEventDTO;

    public void setRescueEventDTO(AccidentRecordDetail rescueEventDTO) {
        this.rescueEventDTO = rescueEventDTO;
    }

    public AccidentRecordDetail getRescueEventDTO() {
        return rescueEventDTO;
    }
}
