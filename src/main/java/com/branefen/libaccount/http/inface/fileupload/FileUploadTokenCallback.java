/*
 * Receives an upload token string, or a result code and message on failure.
 */
package com.branefen.libaccount.http.inface.fileupload;

public interface FileUploadTokenCallback {
    void onGetUploadFileTokenSuccess(String fileUploadToken);

    void onGetUploadFileTokenFailed(int resultCode, String message);
}
