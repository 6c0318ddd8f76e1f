/*
 * Callback pair: success receives an ArrayList of CloudSecurityListItemEntity, and failure
 * receives an integer status code and a message string.
 */
package com.branefen.libaccount.http.inface.dvr4G;

import com.branefen.libaccount.http.entity.cloudsecutiry.CloudSecurityListItemEntity;

import java.util.ArrayList;

public interface CloudSecurityListCallBack {

    void onRequestCloudSecurityListSuccess(ArrayList<CloudSecurityListItemEntity> entity);

    void onRequestCloudSecurityListFailure(int statusCode, String msg);
}
