/*
 * Callback for a file load that reports file items or a raw JSON array per mount path, completion,
 * loading-state changes, and errors, with local cache errors flagged.
 */
package com.branefen.libnet.file.callback;

import java.util.List;

import org.json.JSONArray;

import com.branefen.commonres.collection.FileItem;

public interface FileCallback {

    void onFilesLoaded(String mountPath, String filePath, List<FileItem> fileList);

    void onJsonLoaded(String mountPath, JSONArray jsonArray);

    void onCompleted(boolean suc);

    void onStateChanged(boolean loading);

    void onError(boolean isLocalCacheError);
}
