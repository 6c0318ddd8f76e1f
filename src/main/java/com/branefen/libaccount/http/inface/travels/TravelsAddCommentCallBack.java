/*
 * Receives the single TravelsCommentBean that was added, or an error code and message on failure.
 */
package com.branefen.libaccount.http.inface.travels;

import com.branefen.libaccount.http.entity.travelnote.TravelsCommentBean;

public interface TravelsAddCommentCallBack {

    void onAddTravelCommentSuccess(TravelsCommentBean travelsCommentBean);

    void onAddTravelCommentFailure(int errorCode, String msg);
}
