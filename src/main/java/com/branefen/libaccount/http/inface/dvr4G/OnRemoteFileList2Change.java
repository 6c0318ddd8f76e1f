/*
 * Listener with three notifications: an int type with a FileItem list, a no-change signal, and a
 * file name.
 */
package com.branefen.libaccount.http.inface.dvr4G;

import com.branefen.commonres.collection.FileItem;

import java.util.List;

public interface OnRemoteFileList2Change {
    void onRemoteFileList2Change(int type, List<FileItem> mRemoteFiles);
    void onRemoteFileList2NoChange();
    void onRemoteLoopFilePlay(String fileName);
}
