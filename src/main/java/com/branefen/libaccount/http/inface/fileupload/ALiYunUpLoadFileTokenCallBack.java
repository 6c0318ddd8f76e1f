/*
 * Receives upload credentials as four strings on success, or a result code and message on failure.
 */
package com.branefen.libaccount.http.inface.fileupload;

public interface ALiYunUpLoadFileTokenCallBack {

    void onGetALiYunUploadFileTokenSuccess(String accessKeyId, String accessKeySecret, String securityToken, String expiration);

    void onGetALiYunUploadFileTokenFailed(int resultCode, String message);
}
