/*
 * Extends Entry with an int count and a list of GetOffLineIdItem objects, each set and returned as
 * given.
 */
package com.branefen.pushsdk.model;

import java.util.List;

public class GetOfflLineDataResult extends Entry {

    /**
     * Set independently of the list, so nothing in this class keeps it equal to the list's size.
     */
    private int count;
    private List<GetOffLineIdItem> mListMsgId;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<GetOffLineIdItem> getmListMsgId() {
        return mListMsgId;
    }

    public void setmListMsgId(List<GetOffLineIdItem> mListMsgId) {
        this.mListMsgId = mListMsgId;
    }
}
