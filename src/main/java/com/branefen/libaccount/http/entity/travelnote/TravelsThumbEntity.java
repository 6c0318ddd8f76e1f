/*
 * Response whose data is a primitive boolean, so getResults returns false when the value was never
 * set.
 */
package com.branefen.libaccount.http.entity.travelnote;

import com.branefen.libaccount.http.entity.CommonEntity;

public class TravelsThumbEntity extends CommonEntity {

    private boolean data;

    public boolean getResults() {
        return data;
    }

    public void setResults(boolean data) {
        this.data = data;
    }
}
