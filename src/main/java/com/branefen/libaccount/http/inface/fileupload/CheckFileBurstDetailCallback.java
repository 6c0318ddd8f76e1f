/*
 * Receives a FileBurstDetailEntity on success, or a result code and message when the detail check
 * fails.
 */
package com.branefen.libaccount.http.inface.fileupload;

import com.branefen.libaccount.http.entity.fileupload.FileBurstDetailEntity;

public interface CheckFileBurstDetailCallback {

    void onCheckFileBurstDetailSuccess(FileBurstDetailEntity fileBurstDetailEntity);

    void onCheckFileBurstDetailFailed(int resultCode, String message);
}
