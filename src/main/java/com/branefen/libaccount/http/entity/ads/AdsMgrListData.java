/*
 * Holds three separate lists of AdsMgrListItem, each behind its own getter and setter. Nothing
 * links the three lists, and no field has an initializer, so each getter returns null until its
 * setter runs.
 */
package com.branefen.libaccount.http.entity.ads;

import java.util.List;

public class AdsMgrListData {
    public List<AdsMgrListItem> getCarBanner() {
        return carBanner;
    }

    public void setCarBanner(List<AdsMgrListItem> carBanner) {
        this.carBanner = carBanner;
    }

    /**
     * The setter stores the caller's list reference, so later changes to that list show through
     * the getter.
     */
    private List<AdsMgrListItem> carBanner;

    public List<AdsMgrListItem> getHomeBanner() {
        return homeBanner;
    }

    public void setHomeBanner(List<AdsMgrListItem> homeBanner) {
        this.homeBanner = homeBanner;
    }

    private List<AdsMgrListItem> homeBanner;

    public List<AdsMgrListItem> getStartBanner() {
        return startBanner;
    }

    public void setStartBanner(List<AdsMgrListItem> startBanner) {
        this.startBanner = startBanner;
    }

    private List<AdsMgrListItem> startBanner;
}
