/*
 * Success delivers a single UpdateItemEntity; failure delivers an int error code and message.
 */
package com.branefen.libaccount.http.inface.account;

import com.branefen.libaccount.http.entity.update.UpdateItemEntity;

public interface CheckUpdateCallBack {
    void onCheckUpdateSuccess(UpdateItemEntity updateItemEntity);

    void onCheckUpdateFailure(int errorCode, String errorMsg);
}
