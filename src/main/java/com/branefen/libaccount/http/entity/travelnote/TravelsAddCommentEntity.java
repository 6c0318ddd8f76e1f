/*
 * Response that holds one TravelsCommentBean in the field data, exposed as getResults and
 * setResults like the list responses here.
 */
package com.branefen.libaccount.http.entity.travelnote;

import com.branefen.libaccount.http.entity.CommonEntity;

public class TravelsAddCommentEntity extends CommonEntity {

    private TravelsCommentBean data;

    public TravelsCommentBean getResults() {
        return data;
    }

    public void setResults(TravelsCommentBean data) {
        this.data = data;
    }
}
