/*
 * Serializable pair of an int cid, 0 when unset, and a city string, both read-only.
 */
package com.branefen.libaccount.http.entity.person;

import java.io.Serializable;

public class CityEntityItem implements Serializable {

    private int cid;
    private String city;

    public int getCid() {
        return cid;
    }

    public String getCity() {
        return city;
    }
}
