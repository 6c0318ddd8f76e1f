/*
 * Publish response that holds one TravelNoteListItemEntity in data, next to CommonEntity's code
 * and message.
 */
package com.branefen.libaccount.http.entity.travelnote;

import com.branefen.libaccount.http.entity.CommonEntity;

public class TravelPublishEntity extends CommonEntity {

    private TravelNoteListItemEntity data;

    public TravelNoteListItemEntity getData() {
        return data;
    }

    public void setData(TravelNoteListItemEntity data) {
        this.data = data;
    }
}
