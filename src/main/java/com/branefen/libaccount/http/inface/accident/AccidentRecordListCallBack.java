/*
 * Success hands over an ArrayList of AccidentRecordData; failure delivers an int error code and
 * message.
 */
package com.branefen.libaccount.http.inface.accident;

import com.branefen.libaccount.http.entity.accident.AccidentRecordData;

import java.util.ArrayList;

public interface AccidentRecordListCallBack {

    void onAccidentRecordListSuccess(ArrayList<AccidentRecordData> data);

    void onAccidentRecordListFailure(int errorCode, String errorMsg);

}
