/*
 * Receives a travel note's comments as an ArrayList of TravelsCommentBean, or an error code and
 * message on failure.
 */
package com.branefen.libaccount.http.inface.travels;

import com.branefen.libaccount.http.entity.travelnote.TravelsCommentBean;

import java.util.ArrayList;

public interface TravelNoteCommentListCallBack {

    void onRequestTravelNoteCommentListSuccess(ArrayList<TravelsCommentBean> travelsCommentBeans);

    void onRequestTravelNoteCommentListFailure(int errorCode, String msg);
}
