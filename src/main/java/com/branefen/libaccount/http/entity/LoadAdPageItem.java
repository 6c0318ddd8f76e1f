/*
 * Holds one advertising page entry as plain mutable state: an int id, a URL string and a double
 * pixel ratio, each reached only through its own getter and setter.
 */
package com.branefen.libaccount.http.entity;

public class LoadAdPageItem {

    private int pageId;//	广告id
    private String pageUrl;//	广告地址
    /**
     * Defaults to 0.0 when never set, as pageId defaults to 0, while pageUrl stays null.
     */
    private double pixelProportion;//	像素比例

    public double getPixelProportion() {
        return pixelProportion;
    }

    public void setPixelProportion(double pixelProportion) {
        this.pixelProportion = pixelProportion;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }
}
