/*
 * Serializable holder of a long id and an event address string, exposed through getters only.
 */
package com.branefen.libaccount.http.entity.accident;

import java.io.Serializable;

public class AccidentRecordData implements Serializable {

    private long id;
    private String eventAddress;

    public long getId() {
        return id;
    }

    public String getEventAddress() {
        return eventAddress;
    }
}
