/*
 * Extends CommonEntity with a single portraitUrl string, stored and returned unchanged through its
 * getter and setter, and null until set.
 */
package com.branefen.libaccount.http.entity.acountdata;

import com.branefen.libaccount.http.entity.CommonEntity;

public class MineHeadIconEntity extends CommonEntity
{

    private String portraitUrl;

    public String getPortraitUrl()
    {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl)
    {
        this.portraitUrl = portraitUrl;
    }
}
