/*
 * Adds a single int result to the common code and message. It reads 0 when never assigned.
 */
package com.branefen.libaccount.http.entity.acountdata;

import com.branefen.libaccount.http.entity.CommonEntity;

public class CheckPhonenumRelationWexinEntity extends CommonEntity {

    private int result;

    public int getResult() {
        return result;
    }
}
