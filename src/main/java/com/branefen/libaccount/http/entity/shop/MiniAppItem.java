/*
 * Holds an id and a path, exposed through getters only, with no setters declared.
 */
package com.branefen.libaccount.http.entity.shop;

public class MiniAppItem {
    private String id;
    private String path;

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
