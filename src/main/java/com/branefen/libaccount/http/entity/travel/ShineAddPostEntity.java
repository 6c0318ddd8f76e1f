/*
 * Response body for the image post: getShineAddPost passes portraitUrl on success, and the code
 * and message come from CommonEntity.
 */
package com.branefen.libaccount.http.entity.travel;

import com.branefen.libaccount.http.entity.CommonEntity;

public class ShineAddPostEntity extends CommonEntity {

    private String portraitUrl;


    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }
}
