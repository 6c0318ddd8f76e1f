/*
 * Receives travel notes as an ArrayList of TravelNoteListItemEntity, or an error code and message
 * on failure.
 */
package com.branefen.libaccount.http.inface.travels;

import com.branefen.libaccount.http.entity.travelnote.TravelNoteListItemEntity;

import java.util.ArrayList;

public interface TravelsNoteListCallBack {

    void onRequestTravelNoteListSuccess(ArrayList<TravelNoteListItemEntity> travelNoteListItemEntities);

    void onRequestTravelNoteListFailure(int errorCode, String msg);
}
