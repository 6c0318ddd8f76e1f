/*
 * Callback pair for an accident consultation lookup: success gets AccidentConsultInfoData, failure
 * an int code and message.
 */
package com.branefen.libaccount.http.inface.accident;

import com.branefen.libaccount.http.entity.accident.AccidentConsultInfoData;

public interface AccidentConsultInfoCallBack {

    void onAccidentConsultInfoSuccess(AccidentConsultInfoData data);

    void onAccidentConsultInfoFailure(int errorCode, String errorMsg);

}
