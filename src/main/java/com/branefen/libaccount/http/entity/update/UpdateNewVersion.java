/*
 * Read-only serializable version record holding an int versionCode that defaults to 0, plus name,
 * description and download URL strings; no setter or constructor here assigns them.
 */
package com.branefen.libaccount.http.entity.update;

import java.io.Serializable;

public class UpdateNewVersion implements Serializable {

    private int versionCode;
    private String versionName;
    private String versionDesc;
    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
