/*
 * Receives the uploaded file's URL as a string, or an error code and message.
 */
package com.branefen.libaccount.http.inface.travels;

public interface FileUploadCallback {

    void onFileUploadSuccess(String fileUrl);

    void onFileUploadFailed(int errorCode, String msg);
}
