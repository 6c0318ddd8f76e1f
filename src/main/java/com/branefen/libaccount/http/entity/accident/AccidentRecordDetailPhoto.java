/*
 * Serializable holder of one photo's file path, file type and file URI, all Strings and exposed
 * through getters only.
 */
package com.branefen.libaccount.http.entity.accident;

import java.io.Serializable;

public class AccidentRecordDetailPhoto implements Serializable {

    private String filePath;
    private String fileType;
    private String fileUri;

    public String getFilePath() {
        return filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileUri() {
        return fileUri;
    }
}
