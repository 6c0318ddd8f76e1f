/*
 * Response adding a list of LoadAdPageItem results to the common code and message.
 */
package com.branefen.libaccount.http.entity;

import java.util.List;

public class LoadAdPageEntity extends CommonEntity {

    private List<LoadAdPageItem> results;

    public List<LoadAdPageItem> getResults() {
        return results;
    }
}
