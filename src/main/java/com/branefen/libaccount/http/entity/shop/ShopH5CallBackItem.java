/*
 * Serializable, read-only set of fourteen values: three int flags, eight strings such as url, path
 * and mobile, a latitude and longitude pair, and a nested MiniAppItem. No setter or constructor
 * here assigns any of them, and the getters return them as stored.
 */
package com.branefen.libaccount.http.entity.shop;

import java.io.Serializable;

public class ShopH5CallBackItem implements Serializable {

    private int type;
    private String url;
    private int needNavigator;
    private String path;
    private int show;
    private String tabbarIndex;
    private String address;
    private String homePage;
    /**
     * Unset coordinates read as 0.0, which cannot be told apart from a real zero; unset ints
     * likewise read 0, and miniApp reads null.
     */
    private double latitude;
    private double longitude;
    private MiniAppItem miniApp;
    private String mobile;
    private String reloadView;
    private String shopProductId;

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getNeedNavigator() {
        return needNavigator;
    }

    public String getPath() {
        return path;
    }

    public int getShow() {
        return show;
    }

    public String getTabbarIndex() {
        return tabbarIndex;
    }

    public String getAddress() {
        return address;
    }

    public String getHomePage() {
        return homePage;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public MiniAppItem getMiniApp() {
        return miniApp;
    }

    public String getMobile() {
        return mobile;
    }

    public String getReloadView() {
        return reloadView;
    }

    public String getShopProductId() {
        return shopProductId;
    }
}
