package com.branefen.libaccount.http.entity.acountdata;

import java.io.Serializable;

/**
 * Serializable holder of a portrait, city name, sex, city id and province id, exposed through
 * getters only. sex is an int defaulting to 0, while both ids are Strings rather than numbers.
 */
public class MineDetailEntity implements Serializable {

    private String portrait;
    private String cityName;
    private int sex;
    private String cityId;
    private String provinceId;

    public String getPortrait() {
        return portrait;
    }

    public String getCityName() {
        return cityName;
    }

    public int getSex() {
        return sex;
    }

    public String getCityId() {
        return cityId;
    }

    public String getProvinceId() {
        return provinceId;
    }
}
