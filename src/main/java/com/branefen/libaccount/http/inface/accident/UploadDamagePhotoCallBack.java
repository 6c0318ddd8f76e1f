/*
 * Success delivers an UploadDamagePhotoAPIEntity; failure delivers an int error code and its
 * message.
 */
package com.branefen.libaccount.http.inface.accident;

import com.branefen.libaccount.http.entity.accident.UploadDamagePhotoAPIEntity;

public interface UploadDamagePhotoCallBack {

    void onUploadDamagePhotoSuccess(UploadDamagePhotoAPIEntity data);

    void onUploadDamagePhotoFailure(int errorCode, String errorMsg);

}
