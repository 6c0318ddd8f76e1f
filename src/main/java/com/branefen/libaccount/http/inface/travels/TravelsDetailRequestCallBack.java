/*
 * Receives one TravelNoteListItemEntity as the travel detail, the same type the note list carries,
 * or an error code and message.
 */
package com.branefen.libaccount.http.inface.travels;

import com.branefen.libaccount.http.entity.travelnote.TravelNoteListItemEntity;

public interface TravelsDetailRequestCallBack {

    void onRequestTravelDetailSuccess(TravelNoteListItemEntity travelNoteListItemEntity);

    void onRequestTravelDetailFailure(int errorCode, String msg);
}
