/*
 * Receives a TendMediaFilesListEntity holding the media file list, or an error code and message on
 * failure.
 */
package com.branefen.libaccount.http.inface.tend;

import com.branefen.libaccount.http.entity.tend.TendMediaFilesListEntity;

/**
 * 功    能: 云盯车
 */
public interface TendMediaFilesListCallBack {
    void onTendMediaFilesListSuccess(TendMediaFilesListEntity tendMediaFilesListEntity);

    void onTendMediaFilesListFailure(int errorCode, String msg);
}
