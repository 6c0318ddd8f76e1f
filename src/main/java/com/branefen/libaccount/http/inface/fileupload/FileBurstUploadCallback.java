/*
 * Receives a FileBurstUploadResultEntity when the burst upload succeeds, or a result code and
 * message otherwise.
 */
package com.branefen.libaccount.http.inface.fileupload;

import com.branefen.libaccount.http.entity.fileupload.FileBurstUploadResultEntity;

public interface FileBurstUploadCallback {

    void onFileBurstUploadSuccess(FileBurstUploadResultEntity fileBurstUploadEntity);

    void onFileBurstUploadFailed(int resultCode, String message);
}
