/*
 * Success delivers an AccidentRecordDetail; failure delivers an int error code and its message.
 */
package com.branefen.libaccount.http.inface.accident;

import com.branefen.libaccount.http.entity.accident.AccidentRecordDetail;

public interface AccidentRecordDetailCallBack {

    void onAccidentConsultInfoSuccess(AccidentRecordDetail data);

    void onAccidentConsultInfoFailure(int errorCode, String errorMsg);

}
