/*
 * Extends Entry with a list of GetOffLineContentItem objects; the setter stores the given list
 * itself and the getter returns that same reference.
 */
package com.branefen.pushsdk.model;

import java.util.List;

public class GetOfflLineContentDataResult extends Entry {
    private List<GetOffLineContentItem> mList;

    public List<GetOffLineContentItem> getmList() {
        return mList;
    }

    public void setmList(List<GetOffLineContentItem> mList) {
        this.mList = mList;
    }
}
