/*
 * Receives file items by page number, then a finished notification.
 */
package com.branefen.libnet.file.callback;

import java.util.List;

import com.branefen.commonres.collection.FileItem;

public interface ResultCallback {

    void onPageLoaded(int page, List<FileItem> fileItems);

    void onFinished();
}
