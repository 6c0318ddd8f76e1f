/*
 * Callback pair for delivering a list of ShineItemEntity items, or a failure code and message.
 */
package com.branefen.libaccount.http.entity.travel;

import java.util.List;

public interface GetShineListCallback {

    void onSuccess(List<ShineItemEntity> mList);

    void onFailed(int code, String msg);
}
