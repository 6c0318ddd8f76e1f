package com.branefen.libaccount.http.entity.tend;

import java.io.Serializable;

public class TendMsgEventListItem implements Serializable {

    private String expandId;

    public String getExpandId() {
        return expandId;
    }
}
