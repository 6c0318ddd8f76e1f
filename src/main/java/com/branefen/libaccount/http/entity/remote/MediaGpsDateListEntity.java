/*
 * Adds a list of date strings to CommonEntity; the getter returns the stored list itself, which
 * may be null.
 */
package com.branefen.libaccount.http.entity.remote;

import com.branefen.libaccount.http.entity.CommonEntity;
import java.util.List;

public class MediaGpsDateListEntity extends CommonEntity {

    private List<String> dateList;

    public List<String> getDateList() {
        return dateList;
    }
}
