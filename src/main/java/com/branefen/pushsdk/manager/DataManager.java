package com.branefen.pushsdk.manager;

import com.branefen.pushsdk.model.GetOfflLineDataResult;

/**
 * Keeps the last offline message list between the list reply and the details request built from it.
 */
public class DataManager {

    private static DataManager dataManager;

    private GetOfflLineDataResult mGetOfflLineDataResult;

    public static DataManager getInstance() {
        if (dataManager == null) {
            synchronized (DataManager.class) {
                if (dataManager == null) {
                    dataManager = new DataManager();
                }
            }
        }
        return dataManager;
    }

    public GetOfflLineDataResult getmGetOfflLineDataResult() {
        return mGetOfflLineDataResult;
    }

    public void setmGetOfflLineDataResult(GetOfflLineDataResult mGetOfflLineDataResult) {
        this.mGetOfflLineDataResult = mGetOfflLineDataResult;
    }
}
