/*
 * Success delivers a boxed Long; failure an int code and message.
 */
package com.branefen.libaccount.http.inface.accident;

public interface SubmitDamagePhotoCallBack {

    void onSubmitDamagePhotoSuccess(Long data);

    void onSubmitDamagePhotoFailure(int errorCode, String errorMsg);

}
