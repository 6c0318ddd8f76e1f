/*
 * Success delivers FlowPackagesEntity; unlike most callbacks here, failure receives the error code
 * as a String, not an int.
 */
package com.branefen.libaccount.http.inface.account;

import com.branefen.libaccount.http.entity.acountdata.FlowPackagesEntity;

public interface AccountFlowPackagesCallBack {
    void onAccountFlowPackagesSuccess(FlowPackagesEntity data);

    void onAccountFlowPackagesFailure(String errorCode, String errorMsg);
}
